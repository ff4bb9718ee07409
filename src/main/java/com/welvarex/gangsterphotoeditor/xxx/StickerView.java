/*
 * Holds only an empty Callback interface, a type with no methods to implement.
 */
package com.welvarex.gangsterphotoeditor.xxx;

// The sticker class whose only member the compose screen uses: its (empty) Callback.
public class StickerView {

    public interface Callback {
    }
}
