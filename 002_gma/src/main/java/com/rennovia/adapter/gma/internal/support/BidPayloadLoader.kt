/*
 * Fetches a bid with the native ad's request context, then posts the result to the main thread,
 * which stores it and starts the ad load.
 */
package com.rennovia.adapter.gma.internal.support

import com.rennovia.adapter.gma.render.GmaNativeAdImpl
import com.rennovia.core.request.AdRequestContext
import com.rennovia.core.request.BidPayload

internal object BidPayloadLoader {

    suspend fun load(
        block: suspend (AdRequestContext) -> Result<BidPayload?>,
        nativeAd: GmaNativeAdImpl,
    ) {
        val bidResult = block(nativeAd.requestContext)
        nativeAd.postToMain {
            applyBidResult(bidResult, nativeAd)
        }
    }

    private fun applyBidResult(
        bidResult: Result<BidPayload?>,
        nativeAd: GmaNativeAdImpl,
    ) {
        // A failed fetch yields null, so the ad still loads, just without a bid.
        nativeAd.currentBidPayload = bidResult.getOrNull()
        nativeAd.loadAd()
    }
}
