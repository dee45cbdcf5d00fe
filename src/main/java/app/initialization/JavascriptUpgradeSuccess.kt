/*
 * Result of a successful core script download, holding the script body.
 */
package app.initialization

class JavascriptUpgradeSuccess(val newCoreJS: String) : JavascriptUpgradeResult()
