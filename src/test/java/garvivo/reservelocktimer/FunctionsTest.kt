/*
 * JVM unit tests for the free-time limit, the future-start rule and the finish rollover, computed
 * in the default time zone.
 */
package garvivo.reservelocktimer

import garvivo.reservelocktimer.Constants.FREE_MAX_MILLISECONDS
import garvivo.reservelocktimer.Constants.MILLISECONDS_HOUR
import garvivo.reservelocktimer.Functions.calculateDateMilliseconds
import garvivo.reservelocktimer.Functions.calculateFinishMilliseconds
import garvivo.reservelocktimer.Functions.calculateStartMilliseconds
import garvivo.reservelocktimer.Functions.hoursValid
import garvivo.reservelocktimer.Functions.reservationPossible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FunctionsTest {

    @Test
    fun freeLimitHoldsOnlyWithoutPremiumAndStartMustBeAhead() {
        assertTrue(hoursValid(FREE_MAX_MILLISECONDS, false))
        // The limit is inclusive: exactly three hours passes, and one millisecond more fails
        // unless premium is true.
        assertFalse(hoursValid(FREE_MAX_MILLISECONDS + 1, false))
        assertTrue(hoursValid(FREE_MAX_MILLISECONDS + 1, true))

        val start = System.currentTimeMillis() + MILLISECONDS_HOUR
        // The start is an hour ahead, so only the length decides these three cases.
        assertTrue(reservationPossible(start, start + FREE_MAX_MILLISECONDS, false))
        assertFalse(reservationPossible(start, start + FREE_MAX_MILLISECONDS + 1, false))
        assertTrue(reservationPossible(start, start + FREE_MAX_MILLISECONDS + 1, true))
        // A start an hour in the past is refused even with premium.
        assertFalse(reservationPossible(start - 2 * MILLISECONDS_HOUR, start, true))
    }

    @Test
    fun finishIsTheNextClockTimeAfterTheStart() {
        // Months are zero-based: 0 is January, 1 February.
        val start = calculateStartMilliseconds(calculateDateMilliseconds(2030, 0, 31), 22, 0)
        // From 22:00 on a month's last day, 06:00 is earlier on the clock, so the finish rolls
        // past the month end to 06:00 on the next day.
        assertEquals(calculateStartMilliseconds(calculateDateMilliseconds(2030, 1, 1), 6, 0),
                calculateFinishMilliseconds(start, 6, 0))
        // 22:30 is later on the same day, so the finish is only half an hour on.
        assertEquals(start + MILLISECONDS_HOUR / 2, calculateFinishMilliseconds(start, 22, 30))
    }
}
