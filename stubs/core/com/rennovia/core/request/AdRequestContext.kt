// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.request

/** What a bid provider is told about the ad request it bids on. */
data class AdRequestContext(
    val targeting: Map<String, Any?> = emptyMap(),
    val contentUrl: String? = null,
    val neighboringContentUrls: List<String> = emptyList(),
    val impressionLevelORTBConfig: String? = null,
)
