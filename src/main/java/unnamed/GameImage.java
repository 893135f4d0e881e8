/*
 * Wraps an Android Bitmap, caching its size at construction along with a flag for whether it may
 * be drawn into. Images decoded from bytes or from a resource path are immutable. A failed decode,
 * which BitmapFactory reports as null, becomes an IOException. Blank mutable ARGB_8888 images come
 * from createMutable, and only mutable images hand out a Graphics.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

public class GameImage {

    private static final Matrix scratchMatrix = new Matrix();
    public Bitmap bitmap;
    public int width;
    public int height;
    public boolean mutable;
    /**
     * Created on the first getGraphics call and reused afterwards, so every caller gets the same
     * object, reset each time.
     */
    private Graphics graphics;

    private GameImage(final Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            this.width = bitmap.getWidth();
            this.height = bitmap.getHeight();
        }
    }

    public static GameImage fromBytes(final byte[] data, final int offset, final int length) throws IOException {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        if (bitmap == null) {
            throw new IOException();
        }
        final GameImage gameImage = new GameImage(bitmap);
        gameImage.mutable = false;
        return gameImage;
    }

    public static GameImage loadFromPath(final String path) throws IOException {
        // The path is resolved through MIDPHelper.getResourceAsStream before decoding.
        final Bitmap bitmap = BitmapFactory.decodeStream(MIDPHelper.getResourceAsStream(path));
        if (bitmap == null) {
            throw new IOException();
        }
        final GameImage gameImage = new GameImage(bitmap);
        gameImage.mutable = false;
        return gameImage;
    }

    public static GameImage createMutable(final int width, final int height) {
        final GameImage gameImage = new GameImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888, false));
        gameImage.mutable = true;
        return gameImage;
    }

    public final Graphics getGraphics() {
        if (!this.mutable) {
            // Decoded images reject drawing; only createMutable images reach the Graphics below.
            throw new IllegalStateException("Image is immutable");
        }
        if (this.graphics == null) {
            this.graphics = new Graphics(this.bitmap);
        }
        this.graphics.reset();
        return this.graphics;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final boolean isMutable() {
        return this.mutable;
    }

}
