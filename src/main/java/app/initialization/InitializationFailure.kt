/*
 * Initialization result for any failure other than a rejected SDK version.
 */
package app.initialization

class InitializationFailure(error: String) : InitializationResult()
