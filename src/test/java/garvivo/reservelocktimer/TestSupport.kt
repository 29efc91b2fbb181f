package garvivo.reservelocktimer

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import com.android.vending.billing.BillingServiceStandIn

fun grantPermissions(overlays: Boolean = true, usageStats: Boolean = true) {
    val context = RuntimeEnvironment.getApplication()
    ShadowSettings.setCanDrawOverlays(overlays)
    // Usage access is an app-op rather than a runtime permission, so it is granted by setting the
    // op's mode for this app's uid and package.
    shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), context.packageName,
            if (usageStats) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED)
}

/** Binds the billing stand-in where the device's store would be, selling the yearly SKU. */
fun bindBillingStandIn(): BillingServiceStandIn {
    val store = BillingServiceStandIn(mapOf(Constants.SKU_PREMIUM_YEARLY to ("$9.99" to "P1Y")))
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
            ComponentName("com.android.vending", "InAppBillingService"),
            store)
    return store
}

/** Runs the main looper, while billing works in the background, until [done] (at most 10 s). */
fun idleUntil(done: () -> Boolean) {
    // 200 rounds with 50 ms sleeps give the 10 s limit. A timeout returns quietly, so callers must
    // assert the outcome themselves.
    for (i in 0 until 200) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        Thread.sleep(50)
    }
}

/** The view and all views below it, depth first. */
fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else listOf(view)

/**
 * isShown also drops buttons whose ancestor is hidden, such as a skip button set to GONE.
 */
fun shownButtons(root: View) = views(root).filterIsInstance<Button>().filter { it.isShown }
