// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.adapters

/** Names a module that the core SDK loads. */
data class ModuleId(val value: String)
