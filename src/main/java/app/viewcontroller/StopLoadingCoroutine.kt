/*
 * Stops the holder's web view from loading and only then releases the web view holder.
 */
package app.viewcontroller

class StopLoadingCoroutine(private val holder: WebTrafficController) {
    suspend operator fun invoke() {
        holder.webView.webView.stopLoading()
        holder.webView.destroyWebView()
    }
}
