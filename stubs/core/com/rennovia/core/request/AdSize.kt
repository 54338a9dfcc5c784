// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.request

/** An ad size in density-independent pixels. */
data class AdSize(val width: Int, val height: Int)
