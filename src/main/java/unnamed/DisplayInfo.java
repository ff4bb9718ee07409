/*
 * Reads the width from the system Resources' display metrics, so it needs no context.
 */
package unnamed;

import android.content.res.Resources;

// Screen size helper for sizing the editor's picture.
public class DisplayInfo {

    // Width of the display in pixels.
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
