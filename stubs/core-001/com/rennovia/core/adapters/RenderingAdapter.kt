// Stand-in for the core ads SDK's API, which no registry serves: the version that 001_gma is
// written against, compiled only into that module.
package com.rennovia.core.adapters

import android.content.Context
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest

/** What the core SDK loads a rendering plug-in through. */
interface RenderingAdapter {
    val id: ModuleId
    val priority: InitPriority
    val isRequiredForAds: Boolean

    fun initialize(
        context: Context,
        config: CoreConfig,
        adapterConfig: Map<String, Any?>,
        callback: (ModuleStatus) -> Unit,
    )

    fun shutdown()
    fun healthReport(): ModuleHealth
    fun createBannerHandle(request: RenderRequest, bidPayload: BidPayload?): Result<Any>
    fun createInterstitialHandle(request: RenderRequest): Result<Any>
    fun createRewardedHandle(request: RenderRequest): Result<Any>
}
