package app.header

import app.model.WebTrafficHeader
import com.hyprmx.android.sdk.header.WebTrafficHeaderFragment

/**
 * Taps on the web traffic header.
 */
interface WebTrafficHeaderListener {
    fun didTapNext()
    fun didTapFinish()
    fun didTapClose()
}

/**
 * Joins the header view to its looks and to the controller that handles its taps. The header
 * starts with the title and the spinner; an ad that is not available yet only shows the close
 * button.
 */
class WebTrafficHeaderPresenter(
    val model: WebTrafficHeader,
    val view: WebTrafficHeaderFragment,
    adAvailable: Boolean,
    listener: WebTrafficHeaderListener
) {
    init {
        view.listener = listener
        view.setTitleText(model.text)
        if (adAvailable) view.showProgressSpinner() else view.showCloseButton(app.media.parseColor(model.closeButtonColor))
    }
}
