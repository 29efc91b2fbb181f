/*
 * Drives TutorialActivity under Robolectric by clicking its shown buttons, after setting the
 * overlay and usage-access grants with grantPermissions. Each press idles the main looper so that
 * the click's effects, such as a new slide's fragment, are in place before the next button lookup.
 * The shared `tutorial` controller can be set up only once, so a test that walks the tutorial
 * twice must build a new one.
 */
package garvivo.reservelocktimer

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TutorialActivityTest {

    private var tutorial = Robolectric.buildActivity(TutorialActivity::class.java)

    private fun press(id: Int? = null) {
        val buttons = shownButtons(tutorial.get().window.decorView)
        (if (id == null) buttons.last() else buttons.single { it.id == id }).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Presses next until Done closes the tutorial; returns the slides seen and what opened. */
    private fun pressThrough(): Pair<Int, String?> {
        tutorial.setup()
        var slides = 0
        // Each press advances one slide and the press on the last slide is Done, so the press
        // count equals the slide count.
        while (!tutorial.get().isFinishing) {
            press()
            slides++
        }
        return slides to shadowOf(tutorial.get()).nextStartedActivity?.component?.className
    }

    @Test
    fun permissionSlidesShowOnlyWhileNotGrantedAndDoneOpensTheReserveScreen() {
        grantPermissions(overlays = false, usageStats = false)
        // With both permissions missing there are 4 slides; with both granted only 2, so the two
        // permission slides drop out.
        assertEquals(4 to ReserveActivity::class.java.name, pressThrough())
        grantPermissions()
        tutorial = Robolectric.buildActivity(TutorialActivity::class.java)
        assertEquals(2, pressThrough().first)
    }

    @Test
    fun permissionSlideButtonsOpenTheirSettings() {
        grantPermissions(overlays = false, usageStats = false)
        tutorial.setup()
        // This moves to the second slide, whose permission button opens the overlay settings.
        press()
        press(R.id.permissionButton)
        val overlays = shadowOf(tutorial.get()).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlays.action)
        assertEquals("package:garvivo.reservelocktimer", overlays.dataString)
        press()
        press(R.id.permissionButton)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(tutorial.get()).nextStartedActivity.action)
    }
}
