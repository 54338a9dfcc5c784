// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the members that the
// adapters call, doing a plain version of the work on the main looper.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

/**
 * A banner view. A load reports onAdLoaded to its listener, or onAdFailedToLoad for a blank ad
 * unit id; nothing is loaded or reported after destroy().
 */
public class AdManagerAdView extends ViewGroup {
    private String adUnitId;
    private AdSize[] adSizes = new AdSize[0];
    private AdListener adListener;
    /**
     * Kept for tests here; the real view exposes no last request.
     */
    private AdManagerAdRequest lastRequest;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize[] getAdSizes() {
        return adSizes.clone();
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes.clone();
    }

    public AdSize getAdSize() {
        return adSizes.length == 0 ? null : adSizes[0];
    }

    public void setAdSize(AdSize adSize) {
        setAdSizes(adSize);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The request of the latest load, or null before the first. */
    public AdManagerAdRequest getLastRequest() {
        return lastRequest;
    }

    public void loadAd(AdManagerAdRequest request) {
        if (destroyed) return;
        lastRequest = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || adListener == null) return;
            LoadAdError error = LoadAdError.forAdUnit(adUnitId);
            if (error != null) {
                adListener.onAdFailedToLoad(error);
            } else {
                // A usable id always loads here; real loads can go unfilled.
                adListener.onAdLoaded();
            }
        });
    }

    /** Nothing to pause: this stand-in has no creative running. */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {}
}
