/*
 * Slide for the draw-over-other-apps permission. The package: URI opens that setting directly for
 * this app instead of the list of all apps.
 */
package garvivo.reservelocktimer.slides

import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OverlaysSlide : PermissionSlide() {

    override fun settingsIntent() =
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireContext().packageName))

    companion object {
        fun newInstance(layoutResId: Int) = withLayout(OverlaysSlide(), layoutResId)
    }
}
