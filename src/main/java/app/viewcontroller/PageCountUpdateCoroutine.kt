package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import app.media.parseColor

class PageCountUpdateCoroutine(
    private val presenter: WebTrafficController,
    private val pageCount: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(presenter.webTrafficHeaderPresenter) {
            // The displayed count comes from the argument, in the model's page count colour.
            view.setPageCount(pageCount, parseColor(model.pageCountColor))
            view.setTitleText(model.text)
        }
    }
}
