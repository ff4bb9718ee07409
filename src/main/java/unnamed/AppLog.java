/*
 * Forwards an error message and its tag straight to Android's Log.e.
 */
package unnamed;

import android.util.Log;

/**
 * Logging used by the network calls.
 */
public class AppLog {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
