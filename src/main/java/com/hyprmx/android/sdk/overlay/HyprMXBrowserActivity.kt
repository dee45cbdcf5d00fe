package com.hyprmx.android.sdk.overlay

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.controller.HyprMXDelegate
import app.webview.WebViewContainer
import kotlinx.coroutines.launch
import overlay.session.ActivityResultJob
import overlay.session.BackPressCallback
import overlay.session.ImageChooser
import overlay.session.BrowserActivity
import overlay.session.OverlayPresenter

/**
 * The in-app browser the JS core opens for a view model (showHyprMXBrowser). The presenter the
 * overlay bridge built for that view model ("baseAdId") drives it; its web view is bound to the
 * same view model.
 */
class HyprMXBrowserActivity : AppCompatActivity(), BrowserActivity {

    var presenter: OverlayPresenter? = null
    var callback: OnBackPressedCallback? = null
    var binding: HyprMXBrowserBinding? = null
    val imageChooser = ImageChooser()
    lateinit var webView: WebViewContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val baseAdId = intent.getStringExtra("baseAdId")
        val registry = HyprMXDelegate.controller?.appModule?.presenterFactory
        val presenter = baseAdId?.let { registry?.viewModels?.get(it) }
        if (presenter == null) {
            finish()
            return
        }
        registry?.viewModels?.remove(baseAdId)
        this.presenter = presenter
        val binding = HyprMXBrowserBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        webView = WebViewContainer(this).apply {
            containingActivity = this@HyprMXBrowserActivity
            bindViewModel(baseAdId, null)
        }
        binding.webViewFrame.addView(webView)

        presenter.activity = this
        presenter.context = this
        presenter.webView = webView
        presenter.configureToolbar()
        binding.toolbar.closeButton.setOnClickListener { presenter.onClose() }
        binding.navBar.backButton.setOnClickListener { presenter.navigateBackPressed() }
        binding.navBar.forwardButton.setOnClickListener { presenter.navigateForwardPressed() }
        binding.navBar.shareButton.setOnClickListener { presenter.sharePressed() }
        val onBack = BackPressCallback(this)
        callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack(this)
        }.also { onBackPressedDispatcher.addCallback(this, it) }
    }

    override fun onStop() {
        super.onStop()
        presenter?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::webView.isInitialized) webView.destroyWebView()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.launch { ActivityResultJob(this@HyprMXBrowserActivity, requestCode, resultCode, data).execute() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter?.onPermissionResult(ArrayList(permissions.toList()), requestCode)
    }

    override fun createCalendarEvent(data: String) {
        presenter?.holder?.bridge?.createCalendarEvent(data)
    }

    override fun openShareSheet(data: String) {
        presenter?.holder?.bridge?.openShareSheet(data)
    }
}
