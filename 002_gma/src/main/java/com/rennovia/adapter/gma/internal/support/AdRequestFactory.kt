package com.rennovia.adapter.gma.internal.support

import android.os.Bundle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest

/**
 * Builds AdManagerAdRequest from RenderRequest and optional BidPayload.
 * Merges all targeting layers with later layers overriding earlier.
 * Bid-provided targeting (from BidPayload) is applied last so bids take priority;
 * when the payload or its targeting is null, request.bidTargeting is used.
 */
internal object AdRequestFactory {
  fun buildAdRequest(
    request: RenderRequest,
    bidPayload: BidPayload?,
    publisherTargeting: Map<String, Any?>,
    contentUrlOverride: String?,
    neighboringContentUrlsOverride: List<String>,
  ): AdManagerAdRequest {
    val adBuilder = AdManagerAdRequest.Builder()
    // Non-personalized ads are requested through the AdMob network extras with npa set to 1.
    if (!request.personalizedAds) {
      val extras = Bundle().apply { putInt("npa", 1) }
      adBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }
    request.publisherProvidedId?.let { adBuilder.setPublisherProvidedId(it) }
    if (contentUrlOverride != null) {
      @Suppress("DEPRECATION")
      adBuilder.setContentUrl(contentUrlOverride)
    }
    if (neighboringContentUrlsOverride.isNotEmpty()) {
      adBuilder.setNeighboringContentUrls(neighboringContentUrlsOverride)
    }
    // Map plus keeps the right-hand value on duplicate keys, so later layers win. For example,
    // "pos" = "top" in slotTargeting and "pos" = "atf" in publisherTargeting sends "atf". Payload
    // targeting, when present, replaces request.bidTargeting entirely rather than merging with it.
    val mergedTargeting: Map<String, Any?> =
      request.configGlobalTargeting +
        request.slotTargeting +
        request.publisherGlobalTargeting +
        request.publisherRequestTargeting +
        publisherTargeting +
        (bidPayload?.targeting ?: request.bidTargeting)
    // Only String values and lists containing strings are sent. Null, numbers and other types are
    // dropped silently, and a list with no strings adds nothing.
    mergedTargeting.forEach { (key, value) ->
      when (value) {
        is String -> adBuilder.addCustomTargeting(key, value)
        is List<*> -> {
          val asStrings = value.filterIsInstance<String>()
          if (asStrings.isNotEmpty()) adBuilder.addCustomTargeting(key, asStrings)
        }
      }
    }
    return adBuilder.build()
  }
}
