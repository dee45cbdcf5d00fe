/*
 * A sealed result type; Kotlin confines its direct subclasses to this package and module.
 */
package app.initialization

sealed class JavascriptUpgradeResult
