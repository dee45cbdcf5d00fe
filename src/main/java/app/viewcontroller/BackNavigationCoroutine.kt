/*
 * Logs the new back-navigation state, then passes it unchanged to the footer presenter.
 */
package app.viewcontroller

import com.hyprmx.android.sdk.utility.HyprMXLog

internal suspend fun WebTrafficController.setBackNavigationEnabledCoroutine(enabled: Boolean) {
    HyprMXLog.d("Updating back navigation to ($enabled)")
    footerPresenter.enableBackwardNavigation(enabled)
}
