package app.initialization

/**
 * Outcome of an upgrade or rollback: ControllerReady carries the controller that takes over.
 */
sealed class UpgradeResult

object UpgradeErrors : UpgradeResult()

object UpgradeAborted : UpgradeResult()
