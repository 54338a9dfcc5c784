// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core

/** Errors that the core SDK and its adapters report to publishers. */
sealed class RennoviaError(message: String) : Throwable(message) {
    object NotInitialized : RennoviaError("The adapter is not initialized")
    object AdsDisabled : RennoviaError("Ads are disabled")
    class AdLoadFailed(val adSlot: String, val code: Int, message: String) :
        RennoviaError("Ad load failed for $adSlot ($code): $message")
    class AdShowFailed(val adSlot: String, val code: Int, message: String) :
        RennoviaError("Ad show failed for $adSlot ($code): $message")
    class AdDestroyed(val adSlot: String) : RennoviaError("Ad $adSlot was destroyed")
    class AdNotReady(val adSlot: String) : RennoviaError("Ad $adSlot is not loaded")
}
