/*
 * Static helpers the game calls for logging, loading resource images, reading entries of ZIP
 * archives among the resources, fixed-point maths, text in the current font and one saved byte
 * record. setFont holds the shared state: font and fontHeight, which stringWidth and
 * drawOutlinedString use. It also pushes the font to GameCanvas.graphics when that exists.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.enhance.MIDPHelper;

/**
 * The game's helpers: log, images, the level archive, integer maths, text and the save data.
 */
public final class GameUtil {

    private static final String LOG_TAG = "Game";
    private static final String SAVE_STORE = "save";
    /**
     * Indexed by setFont's size argument, so only 0, 1 and 2 are valid.
     */
    private static final int[] FONT_SIZES = {Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE};

    /** The line height of the font set last. */
    public static int fontHeight;
    /**
     * Starts as the default font, while fontHeight stays 0 until the first setFont. release puts
     * the default font back but leaves fontHeight as it is.
     */
    private static Font font = Font.getDefaultFont();

    public static void log(final String message) {
        Log.d(LOG_TAG, message);
    }

    public static void logError(final String message) {
        Log.e(LOG_TAG, message);
    }

    /** A resource image, or null (logged) when it cannot be read. */
    public static GameImage loadImage(final String path) {
        try {
            return GameImage.loadFromPath(path);
        } catch (final IOException e) {
            logError("No image " + path);
            return null;
        }
    }

    /** The names of the entries of a ZIP archive among the resources, in order. */
    public static String[] listPakEntries(final String pak) {
        final ArrayList<String> names = new ArrayList<String>();
        try {
            final ZipInputStream in = new ZipInputStream(MIDPHelper.getResourceAsStream(pak));
            // Walks the entries in stored order; a read error is logged and the names found so far
            // are still returned.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                names.add(entry.getName());
            }
            in.close();
        } catch (final IOException e) {
            logError("No archive " + pak);
        }
        return names.toArray(new String[0]);
    }

    /** The bytes of one entry of a ZIP archive among the resources, or null. */
    public static byte[] readPakEntry(final String pak, final String name) {
        try {
            // Each call opens the archive again and scans from the first entry, stopping at the
            // first name that matches.
            final ZipInputStream in = new ZipInputStream(MIDPHelper.getResourceAsStream(pak));
            try {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    if (entry.getName().equals(name)) {
                        // The finally closes the stream even on this return; a name that matches
                        // nothing falls through to null.
                        return readAll(in);
                    }
                }
            } finally {
                in.close();
            }
        } catch (final IOException e) {
            logError("No entry " + name + " in " + pak);
        }
        return null;
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        // ZipInputStream reads only the current entry and returns -1 at its end, which ends the
        // loop.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The integer square root, rounded down. */
    public static int sqrt(final int value) {
        // Truncates toward zero: sqrt(99) is 9. A negative value gives NaN, which casts to 0.
        return (int) Math.sqrt(value);
    }

    /** The sine of an angle in degrees, times 1024. */
    public static int sin(final int degrees) {
        // Fixed point with 1024 as one: sin(30) is 512, sin(90) is 1024 and sin(270) is -1024.
        return (int) Math.round(Math.sin(Math.toRadians(degrees)) * 1024);
    }

    /** Whether two rectangles share a pixel; one with no area shares none. */
    public static boolean rectsOverlap(final int x, final int y, final int w, final int h, final int x2, final int y2, final int w2, final int h2) {
        // Edges are half-open, so touching rectangles do not overlap: (0,0,10,10) and (10,0,5,5)
        // give false because 10 < 10 fails.
        return w > 0 && h > 0 && w2 > 0 && h2 > 0 && x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /** 0 small, 1 medium, 2 large; it becomes the font of the screen's Graphics too. */
    public static void setFont(final int size) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, FONT_SIZES[size]);
        // fontHeight follows the new font, so TextBox spaces its lines by it.
        fontHeight = font.getHeight();
        // GameCanvas.graphics may not exist yet; then only the stored font changes.
        if (GameCanvas.graphics != null) {
            GameCanvas.graphics.setFont(font);
        }
    }

    public static int stringWidth(final String text) {
        return font.stringWidth(text);
    }

    /** Text in colour with a one-pixel outline around it. */
    public static void drawOutlinedString(final Graphics g, final String text, final int x, final int y, final int colour, final int outlineColour, final int anchor) {
        g.setFont(font);
        g.setColor(outlineColour);
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                // The eight neighbour offsets are drawn in the outline colour, and the centre is
                // drawn last in the text colour on top.
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    public static void drawRegion(final Graphics g, final GameImage image, final int sx, final int sy, final int w, final int h, final int x, final int y) {
        g.drawRegion(image, sx, sy, w, h, 0, x, y);
    }

    /** The transform is Sprite's code: 1 mirror left-right, 2 up-down, 3 both, 4 to 7 swap width and height. */
    public static void drawRegion(final Graphics g, final GameImage image, final int sx, final int sy, final int w, final int h, final int x, final int y, final int transform) {
        // The argument order differs from Graphics.drawRegion, which takes the transform before x
        // and y.
        g.drawRegion(image, sx, sy, w, h, transform, x, y);
    }

    /** The saved bytes (record 1 of the store), or null before the first save. */
    public static byte[] readSaveData() {
        try {
            // Opening with create set to true makes an empty store on the first call, which the
            // zero-record check then reports as null.
            final RecordStore store = RecordStore.openStore(SAVE_STORE, true);
            try {
                return store.getNumRecords() == 0 ? null : store.getRecord(1);
            } finally {
                store.closeStore();
            }
        } catch (final RecordStoreException e) {
            logError("readSaveData: " + e);
            return null;
        }
    }

    public static void writeSaveData(final byte[] data) {
        try {
            final RecordStore store = RecordStore.openStore(SAVE_STORE, true);
            // The first save adds record 1 and later saves overwrite it, so the store keeps a
            // single record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeStore();
        } catch (final RecordStoreException e) {
            logError("writeSaveData: " + e);
        }
    }

    /** Drops the font set last. */
    public static void release() {
        font = Font.getDefaultFont();
    }
}
