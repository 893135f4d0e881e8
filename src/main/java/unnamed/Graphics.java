/*
 * Draws onto an android.graphics.Canvas with Java ME rules for one fixed-size surface. The
 * constructor saves the canvas once as a base, and every setClip restores to that base before
 * clipping, so each clip starts from the whole canvas. One Paint carries the colour for shapes,
 * and drawString copies that colour into the font's shared text Paint from MIDPDevice.TextMeasure.
 * drawRegion builds a Matrix for the Sprite-style transforms and clips to the destination box.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Arrays;

import org.briviro.plugin.device.MIDPDevice;

/**
 * Java ME drawing on an android.graphics.Canvas: colours are 0xRRGGBB, anchors are the Java ME
 * ones (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM, 64 BASELINE), and setClip
 * replaces the clip instead of narrowing it.
 */
public class Graphics {

    private final Canvas canvas;
    private final int width;
    private final int height;
    private final Paint paint = new Paint();
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * The save count is taken before any clip, and setClip returns to it.
     */
    private final int baseSave;
    private int clipX, clipY, clipWidth, clipHeight;
    private Font font = Font.getDefaultFont();

    public Graphics(final Canvas canvas, final int width, final int height) {
        this.canvas = canvas;
        this.width = width;
        this.height = height;
        this.baseSave = canvas.save();
        // Runs after baseSave is taken, so the first clip is the whole surface.
        this.reset();
    }

    public Graphics(final Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
    }

    /** Full clip, black, default font. */
    public final void reset() {
        this.setClip(0, 0, this.width, this.height);
        this.setColor(0);
        this.font = Font.getDefaultFont();
    }

    public final void setColor(final int rgb) {
        // Alpha is forced opaque and the top byte is ignored: 0x12345678 becomes 0xFF345678.
        this.paint.setColor(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public final void setFont(final Font font) {
        this.font = font;
    }

    public final void setClip(final int x, final int y, final int w, final int h) {
        // Undoing the previous clip first is what makes this replace the clip rather than
        // intersect it; the saved coordinates are what the getters report.
        this.canvas.restoreToCount(this.baseSave);
        this.canvas.save();
        this.canvas.clipRect(x, y, x + w, y + h);
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = w;
        this.clipHeight = h;
    }

    public final int getClipX() {
        return this.clipX;
    }

    public final int getClipY() {
        return this.clipY;
    }

    public final int getClipWidth() {
        return this.clipWidth;
    }

    public final int getClipHeight() {
        return this.clipHeight;
    }

    public final void fillRect(final int x, final int y, final int w, final int h) {
        if (w > 0 && h > 0) {
            this.paint.setStyle(Paint.Style.FILL);
            this.canvas.drawRect(x, y, x + w, y + h, this.paint);
        }
    }

    /** Outline covering w + 1 by h + 1 pixels. */
    public final void drawRect(final int x, final int y, final int w, final int h) {
        if (w >= 0 && h >= 0) {
            // Four one-pixel strips; with w and h of 0 this draws a single pixel.
            this.fillRect(x, y, w + 1, 1);
            this.fillRect(x, y + h, w + 1, 1);
            this.fillRect(x, y, 1, h + 1);
            this.fillRect(x + w, y, 1, h + 1);
        }
    }

    public final void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        final Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawPath(path, this.paint);
    }

    public final void drawImage(final GameImage image, final int x, final int y, final int anchor) {
        if (image != null && image.bitmap != null) {
            // The anchor is turned into a top-left corner, then the whole image goes through
            // drawRegion untransformed.
            this.drawRegion(image, 0, 0, image.width, image.height, 0, anchorX(x, image.width, anchor), anchorY(y, image.height, anchor));
        }
    }

    /**
     * Draws the w x h region at (sx, sy) with its top-left at (x, y), after the transform: 0 none,
     * 1 mirror left-right, 2 mirror up-down, 3 both, 4 transpose, 5 turn clockwise, 6 turn
     * anticlockwise, 7 transpose across the other diagonal; 4 to 7 swap width and height.
     */
    final void drawRegion(final GameImage image, final int sx, final int sy, final int w, final int h, final int transform, final int x, final int y) {
        if (image == null || image.bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        // Transforms 4 to 7 exchange the roles of u and v, so the destination is h wide and w
        // high.
        final boolean swap = transform >= 4;
        final float[] v = this.values;
        Arrays.fill(v, 0);
        final boolean mirrorX = transform == 1 || transform == 3 || transform == 5 || transform == 7;
        final boolean mirrorY = transform == 2 || transform == 3 || transform == 6 || transform == 7;
        // (u, v) in the region goes to (a u + b v + c, d u + e v + f) inside the destination box.
        if (!swap) {
            // A mirror scales by -1 and shifts by the region size, so u = 0 lands at w and u = w
            // lands at 0.
            v[0] = mirrorX ? -1 : 1;
            v[2] = mirrorX ? w : 0;
            v[4] = mirrorY ? -1 : 1;
            v[5] = mirrorY ? h : 0;
        } else {
            // Swapped, x comes from v and y from u. Transform 5 gives x = h - v and y = u, so the
            // source's top-left goes to the top-right.
            v[1] = mirrorX ? -1 : 1;
            v[2] = mirrorX ? h : 0;
            v[3] = mirrorY ? -1 : 1;
            v[5] = mirrorY ? w : 0;
        }
        v[8] = 1;
        this.matrix.setValues(v);
        // preTranslate moves bitmap pixels into region coordinates before the map, and
        // postTranslate moves the result to (x, y). For transform 2 with w 16, h 8, sx 32, sy 0, x
        // 10 and y 20, pixel (32,0) becomes (0,0), then (0,8), then (10,28).
        this.matrix.preTranslate(-sx, -sy);
        this.matrix.postTranslate(x, y);
        this.canvas.save();
        // Clipping to the destination box stops the rest of the bitmap, which the matrix also
        // maps, from being drawn; restore then brings back the setClip clip.
        this.canvas.clipRect(x, y, x + (swap ? h : w), y + (swap ? w : h));
        this.canvas.drawBitmap(image.bitmap, this.matrix, null);
        this.canvas.restore();
    }

    public final void drawString(final String text, final int x, final int y, final int anchor) {
        final Paint textPaint = MIDPDevice.TextMeasure.paint(this.font);
        // The text Paint is the font's cached one, so its colour is set again on every call.
        textPaint.setColor(this.paint.getColor());
        final int left = anchorX(x, MIDPDevice.TextMeasure.stringWidth(this.font, text), anchor);
        final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        final int baseline;
        // ascent is negative in Android's metrics. With ascent -11 and descent 3, TOP puts the
        // baseline 11 below y and VCENTER puts it 4 below.
        if ((anchor & 64) != 0) {
            baseline = y;
        } else if ((anchor & 32) != 0) {
            baseline = y - metrics.descent;
        } else if ((anchor & 2) != 0) {
            baseline = y - (metrics.ascent + metrics.descent) / 2;
        } else {
            baseline = y - metrics.ascent;
        }
        this.canvas.drawText(text, left, baseline, textPaint);
    }

    private static int anchorX(final int x, final int w, final int anchor) {
        // HCENTER wins over RIGHT; with neither, x is the left edge. Width 40 centred on 120
        // starts at 100.
        return (anchor & 1) != 0 ? x - w / 2 : (anchor & 8) != 0 ? x - w : x;
    }

    private static int anchorY(final int y, final int h, final int anchor) {
        return (anchor & 2) != 0 ? y - h / 2 : (anchor & 32) != 0 ? y - h : y;
    }
}
