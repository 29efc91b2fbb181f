/*
 * Receives the date chosen in DatePickerFragment, with a zero-based month.
 */
package garvivo.reservelocktimer.fragments

interface DatePickerListener {
    fun onDatePicked(year: Int, month: Int, dayOfMonth: Int)
}
