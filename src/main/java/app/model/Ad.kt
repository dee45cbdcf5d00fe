package app.model

/**
 * Orientation an ad asks for; the offer viewer locks PORTRAIT and LANDSCAPE and leaves ANY free.
 */
enum class Orientation { PORTRAIT, LANDSCAPE, ANY }

/**
 * An ad parsed from the offer JSON of onDisplayAd. The thank-you page URL is kept so that a
 * restored offer viewer can load it again.
 */
interface Ad {
    val type: String
    val orientation: Orientation
    val userAgent: String?
    var thankYouPageUrl: String?
    fun isPayoutComplete(): Boolean
    fun thankYouUrl(): String? = thankYouPageUrl
    fun markComplete()
}

open class AdContent(
    override val type: String,
    override val orientation: Orientation,
    override val userAgent: String?
) : Ad {
    override var thankYouPageUrl: String? = null
    private var completed = false

    // The payout is complete once the thank-you page was shown or the ad was marked complete.
    override fun isPayoutComplete(): Boolean = completed || thankYouPageUrl != null

    override fun markComplete() {
        completed = true
    }
}

/**
 * A web traffic ad: its pages are loaded one by one under the header, with the footer below.
 */
class WebTrafficAd(
    content: AdContent,
    val headerUiModel: WebTrafficHeader,
    val footerUiModel: Footer
) : Ad by content

class MraidAd(content: AdContent) : Ad by content
