package garvivo.reservelocktimer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start: launches SplashActivity as the launcher does, with the billing stand-in bound
 * as the store, and prints each screen it reaches with the texts it shows. In the tutorial it
 * presses the next button until Done.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        bindBillingStandIn()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var activity: Activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        while (true) {
            // Only ReserveActivity loads an inventory; on other screens the check is null, so they
            // print at once.
            idleUntil { (activity as? ReserveActivity)?.inventory?.isLoading != true }
            println("== ${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")
            if (activity is TutorialActivity) pressNextUntilDone(activity)
            // Stops when a screen starts no other.
            val next = shadowOf(activity).nextStartedActivity ?: break
            // Built with the started intent, so its extras arrive.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                    .setup().get()
        }
    }

    private fun pressNextUntilDone(activity: Activity) {
        while (!activity.isFinishing) {
            // The last shown button is taken as the next or Done button.
            val next = shownButtons(activity.window.decorView).last()
            println("   press \"${next.text}\"")
            next.performClick()
            ShadowLooper.idleMainLooper()
            if (!activity.isFinishing) println("== ${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")
        }
    }

    private fun texts(root: View) =
            views(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() }.map { "\"${it.text}\"" }
}
