package com.rennovia.adapter.gma.render

import android.os.Bundle
import android.view.View
import com.rennovia.core.RennoviaError
import com.rennovia.core.internal.AdRefreshTimer
import com.rennovia.core.render.RenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * GMA-backed implementation of [RenderHandle] for display ad formats.
 *
 * Wraps an [AdManagerAdView], manages refresh scheduling, and forwards
 * ad events to the handle's callbacks.
 *
 * @param adView The GMA [AdManagerAdView] owned by this handle.
 * @param request The original [RenderRequest] used to build ad requests.
 * @param bidPayload Optional [BidPayload] providing targeting
 *        and post-load hook configuration.
 */
internal class GmaBannerHandle(
    private val adView: AdManagerAdView,
    private val request: RenderRequest,
    bidPayload: BidPayload? = null,
) : RenderHandle {

    override val view: View get() = adView

    /** Targeting values added at runtime through [setTargeting] and [appendTargeting]. */
    private val publisherTargeting = mutableMapOf<String, Any>()
    /**
     * This starts from the request value and is replaced by setContentUrl. There is no way to
     * clear it back to null.
     */
    private var contentUrlOverride: String? = request.contentUrl
    /**
     * Request values are used as given, while setNeighboringContentUrls trims entries and drops
     * blank ones. An empty list means the field is not set on the request.
     */
    private var neighboringContentUrlsOverride: List<String> = request.neighboringContentUrls
    private var isDestroyed = false

    private var refreshTimer: AdRefreshTimer? = null

    /**
     * The current bid payload.
     * When non-null, its [BidPayload.targeting] overrides [RenderRequest.bidTargeting]
     * in [load], and its [BidPayload.postLoadHook] is invoked on successful load.
     */
    private var currentBidPayload: BidPayload? = bidPayload

    // region Event callbacks

    /** Invoked when the ad successfully loads. */
    var onAdLoaded: (() -> Unit)? = null

    /** Invoked when the ad fails to load. */
    var onAdFailedToLoad: ((RennoviaError) -> Unit)? = null

    /** Invoked when an impression is recorded. */
    var onAdImpression: (() -> Unit)? = null

    /** Invoked when the ad is clicked. */
    var onAdClicked: (() -> Unit)? = null

    /** Invoked when an overlay covers the screen (e.g. landing page). */
    var onAdOpened: (() -> Unit)? = null

    /** Invoked when an overlay is dismissed. */
    var onAdClosed: (() -> Unit)? = null

    // endregion

    init {
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // GMA may still deliver callbacks after destroy(), so every event returns early
                // once the handle is destroyed. This keeps the timer from restarting and the view
                // from being touched.
                if (isDestroyed) return

                // Invoke post-load hook if bid payload provides one; it reports the creative's size
                currentBidPayload?.postLoadHook?.invoke(adView) { width, height ->
                    if (!isDestroyed) {
                        // The hook reports its size asynchronously and may fire after destroy(),
                        // so the flag is checked again inside the callback.
                        adView.setAdSizes(AdSize(width, height))
                    }
                }

                // The refresh timer starts only after a successful load. A failed load leaves it
                // stopped, and no refresh cycle begins.
                refreshTimer?.start()
                this@GmaBannerHandle.onAdLoaded?.invoke()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                if (isDestroyed) return
                this@GmaBannerHandle.onAdFailedToLoad?.invoke(
                    RennoviaError.AdLoadFailed(request.adSlot, error.code, error.message),
                )
            }

            override fun onAdImpression() {
                if (isDestroyed) return
                this@GmaBannerHandle.onAdImpression?.invoke()
            }

            override fun onAdClicked() {
                if (isDestroyed) return
                this@GmaBannerHandle.onAdClicked?.invoke()
            }

            override fun onAdOpened() {
                if (isDestroyed) return
                this@GmaBannerHandle.onAdOpened?.invoke()
            }

            override fun onAdClosed() {
                if (isDestroyed) return
                this@GmaBannerHandle.onAdClosed?.invoke()
            }
        }

        // Initialize refresh timer if configured
        request.refreshSeconds?.let { seconds ->
            refreshTimer = AdRefreshTimer(
                refreshIntervalSeconds = seconds,
                viewProvider = { adView },
                context = adView.context.applicationContext,
                adId = request.adSlot,
                onRefresh = { load() },
            )
        }
    }

    /**
     * Sends an ad request to GMA and displays the result in [adView].
     *
     * Safe to call multiple times for preloading or refresh.
     * No-ops if the handle has been destroyed.
     */
    fun load() {
        // The refresh timer calls load() through onRefresh, so this guard also stops refreshes
        // that are already queued after destroy.
        if (isDestroyed) return

        val adRequestBuilder = AdManagerAdRequest.Builder()

        // NPA - Non-Personalized Ads
        if (!request.personalizedAds) {
            val extras = Bundle().apply {
                putInt(NPA_KEY, 1)
            }
            // The extras are attached under the AdMob adapter class. A value of 1 asks for
            // non-personalized ads; personalized requests add no extras bundle.
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        request.publisherProvidedId?.let { adRequestBuilder.setPublisherProvidedId(it) }
        contentUrlOverride?.let { adRequestBuilder.setContentUrl(it) }
        if (neighboringContentUrlsOverride.isNotEmpty()) {
            adRequestBuilder.setNeighboringContentUrls(neighboringContentUrlsOverride)
        }

        // Apply targeting: when a bid payload is present, its targeting replaces
        // the bid targeting provided in the RenderRequest.
        // Priority of targeting (lowest first): config global → slot → publisher runtime global → publisher runtime slot → bid payload
        val activeBidTargeting = currentBidPayload?.targeting ?: request.bidTargeting
        // Kotlin map `+` keeps the right-hand value on a duplicate key, so each later source
        // overrides earlier ones. Example: slot "pos"="top" and runtime "pos"="btf" sends "btf".
        val mergedTargeting = request.configGlobalTargeting +
                request.slotTargeting +
                request.publisherGlobalTargeting +
                publisherTargeting +
                activeBidTargeting

        for ((key, value) in mergedTargeting) {
            // Values that are neither String nor List are dropped without error, so a number must
            // be passed as a String to reach the request.
            when (value) {
                is String -> adRequestBuilder.addCustomTargeting(key, value)
                is List<*> -> {
                    // Non-string list elements are dropped. If none remain, the key is left out
                    // entirely rather than sent with an empty list.
                    val stringList = value.filterIsInstance<String>()
                    if (stringList.isNotEmpty()) {
                        adRequestBuilder.addCustomTargeting(key, stringList)
                    }
                }
            }
        }

        // Each call builds a fresh request from the current overrides, targeting and bid payload,
        // so setters only take effect on the next load.
        adView.loadAd(adRequestBuilder.build())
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
        // The flag is set before teardown, so listener events raised during adView.destroy() are
        // ignored. A second call returns at once.
        isDestroyed = true
        refreshTimer?.stop()
        // The timer is cleared so later pause, resume or onAdLoaded calls cannot restart it.
        refreshTimer = null
        // Publisher callbacks are released so the destroyed handle holds no references to caller
        // code.
        onAdLoaded = null
        onAdFailedToLoad = null
        onAdImpression = null
        onAdClicked = null
        onAdOpened = null
        onAdClosed = null
        adView.destroy()
    }

    /**
     * Replaces all publisher-supplied targeting for this handle.
     *
     * The provided values are stored so any future [load] calls include
     * these targeting keys. Existing publisher targeting is cleared before
     * applying the new values.
     */
    fun setTargeting(targeting: Map<String, Any>) {
        publisherTargeting.clear()
        // Keys missing from the new map are removed, so an empty map clears all runtime publisher
        // targeting.
        publisherTargeting.putAll(targeting)
    }

    /**
     * Appends publisher-supplied targeting to this handle without clearing existing values.
     *
     * Any keys that already exist will keep their current values unless [overwriteValues]
     * is set to true.
     */
    fun appendTargeting(targeting: Map<String, Any>, overwriteValues: Boolean) {
        if (overwriteValues) {
            publisherTargeting.putAll(targeting)
        } else {
            for ((key, value) in targeting) {
                // putIfAbsent keeps an existing value, so a key that is already present is never
                // replaced here.
                publisherTargeting.putIfAbsent(key, value)
            }
        }
    }

    /**
     * Sets a runtime contentUrl override for this handle.
     *
     * The override is used for future [load] calls and takes precedence over
     * the value provided in [RenderRequest].
     */
    fun setContentUrl(contentUrl: String) {
        contentUrlOverride = contentUrl
    }

    /**
     * Sets runtime neighboringContentUrls override for this handle.
     *
     * The override is used for future [load] calls and takes precedence over
     * values provided in [RenderRequest].
     */
    fun setNeighboringContentUrls(neighboringContentUrls: List<String>) {
        neighboringContentUrlsOverride = neighboringContentUrls
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    /**
     * Replaces the bid payload used by future [load] calls and post-load handling.
     */
    fun setBidPayload(bidPayload: BidPayload?) {
        // Passing null falls back to the request's bidTargeting and removes the post-load hook for
        // later loads.
        currentBidPayload = bidPayload
    }

    private companion object {
        /**
         * Key used to indicate whether the ad should be non-personalized.
         * Maps to AdMob's NPA (Non-Personalized Ads) network extra.
         */
        private const val NPA_KEY = "npa"
    }
}
