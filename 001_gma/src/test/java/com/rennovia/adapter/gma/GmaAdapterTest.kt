/*
 * Checks the banner path of the adapter under Robolectric: initialization and shutdown gating
 * handle creation, how a RenderRequest becomes the AdManagerAdRequest the view sends, the order in
 * which targeting layers merge, setter overrides, load failures, post-load resizing and the
 * refresh timer. Each test first calls start so the adapter is initialized, then builds a handle
 * with banner. It drives the main looper so posted callbacks and delayed refreshes run, and then
 * reads the request the view last received through sentRequest.
 */
package com.rennovia.adapter.gma

import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.core.RennoviaError
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.AdSize
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GmaAdapterTest {
    private val adapter = GmaAdapter()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /** Initializes the adapter as the core SDK does and waits until it reports a status. */
    private fun start(config: CoreConfig = CoreConfig()): ModuleStatus {
        var status: ModuleStatus? = null
        adapter.initialize(RuntimeEnvironment.getApplication(), config, emptyMap()) { status = it }
        // Gives initialization at most 10 seconds; if no status arrives in time the loop ends and
        // status!! below throws, failing the test instead of hanging it.
        val deadline = System.currentTimeMillis() + 10_000
        while (status == null && System.currentTimeMillis() < deadline) {
            mainLooper.idle()
            Thread.sleep(5)
        }
        return status!!
    }

    /**
     * getOrThrow makes a creation error throw here, and the cast to GmaBannerHandle exposes the
     * GMA view that the tests inspect.
     */
    private fun banner(request: RenderRequest, bidPayload: BidPayload? = null) =
        adapter.createBannerHandle(request, bidPayload).getOrThrow() as GmaBannerHandle

    private val GmaBannerHandle.adView get() = view as AdManagerAdView
    /**
     * Reads the request the ad view was last asked to load, which is how each test checks what
     * load actually sent.
     */
    private val GmaBannerHandle.sentRequest: AdManagerAdRequest get() = adView.lastRequest

    private fun request(adUnitId: String = "/6499/banner", refreshSeconds: Int? = null) =
        RenderRequest(adUnitId = adUnitId, adSlot = "top", refreshSeconds = refreshSeconds)

    @Test
    fun startUpHealthAndShutdown() {
        assertFalse(adapter.healthReport().initialized)
        // Before initialize, creation fails with the NotInitialized object itself, checked with
        // assertSame rather than an equal copy.
        assertSame(RennoviaError.NotInitialized, adapter.createBannerHandle(request(), null).exceptionOrNull())

        assertEquals(ModuleStatus.Ready, start(CoreConfig(testDeviceId = "device-1")))
        // The config's testDeviceId ends up as the only test device id in the SDK's global request
        // configuration.
        assertEquals(listOf("device-1"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertTrue(adapter.healthReport().initialized)
        assertTrue(adapter.createBannerHandle(request(), null).isSuccess)

        adapter.shutdown()
        assertFalse(adapter.healthReport().initialized)
        // After shutdown the adapter refuses handles again, exactly as it did before initialize.
        assertSame(RennoviaError.NotInitialized, adapter.createBannerHandle(request(), null).exceptionOrNull())
    }

    @Test
    fun bannerLoadsTheRequestItBuildsAndReportsItsEvents() {
        start()
        val handle = banner(
            RenderRequest(
                adUnitId = "/6499/banner",
                adSlot = "top",
                sizes = listOf(AdSize(300, 250), AdSize(320, 100)),
                personalizedAds = false,
                publisherProvidedId = "ppid-1",
                contentUrl = "https://example.com/article",
                neighboringContentUrls = listOf("https://example.com/a"),
            ),
        )
        val events = mutableListOf<String>()
        handle.onAdLoaded = { events += "loaded" }
        handle.onAdClicked = { events += "clicked" }
        assertEquals("/6499/banner", handle.adView.adUnitId)
        // Sizes from the request are set on the view in the order they were given.
        assertEquals(listOf(300 to 250, 320 to 100), handle.adView.adSizes.map { it.width to it.height })

        handle.load()
        mainLooper.idle()
        // Fires the view listener's click callback directly, as the SDK would on a user click; it
        // reaches the handle's onAdClicked after the loaded event.
        handle.adView.adListener.onAdClicked()

        assertEquals(listOf("loaded", "clicked"), events)
        val sent = handle.sentRequest
        // personalizedAds = false adds an AdMob extras bundle with npa set to 1; the next test
        // shows that a personalized request carries no bundle at all.
        assertEquals(1, sent.getNetworkExtrasBundle(AdMobAdapter::class.java).getInt("npa"))
        assertEquals("ppid-1", sent.publisherProvidedId)
        assertEquals("https://example.com/article", sent.contentUrl)
        assertEquals(listOf("https://example.com/a"), sent.neighboringContentUrls)
    }

    @Test
    fun personalizedRequestSendsNoExtrasAndEmptySizesFallBackToBanner() {
        start()
        val handle = banner(request())
        handle.load()

        // A request with no sizes gets a single 320x50 size.
        assertEquals(listOf(320 to 50), handle.adView.adSizes.map { it.width to it.height })
        assertNull(handle.sentRequest.getNetworkExtrasBundle(AdMobAdapter::class.java))
    }

    @Test
    fun targetingLayersMergeLaterOnesWinningAndOnlyStringsAreSent() {
        start()
        val handle = banner(
            request().copy(
                configGlobalTargeting = mapOf("a" to "config", "b" to "config", "c" to "config", "d" to "config", "e" to "config"),
                slotTargeting = mapOf("b" to "slot", "c" to "slot", "d" to "slot", "e" to "slot"),
                publisherGlobalTargeting = mapOf("c" to "global", "d" to "global", "e" to "global"),
                bidTargeting = mapOf("e" to "request-bid", "n" to 5, "list" to listOf("x", 1, "y"), "none" to listOf(1, 2)),
            ),
        )
        // Runtime targeting sits between the publisher-global layer and the bid layer: d takes
        // runtime over global, while e keeps request-bid over runtime.
        handle.setTargeting(mapOf("d" to "runtime", "e" to "runtime"))
        handle.load()
        // Worked through: a exists only in config, b is slot over config, c is global over slot, d
        // is runtime and e is request-bid. n = 5 and the all-integer list are dropped, and the
        // mixed list keeps only its strings, x and y.
        assertEquals(
            mapOf("a" to "config", "b" to "slot", "c" to "global", "d" to "runtime", "e" to "request-bid", "list" to listOf("x", "y")),
            handle.sentRequest.customTargeting,
        )

        // A bid payload's targeting replaces the request's bidTargeting; appending keeps existing keys.
        handle.setBidPayload(BidPayload(targeting = mapOf("e" to "payload")))
        // d is already set at runtime, so only f is new.
        handle.appendTargeting(mapOf("d" to "appended", "f" to "appended"), overwriteValues = false)
        handle.load()
        // The payload's e replaces the whole bidTargeting map, so the filtered list sent by the
        // first load is gone.
        assertEquals(
            mapOf("a" to "config", "b" to "slot", "c" to "global", "d" to "runtime", "e" to "payload", "f" to "appended"),
            handle.sentRequest.customTargeting,
        )
    }

    @Test
    fun settersChangeTheNextLoad() {
        start()
        val handle = banner(request().copy(contentUrl = "https://example.com/old", neighboringContentUrls = listOf("https://example.com/n")))
        handle.setContentUrl("https://example.com/new")
        // Each URL is trimmed and blank entries are dropped, so only one neighboring URL is sent.
        handle.setNeighboringContentUrls(listOf(" https://example.com/x ", "  "))
        handle.load()

        // Setter values win over the URLs given in the request and apply from the next load.
        assertEquals("https://example.com/new", handle.sentRequest.contentUrl)
        assertEquals(listOf("https://example.com/x"), handle.sentRequest.neighboringContentUrls)
    }

    @Test
    fun failedLoadReportsAdLoadFailedWithTheSlot() {
        start()
        // A blank ad unit id makes the load fail.
        val handle = banner(request(adUnitId = " "))
        var error: RennoviaError? = null
        handle.onAdFailedToLoad = { error = it }
        handle.load()
        mainLooper.idle()

        val failed = error as RennoviaError.AdLoadFailed
        assertEquals("top", failed.adSlot)
        // The error carries the request's adSlot and the code reported for the failed load, here
        // 1.
        assertEquals(1, failed.code)
    }

    @Test
    fun postLoadHookResizesTheView() {
        start()
        // The hook receives the view and a resize callback; calling resize(300, 600) replaces the
        // view's sizes with that one size.
        val hook: (android.view.View, (Int, Int) -> Unit) -> Unit = { _, resize -> resize(300, 600) }
        val handle = banner(request(), BidPayload(postLoadHook = hook))
        handle.load()
        mainLooper.idle()

        assertEquals(listOf(300 to 600), handle.adView.adSizes.map { it.width to it.height })
    }

    @Test
    fun refreshReloadsAfterEachLoadPausesAndStopsAfterDestroy() {
        start()
        val handle = banner(request(refreshSeconds = 30))
        var loads = 0
        handle.onAdLoaded = { loads++ }
        handle.load()
        mainLooper.idle()
        // The first idle completes the initial load; advancing 30 seconds runs one refresh, giving
        // two loads.
        mainLooper.idleFor(Duration.ofSeconds(30))
        assertEquals(2, loads)

        handle.pause()
        // While the handle is paused, 60 seconds pass with no reload.
        mainLooper.idleFor(Duration.ofSeconds(60))
        assertEquals(2, loads)
        handle.resume()
        // After resume the refresh fires again 30 seconds later, making three loads.
        mainLooper.idleFor(Duration.ofSeconds(30))
        assertEquals(3, loads)

        val lastRequest = handle.sentRequest
        handle.destroy()
        // A load event arriving after destroy neither reaches onAdLoaded nor schedules another
        // refresh: 120 seconds later the last request object is unchanged and the count stays at
        // 3.
        handle.adView.adListener.onAdLoaded()
        mainLooper.idleFor(Duration.ofSeconds(120))
        assertSame(lastRequest, handle.sentRequest)
        assertEquals(3, loads)
    }
}
