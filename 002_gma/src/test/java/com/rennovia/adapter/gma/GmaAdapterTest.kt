/*
 * Checks the adapter's gating and its banner handle. It verifies that every create method refuses
 * before initialize and after shutdown, that a banner sends the request the factory builds, and
 * how each BannerSizing choice sizes the view. It also covers how setters change the next load,
 * the results of a failed load and a post-load hook, and the refresh timer. Tests start the
 * adapter through the shared start helper, build banners with banner, and read the view's
 * lastRequest after load.
 */
package com.rennovia.adapter.gma

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.core.RennoviaError
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.AdRequestContext
import com.rennovia.core.request.AdSize
import com.rennovia.core.request.BannerRenderRequest
import com.rennovia.core.request.BannerSizing
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.NativeRenderRequest
import com.rennovia.core.request.RenderRequest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GmaAdapterTest {
    private val adapter = GmaAdapter()

    /**
     * Defaults to Fixed sizing and no bid payload; getOrThrow makes a creation error fail the test
     * here.
     */
    private fun banner(common: RenderRequest = request(), sizing: BannerSizing = BannerSizing.Fixed, bid: BidPayload? = null) =
        adapter.createBannerHandle(BannerRenderRequest(common, sizing), bid).getOrThrow() as GmaBannerHandle

    /**
     * One create call per format (banner, interstitial, rewarded, native), so gating is checked
     * across all four at once.
     */
    private fun createEach() = listOf(
        adapter.createBannerHandle(BannerRenderRequest(request(), BannerSizing.Fixed), null),
        adapter.createInterstitialHandle(request(), null),
        adapter.createRewardedHandle(request(), null),
        adapter.createNativeAd(NativeRenderRequest(request()), null, null, null, AdRequestContext()),
    )

    /**
     * Width and height pairs of the view's sizes, in order.
     */
    private val GmaBannerHandle.sizes get() = adView.adSizes.map { it.width to it.height }

    @Test
    fun startUpHealthAndShutdown() {
        assertFalse(adapter.healthReport().healthy)
        // Each format fails with the same NotInitialized object before start.
        createEach().forEach { assertSame(RennoviaError.NotInitialized, it.exceptionOrNull()) }

        assertEquals(ModuleStatus.Ready, adapter.start(CoreConfig(testDeviceId = "device-1")))
        assertEquals(listOf("device-1"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertTrue(adapter.healthReport().healthy)
        // The health details report initialization as the string true.
        assertEquals("true", adapter.healthReport().details["initialized"])
        createEach().forEach { assertTrue(it.isSuccess) }

        adapter.shutdown()
        assertFalse(adapter.healthReport().healthy)
        createEach().forEach { assertSame(RennoviaError.NotInitialized, it.exceptionOrNull()) }
    }

    @Test
    fun bannerLoadsTheFactorysRequestAndReportsItsEvents() {
        adapter.start()
        val handle = banner(
            request().copy(
                sizes = listOf(AdSize(300, 250), AdSize(320, 100)),
                publisherProvidedId = "ppid-1",
                contentUrl = "https://example.com/article",
            ),
        )
        val events = mutableListOf<String>()
        handle.onAdLoaded = { events += "loaded" }
        handle.onAdClicked = { events += "clicked" }
        assertEquals("/6499/unit", (handle.view as AdManagerAdView).adUnitId)
        assertEquals(listOf(300 to 250, 320 to 100), handle.sizes)

        // The bid payload's targeting is the only targeting in this request, so it is exactly what
        // the request carries.
        handle.setBidPayload(BidPayload(targeting = mapOf("hb" to "1.00")))
        handle.load()
        mainLooper.idle()
        // Calling the listener's click directly reaches onAdClicked, after the loaded event.
        handle.adView.adListener.onAdClicked()

        assertEquals(listOf("loaded", "clicked"), events)
        val sent = handle.adView.lastRequest
        assertEquals("ppid-1", sent.publisherProvidedId)
        assertEquals("https://example.com/article", sent.contentUrl)
        assertEquals(mapOf("hb" to "1.00"), sent.customTargeting)
    }

    @Test
    fun bannerSizingBranches() {
        adapter.start()
        // Fixed sizing with no sizes falls back to 320x50, and anchored adaptive at 360 gives
        // 360x60. Inline adaptive at 360 uses the given maximum height of 120, and without a
        // height it gives 360x250.
        assertEquals(listOf(320 to 50), banner().sizes)
        assertEquals(listOf(360 to 60), banner(sizing = BannerSizing.AnchoredAdaptive(360)).sizes)
        assertEquals(listOf(360 to 120), banner(sizing = BannerSizing.InlineAdaptive(360, 120)).sizes)
        assertEquals(listOf(360 to 250), banner(sizing = BannerSizing.InlineAdaptive(360)).sizes)
    }

    @Test
    fun bannerSettersChangeTheNextLoadAndAppendingKeepsExistingKeys() {
        adapter.start()
        val handle = banner(request().copy(neighboringContentUrls = listOf("https://example.com/n")))
        handle.setTargeting(mapOf("a" to "set", "b" to "set"))
        // b was already set, so without overwrite it keeps the value set; only c is added.
        handle.appendTargeting(mapOf("b" to "appended", "c" to "appended"), overwriteValues = false)
        handle.setContentUrl("https://example.com/new")
        // Blank entries are dropped and the rest are trimmed.
        handle.setNeighboringContentUrls(listOf(" https://example.com/x ", "  "))
        handle.load()
        val sent = handle.adView.lastRequest
        assertEquals(mapOf("a" to "set", "b" to "set", "c" to "appended"), sent.customTargeting)
        assertEquals("https://example.com/new", sent.contentUrl)
        assertEquals(listOf("https://example.com/x"), sent.neighboringContentUrls)

        // With overwriteValues = true, an existing key takes the appended value.
        handle.appendTargeting(mapOf("b" to "overwritten"), overwriteValues = true)
        handle.load()
        assertEquals("overwritten", handle.adView.lastRequest.customTargeting["b"])
    }

    @Test
    fun bannerFailedLoadReportsAdLoadFailedAndPostLoadHookResizes() {
        adapter.start()
        var error: RennoviaError? = null
        // An empty ad unit id makes this load fail.
        val failing = banner(request(adUnitId = ""))
        failing.onAdFailedToLoad = { error = it }
        failing.load()
        val hook: (android.view.View, (Int, Int) -> Unit) -> Unit = { _, resize -> resize(300, 600) }
        val resized = banner(bid = BidPayload(postLoadHook = hook))
        resized.load()
        // One idle delivers both the failure and the hook's resize, since neither handle's load is
        // idled separately.
        mainLooper.idle()

        assertEquals("slot", (error as RennoviaError.AdLoadFailed).adSlot)
        // The failure carries the request's adSlot, slot, and code 1.
        assertEquals(1, (error as RennoviaError.AdLoadFailed).code)
        assertEquals(listOf(300 to 600), resized.sizes)
    }

    @Test
    fun bannerRefreshesAfterEachLoadPausesAndStopsAfterDestroy() {
        adapter.start()
        val handle = banner(request(refreshSeconds = 30))
        var loads = 0
        handle.onAdLoaded = { loads++ }
        handle.load()
        mainLooper.idle()
        // The initial load plus one refresh 30 seconds later gives two loads.
        mainLooper.idleFor(Duration.ofSeconds(30))
        assertEquals(2, loads)

        handle.pause()
        // While paused for 60 seconds, no reload happens.
        mainLooper.idleFor(Duration.ofSeconds(60))
        assertEquals(2, loads)
        handle.resume()
        mainLooper.idleFor(Duration.ofSeconds(30))
        assertEquals(3, loads)

        val lastRequest = handle.adView.lastRequest
        handle.destroy()
        // A loaded event after destroy is ignored: no callback fires, no refresh runs, and the
        // last request object stays the same.
        handle.adView.adListener.onAdLoaded()
        mainLooper.idleFor(Duration.ofSeconds(120))
        assertSame(lastRequest, handle.adView.lastRequest)
        assertEquals(3, loads)
    }
}
