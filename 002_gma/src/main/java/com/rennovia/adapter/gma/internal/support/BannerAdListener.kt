/*
 * Forwards banner ad events to the handle's optional callbacks, and drops every event once the
 * handle is destroyed. On load it first runs the bid payload's postLoadHook, if there is one, with
 * the ad view and a resize callback. That callback sets a single ad size while the handle is still
 * alive. Only after the hook does it start the refresh timer and report the load.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

internal class BannerAdListener(
  private val handle: GmaBannerHandle,
) : AdListener() {
  override fun onAdLoaded() {
    if (handle.isDestroyed) return
    handle.currentBidPayload?.postLoadHook?.let { postLoadHook ->
      postLoadHook(handle.adView) { w, h ->
        if (!handle.isDestroyed) {
          handle.adView.setAdSizes(AdSize(w, h))
        }
      }
    }
    handle.refreshTimer?.start()
    handle.onAdLoaded?.invoke()
  }

  override fun onAdFailedToLoad(error: LoadAdError) {
    if (handle.isDestroyed) return
    handle.onAdFailedToLoad?.invoke(
      RennoviaError.AdLoadFailed(handle.request.adSlot, error.code, error.message)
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

  override fun onAdOpened() {
    if (handle.isDestroyed) return
    handle.onAdOpened?.invoke()
  }

  override fun onAdClosed() {
    if (handle.isDestroyed) return
    handle.onAdClosed?.invoke()
  }
}
