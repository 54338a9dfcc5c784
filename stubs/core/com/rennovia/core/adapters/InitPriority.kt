// Stand-in for the core ads SDK's API, which no registry serves: only what the adapters use.
package com.rennovia.core.adapters

/** How the core SDK treats a module when it starts. */
enum class InitPriority {
    /** The core SDK starts without waiting for the module. */
    Optional,
}
