package app.model

/**
 * Looks of the web traffic header. Colours are strings for parseColor; sizes are in dp.
 */
class WebTrafficHeader(
    val text: String,
    val countDownFormat: String,
    val pageCountColor: String,
    val spinnerColor: String?,
    val closeButtonColor: String,
    val nextButtonText: String,
    val nextButtonColor: String,
    val nextButtonTextColor: String,
    val nextButtonWidth: Int,
    val nextButtonHeight: Int,
    val finishButtonText: String,
    val finishButtonColor: String,
    val finishButtonTextColor: String,
    val finishButtonLocation: String,
    val finishButtonSize: Int
)

/**
 * The web traffic footer; headerText is copied from the header when the footer is enabled. text
 * (HTML, with links) is shown when given, else headerText; icons are image URLs.
 */
class Footer(
    val enabled: Boolean,
    var headerText: String?,
    val hideFooterOnPageLoad: Boolean,
    val text: String? = null,
    val icons: List<String> = emptyList()
)
