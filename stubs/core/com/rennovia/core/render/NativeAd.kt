// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.render

import com.rennovia.core.RennoviaError

/** A native ad that the publisher lays out itself; each adapter adds its own format callbacks. */
interface NativeAd {
    var onAdLoaded: (() -> Unit)?
    var onAdFailedToLoad: ((RennoviaError) -> Unit)?
    var onAdImpression: (() -> Unit)?
    var onAdClicked: (() -> Unit)?
    var onAdOpened: (() -> Unit)?
    var onAdClosed: (() -> Unit)?

    fun load()
    fun destroy()
    fun setTargeting(targeting: Map<String, Any>)
    fun appendTargeting(targeting: Map<String, Any>, overwriteValues: Boolean)
    fun setContentUrl(contentUrl: String)
    fun setNeighboringContentUrls(neighboringContentUrls: List<String>)
    fun setImpressionLevelORTBConfig(config: String?)
}
