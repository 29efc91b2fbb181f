// Stand-in for the MoPub ads SDK's log levels (not available here).
package com.mopub.common.logging

object MoPubLog {
    enum class LogLevel { DEBUG, INFO, NONE }
}
