package garvivo.reservelocktimer

import android.app.AppOpsManager
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

fun grantPermissions(overlays: Boolean = true, usageStats: Boolean = true) {
    val context = RuntimeEnvironment.getApplication()
    ShadowSettings.setCanDrawOverlays(overlays)
    shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), context.packageName,
            if (usageStats) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)
}
