/*
 * Maps the permission codes 1 to 3 (camera, calendar, microphone) to a preference key and to the
 * Android permission string.
 */
package app.device;

public abstract class PermissionNames {
    public static String permissionPreferenceKey(int permission) {
        if (permission == 1) {
            return "camera_permission";
        }
        if (permission == 2) {
            return "calendar_permission";
        }
        if (permission == 3) {
            return "microphone_permission";
        }
        // Any other code throws NullPointerException, since throwing null raises one; the same
        // holds in permissionName.
        throw null;
    }

    public static String permissionName(int permission) {
        if (permission == 1) {
            return "android.permission.CAMERA";
        }
        if (permission == 2) {
            return "android.permission.WRITE_CALENDAR";
        }
        if (permission == 3) {
            return "android.permission.RECORD_AUDIO";
        }
        throw null;
    }
}
