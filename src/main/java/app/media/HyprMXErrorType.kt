package app.media

/**
 * Kinds of client errors reported to the JS core (dispatchCEC).
 */
enum class HyprMXErrorType {
    HYPRErrorTypeSDKInternalError,
    HYPRErrorInvalidEndpoint,
    HYPRErrorTypeJSONParsingFailure,
    HYPRErrorAdDisplay
}
