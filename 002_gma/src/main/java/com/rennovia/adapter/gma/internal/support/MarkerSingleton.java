package com.rennovia.adapter.gma.internal.support;

import android.content.Context;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

/**
 * Stateless implementation of the {@link Marker} interface.
 */
public final class MarkerSingleton implements Marker {

    /**
     * Provides the preconstructed instance
     */
    public static final MarkerSingleton instance = new MarkerSingleton();

    @Override
    public void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        AdManagerInterstitialAd.load(context, adUnitId, request, callback);
    }
}
