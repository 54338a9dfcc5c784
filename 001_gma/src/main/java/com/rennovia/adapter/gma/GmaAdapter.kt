/*
 * Connects Google Mobile Ads to the core as a rendering adapter. initialize keeps the application
 * context, applies an optional test device id and starts the SDK on a background scope, reporting
 * back through the callback. The stored context also acts as the initialized flag: healthReport
 * reads it, createBannerHandle needs it, and shutdown clears it after cancelling pending start-up
 * work. initialize must therefore run before any banner is created.
 */
package com.rennovia.adapter.gma

import android.content.Context
import com.rennovia.adapter.gma.render.GmaBannerHandle
import com.rennovia.core.RennoviaError
import com.rennovia.core.adapters.InitPriority
import com.rennovia.core.adapters.ModuleHealth
import com.rennovia.core.adapters.ModuleId
import com.rennovia.core.adapters.RenderingAdapter
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.BidPayload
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

class GmaAdapter : RenderingAdapter {
    override val id: ModuleId = ModuleId("gma")
    override val priority: InitPriority = InitPriority.Optional
    override val isRequiredForAds: Boolean = true

    private var appContext: Context? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, so later launches
     * still run.
     */
    private val adapterScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun initialize(
        context: Context,
        config: CoreConfig,
        adapterConfig: Map<String, Any?>,
        callback: (ModuleStatus) -> Unit,
    ) {
        // Keeps the application context rather than the caller's context. The other methods treat
        // a non-null value as "initialized".
        appContext = context.applicationContext
        // The test device is set before MobileAds.initialize is launched, and only when an id is
        // configured.
        config.testDeviceId?.let { deviceId ->
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder()
                    .setTestDeviceIds(listOf(deviceId))
                    .build()
            )
        }
        // A start-up exception is reported as Failed instead of escaping, and its message may be
        // null. A completion that arrives after shutdown is not reported.
        adapterScope.launch {
            try {
                MobileAds.initialize(context) { if (appContext != null) callback(ModuleStatus.Ready) }
            } catch (ex: Exception) {
                callback(ModuleStatus.Failed(ex.message))
            }
        }
    }

    override fun shutdown() {
        // cancelChildren, unlike cancel, leaves the scope usable, so a later initialize can launch
        // again.
        adapterScope.coroutineContext.cancelChildren()
        appContext = null
    }

    override fun healthReport(): ModuleHealth {
        return ModuleHealth(initialized = appContext != null)
    }

    override fun createBannerHandle(request: RenderRequest, bidPayload: BidPayload?): Result<Any> {
        // Fails with NotInitialized before initialize or after shutdown.
        val context = appContext ?: return Result.failure(RennoviaError.NotInitialized)
        val adView = AdManagerAdView(context)
        adView.adUnitId = request.adUnitId
        // For sizes [300x250, 320x50], two AdSize values are spread into the varargs call.
        adView.setAdSizes(*mapAdSizes(request.sizes).toTypedArray())
        return Result.success(GmaBannerHandle(adView, request, bidPayload))
    }

    override fun createInterstitialHandle(request: RenderRequest): Result<Any> {
        return Result.failure(IllegalStateException("GMA adapter not implemented"))
    }

    override fun createRewardedHandle(request: RenderRequest): Result<Any> {
        return Result.failure(IllegalStateException("GMA adapter not implemented"))
    }

    // Falls back to a standard banner when the request lists no sizes.
    private fun mapAdSizes(sizes: List<com.rennovia.core.request.AdSize>): List<AdSize> {
        if (sizes.isEmpty()) {
            return listOf(AdSize.BANNER)
        }
        // Each core size maps one-to-one, in order; for example, 300x250 becomes AdSize(300, 250).
        return sizes.map { size ->
            AdSize(size.width, size.height)
        }
    }
}
