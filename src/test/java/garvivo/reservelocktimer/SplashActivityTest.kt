/*
 * Launches the splash screen three times, granting more permissions each time, and reads which
 * activity it starts: the tutorial until both overlay and usage access are granted, then the
 * reserve screen.
 */
package garvivo.reservelocktimer

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Each call builds a new splash and idles the looper so any posted start runs. It returns null
     * when nothing was started.
     */
    private fun nextScreen(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun opensTutorialUntilBothPermissionsAreGranted() {
        assertEquals(TutorialActivity::class.java.name, nextScreen())
        // With usage access still missing, the tutorial opens again.
        grantPermissions(usageStats = false)
        assertEquals(TutorialActivity::class.java.name, nextScreen())
        grantPermissions()
        assertEquals(ReserveActivity::class.java.name, nextScreen())
    }
}
