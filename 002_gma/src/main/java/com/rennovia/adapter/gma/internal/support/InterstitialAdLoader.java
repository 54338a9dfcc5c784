package com.rennovia.adapter.gma.internal.support;

import android.content.Context;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

/**
 * Loads interstitial ads for the interstitial handle.
 */
public interface InterstitialAdLoader {
    /**
     * Implementations report the result through callback, not a return value.
     */
    void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback);
}
