/*
 * Hosts SettingsFragment as the whole content area, using the platform fragment manager, which the
 * test also reads.
 */
package garvivo.reservelocktimer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import garvivo.reservelocktimer.fragments.SettingsFragment

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after recreation the framework restores the earlier fragment,
        // and replacing again would build a second one.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }
}
