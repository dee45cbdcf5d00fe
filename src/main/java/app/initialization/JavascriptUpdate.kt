package app.initialization

class JavascriptUpdate(val coreJSURL: String, val coreJsVersion: Int) : InitializationResult()
