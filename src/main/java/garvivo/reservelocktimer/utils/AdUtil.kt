/*
 * Wraps the MoPub SDK around one interstitial. setup initializes the SDK, asks for consent if
 * needed and then runs a callback. loadCompleteAd loads the interstitial for an activity.
 * showCompleteAd either shows it or, when it isn't ready or premium was bought, continues at once.
 * The single instance from getInstance holds the only interstitial, so loads and shows from
 * different activities act on the same ad.
 */
package garvivo.reservelocktimer.utils

import android.app.Activity
import android.content.Context
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.common.privacy.ConsentDialogListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

class AdUtil {
    companion object {
        /**
         * Created eagerly with the companion object. Every caller of getInstance gets this one
         * object.
         */
        private val instance = AdUtil()

        fun getInstance() = instance

        const val testDevicePixelDebug = "YOUR_TEST_DEVICE_ID_DEBUG"
        const val testDevicePixelRelease = "YOUR_TEST_DEVICE_ID_RELEASE"

        val adUnitComplete: String
            get() = "YOUR_MOPUB_AD_UNIT_ID"


    }

    private var completeAd: MoPubInterstitial? = null

    fun setup(context: Context, callback: () -> Unit) {
        val sdkConfiguration = SdkConfiguration.Builder(adUnitComplete)
                .withLogLevel(MoPubLog.LogLevel.INFO)
                .withLegitimateInterestAllowed(false)
                .build()

        MoPub.initializeSdk(context, sdkConfiguration, object : SdkInitializationListener {
            override fun onInitializationFinished() {
                // The consent dialog loads asynchronously, so the callback can run before the
                // dialog appears.
                checkForConsent()
                callback.invoke()
            }
        })
    }

    private fun checkForConsent() {
        // Runs only from the SDK's initialization-finished callback.
        val manager = MoPub.getPersonalInformationManager()!!

        if (manager.shouldShowConsentDialog()) {
            val listener = object : ConsentDialogListener {
                override fun onConsentDialogLoaded() {
                    // The dialog is shown only once it has loaded. No consent is requested when
                    // loading fails.
                    manager.showConsentDialog()
                }

                override fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode) {

                }
            }
            manager.loadConsentDialog(listener)
        }
    }

    /**
     * Each call destroys the previous interstitial and replaces it with a freshly loaded one.
     */
    fun loadCompleteAd(activity: Activity) {
        completeAd?.destroy()
        completeAd = MoPubInterstitial(activity, adUnitComplete)

        val localExtras = hashMapOf<String, Any>()
        localExtras["testDevices"] = testDevicePixelRelease

        completeAd?.localExtras = localExtras
        completeAd?.load()
    }

    fun showCompleteAd(premiumPurchased: Boolean, callback: () -> Unit) {
        // The callback always runs exactly once: at once when no ad is ready or premium is owned,
        // otherwise on dismissal or on a failure to show.
        if (completeAd == null || !completeAd!!.isReady || premiumPurchased) {
            callback.invoke()
            return
        }

        // The listener is set at show time so that it captures this call's callback. Each show
        // replaces the previous listener.
        completeAd?.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialFailed(
                interstitial: MoPubInterstitial,
                errorCode: MoPubErrorCode
            ) {
                // A failure to show still lets the caller's flow go on.
                callback.invoke()
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {

            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                callback.invoke()
            }
        }

        completeAd?.show()
    }
}
