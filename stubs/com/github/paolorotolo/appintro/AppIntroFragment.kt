// Small replacement for the AppIntro library's plain slide: a title, an image and a description on
// a coloured background.
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments!!
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(args.getInt(ARG_BG_COLOR))
            addView(TextView(context).apply {
                text = args.getCharSequence(ARG_TITLE)
                textSize = 24f
                setTextColor(Color.WHITE)
            })
            addView(ImageView(context).apply { setImageResource(args.getInt(ARG_DRAWABLE)) })
            addView(TextView(context).apply {
                text = args.getCharSequence(ARG_DESC)
                setTextColor(Color.WHITE)
            })
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESC = "desc"
        private const val ARG_DRAWABLE = "drawable"
        private const val ARG_BG_COLOR = "bg_color"

        fun newInstance(title: CharSequence, description: CharSequence, imageDrawable: Int, bgColor: Int): AppIntroFragment {
            val fragment = AppIntroFragment()
            val args = Bundle()
            args.putCharSequence(ARG_TITLE, title)
            args.putCharSequence(ARG_DESC, description)
            args.putInt(ARG_DRAWABLE, imageDrawable)
            args.putInt(ARG_BG_COLOR, bgColor)
            fragment.arguments = args
            return fragment
        }
    }
}
