// Stand-in for the core ads SDK's API, which no registry serves: the version that 001_gma is
// written against, compiled only into that module.
package com.rennovia.core.render

import android.view.View

/** A rendered banner: its view and its lifecycle. */
interface RenderHandle {
    val view: View
    fun pause()
    fun resume()
    fun destroy()
}
