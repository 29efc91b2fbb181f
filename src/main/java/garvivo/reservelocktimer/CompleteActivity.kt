/*
 * Shows the confirmation layout, and its close button only finishes the activity, returning to the
 * screen beneath, which in the tests is the reserve screen.
 */
package garvivo.reservelocktimer

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Confirms that the reservation is set.
 */
class CompleteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        findViewById<View>(R.id.closeButton).setOnClickListener { finish() }
    }
}
