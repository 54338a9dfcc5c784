/*
 * Handles the SDK's rewarded-ad load result for a GmaRewardedHandle. On success it attaches the
 * handle's full-screen callback, stores the ad and clears the loading flag, then notifies. On
 * failure it clears the ad and the flag and reports AdLoadFailed. Results that arrive after
 * destroy are ignored.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaRewardedHandle
import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Load callback for rewarded ads.
 */
internal class RewardedLoadCallback(
    private val handle: GmaRewardedHandle,
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        if (handle.isDestroyed) return

        // The callback is attached before the ad is stored, so every show event from this ad
        // reaches the handle.
        ad.fullScreenContentCallback = handle.buildFullScreenCallback()
        handle.loadedAd = ad
        handle.isLoading = false
        handle.onAdLoaded?.invoke()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        if (handle.isDestroyed) return

        handle.loadedAd = null
        handle.isLoading = false
        handle.onAdFailedToLoad?.invoke(
            RennoviaError.AdLoadFailed(
                handle.request.adSlot,
                error.code,
                error.message,
            ),
        )
    }
}
