/*
 * Shows the splash layout and initializes crash reporting and analytics. It then waits for the ad
 * setup to call back before picking the next screen. That screen is the main reservation screen
 * when all permissions are granted, and the tutorial otherwise.
 */
package garvivo.reservelocktimer

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import garvivo.reservelocktimer.utils.AdUtil
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Fabric.with(this, Crashlytics())

        // Loading Firebase Analytics
        FirebaseAnalytics.getInstance(this)

        // Loading Advertisement

        AdUtil.getInstance().setup(this, {
            // Executing Once Done Completed
            transition()
        })

    }

    /**
     * Its only caller is the ad setup callback, so if setup never calls back the user stays on the
     * splash.
     */
    private fun transition() {
        if(Functions.allPermissionsAccepted(this)) {
            // Transition to the Main Activity
            startActivity(Intent(this, ReserveActivity::class.java))

        } else {
            // Show onboarding
            startActivity(Intent(this, TutorialActivity::class.java))

        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }
}
