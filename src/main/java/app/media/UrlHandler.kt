package app.media

/**
 * Opens the links that the user taps in a text.
 */
interface UrlHandler {
    fun onLinkedClicked(url: String)
}
