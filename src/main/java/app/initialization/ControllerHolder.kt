package app.initialization

/**
 * The controller that InitializationController initializes for (an SdkController).
 */
interface ControllerHolder
