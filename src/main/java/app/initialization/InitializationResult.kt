package app.initialization

/**
 * What the JS core answers to initFromNative.
 */
sealed class InitializationResult

/**
 * The server does not accept this core version (HTTP 406): roll back to the stored core.
 */
object SdkVersionNotAccepted : InitializationResult()
