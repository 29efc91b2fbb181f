// Stand-in for the MoPub ads SDK (not available here): initialisation reports finished, no consent
// dialog is needed, and no ad is ever served.
package com.mopub.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mopub.common.privacy.PersonalInfoManager

object MoPub {
    private var personalInfoManager: PersonalInfoManager? = null

    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener) {
        personalInfoManager = PersonalInfoManager()
        Handler(Looper.getMainLooper()).post { listener.onInitializationFinished() }
    }

    /** Null until the SDK is initialised. */
    fun getPersonalInformationManager(): PersonalInfoManager? = personalInfoManager
}

interface SdkInitializationListener {
    fun onInitializationFinished()
}

class SdkConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        /**
         * Both settings are ignored here, while MoPub applies them.
         */
        fun withLogLevel(logLevel: com.mopub.common.logging.MoPubLog.LogLevel) = this
        fun withLegitimateInterestAllowed(allowed: Boolean) = this
        fun build() = SdkConfiguration(adUnitId)
    }
}
