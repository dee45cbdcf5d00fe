package app.controller

/**
 * Outcome of SdkController.initialize: DefaultInitState when this controller is ready, ReadyState
 * when another controller (upgraded or rolled back) took over, ErrorInitState when it failed.
 */
internal sealed class InitState

internal object DefaultInitState : InitState()

internal object ErrorInitState : InitState()
