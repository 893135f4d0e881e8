package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmaps for GameImage: decoded ones and blank ones of one colour.
 */
public final class ImageDecoder {

    public static Bitmap decodeByteArray(final byte[] data, final int offset, final int length) {
        return BitmapFactory.decodeByteArray(data, offset, length);
    }

    public static Bitmap decodeStream(final InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    public static Bitmap createBitmap(final int width, final int height, final boolean hasAlpha, final int color) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.setHasAlpha(hasAlpha);
        return bitmap;
    }
}
