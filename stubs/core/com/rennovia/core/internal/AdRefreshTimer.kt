// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Calls [onRefresh] on the main looper [refreshIntervalSeconds] after each [start]. A pending
 * refresh is held by [pause] and scheduled again, a whole interval on, by [resume]; [stop] ends
 * the timer for good. This stand-in doesn't check that the view is on screen.
 */
class AdRefreshTimer(
    private val refreshIntervalSeconds: Int,
    viewProvider: () -> View?,
    context: Context,
    adId: String,
    private val onRefresh: () -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private val refresh = Runnable {
        pending = false
        onRefresh()
    }
    private var pending = false
    private var paused = false
    private var stopped = false

    /** Schedules one refresh, replacing one still pending. */
    fun start() {
        if (stopped) return
        handler.removeCallbacks(refresh)
        pending = true
        if (!paused) handler.postDelayed(refresh, refreshIntervalSeconds * 1000L)
    }

    fun pause() {
        paused = true
        handler.removeCallbacks(refresh)
    }

    fun resume() {
        if (!paused) return
        paused = false
        if (pending) handler.postDelayed(refresh, refreshIntervalSeconds * 1000L)
    }

    fun stop() {
        stopped = true
        pending = false
        handler.removeCallbacks(refresh)
    }
}
