package app.viewcontroller

import kotlinx.coroutines.CoroutineScope
import app.media.toPx

class PageCountUpdateCoroutine(
    private val presenter: WebTrafficController,
    private val pageCount: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        with(presenter.webTrafficHeaderPresenter) {
            // The displayed count comes from the argument; model.pageCount is only passed through
            // toPx.
            view.setPageCount(pageCount, model.pageCount.toPx())
            view.setTitleText(model.title)
        }
    }
}
