// Stand-in for the core ads SDK's API, which no registry serves: the version that 002_gma is
// written against, compiled only into that module.
package com.rennovia.core.adapters

/** How a module reports its state to the core SDK. */
data class ModuleHealth(val healthy: Boolean, val details: Map<String, String>)
