/*
 * Stores the context passed to its constructor in a private final field and offers nothing else.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the application context that the compose screen hands it.
 */
public class ContextHelper {

    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
