package garvivo.reservelocktimer.lock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the alarm set at the reservation's start time and starts the lock overlay.
 */
class LockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only starts the service; the overlay and the finish handling live in LockService.
        context.startService(Intent(context, LockService::class.java))
    }
}
