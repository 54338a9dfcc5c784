/*
 * Loads a Google Mobile Ads request through AdLoader and forwards the results to settable
 * callbacks on the main thread. The request can carry custom-format ads, plain native ads and, for
 * multi-format requests, Ad Manager banners. load() first consults the optional ads-enabled
 * switch. It then either builds the request at once or fetches an implicit bid on an IO coroutine
 * and posts loadAd() back to the main thread. The targeting and content-URL setters update two
 * things in step: the values fed to AdRequestFactory, and the requestContext handed to the bid
 * provider. destroy() sets isDestroyed, cancels the scope, destroys loaded ad objects and drops
 * callbacks; the bid coroutine, the loaded emitter and the banner resize callback recheck that
 * flag before acting.
 */
package com.rennovia.adapter.gma.render

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.rennovia.adapter.gma.internal.support.AdRequestFactory
import com.rennovia.adapter.gma.internal.support.NativeAdListener
import com.rennovia.core.RennoviaError
import com.rennovia.core.request.AdRequestContext
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.NativeRenderRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class GmaNativeAdImpl internal constructor(
    private val context: Context,
    internal val request: NativeRenderRequest,
    internal var currentBidPayload: BidPayload? = null,
    private val implicitBidProvider: (suspend (AdRequestContext) -> Result<BidPayload>)? = null,
    private val adsEnabledProvider: (() -> Boolean)? = null,
    initialContext: AdRequestContext = AdRequestContext(),
) : GmaNativeAd {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; only destroy() cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val publisherTargeting = mutableMapOf<String, Any>()

    /**
     * These fields are written on the caller's thread and read from the IO coroutine and SDK
     * callbacks, so they are volatile.
     */
    @Volatile
    internal var isDestroyed: Boolean = false

    @Volatile
    internal var requestContext: AdRequestContext = initialContext

    /**
     * Starts from the request's common content URL; setContentUrl replaces it for every later
     * loadAd.
     */
    @Volatile
    private var contentUrlOverride: String? = request.common.contentUrl

    @Volatile
    private var neighboringContentUrlsOverride: List<String> = request.common.neighboringContentUrls

    /**
     * Holds the objects from the last load so that clearLoadedResources can destroy them before a
     * reload or on destroy.
     */
    private var loadedGoogleNativeAd: NativeAd? = null
    private var loadedCustomNativeAd: NativeCustomFormatAd? = null
    private var loadedBannerAdView: AdManagerAdView? = null

    override var onAdLoaded: (() -> Unit)? = null
    override var onAdFailedToLoad: ((RennoviaError) -> Unit)? = null
    override var onAdImpression: (() -> Unit)? = null
    override var onAdClicked: (() -> Unit)? = null
    override var onAdOpened: (() -> Unit)? = null
    override var onAdClosed: (() -> Unit)? = null
    override var onGoogleNativeAdLoaded: ((NativeAd) -> Unit)? = null
    override var onCustomFormatNativeAdLoaded: ((String, NativeCustomFormatAd) -> Unit)? = null
    override var onBannerAdLoaded: ((AdManagerAdView) -> Unit)? = null
    override var nativeAdOptions: NativeAdOptions? = null

    override fun load() {
        if (isDestroyed) return
        // Only an explicit false blocks loading; a missing provider or true lets it proceed.
        if (adsEnabledProvider?.invoke() == false) {
            postToMain { onAdFailedToLoad?.invoke(RennoviaError.AdsDisabled) }
            return
        }

        if (implicitBidProvider == null) {
            loadAd()
            return
        }

        // Fetch an implicit bid first, then load the ad on the main thread.
        scope.launch {
            // A failed bid becomes null, so the load still runs with whatever currentBidPayload
            // already held. The context is read when the coroutine runs.
            val bidPayload = implicitBidProvider(requestContext).getOrNull()
            // destroy() may have run while the bid was suspended.
            if (isDestroyed) return@launch
            if (bidPayload != null) {
                currentBidPayload = bidPayload
            }
            postToMain { loadAd() }
        }
    }

    override fun destroy() {
        // Repeated calls do nothing.
        if (isDestroyed) return
        isDestroyed = true
        scope.cancel()
        clearLoadedResources()
        onAdLoaded = null
        onAdFailedToLoad = null
        onAdImpression = null
        onAdClicked = null
        onAdOpened = null
        onAdClosed = null
        onGoogleNativeAdLoaded = null
        onCustomFormatNativeAdLoaded = null
        onBannerAdLoaded = null
        nativeAdOptions = null
    }

    internal fun loadAd() {
        if (isDestroyed) return
        // The previous load's ad objects are destroyed first, so at most one set is held at a
        // time.
        clearLoadedResources()

        val loaderBuilder = AdLoader.Builder(context, request.common.adUnitId)
            .withAdListener(NativeAdListener(this))
        registerNativeCallbacks(loaderBuilder)
        // nativeAdOptions is read here at build time, so it must be set before load() to take
        // effect.
        nativeAdOptions?.let(loaderBuilder::withNativeAdOptions)

        val adLoader = loaderBuilder.build()
        adLoader.loadAd(
            AdRequestFactory.buildAdRequest(
                request = request.common,
                bidPayload = currentBidPayload,
                publisherTargeting = publisherTargeting,
                contentUrlOverride = contentUrlOverride,
                neighboringContentUrlsOverride = neighboringContentUrlsOverride,
            )
        )
    }

    private fun registerNativeCallbacks(adLoaderBuilder: AdLoader.Builder) {
        // Each format id registers its own callback. Clicks on a custom-format ad are forwarded to
        // onAdClicked.
        if (request.formatIds.isNotEmpty()) {
            request.formatIds.forEach { formatId ->
                adLoaderBuilder.forCustomFormatAd(
                    formatId,
                    { ad ->
                        loadedCustomNativeAd = ad
                        emitLoaded {
                            onCustomFormatNativeAdLoaded?.invoke(formatId, ad)
                        }
                    },
                    { ad, _ ->
                        loadedCustomNativeAd = ad
                        postToMain { onAdClicked?.invoke() }
                    },
                )
            }
        }

        // Example: no format ids and not multi-format gives native only; ids ["a"] and not
        // multi-format gives custom only; multi-format gives both.
        if (request.isMultiFormat || request.formatIds.isEmpty()) {
            adLoaderBuilder.forNativeAd { ad ->
                loadedGoogleNativeAd = ad
                emitLoaded {
                    onGoogleNativeAdLoaded?.invoke(ad)
                }
            }
        }

        // Banners are requested only for multi-format requests with at least one usable size.
        if (request.isMultiFormat) {
            val bannerSizes = mapBannerSizes(request.common.sizes)
            if (bannerSizes.isNotEmpty()) {
                adLoaderBuilder.forAdManagerAdView({ adView ->
                    loadedBannerAdView = adView
                    // The bid's post-load hook may report a new size, which is applied only while
                    // the ad is still live.
                    currentBidPayload?.postLoadHook?.invoke(adView) { width, height ->
                        if (!isDestroyed) {
                            adView.setAdSizes(AdSize(width, height))
                        }
                    }
                    emitLoaded { onBannerAdLoaded?.invoke(adView) }
                }, *bannerSizes.toTypedArray())
            }
        }
    }

    /**
     * The flag is checked before and after posting because destroy() can run in between.
     * onAdLoaded always fires before the format-specific callback.
     */
    private fun emitLoaded(callback: () -> Unit) {
        if (isDestroyed) return
        postToMain {
            if (isDestroyed) return@postToMain
            onAdLoaded?.invoke()
            callback()
        }
    }

    /**
     * Replaces the whole map, and the bid context receives the same map.
     */
    override fun setTargeting(targeting: Map<String, Any>) {
        publisherTargeting.clear()
        publisherTargeting.putAll(targeting)
        requestContext = requestContext.copy(targeting = targeting)
    }

    /**
     * Example: existing {a=1} plus {a=2,b=3} gives {a=2,b=3} with overwrite and {a=1,b=3} without.
     * The bid context is merged the same way against its own targeting.
     */
    override fun appendTargeting(targeting: Map<String, Any>, overwriteValues: Boolean) {
        if (overwriteValues) {
            publisherTargeting.putAll(targeting)
        } else {
            targeting.forEach { (key, value) -> publisherTargeting.putIfAbsent(key, value) }
        }
        requestContext = requestContext.copy(
            targeting = if (overwriteValues) {
                requestContext.targeting + targeting
            } else {
                requestContext.targeting + targeting.filterKeys { key -> key !in requestContext.targeting }
            },
        )
    }

    override fun setContentUrl(contentUrl: String) {
        contentUrlOverride = contentUrl
        requestContext = requestContext.copy(contentUrl = contentUrl)
    }

    override fun setNeighboringContentUrls(neighboringContentUrls: List<String>) {
        // Example: [" x ", "", "  "] becomes ["x"].
        val sanitized = neighboringContentUrls.map(String::trim).filter(String::isNotBlank)
        neighboringContentUrlsOverride = sanitized
        requestContext = requestContext.copy(neighboringContentUrls = sanitized)
    }

    /**
     * This only changes the context passed to the implicit bid provider, not the request built in
     * loadAd.
     */
    override fun setImpressionLevelORTBConfig(config: String?) {
        requestContext = requestContext.copy(impressionLevelORTBConfig = config)
    }

    /**
     * Sizes with a zero or negative dimension are dropped; e.g. [(300,250),(0,50)] leaves only
     * 300x250.
     */
    private fun mapBannerSizes(sizes: List<com.rennovia.core.request.AdSize>): List<AdSize> {
        return sizes
            .filter { it.width > 0 && it.height > 0 }
            .map { AdSize(it.width, it.height) }
    }

    private fun clearLoadedResources() {
        loadedGoogleNativeAd?.destroy()
        loadedCustomNativeAd?.destroy()
        loadedBannerAdView?.destroy()
        loadedGoogleNativeAd = null
        loadedCustomNativeAd = null
        loadedBannerAdView = null
    }

    internal fun postToMain(block: () -> Unit) {
        // On the main thread the block runs inline, so callbacks may fire synchronously inside the
        // caller's stack.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
