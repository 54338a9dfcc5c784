/*
 * Wraps one Ad Manager interstitial behind the core full-screen render contract. Targeting,
 * content URLs and the bid payload collected by the setters are merged into a fresh ad request
 * each time load runs, and the loader receives an AdLoadListener built around this handle. Both
 * load and show hand their Ad Manager calls to TaskRunner. destroy sets isDestroyed, drops the
 * loaded ad and clears every callback, so later load or show calls report AdDestroyed. A loaded ad
 * is used up by one show, so load must run again before the next show.
 */
package com.rennovia.adapter.gma.render

import android.app.Activity
import android.content.Context

import com.rennovia.adapter.gma.internal.support.AdLoadListener
import com.rennovia.adapter.gma.internal.support.AdRequestFactory
import com.rennovia.adapter.gma.internal.support.FullScreenContentListener
import com.rennovia.adapter.gma.internal.support.InterstitialAdLoader
import com.rennovia.adapter.gma.internal.support.InterstitialAdLoaderSingleton
import com.rennovia.adapter.gma.internal.support.TaskRunner
import com.rennovia.core.RennoviaError
import com.rennovia.core.render.FullScreenRenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd

class GmaInterstitialHandle(
  private val context: Context,
  val request: RenderRequest,
  private var currentBidPayload: BidPayload? = null,
  private val loader: InterstitialAdLoader = InterstitialAdLoaderSingleton.instance
) : FullScreenRenderHandle {

  private val publisherTargeting = mutableMapOf<String, Any>()
  /**
   * Starts as the request's content URL, and setContentUrl replaces it; buildAdRequest reads
   * whichever value is current when it runs.
   */
  private var contentUrlOverride: String? = request.contentUrl
  private var neighboringContentUrlsOverride: List<String> = request.neighboringContentUrls
  internal var loadedAd: AdManagerInterstitialAd? = null
  internal var isDestroyed = false
  override var isLoading: Boolean = false
  override var onAdLoaded: (() -> Unit)? = null
  override var onAdFailedToLoad: ((RennoviaError) -> Unit)? = null
  override var onAdFailedToShow: ((RennoviaError) -> Unit)? = null
  override var onAdImpression: (() -> Unit)? = null
  override var onAdClicked: (() -> Unit)? = null
  override var onAdOpened: (() -> Unit)? = null
  override var onAdClosed: (() -> Unit)? = null

  /**
   * Called inside the load task, so setter changes made before that task runs go into the request.
   */
  private fun buildAdRequest(): AdManagerAdRequest {
    return AdRequestFactory.buildAdRequest(
      request,
      currentBidPayload,
      publisherTargeting,
      contentUrlOverride,
      neighboringContentUrlsOverride
    )
  }

  override val isLoaded: Boolean
    get() = loadedAd != null

  override fun load() {
    if (isDestroyed) {
      // destroy clears the callbacks, so this reaches a listener only if one was assigned after
      // destroy.
      onAdFailedToLoad?.invoke(RennoviaError.AdDestroyed(request.adSlot))
      return
    }

    TaskRunner.execute {
      // Checked again inside the task because destroy may run after scheduling; in that case
      // nothing is requested.
      if (isDestroyed) return@execute
      isLoading = true
      // Clearing the previous ad makes isLoaded false until the new load delivers an ad.
      loadedAd = null
      loader.load(context, request.adUnitId, buildAdRequest(), AdLoadListener(this))
    }
  }

  override fun show(activity: Activity): Result<Unit> {
    if (isDestroyed) {
      val error = RennoviaError.AdDestroyed(request.adSlot)
      onAdFailedToShow?.invoke(error)
      return Result.failure(error)
    }

    // Covers both an ad that never loaded and one already consumed by an earlier show, since show
    // clears loadedAd.
    val interstitial = loadedAd ?: run {
      val error = RennoviaError.AdNotReady(request.adSlot)
      onAdFailedToShow?.invoke(error)
      return Result.failure(error)
    }

    // A loaded interstitial can be shown only once
    loadedAd = null
    // The task shows the captured reference, so isLoaded already reads false while showing is
    // still pending.
    TaskRunner.execute {
      interstitial.show(activity)
    }
    return Result.success(Unit)
  }

  override fun destroy() {
    isDestroyed = true
    // Detaching the content callback first means the ad object no longer delivers full-screen
    // events after destroy.
    loadedAd?.fullScreenContentCallback = null
    loadedAd = null
    onAdLoaded = null
    onAdFailedToLoad = null
    onAdFailedToShow = null
    onAdImpression = null
    onAdClicked = null
    onAdOpened = null
    onAdClosed = null
  }

  override fun setTargeting(targeting: Map<String, Any>) {
    publisherTargeting.clear()
    publisherTargeting.putAll(targeting)
  }

  override fun appendTargeting(
    targeting: Map<String, Any>,
    overwriteValues: Boolean
  ) {
    // Example: with {a=1} stored, appending {a=2, b=3} gives {a=2, b=3} with overwrite and {a=1,
    // b=3} without.
    if (overwriteValues) {
      publisherTargeting.putAll(targeting)
    } else {
      for ((key, value) in targeting) {
        publisherTargeting.putIfAbsent(key, value)
      }
    }
  }

  override fun setContentUrl(contentUrl: String) {
    contentUrlOverride = contentUrl
  }

  override fun setNeighboringContentUrls(neighboringContentUrls: List<String>) {
    // Example: [" x ", "  ", ""] becomes ["x"]; trimming runs before the blank filter, so
    // whitespace-only entries are dropped.
    neighboringContentUrlsOverride = neighboringContentUrls
      .map { it.trim() }
      .filter { it.isNotBlank() }
  }

  override fun setBidPayload(bidPayload: BidPayload?) {
    currentBidPayload = bidPayload
  }

  override fun setImpressionLevelORTBConfig(config: String?) = Unit

  /**
   * Each call returns a new listener bound to this handle.
   */
  internal fun buildFullScreenCallback(): FullScreenContentListener {
    return FullScreenContentListener(this)
  }
}
