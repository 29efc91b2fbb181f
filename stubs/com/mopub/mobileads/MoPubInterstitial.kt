// Stand-in for the MoPub ads SDK's interstitial (not available here): no ad is ever served, so it
// never becomes ready and show() shows nothing.
package com.mopub.mobileads

import android.app.Activity

enum class MoPubErrorCode { NO_FILL }

class MoPubInterstitial(val activity: Activity, val adUnitId: String) {
    var localExtras: Map<String, Any> = emptyMap()
    var interstitialAdListener: InterstitialAdListener? = null
    val isReady = false

    fun load() {
        // Fails synchronously inside load(), whereas MoPub reports loads later.
        interstitialAdListener?.onInterstitialFailed(this, MoPubErrorCode.NO_FILL)
    }

    fun show() = false

    fun destroy() {
        interstitialAdListener = null
    }

    interface InterstitialAdListener {
        fun onInterstitialLoaded(interstitial: MoPubInterstitial)
        fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode)
        fun onInterstitialShown(interstitial: MoPubInterstitial)
        fun onInterstitialClicked(interstitial: MoPubInterstitial)
        fun onInterstitialDismissed(interstitial: MoPubInterstitial)
    }
}
