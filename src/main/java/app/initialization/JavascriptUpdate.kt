/*
 * Initialization result that asks for the core script to be downloaded again from coreJSURL.
 */
package app.initialization

class JavascriptUpdate(val coreJSURL: String, val downloadTimeoutSeconds: Int) : InitializationResult()
