package com.hyprmx.android.sdk.footer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * The web traffic footer: back and forward buttons for the page, the offer's text with its links
 * and its icons.
 */
class FooterFragment : Fragment() {

    lateinit var backButton: Button
    lateinit var forwardButton: Button
    lateinit var textView: TextView
    lateinit var iconLayout: LinearLayout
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
            iconLayout = LinearLayout(context).also { addView(it) }
            addView(forwardButton)
        }
    }

    /**
     * An icon that is not cached yet shows as a grey square.
     */
    fun addIcon(image: Bitmap?, onTap: () -> Unit) {
        val size = (32 * resources.displayMetrics.density).toInt()
        iconLayout.addView(ImageView(requireContext()).apply {
            if (image != null) setImageBitmap(image) else setImageDrawable(ColorDrawable(Color.LTGRAY))
            setOnClickListener { onTap() }
        }, LinearLayout.LayoutParams(size, size))
    }

    fun setVisible(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
