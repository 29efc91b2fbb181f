/*
 * Base tutorial slide. The layout id lives in the fragment's arguments, which the framework
 * restores when it recreates the fragment. The layout's permissionButton starts whatever intent
 * the subclass returns from settingsIntent. Slides are created through withLayout, which sets
 * those arguments.
 */
package garvivo.reservelocktimer.slides

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import garvivo.reservelocktimer.R

/**
 * Tutorial slide showing the given layout, whose button opens the system settings screen of one
 * permission.
 */
abstract class PermissionSlide : Fragment() {

    abstract fun settingsIntent(): Intent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // arguments!! throws for a slide not made through withLayout.
        val view = inflater.inflate(arguments!!.getInt(ARG_LAYOUT_RES_ID), container, false)
        view.findViewById<View>(R.id.permissionButton).setOnClickListener { startActivity(settingsIntent()) }
        return view
    }

    companion object {
        const val ARG_LAYOUT_RES_ID = "layoutResId"

        /**
         * Generic, so newInstance gets back the subclass type it passed in.
         */
        fun <T : PermissionSlide> withLayout(slide: T, layoutResId: Int): T {
            val args = Bundle()
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId)
            slide.arguments = args
            return slide
        }
    }
}
