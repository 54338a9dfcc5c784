/*
 * Wraps an Ad Manager banner view as a RenderHandle. The handle holds the bid payload, publisher
 * targeting and content URL overrides, and each load passes them to AdRequestFactory. When the
 * request sets refreshSeconds, a refresh timer calls load again. Pause, resume and destroy forward
 * to both the view and the timer. Setters affect only the next load, and after destroy every
 * lifecycle call returns early.
 */
package com.rennovia.adapter.gma.render

import android.view.View
import com.rennovia.adapter.gma.internal.support.AdRequestFactory
import com.rennovia.adapter.gma.internal.support.BannerAdListener
import com.rennovia.core.RennoviaError
import com.rennovia.core.internal.AdRefreshTimer
import com.rennovia.core.render.RenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

internal class GmaBannerHandle(
    val adView: AdManagerAdView,
    val request: RenderRequest,
    initialBidPayload: BidPayload? = null,
) : RenderHandle {

    override val view: View get() = adView

    var isDestroyed: Boolean = false
    var refreshTimer: AdRefreshTimer? = null
    var currentBidPayload: BidPayload? = initialBidPayload
    private val publisherTargeting: MutableMap<String, Any> = mutableMapOf()
    /**
     * Both URL fields start from the request's values, and their setters replace them for later
     * loads.
     */
    private var contentUrlOverride: String? = request.contentUrl
    private var neighboringContentUrlsOverride: List<String> = request.neighboringContentUrls

    var onAdLoaded: (() -> Unit)? = null
    var onAdFailedToLoad: ((RennoviaError) -> Unit)? = null
    var onAdImpression: (() -> Unit)? = null
    var onAdClicked: (() -> Unit)? = null
    var onAdOpened: (() -> Unit)? = null
    var onAdClosed: (() -> Unit)? = null

    init {
        adView.adListener = BannerAdListener(this)
        val refreshSeconds = request.refreshSeconds
        if (refreshSeconds != null) {
            // Each timer tick calls load, and the isDestroyed guard turns that into a no-op once
            // the handle is torn down.
            refreshTimer =
                AdRefreshTimer(refreshSeconds.toInt(), { adView }, adView.context.applicationContext, request.adSlot) { load() }
        }
    }

    override fun load() {
        if (isDestroyed) return
        adView.loadAd(
            AdRequestFactory.buildAdRequest(
                request,
                currentBidPayload,
                publisherTargeting,
                contentUrlOverride,
                neighboringContentUrlsOverride,
            ),
        )
    }

    override fun pause() {
        if (isDestroyed) return
        adView.pause()
        refreshTimer?.pause()
    }

    override fun resume() {
        if (isDestroyed) return
        adView.resume()
        refreshTimer?.resume()
    }

    override fun destroy() {
        if (isDestroyed) return
        // The flag is set first so that timer ticks or listener events arriving during teardown
        // return early. The callbacks are nulled so the handle keeps no references to caller code.
        isDestroyed = true
        refreshTimer?.stop()
        refreshTimer = null
        onAdLoaded = null
        onAdFailedToLoad = null
        onAdImpression = null
        onAdClicked = null
        onAdOpened = null
        onAdClosed = null
        adView.destroy()
    }

    fun setTargeting(targeting: Map<String, Any>) {
        publisherTargeting.clear()
        publisherTargeting.putAll(targeting)
    }

    /**
     * Without overwrite, existing keys win. For example, with {a=1}, appending {a=2, b=3} gives
     * {a=1, b=3}.
     */
    fun appendTargeting(targeting: Map<String, Any>, overwriteValues: Boolean) {
        if (overwriteValues) {
            publisherTargeting.putAll(targeting)
            return
        }

        targeting.forEach { (key, value) ->
            publisherTargeting.putIfAbsent(key, value)
        }
    }

    fun setContentUrl(contentUrl: String) {
        contentUrlOverride = contentUrl
    }

    fun setNeighboringContentUrls(neighboringContentUrls: List<String>) {
        // Entries are trimmed and blank ones are dropped, so [" x ", " "] becomes ["x"].
        neighboringContentUrlsOverride =
            neighboringContentUrls
                .map(String::trim)
                .filter(String::isNotBlank)
    }

    fun setBidPayload(bidPayload: BidPayload?) {
        currentBidPayload = bidPayload
    }

    fun setImpressionLevelORTBConfig(config: String?) {
        // Intentionally a no-op for banner handles.
    }
}
