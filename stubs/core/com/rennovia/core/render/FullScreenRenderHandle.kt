// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.render

import android.app.Activity
import com.rennovia.core.RennoviaError
import com.rennovia.core.request.BidPayload

/** An interstitial ad that the core SDK loads, then shows over an activity. */
interface FullScreenRenderHandle {
    val isLoading: Boolean
    val isLoaded: Boolean
    var onAdLoaded: (() -> Unit)?
    var onAdFailedToLoad: ((RennoviaError) -> Unit)?
    var onAdFailedToShow: ((RennoviaError) -> Unit)?
    var onAdImpression: (() -> Unit)?
    var onAdClicked: (() -> Unit)?
    var onAdOpened: (() -> Unit)?
    var onAdClosed: (() -> Unit)?

    fun load()
    fun show(activity: Activity): Result<Unit>
    fun destroy()
    fun setTargeting(targeting: Map<String, Any>)
    fun appendTargeting(targeting: Map<String, Any>, overwriteValues: Boolean)
    fun setContentUrl(contentUrl: String)
    fun setNeighboringContentUrls(neighboringContentUrls: List<String>)
    fun setBidPayload(bidPayload: BidPayload?)
    fun setImpressionLevelORTBConfig(config: String?)
}

/** A full-screen ad that rewards the user. */
interface RewardedRenderHandle : FullScreenRenderHandle {
    var onUserEarnedReward: ((RewardItem) -> Unit)?
}

data class RewardItem(val type: String, val amount: Int)
