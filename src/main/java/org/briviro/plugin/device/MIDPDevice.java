/*
 * Provides the 240x320 screen image the game draws into through getGraphics, and a view that shows
 * frames. Drawing goes to screen; flushGraphics copies it into shown and asks the view to redraw,
 * and onDraw paints shown. Both the copy and onDraw lock shown, so the view never draws a
 * half-copied frame.
 */
package org.briviro.plugin.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.HashMap;

import unnamed.BaseDevice;
import unnamed.DeviceRegistry;
import unnamed.Font;
import unnamed.Graphics;

/**
 * Stand-in for the phone: a 240x320 screen image that the game draws into, and a view that shows
 * the last finished frame.
 */
public final class MIDPDevice extends BaseDevice {

    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * screen can be drawn into at any time, but shown changes only in flushGraphics, so the view
     * always has a finished frame.
     */
    private final Bitmap screen = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888, false);
    private final Bitmap shown = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888, false);
    private final Graphics graphics = new Graphics(this.screen);
    private final View view;

    public MIDPDevice(final Context context) {
        this.view = new View(context) {
            @Override
            protected void onDraw(final Canvas canvas) {
                synchronized (MIDPDevice.this.shown) {
                    canvas.drawBitmap(MIDPDevice.this.shown, 0, 0, null);
                }
            }
        };
        this.view.setFocusable(true);
        // Registering here makes this the device that FullCanvas.getView and others reach through
        // DeviceRegistry; a later MIDPDevice replaces it.
        DeviceRegistry.device = this;
    }

    /** The Graphics of the screen image. */
    public final Graphics getGraphics() {
        return this.graphics;
    }

    /** Shows the finished frame on the screen view. */
    public final void flushGraphics() {
        synchronized (this.shown) {
            new Canvas(this.shown).drawBitmap(this.screen, 0, 0, null);
        }
        // postInvalidate may be called off the main thread; onDraw then runs on the main thread
        // and paints shown.
        this.view.postInvalidate();
    }

    public final View getView() {
        return this.view;
    }

    /** The last frame shown. */
    public final Bitmap getFrame() {
        return this.shown;
    }

    /** Soft key codes: 1 the left, 2 the right. */
    public static int getSoftKeyCode(final int softKey) {
        // Left gives -6 and right gives -7, the codes GameActivity sends for the soft keys;
        // anything else gives 0.
        return softKey == 1 ? -6 : softKey == 2 ? -7 : 0;
    }

    /** Text measures for the porting layer's fonts. */
    public static final class TextMeasure {
        private static final HashMap<Font, Paint> paints = new HashMap<Font, Paint>();

        /**
         * Keeps one Paint per Font, made on first use. It is synchronized because every caller
         * shares the map. Sizes are 12, 14 or 16 pixels for small, medium and large.
         */
        public static synchronized Paint paint(final Font font) {
            Paint paint = paints.get(font);
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(font.getSize() == Font.SIZE_SMALL ? 12 : font.getSize() == Font.SIZE_LARGE ? 16 : 14);
                paints.put(font, paint);
            }
            return paint;
        }

        public static int stringWidth(final Font font, final String text) {
            return (int) Math.ceil(paint(font).measureText(text));
        }

        public static int getHeight(final Font font) {
            final Paint.FontMetricsInt metrics = paint(font).getFontMetricsInt();
            // The taller of the font's ascent-to-descent span and its text size, so the line
            // height never falls below the pixel size.
            return Math.max(metrics.descent - metrics.ascent, (int) paint(font).getTextSize());
        }
    }
}
