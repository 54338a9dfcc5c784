// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.request

/** What the core SDK asks an adapter to render in one ad slot. */
data class RenderRequest(
    val adUnitId: String,
    val adSlot: String,
    val sizes: List<AdSize> = emptyList(),
    /** Seconds between banner refreshes, or null for no refresh. */
    val refreshSeconds: Int? = null,
    val personalizedAds: Boolean = true,
    val publisherProvidedId: String? = null,
    val contentUrl: String? = null,
    val neighboringContentUrls: List<String> = emptyList(),
    val configGlobalTargeting: Map<String, Any?> = emptyMap(),
    val slotTargeting: Map<String, Any?> = emptyMap(),
    val publisherGlobalTargeting: Map<String, Any?> = emptyMap(),
    val publisherRequestTargeting: Map<String, Any?> = emptyMap(),
    val bidTargeting: Map<String, Any?> = emptyMap(),
    val initialContext: AdRequestContext = AdRequestContext(),
)

/** A banner request: the common request and how the banner is sized. */
data class BannerRenderRequest(val common: RenderRequest, val sizing: BannerSizing)

sealed class BannerSizing {
    /** The request's own sizes. */
    object Fixed : BannerSizing()
    data class AnchoredAdaptive(val width: Int) : BannerSizing()
    data class InlineAdaptive(val width: Int, val maxHeight: Int? = null) : BannerSizing()
}

/** A native request: custom format ids, and whether other formats may answer it too. */
data class NativeRenderRequest(
    val common: RenderRequest,
    val formatIds: List<String> = emptyList(),
    val isMultiFormat: Boolean = false,
)
