/*
 * Checks the interstitial and rewarded handles: loading, a single show, the reward relay, failures
 * and what destroy does. setUp initializes the adapter and builds an activity to show in. record
 * wires every full-screen callback to append an event name, using the error's class name for
 * failures, so each test can compare the exact order of events.
 */
package com.rennovia.adapter.gma

import android.app.Activity
import com.rennovia.adapter.gma.render.GmaInterstitialHandle
import com.rennovia.adapter.gma.render.GmaRewardedHandle
import com.rennovia.core.RennoviaError
import com.rennovia.core.render.FullScreenRenderHandle
import com.rennovia.core.render.RewardItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GmaFullScreenAdTest {
    private val adapter = GmaAdapter()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        adapter.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun interstitial(adUnitId: String = "/6499/unit") =
        adapter.createInterstitialHandle(request(adUnitId), null).getOrThrow() as GmaInterstitialHandle

    private fun rewarded(adUnitId: String = "/6499/unit") =
        adapter.createRewardedHandle(request(adUnitId), null).getOrThrow() as GmaRewardedHandle

    /**
     * Failure events keep only the error's class name, such as AdNotReady, so tests compare kinds
     * of error and not messages.
     */
    private fun FullScreenRenderHandle.record(events: MutableList<String>) {
        onAdLoaded = { events += "loaded" }
        onAdFailedToLoad = { events += "failedToLoad:${it::class.simpleName}" }
        onAdFailedToShow = { events += "failedToShow:${it::class.simpleName}" }
        onAdOpened = { events += "opened" }
        onAdImpression = { events += "impression" }
        onAdClosed = { events += "closed" }
    }

    @Test
    fun interstitialLoadsOnTheMainThreadThenShowsOnce() {
        val handle = interstitial()
        val events = mutableListOf<String>()
        handle.record(events)
        handle.load()
        // Right after load the handle is not yet loading, because the load is posted to the main
        // looper and starts only when the looper runs.
        assertFalse(handle.isLoading)
        mainLooper.idle()
        assertTrue(handle.isLoaded)

        assertTrue(handle.show(activity).isSuccess)
        mainLooper.idle()
        // Showing consumes the loaded ad, so a second show fails with AdNotReady and also fires
        // onAdFailedToShow, the last recorded event.
        assertFalse(handle.isLoaded)
        assertTrue(handle.show(activity).exceptionOrNull() is RennoviaError.AdNotReady)
        assertEquals(listOf("loaded", "opened", "impression", "closed", "failedToShow:AdNotReady"), events)
    }

    @Test
    fun rewardedRelaysTheRewardThenShowsOnce() {
        val handle = rewarded()
        val events = mutableListOf<String>()
        var reward: RewardItem? = null
        handle.record(events)
        handle.onUserEarnedReward = { reward = it }
        handle.load()
        mainLooper.idle()
        // Reads the reward from the loaded SDK ad before show, to compare it with what
        // onUserEarnedReward receives.
        val sdkReward = handle.loadedAd!!.rewardItem

        assertTrue(handle.show(activity).isSuccess)
        mainLooper.idle()
        // The relayed reward copies the SDK reward's type and amount.
        assertEquals(RewardItem(sdkReward.type, sdkReward.amount), reward)
        assertTrue(handle.show(activity).exceptionOrNull() is RennoviaError.AdNotReady)
        assertEquals(listOf("loaded", "opened", "impression", "closed", "failedToShow:AdNotReady"), events)
    }

    @Test
    fun failedLoadsAndDestroyedHandlesReportTheirErrors() {
        // Both handles use an empty ad unit id, so their loads fail.
        for (handle in listOf(interstitial(""), rewarded(""))) {
            val events = mutableListOf<String>()
            handle.record(events)
            // Showing before any load reports AdNotReady.
            assertTrue(handle.show(activity).exceptionOrNull() is RennoviaError.AdNotReady)
            handle.load()
            mainLooper.idle()
            handle.destroy()
            // Callbacks are assigned again after destroy so that the events it produces are
            // recorded.
            handle.record(events)
            // A load after destroy fails at once with AdDestroyed, without idling the looper.
            handle.load()
            assertTrue(handle.show(activity).exceptionOrNull() is RennoviaError.AdDestroyed)
            assertEquals(
                listOf("failedToShow:AdNotReady", "failedToLoad:AdLoadFailed", "failedToLoad:AdDestroyed", "failedToShow:AdDestroyed"),
                events,
            )
        }
    }

    @Test
    fun destroyBeforeTheScheduledLoadRunsStartsNoLoad() {
        for (handle in listOf(interstitial(), rewarded())) {
            // destroy runs before the posted load, so the load never starts: after idle the handle
            // is neither loaded nor loading.
            handle.load()
            handle.destroy()
            mainLooper.idle()
            assertFalse(handle.isLoaded)
            assertFalse(handle.isLoading)
        }
    }
}
