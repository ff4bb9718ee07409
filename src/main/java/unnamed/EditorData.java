/*
 * Static fields only, so every screen reads and writes the same values without passing them in
 * intents.
 */
package unnamed;

import android.graphics.Bitmap;

// Hands the picture and crop flags from the crop screen to the editor and on to the compose screen.
public class EditorData {
    public static Bitmap currentBitmap, croppedBitmap;
    public static int imageHeight;
    public static boolean isCropped, isNewCrop;
}
