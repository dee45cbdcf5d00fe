/*
 * Stops the holder's web view from loading and only then releases the web view holder.
 */
package app.viewcontroller

class StopLoadingCoroutine(private val holder: WebTrafficController) {
    suspend operator fun invoke() {
        holder.webViewHolder.webView.stopLoading()
        holder.webViewHolder.release()
    }
}
