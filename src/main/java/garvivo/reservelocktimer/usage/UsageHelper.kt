package garvivo.reservelocktimer.usage

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import garvivo.reservelocktimer.Constants

object UsageHelper {

    /**
     * The package of the app most recently moved to the foreground during the last day, or null
     * when there is none (or usage access is not granted).
     */
    fun getForegroundPackageName(context: Context): String? {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Only a one-day window is searched; an app brought to front earlier is not seen.
        val events = usageStatsManager.queryEvents(now - Constants.MILLISECONDS_DAY, now)
        // One Event is reused and filled in place by each getNextEvent.
        val event = UsageEvents.Event()
        var packageName: String? = null
        // Events come oldest first, so the last MOVE_TO_FOREGROUND wins.
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) packageName = event.packageName
        }
        return packageName
    }
}
