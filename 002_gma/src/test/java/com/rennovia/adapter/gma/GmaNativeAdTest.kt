/*
 * Checks the GMA native ad: custom-format loads and clicks, which format answers a given request,
 * disabled ads and failed loads, the implicit bid provider, and destroy. nativeAd creates the ad
 * through the adapter, unwraps it with asGmaNativeAd and wires every callback into the shared
 * events list. One list therefore records the order of events across all ads created in a test.
 */
package com.rennovia.adapter.gma

import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.rennovia.adapter.gma.render.GmaNativeAd
import com.rennovia.adapter.gma.render.asGmaNativeAd
import com.rennovia.core.request.AdRequestContext
import com.rennovia.core.request.AdSize
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.NativeRenderRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GmaNativeAdTest {
    private val adapter = GmaAdapter()
    /**
     * Shared by every ad a test creates; JUnit builds a new instance for each test method, so each
     * test starts with an empty list.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        adapter.start()
    }

    private fun nativeAd(
        request: NativeRenderRequest = NativeRenderRequest(request()),
        bidPayload: BidPayload? = null,
        implicitBidProvider: (suspend (AdRequestContext) -> Result<BidPayload>)? = null,
        adsEnabledProvider: (() -> Boolean)? = null,
    ): GmaNativeAd {
        val created = adapter.createNativeAd(request, bidPayload, implicitBidProvider, adsEnabledProvider, AdRequestContext())
        return (created.getOrThrow() as com.rennovia.core.render.NativeAd).asGmaNativeAd()!!.apply {
            onAdLoaded = { events += "loaded" }
            onAdFailedToLoad = { events += "failed:${it::class.simpleName}" }
            onAdClicked = { events += "clicked" }
            onGoogleNativeAdLoaded = { events += "google" }
            onCustomFormatNativeAdLoaded = { formatId, _ -> events += "custom:$formatId" }
            onBannerAdLoaded = { events += "banner:${it.adSize.width}x${it.adSize.height}" }
        }
    }

    @Test
    fun customFormatAdLoadsAndReportsClicks() {
        var customAd: NativeCustomFormatAd? = null
        val ad = nativeAd(NativeRenderRequest(request(), formatIds = listOf("12345")))
        // Replaces the custom-format callback so it also keeps the loaded ad, which the test then
        // clicks.
        ad.onCustomFormatNativeAdLoaded = { formatId, loaded -> events += "custom:$formatId"; customAd = loaded }
        ad.load()
        mainLooper.idle()
        // performClick on the loaded custom ad reaches the wrapper's onAdClicked.
        customAd!!.performClick("headline")

        assertEquals(listOf("loaded", "custom:12345", "clicked"), events)
    }

    @Test
    fun eachFormatTheRequestAllowsCanAnswer() {
        nativeAd().load()
        // Multi-format request with sizes 0x50 and 300x250: the banner reported is 300x250.
        val multi = NativeRenderRequest(request().copy(sizes = listOf(AdSize(0, 50), AdSize(300, 250))), listOf("12345"), isMultiFormat = true)
        nativeAd(multi).load()
        // The same multi-format request with only a -1 width size: no banner is reported, and the
        // Google native ad answers instead.
        nativeAd(multi.copy(common = request().copy(sizes = listOf(AdSize(-1, 50))))).load()
        mainLooper.idle()

        // Events arrive in load order: the plain request gives a Google native ad, the first
        // multi-format request a 300x250 banner, and the last a Google native ad.
        assertEquals(listOf("loaded", "google", "loaded", "banner:300x250", "loaded", "google"), events)
    }

    @Test
    fun disabledAdsAndFailedLoadsAreReported() {
        // An enabled check that returns false fails the load with AdsDisabled.
        nativeAd(adsEnabledProvider = { false }).load()
        nativeAd(request = NativeRenderRequest(request(adUnitId = " "))).load()
        mainLooper.idle()

        assertEquals(listOf("failed:AdsDisabled", "failed:AdLoadFailed"), events)
    }

    @Test
    fun implicitBidProviderGetsTheContextAndItsPayloadIsUsedUnlessItFails() {
        val contexts = mutableListOf<AdRequestContext>()
        var fail = false
        val hook = { name: String -> BidPayload(postLoadHook = { _, _ -> events += "hook:$name" }) }
        val multi = NativeRenderRequest(request().copy(sizes = listOf(AdSize(300, 250))), isMultiFormat = true)
        // The initial payload's hook would log hook:initial; it never appears, so the provider's
        // payload is used in its place.
        val ad = nativeAd(multi, hook("initial"), implicitBidProvider = { context ->
            contexts += context
            if (fail) Result.failure(IllegalStateException("no bid")) else Result.success(hook("provided"))
        })
        ad.setTargeting(mapOf("a" to "1"))
        // a stays 1 without overwrite, and b is added.
        ad.appendTargeting(mapOf("a" to "2", "b" to "2"), overwriteValues = false)
        ad.setContentUrl("https://example.com/article")
        ad.setNeighboringContentUrls(listOf(" https://example.com/n ", ""))
        ad.setImpressionLevelORTBConfig("{\"imp\":1}")
        ad.load()
        // The provider is a suspend function, so the test polls with idleUntil until the first
        // load's three events arrive, rather than idling once.
        idleUntil { events.size == 3 }
        fail = true
        // The provider now fails, yet the second load still logs hook:provided and not
        // hook:initial.
        ad.load()
        idleUntil { events.size == 6 }

        // The context carries the merged targeting a=1 and b=2, the content URL, the trimmed
        // non-empty neighboring URL and the ORTB string.
        assertEquals(
            AdRequestContext(mapOf("a" to "1", "b" to "2"), "https://example.com/article", listOf("https://example.com/n"), "{\"imp\":1}"),
            contexts.first(),
        )
        // Each load runs the hook before loaded, and the multi-format request answers with a
        // 300x250 banner.
        assertEquals(listOf("hook:provided", "loaded", "banner:300x250", "hook:provided", "loaded", "banner:300x250"), events)
    }

    @Test
    fun destroyReleasesTheLoadedAdAndSilencesCallbacks() {
        var googleAd: NativeAd? = null
        val ad = nativeAd()
        ad.onGoogleNativeAdLoaded = { googleAd = it }
        ad.load()
        mainLooper.idle()
        ad.destroy()
        // destroy also destroys the Google native ad that was loaded.
        assertTrue(googleAd!!.isDestroyed)

        val failing = nativeAd(request = NativeRenderRequest(request(adUnitId = "")))
        failing.load()
        failing.destroy()
        // After destroy, neither the pending failed load nor a new load reports anything, so only
        // the first ad's loaded event is recorded; google is absent because that callback was
        // replaced.
        failing.load()
        mainLooper.idle()
        assertEquals(listOf("loaded"), events)
    }
}
