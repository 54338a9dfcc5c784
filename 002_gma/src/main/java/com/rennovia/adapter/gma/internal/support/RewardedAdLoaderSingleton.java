package com.rennovia.adapter.gma.internal.support;

import android.content.Context;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Stateless implementation of the {@link RewardedAdLoader} interface.
 */
public final class RewardedAdLoaderSingleton implements RewardedAdLoader {

    /**
     * Provides the preconstructed instance
     */
    public static final RewardedAdLoaderSingleton instance = new RewardedAdLoaderSingleton();

    /**
     * Forwards unchanged to RewardedAd.load with the Ad Manager request. It keeps no state, so the
     * shared instance serves every handle.
     */
    @Override
    public void load(Context context, String adUnitId, AdManagerAdRequest request, RewardedAdLoadCallback callback) {
        RewardedAd.load(context, adUnitId, request, callback);
    }
}
