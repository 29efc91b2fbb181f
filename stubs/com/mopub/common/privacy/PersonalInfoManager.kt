// Stand-in for the MoPub ads SDK's consent handling (not available here): consent is never asked.
package com.mopub.common.privacy

import com.mopub.mobileads.MoPubErrorCode

class PersonalInfoManager {
    fun shouldShowConsentDialog() = false

    fun loadConsentDialog(listener: ConsentDialogListener) {
        listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_FILL)
    }

    fun showConsentDialog() = false
}

interface ConsentDialogListener {
    fun onConsentDialogLoaded()
    fun onConsentDialogLoadFailed(moPubErrorCode: MoPubErrorCode)
}
