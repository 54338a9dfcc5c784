package com.rennovia.adapter.gma.internal.support

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread, later: the block is posted to the main looper, so it never runs
 * inside the caller's own call.
 */
internal object TaskRunner {
  fun execute(block: () -> Unit) {
    // Even when called on the main thread, block waits for the next looper pass.
    Handler(Looper.getMainLooper()).post(block)
  }
}
