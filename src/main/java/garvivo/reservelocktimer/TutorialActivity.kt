/*
 * Builds the onboarding slides with the AppIntro library and sends the user to the main
 * reservation screen when they press done. A permission slide is added between the fixed thanks
 * and finish slides only for each permission not yet granted, so two to four slides appear.
 */
package garvivo.reservelocktimer

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import garvivo.reservelocktimer.slides.OverlaysSlide
import garvivo.reservelocktimer.slides.UsageStatsSlide
import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment

class TutorialActivity : AppIntro() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same primary color is the background of both fixed slides.
        val color: Int = ContextCompat.getColor(this, R.color.colorPrimary)


        addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_thanks), getString(R.string.tutorial_summary_thanks), R.drawable.icon_satisfied, color))

        // Checked only once, at creation, so granting a permission later in the tutorial does not
        // remove its slide.
        if(!Functions.overlaysAccepted(this)) {
            addSlide(OverlaysSlide.newInstance(R.layout.slide_overlays))
        }
        if(!Functions.usageStatsAccepted(this)) {
            addSlide(UsageStatsSlide.newInstance(R.layout.slide_usage_stats))
        }

        addSlide(AppIntroFragment.newInstance(getString(R.string.tutorial_title_finish), getString(R.string.tutorial_summary_finish), R.drawable.icon_done_large, color))

        // With skip hidden, the user must page through to the done button to reach the main screen
        // from here.
        showSkipButton(false)
        setDoneText(getString(R.string.tutorial_done))
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        transition()
    }

    private fun transition() {
        // Transition to the Main Activity
        startActivity(Intent(this, ReserveActivity::class.java))


        // Finishing keeps the tutorial off the back stack, so back from the main screen does not
        // reopen it.
        finish()
    }

}
