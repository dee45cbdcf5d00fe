package com.hyprmx.android.sdk.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.measurement.AdContainer
import app.media.PermissionResult
import app.viewcontroller.ActivityResultCoroutine
import app.viewcontroller.BackPressCallback
import app.viewcontroller.HyprMXBaseViewController
import app.viewcontroller.ViewControllerState
import kotlinx.coroutines.launch

/**
 * Shows the ad that the JS core's onDisplayAd put into [ViewControllerState], through the view
 * controller its presentation creates for it.
 */
class HyprMXOfferViewerActivity : AppCompatActivity(), HyprMXBaseViewControllerListener {

    var controller: HyprMXBaseViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presentation = ViewControllerState.presentation
        if (presentation == null) {
            finish()
            return
        }
        // The ad's open-measurement session, if the JS core starts one, lives in this container.
        presentation.currentAd = AdContainer(applicationContext)
        controller = presentation.createPresenter(this, savedInstanceState, this).also {
            ViewControllerState.controller = it
            it.onCreate()
        }
        val onBack = BackPressCallback(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBack(this)
        })
    }

    override fun onResume() {
        super.onResume()
        // Back from a Custom Tab or the in-app browser: the offer may open a browser again.
        controller?.hyprMXOverlay?.resetOverlayState()
    }

    override fun onStop() {
        super.onStop()
        controller?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        controller?.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller?.let { it.launch { ActivityResultCoroutine(it, requestCode, resultCode, data)() } }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val results = permissions.mapIndexed { i, p -> PermissionResult(p, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) }
        controller?.fullScreenSharedConnector?.sendPermissionResponse(results, requestCode)
    }
}
