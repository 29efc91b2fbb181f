/*
 * Shows a date picker dialog that starts on the day of a millisecond timestamp and passes the
 * chosen year, month and day to an optional listener. Build it with newInstance, because
 * onCreateDialog reads the timestamp and the unlocked flag from the fragment arguments. When
 * unlocked is false, the last selectable day is one week from now.
 */
package garvivo.reservelocktimer.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.DatePicker
import garvivo.reservelocktimer.Constants
import java.util.Calendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {
    var listener: DatePickerListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val milliseconds = arguments.getLong(Constants.EXTRA_MILLISECONDS)
        val unlocked = arguments.getBoolean(Constants.EXTRA_UNLOCKED)

        // Use the given time as the default date in the picker
        val c = Calendar.getInstance()
        c.timeInMillis = milliseconds

        // Create a new instance of DatePickerDialog and return it
        val datePickerDialog = DatePickerDialog(activity, this, c[Calendar.YEAR], c[Calendar.MONTH],
                c[Calendar.DAY_OF_MONTH])


        // Past dates are never selectable; in lock mode only the next week is
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 10000
        if (!unlocked) {
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis() + 7 * Constants.MILLISECONDS_DAY
        }

        return datePickerDialog
    }

    /**
     * Month arrives zero-based, as in Calendar, and is passed on unchanged. Without a listener the
     * pick is dropped.
     */
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        if (listener != null) {
            listener!!.onDatePicked(year, month, dayOfMonth)
        }
    }

    companion object {
        fun newInstance(milliseconds: Long, unlocked: Boolean): DatePickerFragment {
            val fragment = DatePickerFragment()

            val args = Bundle()
            args.putLong(Constants.EXTRA_MILLISECONDS, milliseconds)
            args.putBoolean(Constants.EXTRA_UNLOCKED, unlocked)
            fragment.arguments = args

            return fragment
        }
    }
}
