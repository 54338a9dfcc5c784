/*
 * Wraps a Google Mobile Ads rewarded ad behind a render handle. load() queues work on TaskRunner
 * that builds an ad request and passes it, with a RewardedLoadCallback holding this handle, to the
 * loader. The request combines the render request with the current bid payload, targeting and
 * content URL overrides. show() hands the loaded ad out once and maps each SDK reward to a
 * RewardItem. destroy() sets a flag that load and show check, and drops every listener. The
 * setters only change state that the next built ad request reads, so they affect later loads and
 * not one already sent.
 */
package com.rennovia.adapter.gma.render

import android.app.Activity
import android.content.Context
import com.rennovia.adapter.gma.internal.support.AdRequestFactory
import com.rennovia.adapter.gma.internal.support.RewardedAdLoader
import com.rennovia.adapter.gma.internal.support.RewardedAdLoaderSingleton
import com.rennovia.adapter.gma.internal.support.RewardedContentCallback
import com.rennovia.adapter.gma.internal.support.RewardedLoadCallback
import com.rennovia.adapter.gma.internal.support.TaskRunner
import com.rennovia.core.RennoviaError
import com.rennovia.core.render.RewardItem
import com.rennovia.core.render.RewardedRenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * [RewardedRenderHandle] implementation backed by a Google Mobile Ads [RewardedAd].
 *
 * Fires [onUserEarnedReward] when the SDK delivers a reward callback.
 */
class GmaRewardedHandle(
    private val context: Context,
    val request: RenderRequest,
    bidPayload: BidPayload? = null,
    private val loader: RewardedAdLoader = RewardedAdLoaderSingleton.instance,
) : RewardedRenderHandle {

    // ── Mutable state ─────────────────────────────────────────────────────────

    private val publisherTargeting = mutableMapOf<String, Any>()
    /**
     * Both overrides start from the render request's values and are replaced, not merged, by
     * setContentUrl and setNeighboringContentUrls.
     */
    private var contentUrlOverride: String? = request.contentUrl
    private var neighboringContentUrlsOverride: List<String> = request.neighboringContentUrls
    private var currentBidPayload: BidPayload? = bidPayload
    /**
     * Non-null only between a finished load and the next show, load or destroy, because each of
     * those resets it.
     */
    var loadedAd: RewardedAd? = null
    var isDestroyed = false

    // ── Callbacks ─────────────────────────────────────────────────────────────

    override var onAdLoaded: (() -> Unit)? = null
    override var onAdFailedToLoad: ((RennoviaError) -> Unit)? = null
    override var onAdFailedToShow: ((RennoviaError) -> Unit)? = null

    override var onAdImpression: (() -> Unit)? = null
    override var onAdClicked: (() -> Unit)? = null
    override var onAdOpened: (() -> Unit)? = null
    override var onAdClosed: (() -> Unit)? = null
    override var onUserEarnedReward: ((RewardItem) -> Unit)? = null

    // ── Ad request construction ──────────────────────────────────────────────────

    private fun buildAdRequest(): AdManagerAdRequest = AdRequestFactory.buildAdRequest(
        request = request,
        bidPayload = currentBidPayload,
        publisherTargeting = publisherTargeting,
        contentUrlOverride = contentUrlOverride,
        neighboringContentUrlsOverride = neighboringContentUrlsOverride,
    )

    // ── Callback builders ─────────────────────────────────────────────────────

    internal fun buildFullScreenCallback(): RewardedContentCallback = RewardedContentCallback(handle = this)

    // ── RenderHandle ──────────────────────────────────────────────────────────

    override var isLoading: Boolean = false
        internal set

    override val isLoaded: Boolean get() = loadedAd != null

    override fun load() {
        // Destroy is checked again inside the queued task because destroy() may run after load()
        // queues the task but before it executes. That later check returns silently, without
        // calling onAdFailedToLoad.
        if (isDestroyed) {
            onAdFailedToLoad?.invoke(RennoviaError.AdDestroyed(request.adSlot))
            return
        }
        TaskRunner.execute {
            if (isDestroyed) return@execute
            isLoading = true
            // Clearing the previous ad makes isLoaded report false while a reload is in flight.
            loadedAd = null
            // The ad request is built when the task runs, so it reads the targeting and overrides
            // as they are at that moment.
            loader.load(context, request.adUnitId, buildAdRequest(), RewardedLoadCallback(handle = this))
        }
    }

    override fun show(activity: Activity): Result<Unit> {
        if (isDestroyed) {
            val error = RennoviaError.AdDestroyed(request.adSlot)
            onAdFailedToShow?.invoke(error)
            return Result.failure(error)
        }
        val ad = loadedAd ?: run {
            val error = RennoviaError.AdNotReady(request.adSlot)
            onAdFailedToShow?.invoke(error)
            return Result.failure(error)
        }
        // Taken before the show task is queued, so a second show() right after the first fails
        // with AdNotReady instead of showing the same ad twice.
        loadedAd = null
        TaskRunner.execute {
            ad.show(activity) { rewardItem ->
                onUserEarnedReward?.invoke(RewardItem(type = rewardItem.type, amount = rewardItem.amount))
            }
        }
        // Success only means the show was queued on TaskRunner, not that the ad appeared.
        return Result.success(Unit)
    }

    override fun destroy() {
        isDestroyed = true
        // Detaching the full-screen callback stops later SDK events for this ad from reaching the
        // handle.
        loadedAd?.fullScreenContentCallback = null
        loadedAd = null
        onAdLoaded = null
        onAdFailedToLoad = null
        onAdFailedToShow = null
        onAdImpression = null
        onAdClicked = null
        onAdOpened = null
        onAdClosed = null
        onUserEarnedReward = null
    }

    /**
     * Passing null removes the bid payload from the next built request.
     */
    override fun setBidPayload(bidPayload: BidPayload?) {
        currentBidPayload = bidPayload
    }

    override fun setImpressionLevelORTBConfig(config: String?) {
        // Ignored by this handle.
    }

    override fun setTargeting(targeting: Map<String, Any>) {
        // Replaces all earlier targeting.
        publisherTargeting.clear()
        publisherTargeting.putAll(targeting)
    }

    /**
     * With existing {a=1} and incoming {a=2, b=3}, overwriting gives {a=2, b=3}. Without
     * overwriting it gives {a=1, b=3}, because putIfAbsent keeps keys that are already present.
     */
    override fun appendTargeting(targeting: Map<String, Any>, overwriteValues: Boolean) {
        if (overwriteValues) {
            publisherTargeting.putAll(targeting)
        } else {
            targeting.forEach { (key, value) ->
                publisherTargeting.putIfAbsent(key, value)
            }
        }
    }

    override fun setContentUrl(contentUrl: String) {
        contentUrlOverride = contentUrl
    }

    /**
     * Entries are trimmed and blank ones dropped, so [" x ", "  "] becomes ["x"].
     */
    override fun setNeighboringContentUrls(neighboringContentUrls: List<String>) {
        neighboringContentUrlsOverride = neighboringContentUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }
}
