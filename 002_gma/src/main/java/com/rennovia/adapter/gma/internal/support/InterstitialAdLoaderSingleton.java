package com.rennovia.adapter.gma.internal.support;

import android.content.Context;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

/**
 * Stateless implementation of the {@link InterstitialAdLoader} interface.
 */
public final class InterstitialAdLoaderSingleton implements InterstitialAdLoader {

    /**
     * Provides the preconstructed instance
     */
    public static final InterstitialAdLoaderSingleton instance = new InterstitialAdLoaderSingleton();

    /**
     * Forwards every argument unchanged to AdManagerInterstitialAd.load. It keeps no state, so the
     * one shared instance serves every handle.
     */
    @Override
    public void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        AdManagerInterstitialAd.load(context, adUnitId, request, callback);
    }
}
