/*
 * Result of a core script download that failed or returned a status outside 200 to 299.
 */
package app.initialization

class JavascriptUpgradeFailure(error: String) : JavascriptUpgradeResult()
