package com.hyprmx.android.sdk.footer

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The web traffic footer: back and forward buttons for the page, and the offer's text.
 */
class FooterFragment : Fragment() {

    lateinit var backButton: Button
    lateinit var forwardButton: Button
    lateinit var textView: TextView
    var navigationPresenter: FooterContract.NavigationPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        backButton = Button(context).apply { text = "<"; setOnClickListener { navigationPresenter?.didTapBack() } }
        forwardButton = Button(context).apply { text = ">"; setOnClickListener { navigationPresenter?.didTapForward() } }
        textView = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.DKGRAY)
            addView(backButton)
            addView(textView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(forwardButton)
        }
    }

    fun setVisible(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
