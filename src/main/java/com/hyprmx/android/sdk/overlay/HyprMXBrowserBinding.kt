package com.hyprmx.android.sdk.overlay

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import app.resources.R

/**
 * The views of the in-app browser's layout (hyprmx_browser.xml), found once after inflating.
 */
class HyprMXBrowserBinding private constructor(val root: View) {

    class Toolbar(val titleView: TextView, val closeButton: ImageButton)
    class NavBar(val backButton: ImageButton, val forwardButton: ImageButton, val shareButton: ImageButton)

    val toolbar = Toolbar(root.findViewById<TextView>(R.id.hyprmx_browser_title)!!, button(R.id.hyprmx_browser_close))
    val navBar = NavBar(button(R.id.hyprmx_browser_back), button(R.id.hyprmx_browser_forward), button(R.id.hyprmx_browser_share))
    val webViewFrame: FrameLayout = root.findViewById<FrameLayout>(R.id.hyprmx_browser_webview_frame)!!

    private fun button(id: Int): ImageButton = root.findViewById<ImageButton>(id)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = HyprMXBrowserBinding(inflater.inflate(R.layout.hyprmx_browser, null, false))
    }
}
