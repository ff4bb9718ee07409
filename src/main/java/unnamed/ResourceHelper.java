/*
 * Keeps the Resources passed to its constructor in a private final field, with no other members.
 */
package unnamed;

import android.content.res.Resources;

/**
 * Holds the resources that the compose screen hands it.
 */
public class ResourceHelper {

    private final Resources resources;

    public ResourceHelper(Resources resources) {
        this.resources = resources;
    }
}
