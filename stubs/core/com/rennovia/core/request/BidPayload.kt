// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.request

import android.view.View

/** What a bidder returns for one ad request. */
class BidPayload(
    /** Targeting that replaces the request's bidTargeting, or null to keep it. */
    val targeting: Map<String, Any?>? = null,
    /** Called with the loaded ad view; it may report the creative's size through its callback. */
    val postLoadHook: ((View, (width: Int, height: Int) -> Unit) -> Unit)? = null,
)
