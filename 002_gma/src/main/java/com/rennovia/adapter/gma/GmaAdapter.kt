/*
 * Adapts the Google Mobile Ads SDK to the core rendering adapter contract. initialize stores the
 * application context, can register a test device, and starts SDK initialization on a background
 * coroutine that reports Ready or Failed through the callback. The stored context gates the rest:
 * each create method fails with NotInitialized while it is null, which is before initialize or
 * after shutdown. Banner sizing is resolved here. Each ad format is returned as a handle object
 * wrapped in Result<Any>.
 */
package com.rennovia.adapter.gma

import android.content.Context
import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.adapter.gma.render.GmaInterstitialHandle
import com.rennovia.adapter.gma.render.GmaNativeAdImpl
import com.rennovia.adapter.gma.render.GmaRewardedHandle
import com.rennovia.core.RennoviaError
import com.rennovia.core.adapters.InitPriority
import com.rennovia.core.adapters.ModuleHealth
import com.rennovia.core.adapters.ModuleId
import com.rennovia.core.adapters.RenderingAdapter
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.AdRequestContext
import com.rennovia.core.request.BannerRenderRequest
import com.rennovia.core.request.BannerSizing
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.NativeRenderRequest
import com.rennovia.core.request.RenderRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Google Mobile Ads rendering adapter.
 */
public class GmaAdapter : RenderingAdapter {
  override val id: ModuleId = ModuleId("gma")
  override val priority: InitPriority = InitPriority.Optional
  override val isRequiredForAds: Boolean
    get() = true

  /**
   * Set at the start of initialize and cleared by shutdown; the create methods and the
   * initialization completion both check it.
   */
  private var context: Context? = null
  /**
   * The SupervisorJob stops one failed child from cancelling the scope. shutdown cancels only the
   * children, so the scope stays usable for a later initialize.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Volatile so that writes from the SDK completion listener are visible to healthReport on other
   * threads.
   */
  @Volatile private var initialized: Boolean = false

  override fun initialize(
    context: Context,
    config: CoreConfig,
    adapterConfig: Map<String, Any?>,
    callback: (ModuleStatus) -> Unit,
  ) {
    this.context = context.applicationContext
    val testDeviceId = config.testDeviceId
    // The request configuration is applied synchronously, before the initialization coroutine is
    // launched.
    if (testDeviceId != null) {
      val configuration =
        RequestConfiguration.Builder()
          .setTestDeviceIds(listOf(testDeviceId))
          .build()
      MobileAds.setRequestConfiguration(configuration)
    }
    scope.launch {
      try {
        // The catch reports Failed with the exception message if this call throws; Ready is
        // reported only from the completion listener.
        MobileAds.initialize(context) {
          // A completion that arrives after shutdown has cleared the context is ignored.
          if (this@GmaAdapter.context == null) return@initialize
          initialized = true
          callback(ModuleStatus.Ready)
        }
      } catch (e: Exception) {
        initialized = false
        callback(ModuleStatus.Failed(e.message))
      }
    }
  }

  override fun shutdown() {
    scope.coroutineContext.cancelChildren()
    initialized = false
    context = null
  }

  /**
   * Healthy needs both the SDK completion to have run and the context to still be set, so it
   * becomes false after shutdown.
   */
  override fun healthReport(): ModuleHealth =
    ModuleHealth(
      healthy = initialized && context != null,
      details = mapOf(
        "initialized" to initialized.toString(),
        "hasContext" to (context != null).toString(),
      ),
    )

  override fun createBannerHandle(request: BannerRenderRequest, bidPayload: BidPayload?): Result<Any> {
    // The context is set as soon as initialize is called, so handles can be created before the SDK
    // completion has set initialized.
    val ctx = context ?: return Result.failure(RennoviaError.NotInitialized)
    val adView = AdManagerAdView(ctx)
    adView.adUnitId = request.common.adUnitId
    when (val sizing = request.sizing) {
      BannerSizing.Fixed -> {
        val sizes = request.common.sizes
        // For example, sizes 300x250 and 320x50 are both passed as accepted sizes, while an empty
        // list falls back to the standard banner size.
        val adSizes =
          if (sizes.isEmpty()) listOf(AdSize.BANNER)
          else sizes.map { AdSize(it.width, it.height) }
        adView.setAdSizes(*adSizes.toTypedArray())
      }
      is BannerSizing.AnchoredAdaptive -> {
        // The SDK derives the height from the requested width.
        adView.adSize =
          AdSize.getLargeAnchoredAdaptiveBannerAdSize(adView.context, sizing.width)
      }
      is BannerSizing.InlineAdaptive -> {
        // With maxHeight set, the inline size is capped at that height; without it, the
        // current-orientation inline size for the width is used.
        val size =
          sizing.maxHeight?.let {
            AdSize.getInlineAdaptiveBannerAdSize(sizing.width, it)
              ?: AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(adView.context, sizing.width)
          }
            ?: AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(adView.context, sizing.width)
        adView.adSize = size
      }
    }
    return Result.success(GmaBannerHandle(adView = adView, request = request.common, initialBidPayload = bidPayload))
  }

  override fun createInterstitialHandle(request: RenderRequest, bidPayload: BidPayload?): Result<Any> {
    val ctx = context ?: return Result.failure(RennoviaError.NotInitialized)
    return Result.success(GmaInterstitialHandle(ctx, request, bidPayload))
  }

  override fun createRewardedHandle(request: RenderRequest, bidPayload: BidPayload?): Result<Any> {
    val ctx = context ?: return Result.failure(RennoviaError.NotInitialized)
    return Result.success(GmaRewardedHandle(ctx, request, bidPayload))
  }

  override fun createNativeAd(
    request: NativeRenderRequest,
    bidPayload: BidPayload?,
    implicitBidProvider: (suspend (AdRequestContext) -> Result<BidPayload>)?,
    adsEnabledProvider: (() -> Boolean)?,
    initialContext: AdRequestContext,
  ): Result<Any> {
    val ctx = context ?: return Result.failure(RennoviaError.NotInitialized)
    // The native request is copied so that its common part carries initialContext, which is also
    // passed to the ad on its own.
    val requestWithContext = request.copy(common = request.common.copy(initialContext = initialContext))
    return Result.success(
      GmaNativeAdImpl(
        context = ctx,
        request = requestWithContext,
        currentBidPayload = bidPayload,
        implicitBidProvider = implicitBidProvider,
        adsEnabledProvider = adsEnabledProvider,
        initialContext = initialContext,
      )
    )
  }
}
