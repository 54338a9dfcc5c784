/*
 * Relays presentation events of a loaded rewarded ad to the optional callbacks on its
 * GmaRewardedHandle, ignoring them once the handle is destroyed. The callbacks are invoked
 * directly on the SDK's callback thread, with no main-thread post.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaRewardedHandle
import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Content callback for rewarded ads.
 */
internal class RewardedContentCallback(
    private val handle: GmaRewardedHandle,
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        if (handle.isDestroyed) return
        handle.onAdOpened?.invoke()
    }

    override fun onAdDismissedFullScreenContent() {
        if (handle.isDestroyed) return

        // A rewarded ad can be shown only once, so it is dropped after dismissal and a new load is
        // needed.
        handle.loadedAd = null
        handle.onAdClosed?.invoke()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        if (handle.isDestroyed) return

        // A failed show also clears the ad before the error is reported.
        handle.loadedAd = null
        handle.onAdFailedToShow?.invoke(
            RennoviaError.AdShowFailed(
                handle.request.adSlot,
                error.code,
                error.message,
            ),
        )
    }

    override fun onAdImpression() {
        if (handle.isDestroyed) return
        handle.onAdImpression?.invoke()
    }

    override fun onAdClicked() {
        if (handle.isDestroyed) return
        handle.onAdClicked?.invoke()
    }
}
