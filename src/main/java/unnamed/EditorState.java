/*
 * Plain public static fields, so the values outlive any one activity and any screen may overwrite
 * them.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Shared state of the compose screen: the edited picture handed on by the editor (and by share to
 * shareView), the background picked on the background page, and how the screen was left.
 */
public class EditorState {
    public static Bitmap editedBitmap;
    public static Bitmap backgroundBitmap;
    public static boolean editorClosed;
    public static boolean editorExited;
}
