/*
 * Started by LockReceiver. While the overlay permission is granted, it adds one opaque full-screen
 * window over everything else. A one-second tick on the main looper re-reads the stored finish
 * time, shows the time left and hides the window whenever ExceptedPackages says so. At the finish
 * the tick marks the reservation inactive and stops the service. onDestroy then removes the
 * pending tick and the window, both of which belong to this instance.
 */
package garvivo.reservelocktimer.lock

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import garvivo.reservelocktimer.Functions
import garvivo.reservelocktimer.R
import garvivo.reservelocktimer.getApp
import garvivo.reservelocktimer.usage.ExceptedPackages

/**
 * Covers the screen with a full-screen overlay until the stored finish time, hiding it while an
 * excepted app (a dialer) is in front; at the finish time the reservation becomes inactive.
 */
class LockService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    private val exceptedPackages = ExceptedPackages()
    private var overlay: View? = null

    private val tick = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            val finishTime = getApp(this@LockService).getFinishMilliseconds().get()
            // This check comes before the overlay is touched, so the reservation ends at the
            // finish even when no window could be added. Returning without reposting ends the tick
            // chain.
            if (now >= finishTime) {
                getApp(this@LockService).getReservationActive().set(false)
                stopSelf()
                return
            }
            overlay?.let {
                it.visibility = if (exceptedPackages.shouldHideOverlay(this@LockService)) View.GONE else View.VISIBLE
                // The label counts whole minutes from now to the finish, so its text changes about
                // once a minute although the tick runs every second.
                it.findViewById<TextView>(R.id.timeLeftLabel).text = Functions.formatTotalTime(now, finishTime,
                        getString(R.string.label_short_hour), getString(R.string.label_short_minute))
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The excepted packages are loaded once per service instance, before the first tick reads
        // them.
        exceptedPackages.load(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Checking overlay == null keeps repeated start commands from adding a second window. An
        // application-overlay window cannot be added without the overlay permission, so in that
        // case the service runs with no window.
        if (overlay == null && Functions.overlaysAccepted(this)) {
            overlay = LayoutInflater.from(this).inflate(R.layout.overlay_lock, null)
            val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.OPAQUE)
            windowManager().addView(overlay, params)
        }
        // Removing first keeps a second start command from running two tick chains at once.
        handler.removeCallbacks(tick)
        tick.run()
        // START_STICKY asks the system to recreate the service if it is killed. The tick reads its
        // state from preferences, so a recreated service resumes the lock.
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        // stopSelf in the tick leads here, and this is where the window leaves the screen.
        overlay?.let { windowManager().removeView(it) }
        overlay = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun windowManager() = getSystemService(WINDOW_SERVICE) as WindowManager
}
