/*
 * Extends the core NativeAd with Ad Manager hooks: callbacks for a Google native ad, a
 * custom-format ad passed with a String, or a banner view, plus optional NativeAdOptions.
 */
package com.rennovia.adapter.gma.render

import com.rennovia.core.render.NativeAd
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

interface GmaNativeAd : NativeAd {
  var onGoogleNativeAdLoaded: ((com.google.android.gms.ads.nativead.NativeAd) -> Unit)?
  var onCustomFormatNativeAdLoaded: ((String, NativeCustomFormatAd) -> Unit)?
  var onBannerAdLoaded: ((AdManagerAdView) -> Unit)?
  var nativeAdOptions: NativeAdOptions?
}
