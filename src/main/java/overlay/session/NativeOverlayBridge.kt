/*
 * Carries overlay requests into Android. Each method needs a non-null context and does nothing
 * without one; it then starts an intent, job or toast and reports the outcome to listener.
 * showHyprMXBrowser and showPlatformBrowser share overlayPresented: when reuseOverlay is true, a
 * set flag blocks any second presentation until resetOverlayState or a close path clears it.
 * showHyprMXBrowser takes or builds a presenter from the registry's viewModels map, links it back
 * to this bridge through a BridgeHolder, and launches the browser activity with the
 * presenter's ad id.
 */
package overlay.session

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import app.calendar.CalendarEventController
import app.controller.HyprMXDelegate
import app.media.ExternalLinkOpener
import app.media.saveImageJob
import app.presentation.ViewModelFactory
import bridge.ScopedPublisher
import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity
import com.hyprmx.android.sdk.utility.HyprMXLog
import com.safedk.android.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NativeOverlayBridge(
    private var context: Context? = null,
    private val calendarEventController: CalendarEventController = CalendarEventController(),
    private val reuseOverlay: Boolean = false
) : NativeBridge {

    /*
     * When `reuseOverlay` is enabled, this flag retains the overlay's open state.
     */
    internal var overlayPresented = false

    /**
     * Receives notifySuccess, notifyOpened and notifyClosed; while it is null, every outcome is
     * dropped without error.
     */
    var listener: OverlayListener? = null

    /**
     * Runs saveImageJob on the main dispatcher, where its toasts can show (it does its download on
     * the IO dispatcher itself), and suspends until it finishes; it is skipped silently when the
     * context or any link of the controller, appModule, storePictureManager chain is null.
     */
    override suspend fun saveImage(imageUri: String) {
        context?.let { ctx ->
            HyprMXDelegate.controller?.appModule?.storePictureManager?.let { imageSaveController ->
                withContext(Dispatchers.Main) {
                    saveImageJob(ctx, imageSaveController, imageUri)
                }
            }
        }
    }

    override fun createCalendarEvent(data: String) {
        context?.let { ctx ->
            calendarEventController.createEvent(ctx, data).let {
                // Success is reported only when createEvent returns true; openOutsideApplication
                // follows the same rule with the result of open.
                if (it) {
                    listener?.notifySuccess()
                }
            }
        }
    }

    override fun resetOverlayState() {
        overlayPresented = false
    }

    override fun hyprMXBrowserClosed() {
        listener?.notifyClosed()
    }

    override fun openOutsideApplication(url: String) {
        context?.let { ctx ->
            ExternalLinkOpener.open(ctx, url).let {
                if (it) {
                    listener?.notifySuccess()
                }
            }
        }
    }

    override fun openShareSheet(data: String) {
        context?.let {
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, data)
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(sendIntent, null)
            // Outside an Activity the chooser needs a task of its own, as the custom tab does.
            if (it !is Activity) shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            loggedStartActivity(it, shareIntent)
            // Success is reported as soon as the chooser is started, not when the user shares; an
            // exception from starting the activity propagates and skips this call.
            listener?.notifySuccess()
        }
    }

    override fun showHyprMXBrowser(viewModelIdentifier: String) {
        context?.let { ctx ->
            val presenterFactory = HyprMXDelegate.controller?.appModule?.presenterFactory
            if (presenterFactory == null) {
                // This return leaves showHyprMXBrowser itself, not just the let block, so no
                // presenter is looked up or created without a registry.
                return
            } else if (reuseOverlay && overlayPresented) {
                HyprMXLog.d("HyprMX Overlay already presented.")
                return
            }

            // A stored presenter for this id is reused; otherwise a new one is built and stored. The
            // browser activity takes it out of the map when it starts.
            val newPresenter: OverlayPresenter =
                presenterFactory.let { registry ->
                    registry.viewModels[viewModelIdentifier] ?: run {
                        val jsEngine = registry.jsEngine

                        val scope = registry.coroutineScope
                        val viewModel = ViewModelFactory.wrapViewModel(
                            jsEngine = jsEngine,
                            viewModelIdentifier = viewModelIdentifier
                        )

                        OverlayPresenter(
                            null,
                            viewModelIdentifier,
                            jsEngine,
                            scope,
                            viewModel,
                            ScopedPublisher(viewModel, scope),
                            OverlayEventPublisher(viewModel)
                        ).also {
                            registry.viewModels[viewModelIdentifier] = it
                        }
                    }
                }

            // The ad id is read from the presenter's publisher and reaches the activity as the
            // "baseAdId" extra.
            val baseAdId = newPresenter.adId
            newPresenter.context = ctx
            // The holder gives the presenter a path back to this bridge, which the close path uses
            // to notify the listener and clear overlayPresented.
            newPresenter.holder = BridgeHolder(this)
            // onBrowserReady is sent before the activity starts, so it goes out even when the
            // launch below fails.
            newPresenter.browserReady()

            val webViewIntent = Intent(ctx, HyprMXBrowserActivity::class.java).apply {
                putExtra("baseAdId", baseAdId)
                // NEW_TASK is needed because ctx need not be an Activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                loggedStartActivity(ctx, webViewIntent)
                newPresenter.holder?.let { holder ->
                    holder.bridge.listener?.notifyOpened()
                    holder.bridge.overlayPresented = true
                }
            } catch (exception: Exception) {
                HyprMXLog.d("Could not launch activity")
            }
        }
    }


    override fun showToast(messageId: Int) {
        context?.let { ctx ->
            Toast.makeText(ctx, ctx.getString(messageId), Toast.LENGTH_SHORT).show()
        }
    }

    override fun storePicture(url: String) {
    }

    override fun showPlatformBrowser(url: String) {
        context?.let { ctx ->
            if (reuseOverlay && overlayPresented) {
                HyprMXLog.d("HyprMX Overlay already presented.")
                return
            }

            val intentBuilder = CustomTabsIntent.Builder()

            val customTabsIntent = intentBuilder.build()
            try {
                // A context that is not an Activity (the Application, a service, a wrapper) has no
                // task of its own, so the custom tab needs NEW_TASK; an Activity launches into its own.
                if (ctx !is Activity) {
                    customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                loggedLaunchUrl(customTabsIntent, ctx, Uri.parse(url))
                listener?.notifySuccess()
                overlayPresented = true
            } catch (e: ActivityNotFoundException) {
                HyprMXLog.d("Could not find custom tab activity: ${e.localizedMessage}")
            } catch (e: Exception) {
                HyprMXLog.d("Could not launch custom tab: ${e.localizedMessage}")
            }
        }
    }

    companion object {
        // Logs the call, then starts the activity unless the intent is missing
        @JvmStatic
        fun loggedStartActivity(context: Context, intent: Intent?) {
            // The log line is written before the null check, so it appears even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        // Logs the call, then opens the custom tab unless the uri is missing
        @JvmStatic
        fun loggedLaunchUrl(customTabsIntent: CustomTabsIntent, context: Context, uri: Uri?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/browser/customtabs/CustomTabsIntent;->launchUrl(Landroid/content/Context;Landroid/net/Uri;)V")
            if (uri == null) {
                return
            }
            customTabsIntent.launchUrl(context, uri)
        }
    }
}
