package app.device

/**
 * The runtime permissions that the server asks about, with the codes PermissionNames takes.
 */
enum class Permission(val code: Int) {
    CAMERA(1),
    CALENDAR(2),
    MICROPHONE(3)
}
