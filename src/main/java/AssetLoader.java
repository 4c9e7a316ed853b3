/*
 * Loads a resource whose name arrives as a byte array into a static table of byte entries, then
 * hands out single entries by index, either as text or as a decoded image. storePath has to run
 * before readText or loadImageIndex. After releaseCache, reads by index fail until storePath runs
 * again.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads the asset pack: an entry count, then each entry's length and bytes (DataInputStream
 * ints). The entries stay cached until releaseCache.
 */
public final class AssetLoader {

    private static byte[] keys;
    private static byte[][] cache;

    public static void initKeys(byte[] mask) {
        keys = mask;
    }

    public static void storePath(byte[] path) {
        try {
            DataInputStream in = new DataInputStream(NDGE.midlet.getClass().getResourceAsStream(new String(path)));
            // The leading count sizes the table. An IOException partway through is swallowed, so
            // any entries not yet read stay null.
            cache = new byte[in.readInt()][];
            for (int i = 0; i < cache.length; i++) {
                cache[i] = new byte[in.readInt()];
                in.readFully(cache[i]);
            }
            in.close();
        } catch (IOException e) {
        }
    }

    public static String readText(int index) {
        return new String(cache[index]);
    }

    public static Image loadImageIndex(int index) {
        return Image.createImage(cache[index], 0, cache[index].length);
    }

    public static void releaseCache() {
        cache = null;
        System.gc();
    }

}
