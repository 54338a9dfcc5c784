// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.init

/** What a module reports when it has started, or failed to. */
sealed class ModuleStatus {
    data object Ready : ModuleStatus()
    data class Failed(val message: String?) : ModuleStatus()
}
