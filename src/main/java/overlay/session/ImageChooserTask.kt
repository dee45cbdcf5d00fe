/*
 * Calls launchImageChooser on the imageChooser of the presenter's activity; a null activity does
 * nothing.
 */
package overlay.session

import com.hyprmx.android.sdk.overlay.HyprMXBrowserActivity

class ImageChooserTask(private val browserState: OverlayPresenter) {
    fun execute() {
        browserState.activity?.let {
            with(it as HyprMXBrowserActivity) {
                imageChooser.launchImageChooser(this)
            }
        }

    }

}
