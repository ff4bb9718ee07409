/*
 * A public mutable static, so every caller and the tests read the same folder name.
 */
package unnamed;

/**
 * Where saved pictures go: this folder under the public Pictures directory.
 */
public class StorageHelper {
    public static String folderName = "PhotoEditor";
}
