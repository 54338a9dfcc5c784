/*
 * Forwards the ad SDK's native ad events to the optional callbacks stored on a GmaNativeAdImpl.
 * Each event is dropped if the ad is already destroyed. Otherwise it is posted to the main thread
 * through the ad, where a companion helper invokes the matching callback. Load errors are wrapped
 * as RennoviaError.AdLoadFailed with the ad slot, SDK code and message.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaNativeAdImpl
import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/**
 * Listener for native ad events.
 */
internal class NativeAdListener(
    private val nativeAd: GmaNativeAdImpl,
) : AdListener() {

    companion object {

        private fun notifyAdFailedToLoad(impl: GmaNativeAdImpl, error: LoadAdError) {
            // The slot is read from the request's common settings, whereas the rewarded callbacks
            // read it straight from their request.
            impl.onAdFailedToLoad?.invoke(
                RennoviaError.AdLoadFailed(impl.request.common.adSlot, error.code, error.message),
            )
        }

        private fun notifyAdImpression(impl: GmaNativeAdImpl) {
            impl.onAdImpression?.invoke()
        }

        private fun notifyAdClicked(impl: GmaNativeAdImpl) {
            impl.onAdClicked?.invoke()
        }

        private fun notifyAdOpened(impl: GmaNativeAdImpl) {
            impl.onAdOpened?.invoke()
        }

        private fun notifyAdClosed(impl: GmaNativeAdImpl) {
            impl.onAdClosed?.invoke()
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The destroyed check runs before posting, and the posted helper calls the callback only
        // if it is still non-null at that time.
        if (nativeAd.isDestroyed) return

        nativeAd.postToMain {
            notifyAdFailedToLoad(nativeAd, error)
        }
    }

    override fun onAdImpression() {
        if (nativeAd.isDestroyed) return

        nativeAd.postToMain {
            notifyAdImpression(nativeAd)
        }
    }

    override fun onAdClicked() {
        if (nativeAd.isDestroyed) return

        nativeAd.postToMain {
            notifyAdClicked(nativeAd)
        }
    }

    override fun onAdOpened() {
        if (nativeAd.isDestroyed) return

        nativeAd.postToMain {
            notifyAdOpened(nativeAd)
        }
    }

    override fun onAdClosed() {
        if (nativeAd.isDestroyed) return

        nativeAd.postToMain {
            notifyAdClosed(nativeAd)
        }
    }
}
