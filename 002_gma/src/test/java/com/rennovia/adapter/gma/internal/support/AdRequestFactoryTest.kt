/*
 * Calls AdRequestFactory.buildAdRequest directly to check three things. The first is the order in
 * which targeting layers override one another and which values survive into custom targeting. The
 * others are how a bid payload's targeting replaces the request's bid layer, and when the
 * non-personalized extras are attached.
 */
package com.rennovia.adapter.gma.internal.support

import com.google.ads.mediation.admob.AdMobAdapter
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdRequestFactoryTest {
    /**
     * Each layer overrides a shrinking set of keys, so the winner of each key shows one layer's
     * place in the order; the bid layer also holds non-string values.
     */
    private val layered = RenderRequest(
        adUnitId = "/6499/unit",
        adSlot = "slot",
        configGlobalTargeting = mapOf("a" to "config", "b" to "config", "c" to "config", "d" to "config", "e" to "config", "f" to "config"),
        slotTargeting = mapOf("b" to "slot", "c" to "slot", "d" to "slot", "e" to "slot", "f" to "slot"),
        publisherGlobalTargeting = mapOf("c" to "global", "d" to "global", "e" to "global", "f" to "global"),
        publisherRequestTargeting = mapOf("d" to "request", "e" to "request", "f" to "request"),
        bidTargeting = mapOf("f" to "request-bid", "n" to 5, "null" to null, "list" to listOf("x", 1, "y"), "none" to listOf(1, 2)),
    )

    /**
     * Runtime targeting sets e and f; the content URL override is null and the neighboring
     * override is empty.
     */
    private fun build(request: RenderRequest, bidPayload: BidPayload? = null) = AdRequestFactory.buildAdRequest(
        request,
        bidPayload,
        mapOf("e" to "runtime", "f" to "runtime"),
        contentUrlOverride = null,
        neighboringContentUrlsOverride = emptyList(),
    )

    @Test
    fun laterTargetingLayersWinAndOnlyStringsAreSent() {
        // Worked order: config, slot, publisher global, publisher request, runtime, then bid, so f
        // is request-bid and e is runtime. 5, null and the all-integer list are dropped, and the
        // mixed list keeps x and y.
        assertEquals(
            mapOf("a" to "config", "b" to "slot", "c" to "global", "d" to "request", "e" to "runtime", "f" to "request-bid", "list" to listOf("x", "y")),
            build(layered).customTargeting,
        )
    }

    @Test
    fun payloadTargetingReplacesTheRequestsBidTargeting() {
        val sent = build(layered, BidPayload(targeting = mapOf("f" to "payload"))).customTargeting
        assertEquals("payload", sent["f"])
        // Replacing the bid layer removed the list along with it.
        assertNull(sent["list"])
        // A payload without targeting keeps the request's.
        assertEquals("request-bid", build(layered, BidPayload()).customTargeting["f"])
    }

    @Test
    fun onlyNonPersonalizedRequestsCarryNpa() {
        // A personalized request has no AdMob extras bundle; personalizedAds = false adds one with
        // npa set to 1.
        assertNull(build(layered).getNetworkExtrasBundle(AdMobAdapter::class.java))
        val extras = build(layered.copy(personalizedAds = false)).getNetworkExtrasBundle(AdMobAdapter::class.java)
        assertEquals(1, extras.getInt("npa"))
    }
}
