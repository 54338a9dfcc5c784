/*
 * Casts a core NativeAd to GmaNativeAd, giving null when it doesn't implement that interface.
 */
package com.rennovia.adapter.gma.render

import com.rennovia.core.render.NativeAd

fun NativeAd.asGmaNativeAd(): GmaNativeAd? {
  return this as? GmaNativeAd
}
