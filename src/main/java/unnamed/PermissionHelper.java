/*
 * Checks a permission callback's result codes; the view variant also shows a short Snackbar when
 * any permission is missing.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Reads permission request results.
 */
public class PermissionHelper {

    /**
     * True when there are results and every one is granted; an empty array (a cancelled request)
     * is false.
     */
    public static boolean allGranted(Activity activity, int[] grantResults) {
        // Without this check the loop below would find no denial and return true for a cancelled
        // request.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as allGranted, and tells the user on the given view when not.
     */
    public static boolean allGrantedWithView(Activity activity, View view, int[] grantResults) {
        boolean granted = allGranted(activity, grantResults);
        if (!granted) {
            // Shown on every refusal, an empty result array included.
            Snackbar.make(view, "Permission denied", Snackbar.LENGTH_SHORT).show();
        }
        return granted;
    }
}
