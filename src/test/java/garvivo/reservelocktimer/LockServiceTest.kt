/*
 * Drives one reservation through the lock path under Robolectric. The receiver's start request is
 * replayed into a real LockService, and the shadow window manager shows the overlay it adds. A
 * usage event then brings the package that answers ACTION_DIAL to the front, and moving the finish
 * time to now ends the lock. Each one-second idle of the main looper runs one tick.
 */
package garvivo.reservelocktimer

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import garvivo.reservelocktimer.Constants.MILLISECONDS_HOUR
import garvivo.reservelocktimer.lock.LockReceiver
import garvivo.reservelocktimer.lock.LockService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class LockServiceTest {

    @Test
    fun alarmCoversTheScreenStepsAsideForADialerAndEndsAtTheFinish() {
        // Permissions are granted first, because the service adds its window only when overlays
        // are accepted.
        grantPermissions()
        val context = RuntimeEnvironment.getApplication()
        val app = getApp(context)
        // Registers a package for ACTION_DIAL. The same package name is later reported as moved to
        // the foreground, and the overlay is then expected to be GONE.
        shadowOf(context.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.dialer" } })
        // Two hours plus 30 seconds. Minutes are truncated, so the label reads "2h 0m", and the
        // margin keeps it from dropping to 1h 59m while the test runs.
        app.getFinishMilliseconds().set(System.currentTimeMillis() + 2 * MILLISECONDS_HOUR + 30000)
        app.getReservationActive().set(true)

        // Robolectric only records startService, so the recorded intent is taken and the service
        // is created and started by hand.
        LockReceiver().onReceive(context, Intent())
        val service = Robolectric.buildService(LockService::class.java, shadowOf(context).nextStartedService)
                .create().startCommand(0, 1)
        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java))
        // single() also asserts that exactly one window was added.
        val overlay = windowManager.views.single()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals("2h 0m", overlay.findViewById<TextView>(R.id.timeLeftLabel).text.toString())

        shadowOf(context.getSystemService(UsageStatsManager::class.java))
                .addEvent("com.example.dialer", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND)
        // One second of idling runs the next tick, which checks the foreground package again.
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals(View.GONE, overlay.visibility)

        // The finish time comes.
        app.getFinishMilliseconds().set(System.currentTimeMillis())
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertFalse(app.getReservationActive().get())
        // stopSelf only flags the service. destroy() runs onDestroy, which takes the window off
        // the screen.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertTrue(windowManager.views.isEmpty())
    }
}
