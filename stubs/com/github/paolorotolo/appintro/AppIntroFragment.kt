// Small replacement for the AppIntro library's plain slide: a title, an image and a description on
// a coloured background.
package com.github.paolorotolo.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            LinearLayout(context).apply {
                val args = arguments!!
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(args.getInt("color"))
                addView(TextView(context).apply { text = args.getCharSequence("title"); textSize = 24f; setTextColor(Color.WHITE) })
                addView(ImageView(context).apply { setImageResource(args.getInt("drawable")) })
                addView(TextView(context).apply { text = args.getCharSequence("description"); setTextColor(Color.WHITE) })
            }

    companion object {
        fun newInstance(title: CharSequence, description: CharSequence, imageDrawable: Int, bgColor: Int) =
                AppIntroFragment().apply {
                    arguments = Bundle().apply {
                        putCharSequence("title", title)
                        putCharSequence("description", description)
                        putInt("drawable", imageDrawable)
                        putInt("color", bgColor)
                    }
                }
    }
}
