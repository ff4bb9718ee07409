/*
 * Wraps an empty Listener interface that declares no callbacks.
 */
package unnamed;

/**
 * Callbacks of the compose screen's stickers and texts.
 */
public class EditorEvents {

    public interface Listener {
    }
}
