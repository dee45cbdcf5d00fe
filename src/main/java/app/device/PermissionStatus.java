/*
 * Maps status 1 to authorized and 2 to denied; others throw NullPointerException.
 */
package app.device;

public abstract class PermissionStatus {
    public static String statusName(int status) {
        if (status == 1) {
            return "authorized";
        }
        if (status == 2) {
            return "denied";
        }
        throw null;
    }
}
