/*
 * Shows a time picker dialog preset to the hour and minute given to newInstance, in 12- or 24-hour
 * style to match the device setting. The chosen time goes to an optional listener together with
 * the fragment's tag, so a listener shared by several pickers can tell which one fired.
 */
package garvivo.reservelocktimer.fragments

import android.app.Dialog
import android.app.DialogFragment
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import garvivo.reservelocktimer.Constants

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {
    var listener: TimePickerListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The hour is an hour of day, 0 to 23, as TimePickerDialog expects.
        val hours = arguments.getInt(Constants.EXTRA_HOURS)
        val minutes = arguments.getInt(Constants.EXTRA_MINUTES)
        return TimePickerDialog(activity, this, hours, minutes, DateFormat.is24HourFormat(activity))
    }

    override fun onTimeSet(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
        if (listener != null) {
            // The tag is the one the fragment was shown with.
            listener!!.onTimePicked(hourOfDay, minute, tag)
        }
    }

    companion object {
        fun newInstance(hours: Int, minutes: Int): TimePickerFragment {
            val fragment = TimePickerFragment()

            val args = Bundle()
            args.putInt(Constants.EXTRA_HOURS, hours)
            args.putInt(Constants.EXTRA_MINUTES, minutes)
            fragment.arguments = args

            return fragment
        }
    }
}
