package app.controller

/**
 * The mediation host and Unity versions that the app reports; sent to the server with each request.
 */
class MediationInfo(
    var name: String? = null,
    var adapterVersion: String? = null,
    var sdkVersion: String? = null,
    var unityVersion: String? = null
)
