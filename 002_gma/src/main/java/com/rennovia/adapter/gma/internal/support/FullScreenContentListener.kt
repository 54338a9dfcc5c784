/*
 * Forwards full-screen interstitial events to the handle's optional callbacks, and ignores them
 * after the handle is destroyed. Dismissal and failure to show both clear the handle's loaded ad,
 * so it holds no ad afterward. A show failure is reported as AdShowFailed with the slot, error
 * code and message.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaInterstitialHandle
import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class FullScreenContentListener(
  private val handle: GmaInterstitialHandle,
) : FullScreenContentCallback() {
  override fun onAdShowedFullScreenContent() {
    if (handle.isDestroyed) return
    handle.onAdOpened?.invoke()
  }

  override fun onAdDismissedFullScreenContent() {
    if (handle.isDestroyed) return
    handle.loadedAd = null
    handle.onAdClosed?.invoke()
  }

  override fun onAdFailedToShowFullScreenContent(error: AdError) {
    if (handle.isDestroyed) return
    handle.loadedAd = null
    handle.onAdFailedToShow?.invoke(
      RennoviaError.AdShowFailed(handle.request.adSlot, error.code, error.message)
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
