// Small replacement for the AppIntro library (only its support-library build is served, which this
// androidx code cannot use): shows the added slides one at a time; the next button becomes Done on
// the last slide and calls onDonePressed, and a skip button shows as showSkipButton says.
package com.github.paolorotolo.appintro

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class AppIntro : AppCompatActivity() {

    private val slides = ArrayList<Fragment>()
    private var current = 0
    private var doneText: CharSequence = "DONE"
    private lateinit var container: FrameLayout
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = FrameLayout(this).apply { id = View.generateViewId() }
        skipButton = Button(this).apply { text = "SKIP"; setOnClickListener { onSkipPressed(slides[current]) } }
        nextButton = Button(this).apply { setOnClickListener { next() } }
        val buttons = LinearLayout(this).apply {
            addView(skipButton)
            addView(nextButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(buttons)
        })
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size == 1) show(0) else updateButtons()
    }

    fun showSkipButton(show: Boolean) {
        skipButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setDoneText(text: CharSequence) {
        doneText = text
        updateButtons()
    }

    open fun onDonePressed(currentFragment: Fragment?) {}

    open fun onSkipPressed(currentFragment: Fragment?) {}

    private fun next() {
        if (current < slides.size - 1) show(current + 1) else onDonePressed(slides[current])
    }

    private fun show(index: Int) {
        current = index
        // Slides change only through the next button. AppIntro's pager also lets the user swipe
        // between them.
        supportFragmentManager.beginTransaction().replace(container.id, slides[index]).commit()
        updateButtons()
    }

    private fun updateButtons() {
        nextButton.text = if (current == slides.size - 1) doneText else "NEXT"
    }
}
