/*
 * Runs the adapter once end to end and prints what it reports: health before initialization, the
 * status from initialize, health afterwards, a banner's load and refresh events, and health after
 * shutdown. Initialization reports its status through a callback, so the test drives the main
 * looper until that callback has fired. Only then does it create the banner, because creating a
 * handle needs an initialized adapter.
 */
package com.rennovia.adapter.gma

import android.os.Looper
import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.AdSize
import com.rennovia.core.request.RenderRequest
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the core SDK's part, on the stand-ins in stubs/, and prints what the adapter
 * reports. Not in the default test run:
 * `mvn -B -q -pl 001_gma test -Dtest=GmaAdapterExample`
 */
@RunWith(RobolectricTestRunner::class)
class GmaAdapterExample {
    @Test
    fun run() {
        val mainLooper = shadowOf(Looper.getMainLooper())
        val adapter = GmaAdapter()
        println("health before initialize: ${adapter.healthReport()}")

        var status: ModuleStatus? = null
        adapter.initialize(RuntimeEnvironment.getApplication(), CoreConfig(testDeviceId = "example-device"), emptyMap()) {
            status = it
        }
        // Spins with no deadline, idling the main looper so that a status callback posted to it
        // can run; the 10 ms sleep gives work on other threads time to post.
        while (status == null) {
            mainLooper.idle()
            Thread.sleep(10)
        }
        println("initialize: $status")
        println("health: ${adapter.healthReport()}")

        val request = RenderRequest(
            adUnitId = "/6499/example/banner",
            adSlot = "home-top",
            sizes = listOf(AdSize(320, 50)),
            refreshSeconds = 30,
        )
        val banner = adapter.createBannerHandle(request, bidPayload = null).getOrThrow() as GmaBannerHandle
        banner.onAdLoaded = { println("banner: onAdLoaded") }
        banner.onAdFailedToLoad = { println("banner: onAdFailedToLoad $it") }
        banner.onAdImpression = { println("banner: onAdImpression") }
        banner.onAdClicked = { println("banner: onAdClicked") }
        banner.load()
        mainLooper.idle()
        println("30 seconds on, the banner refreshes:")
        // With refreshSeconds = 30, moving the looper's clock forward 30 seconds runs the
        // scheduled reload, so a second onAdLoaded line is printed before destroy.
        mainLooper.idleFor(Duration.ofSeconds(30))
        banner.destroy()

        adapter.shutdown()
        println("health after shutdown: ${adapter.healthReport()}")
    }
}
