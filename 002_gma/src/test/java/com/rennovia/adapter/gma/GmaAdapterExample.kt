/*
 * Runs the adapter once through every format it creates and prints the callbacks each one fires.
 * The formats are an anchored adaptive banner, an interstitial and a rewarded ad shown in an
 * activity, and a custom-format native ad, followed by health before and after shutdown. The
 * adapter is initialized first and the test waits for its status, since every create call needs an
 * initialized adapter. Each ad is loaded, the main looper is idled so posted load callbacks run,
 * and the ad is destroyed before the next one starts.
 */
package com.rennovia.adapter.gma

import android.app.Activity
import android.os.Looper
import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.adapter.gma.render.asGmaNativeAd
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.render.FullScreenRenderHandle
import com.rennovia.core.render.NativeAd
import com.rennovia.core.render.RewardedRenderHandle
import com.rennovia.core.request.AdRequestContext
import com.rennovia.core.request.AdSize
import com.rennovia.core.request.BannerRenderRequest
import com.rennovia.core.request.BannerSizing
import com.rennovia.core.request.NativeRenderRequest
import com.rennovia.core.request.RenderRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: does the core SDK's part, on the stand-ins in stubs/, and prints what the adapter
 * reports for each format. Not in the default test run:
 * `mvn -B -q -pl 002_gma test -Dtest=GmaAdapterExample`
 */
@RunWith(RobolectricTestRunner::class)
class GmaAdapterExample {
    /**
     * Shadow of the main looper; idling it runs the callbacks the adapter posts there.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        val adapter = GmaAdapter()
        var status: ModuleStatus? = null
        adapter.initialize(RuntimeEnvironment.getApplication(), CoreConfig(testDeviceId = "example-device"), emptyMap()) {
            status = it
        }
        // No deadline: the loop idles the main looper and sleeps until the status callback has
        // run.
        while (status == null) {
            mainLooper.idle()
            Thread.sleep(10)
        }
        println("initialize: $status")
        // Full-screen ads need an activity to show in; Robolectric builds one and takes it through
        // setup.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val bannerRequest = RenderRequest(adUnitId = "/6499/example/banner", adSlot = "home-top")
        // Anchored adaptive sizing with width 360; the module's tests expect this to give a 360x60
        // view.
        val banner = adapter.createBannerHandle(BannerRenderRequest(bannerRequest, BannerSizing.AnchoredAdaptive(360)), null)
            .getOrThrow() as GmaBannerHandle
        banner.onAdLoaded = { println("banner: onAdLoaded") }
        banner.onAdFailedToLoad = { println("banner: onAdFailedToLoad $it") }
        banner.load()
        mainLooper.idle()
        banner.destroy()

        val interstitial = adapter.createInterstitialHandle(
            RenderRequest(adUnitId = "/6499/example/interstitial", adSlot = "level-end"), null,
        ).getOrThrow() as FullScreenRenderHandle
        loadAndShow("interstitial", interstitial, activity)

        val rewarded = adapter.createRewardedHandle(
            RenderRequest(adUnitId = "/6499/example/rewarded", adSlot = "extra-life"), null,
        ).getOrThrow() as RewardedRenderHandle
        // Set before loadAndShow so that the reward is printed when the ad is shown.
        rewarded.onUserEarnedReward = { println("rewarded: onUserEarnedReward $it") }
        loadAndShow("rewarded", rewarded, activity)

        val nativeRequest = NativeRenderRequest(
            RenderRequest(adUnitId = "/6499/example/native", adSlot = "feed", sizes = listOf(AdSize(300, 250))),
            formatIds = listOf("12345"),
        )
        // createNativeAd returns the core NativeAd type; asGmaNativeAd gives the GMA-specific
        // object with its extra callbacks, and !! throws if that call yields null.
        val native = (adapter.createNativeAd(nativeRequest, null, null, null, AdRequestContext()).getOrThrow() as NativeAd)
            .asGmaNativeAd()!!
        native.onAdLoaded = { println("native: onAdLoaded") }
        native.onAdFailedToLoad = { println("native: onAdFailedToLoad $it") }
        native.onCustomFormatNativeAdLoaded = { formatId, _ -> println("native: onCustomFormatNativeAdLoaded $formatId") }
        native.load()
        mainLooper.idle()
        native.destroy()

        println("health: ${adapter.healthReport()}")
        adapter.shutdown()
        println("health after shutdown: ${adapter.healthReport()}")
    }

    /**
     * Shared by the interstitial and the rewarded ad: it wires the full-screen callbacks, loads,
     * shows once and destroys; the idle after show lets the open, impression and close callbacks
     * run.
     */
    private fun loadAndShow(name: String, handle: FullScreenRenderHandle, activity: Activity) {
        handle.onAdLoaded = { println("$name: onAdLoaded") }
        handle.onAdFailedToLoad = { println("$name: onAdFailedToLoad $it") }
        handle.onAdOpened = { println("$name: onAdOpened") }
        handle.onAdImpression = { println("$name: onAdImpression") }
        handle.onAdClosed = { println("$name: onAdClosed") }
        handle.load()
        mainLooper.idle()
        // show returns a Result, which is printed as it is.
        println("$name: show ${handle.show(activity)}")
        mainLooper.idle()
        handle.destroy()
    }
}
