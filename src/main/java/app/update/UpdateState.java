/*
 * Holds process-wide static update and install flags that callers read through the two getters.
 */
package app.update;

public final class UpdateState {
    private static boolean updating = false;
    private static boolean installing = false;

    public static boolean getUpdating() {
        return updating;
    }

    public static boolean getInstalling() {
        return installing;
    }
}
