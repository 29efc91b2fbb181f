/*
 * Slide for usage access. Its intent carries no package, so the settings screen opens as the list
 * of apps.
 */
package garvivo.reservelocktimer.slides

import android.content.Intent
import android.provider.Settings

class UsageStatsSlide : PermissionSlide() {

    override fun settingsIntent() = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)

    companion object {
        fun newInstance(layoutResId: Int) = withLayout(UsageStatsSlide(), layoutResId)
    }
}
