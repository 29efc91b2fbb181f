/*
 * Receives a time picked in 24-hour form, plus the tag of the picker fragment.
 */
package garvivo.reservelocktimer.fragments

interface TimePickerListener {
    fun onTimePicked(hourOfDay: Int, minutes: Int, tag: String)
}
