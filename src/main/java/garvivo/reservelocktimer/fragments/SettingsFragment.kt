/*
 * Builds the settings screen from an XML preference resource and wires two entries by key.
 * "review" records a click event and hands the app's own package name to Functions.showApp.
 * "contact" starts an email to the contact address. Both keys must exist in the resource, since
 * each listener is assigned straight onto the result of findPreference.
 */
package garvivo.reservelocktimer.fragments

import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import garvivo.reservelocktimer.Constants
import garvivo.reservelocktimer.Functions
import garvivo.reservelocktimer.R

class SettingsFragment : PreferenceFragment() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.preferences)

        this.findPreference("review").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                Functions.sendClickReviewEvent(activity)
                Functions.showApp(activity, activity.packageName)
                // Returning true marks the click as handled.
                return true
            }
        }

        this.findPreference("contact").onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The subject reads "<app name> [<contact label>]", built from two string
                // resources.
                val subject = "${getString(R.string.app_name)} [${getString(R.string.preference_contact)}]"
                Functions.composeEmail(activity, Constants.EMAIL_CONTACT, subject)
                return true
            }
        }
    }
}
