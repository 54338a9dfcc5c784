// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.config

/** The core SDK's configuration, as adapters read it. */
data class CoreConfig(
    /** Device that gets test ads, or null for none. */
    val testDeviceId: String? = null,
)
