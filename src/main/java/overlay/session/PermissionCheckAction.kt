/*
 * Checks one permission against the presenter's context and notifies the permission callback,
 * reached through the controller holder, only when it is granted. A denied permission, or any null
 * link along the way, sends nothing.
 */
package overlay.session

import app.media.PermissionUtils

class PermissionCheckAction(private val controller: OverlayPresenter, private val permission: String) {
    suspend operator fun invoke() {
        controller.context?.let {
            if (PermissionUtils.hasPermission(it, permission)) {
                controller.holder?.bridge?.listener?.notifyGranted()
            }
        }
    }
}
