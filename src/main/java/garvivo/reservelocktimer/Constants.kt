/*
 * Shared values: view alpha levels, fragment tags, extra keys, durations in milliseconds, the
 * premium product id and the alarm request code.
 */
package garvivo.reservelocktimer

object Constants {
    const val ALPHA_ENABLED = 1.0f
    const val ALPHA_DISABLED = 0.4f

    const val TAG_START_TIME = "start_time"
    const val TAG_FINISH_TIME = "finish_time"

    const val EXTRA_HOURS = "extra_hours"
    const val EXTRA_MINUTES = "extra_minutes"
    const val EXTRA_MILLISECONDS = "extra_milliseconds"
    const val EXTRA_UNLOCKED = "extra_unlocked"

    /**
     * MILLISECONDS_HOUR works out to 3,600,000 and MILLISECONDS_DAY to 86,400,000, so the free cap
     * is 10,800,000.
     */
    const val MILLISECONDS_MINUTE = 60 * 1000L
    const val MILLISECONDS_HOUR = 60 * MILLISECONDS_MINUTE
    const val MILLISECONDS_DAY = 24 * MILLISECONDS_HOUR

    /** Longest reservation without premium. */
    const val FREE_MAX_MILLISECONDS = 3 * MILLISECONDS_HOUR

    const val SKU_PREMIUM_YEARLY = "premium_yearly"
    val SKU_LIST = listOf(SKU_PREMIUM_YEARLY)

    const val EMAIL_CONTACT = "contact@garvivo.example"

    /**
     * lockIntent always uses this code, so setting and cancelling reach the same alarm.
     */
    const val ALARM_REQUEST_CODE = 1
}
