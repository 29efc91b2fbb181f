/*
 * Stateless helpers that the screens and the lock service share: permission checks, clock and
 * duration arithmetic in the default time zone, the alarm that starts the lock, store and email
 * intents, and analytics events. Times flow as epoch milliseconds. calculateDateMilliseconds gives
 * a day's midnight, calculateStartMilliseconds puts the start clock on that day, and
 * calculateFinishMilliseconds finds the next finish clock after it. reservationPossible checks the
 * pair before setAlarm schedules LockReceiver at the start. setAlarm and cancelAlarm both build
 * their PendingIntent through lockIntent, which is what lets a cancel find the alarm.
 */
package garvivo.reservelocktimer

import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import com.google.firebase.analytics.FirebaseAnalytics
import garvivo.reservelocktimer.lock.LockReceiver
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Functions {

    //PERMISSIONS

    fun overlaysAccepted(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * Checks the app op for this app's own uid and package. Only MODE_ALLOWED counts, so an op
     * that was never set (MODE_DEFAULT) or one that is ignored is reported as not granted.
     */
    fun usageStatsAccepted(context: Context): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return mode == AppOpsManager.MODE_ALLOWED
    }

    fun allPermissionsAccepted(context: Context): Boolean = overlaysAccepted(context) && usageStatsAccepted(context)

    //TIME

    fun formatTime(hours: Int, minutes: Int): String = String.format(Locale.getDefault(), "%02d:%02d", hours, minutes)

    /**
     * Whole minutes by integer division, split into hours and remainder. For example, 21:00 to
     * 22:30 is 90 minutes and gives "1h 30m" with labels "h" and "m". Seconds are dropped, so 2h
     * 0m 30s shows as "2h 0m".
     */
    fun formatTotalTime(startTime: Long, finishTime: Long, hourLabel: String, minuteLabel: String): String {
        val totalMinutes = (finishTime - startTime) / Constants.MILLISECONDS_MINUTE
        return "${totalMinutes / 60}$hourLabel ${totalMinutes % 60}$minuteLabel"
    }

    fun formatDate(date: Date): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    /** Midnight of the given day; the month is zero-based as in Calendar. */
    fun calculateDateMilliseconds(year: Int, month: Int, dayOfMonth: Int): Long {
        val calendar = Calendar.getInstance()
        // clear() zeroes every field, the time of day included, before the date is set. The result
        // is that day's 00:00 in the default time zone instead of carrying over the current clock.
        calendar.clear()
        calendar.set(year, month, dayOfMonth)
        return calendar.timeInMillis
    }

    /** The day of [date] at hours:minutes. */
    fun calculateStartMilliseconds(date: Long, hours: Int, minutes: Int): Long = atTime(date, hours, minutes)

    /** The first hours:minutes after [startTime], on the following day when the clock is not later. */
    fun calculateFinishMilliseconds(startTime: Long, hours: Int, minutes: Int): Long {
        // Example: start on a month's last day at 22:00 with finish clock 06:00. atTime gives
        // 06:00 that same day, which is not after the start, so a day is added and the finish
        // lands at 06:00 on the next month's first day. A finish clock equal to the start clock
        // becomes a 24-hour span.
        val finishTime = atTime(startTime, hours, minutes)
        return if (finishTime > startTime) finishTime else finishTime + Constants.MILLISECONDS_DAY
    }

    /**
     * Keeps the calendar day of the given instant and replaces its clock with hours:minutes.
     * Seconds and milliseconds are zeroed, so two results on the same day compare by clock alone.
     */
    private fun atTime(milliseconds: Long, hours: Int, minutes: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliseconds
        calendar.set(Calendar.HOUR_OF_DAY, hours)
        calendar.set(Calendar.MINUTE, minutes)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /** Without premium a reservation lasts at most [Constants.FREE_MAX_MILLISECONDS]. */
    fun hoursValid(milliseconds: Long, premium: Boolean): Boolean =
            premium || milliseconds <= Constants.FREE_MAX_MILLISECONDS

    /**
     * The start must be strictly after the current time, and finish minus start must pass
     * hoursValid. Without premium, exactly three hours passes and one millisecond more does not.
     */
    fun reservationPossible(startTime: Long, finishTime: Long, premium: Boolean): Boolean =
            startTime > System.currentTimeMillis() && hoursValid(finishTime - startTime, premium)

    //ALARM

    fun setAlarm(context: Context, startTime: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP counts in wall-clock time and wakes the device. The exact, allow-while-idle
        // call still fires at the start while the device is idle.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, lockIntent(context))
    }

    fun cancelAlarm(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(lockIntent(context))
    }

    /**
     * The request code and the explicit intent are the same on each call, so the PendingIntents
     * are equal. Setting again replaces the pending alarm, and cancelAlarm matches it. Nothing is
     * filled in later, so the intent can be immutable.
     */
    private fun lockIntent(context: Context): PendingIntent =
            PendingIntent.getBroadcast(context, Constants.ALARM_REQUEST_CODE, Intent(context, LockReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    //LINKS

    fun showApp(context: Context, packageName: String) {
        // The market: scheme goes to an installed store app. When no activity handles it, the same
        // listing is opened as a web page.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun composeEmail(context: Context, address: String, subject: String) {
        // ACTION_SENDTO with a bare mailto: lets only email apps answer. EXTRA_EMAIL takes an
        // array of addresses, so the single address is wrapped in one.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        context.startActivity(intent)
    }

    //ANALYTICS

    fun sendViewPremiumEvent(context: Context) = logEvent(context, "view_premium", null)

    fun sendPremiumCartEvent(context: Context) = logEvent(context, FirebaseAnalytics.Event.ADD_TO_CART, null)

    fun sendClickReviewEvent(context: Context) = logEvent(context, "click_review", null)

    /** [which] is the rate dialog's button (DialogInterface.BUTTON_POSITIVE, NEUTRAL or NEGATIVE). */
    fun sendReviewDialogueEvent(context: Context, which: Int) {
        val params = Bundle()
        params.putInt("button", which)
        logEvent(context, "review_dialogue", params)
    }

    /**
     * A null params bundle logs the event with no parameters.
     */
    private fun logEvent(context: Context, event: String, params: Bundle?) {
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
    }
}
