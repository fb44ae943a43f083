// Plain stand-in for the OneSignal push SDK v3 (not served): keeps the subscription and tags in memory.
package com.onesignal

object OneSignal {
    @JvmStatic var subscribed: Boolean = true
    @JvmStatic val tags: MutableMap<String, String> = LinkedHashMap()

    @JvmStatic fun setSubscription(enable: Boolean) {
        subscribed = enable
    }

    @JvmStatic fun sendTag(key: String, value: String) {
        tags[key] = value
    }
}
