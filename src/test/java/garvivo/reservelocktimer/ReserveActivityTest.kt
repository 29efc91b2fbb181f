/*
 * Exercises the reserve screen under Robolectric: labels that follow preference changes while the
 * activity lives, the pickers and their limits, setting and cancelling a reservation with its
 * alarm, the settings links, and the rate dialog's launch count. Preferences are changed directly
 * through App, and the main looper is idled so the activity's observers run before the labels are
 * read.
 */
package garvivo.reservelocktimer

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import garvivo.reservelocktimer.Constants.MILLISECONDS_DAY
import garvivo.reservelocktimer.Constants.MILLISECONDS_HOUR
import garvivo.reservelocktimer.fragments.DatePickerFragment
import garvivo.reservelocktimer.fragments.SettingsFragment
import garvivo.reservelocktimer.fragments.TimePickerFragment
import hotchemi.android.rate.AppRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ReserveActivityTest {

    /**
     * Waits for the inventory to load, since loading rewrites the premium flag and with it the
     * purchase block.
     */
    private fun launch(): ReserveActivity {
        val activity = Robolectric.buildActivity(ReserveActivity::class.java).setup().get()
        idleUntil { !activity.inventory!!.isLoading }
        return activity
    }

    private fun ReserveActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * executePendingTransactions commits the dialog fragment that the click shows, so
     * findFragmentByTag can find it. Idling then runs any posted work.
     */
    private fun ReserveActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        fragmentManager.executePendingTransactions()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun labelsAndPurchaseBlockFollowPreferences() {
        val activity = launch()
        assertEquals("21:00", activity.text(R.id.startTimeLabel))
        // Finish 22:00 minus start 21:00 is 60 minutes, printed after the finish clock as "(1h
        // 0m)".
        assertEquals("22:00 (1h 0m)", activity.text(R.id.finishTimeLabel))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.purchaseBlock).visibility)

        activity.app.getStartMinutes().set(30)
        activity.app.getReserveDate().set(Functions.calculateDateMilliseconds(2030, 0, 2))
        activity.app.getPremiumPurchased().set(true)
        // One idle delivers all three changes. 21:30 to 22:00 is 30 minutes, the date prints in
        // medium style, and premium hides the block.
        ShadowLooper.idleMainLooper()
        assertEquals("21:30", activity.text(R.id.startTimeLabel))
        assertEquals("22:00 (0h 30m)", activity.text(R.id.finishTimeLabel))
        assertEquals("Jan 2, 2030", activity.text(R.id.dateLabel))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.purchaseBlock).visibility)
    }

    @Test
    fun destroyedScreenStopsFollowingPreferences() {
        val activity = Robolectric.buildActivity(ReserveActivity::class.java).setup().pause().stop().destroy().get()
        activity.app.getStartMinutes().set(30)
        ShadowLooper.idleMainLooper()
        // After destroy the label keeps its old value, so the screen no longer applies preference
        // changes.
        assertEquals("21:00", activity.text(R.id.startTimeLabel))
    }

    @Test
    fun pickersSaveTheirValueCapTheDateWithoutPremiumAndAreBlockedWhileActive() {
        val activity = launch()
        activity.click(R.id.finishTimeBlock)
        val timePicker = activity.fragmentManager.findFragmentByTag(Constants.TAG_FINISH_TIME) as TimePickerFragment
        // Calls the picker's callback directly. 21:00 to 23:15 is 135 minutes, shown as "2h 15m",
        // still within the free limit.
        timePicker.onTimeSet(TimePicker(activity), 23, 15)
        ShadowLooper.idleMainLooper()
        assertEquals("23:15 (2h 15m)", activity.text(R.id.finishTimeLabel))

        activity.click(R.id.dateBlock)
        val datePicker = (activity.fragmentManager.findFragmentByTag("") as DatePickerFragment).dialog as DatePickerDialog
        val weekAhead = System.currentTimeMillis() + 7 * MILLISECONDS_DAY
        // Without premium the date picker ends about a week from now. The check allows up to an
        // hour between the two clock readings.
        assertTrue(Math.abs(datePicker.datePicker.maxDate - weekAhead) < MILLISECONDS_HOUR)
        datePicker.dismiss()

        activity.app.getReservationActive().set(true)
        activity.click(R.id.startTimeBlock)
        // With a reservation active, pressing the start block opens no time picker.
        assertNull(activity.fragmentManager.findFragmentByTag(Constants.TAG_START_TIME))
    }

    @Test
    fun setReservesThroughTheDialogAndPressedAgainCancels() {
        grantPermissions()
        val activity = launch()
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        // 21:00 on the following day always lies after now, so the start passes the future check.
        val tomorrow = System.currentTimeMillis() + MILLISECONDS_DAY
        activity.app.getReserveDate().set(tomorrow)
        val start = Functions.calculateStartMilliseconds(tomorrow, 21, 0)

        activity.click(R.id.setButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The alarm fires at the start, and the stored finish is the default 22:00, one hour
        // later. The reservation is active, CompleteActivity opens, and the button turns to
        // "Cancel".
        assertEquals(start, alarms.nextScheduledAlarm!!.triggerAtMs)
        assertEquals(start, activity.app.getStartMilliseconds().get())
        assertEquals(start + MILLISECONDS_HOUR, activity.app.getFinishMilliseconds().get())
        assertTrue(activity.app.getReservationActive().get())
        assertEquals(CompleteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Cancel", activity.text(R.id.setButtonText))

        // A second press cancels without a dialog: the alarm is gone and the reservation is
        // inactive.
        activity.click(R.id.setButton)
        assertNull(alarms.nextScheduledAlarm)
        assertFalse(activity.app.getReservationActive().get())
    }

    @Test
    fun settingsOpenTheStoreListingAndComposeAnEmail() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Robolectric only records started activities, so the settings screen is built directly.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.fragmentManager.findFragmentById(android.R.id.content) as SettingsFragment
        fun click(key: String): Intent {
            val preference = fragment.findPreference(key)
            // Calls the preference's click listener directly and returns the intent it started.
            preference.onPreferenceClickListener.onPreferenceClick(preference)
            return shadowOf(settings).nextStartedActivity
        }
        // The review entry points at this app's own package through the market: scheme.
        assertEquals("market://details?id=garvivo.reservelocktimer", click("review").dataString)
        val email = click("contact")
        // The contact entry opens a mailto: intent carrying the contact address and a fixed
        // subject.
        assertEquals("mailto:", email.dataString)
        assertEquals(Constants.EMAIL_CONTACT, email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertEquals("Reserve Lock Timer [Contact]", email.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun rateDialogShowsFromTheFifthLaunch() {
        // AppRate keeps the first test's context in a static singleton: start it anew.
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // Four launches show no rate dialog, and the fifth does.
        repeat(4) {
            Robolectric.buildActivity(ReserveActivity::class.java).setup()
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        }
        Robolectric.buildActivity(ReserveActivity::class.java).setup()
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
