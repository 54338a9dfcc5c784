package com.rennovia.adapter.gma

import android.os.Looper
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.RenderRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal val mainLooper get() = shadowOf(Looper.getMainLooper())

/** Runs the main looper until [done], for work that starts on another thread. */
internal fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        // After 10 seconds of wall-clock time this throws IllegalStateException rather than
        // hanging when done never turns true.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        mainLooper.idle()
        // The short sleep lets work on other threads progress between looper passes.
        Thread.sleep(5)
    }
}

/** Initializes the adapter as the core SDK does and waits until it reports a status. */
internal fun GmaAdapter.start(config: CoreConfig = CoreConfig()): ModuleStatus {
    var status: ModuleStatus? = null
    initialize(RuntimeEnvironment.getApplication(), config, emptyMap()) { status = it }
    idleUntil { status != null }
    return status!!
}

internal fun request(adUnitId: String = "/6499/unit", refreshSeconds: Int? = null) =
    RenderRequest(adUnitId = adUnitId, adSlot = "slot", refreshSeconds = refreshSeconds)
