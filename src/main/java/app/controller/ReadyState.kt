/*
 * Initialization state carrying the SdkController that InitializeJob then installs as the SDK
 * core.
 */
package app.controller

internal class ReadyState(val hyprMXController: SdkController) : InitState()
