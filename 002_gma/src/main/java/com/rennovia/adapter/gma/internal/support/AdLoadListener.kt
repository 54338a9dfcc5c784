/*
 * Receives the interstitial load result for a handle and ignores it once the handle is destroyed.
 * On success it attaches the handle's full-screen callback before storing the ad, then clears
 * isLoading and notifies. On failure it clears the stored ad and isLoading and reports
 * AdLoadFailed with the slot, code and message.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaInterstitialHandle
import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

internal class AdLoadListener(
  private val handle: GmaInterstitialHandle,
) : AdManagerInterstitialAdLoadCallback() {
  override fun onAdFailedToLoad(error: LoadAdError) {
    if (handle.isDestroyed) return
    handle.loadedAd = null
    handle.isLoading = false
    handle.onAdFailedToLoad?.invoke(
      RennoviaError.AdLoadFailed(handle.request.adSlot, error.code, error.message)
    )
  }

  override fun onAdLoaded(ad: AdManagerInterstitialAd) {
    if (handle.isDestroyed) return
    ad.fullScreenContentCallback = handle.buildFullScreenCallback()
    handle.loadedAd = ad
    handle.isLoading = false
    handle.onAdLoaded?.invoke()
  }
}
