/*
 * A full-screen Java ME canvas drawn on the device's single screen view. Display renders it
 * through render, which passes the Graphics on to paintCanvas, and key events from Displayable
 * reach keyPressed and keyReleased.
 */
package com.nokia.mid.ui;

import android.view.View;

import org.briviro.plugin.device.MIDPDevice;

import unnamed.Renderable;
import unnamed.DeviceRegistry;
import unnamed.Display;
import unnamed.Displayable;
import unnamed.Graphics;

/**
 * A canvas that covers the whole screen, shown on the device's screen view.
 */
public abstract class FullCanvas extends Displayable implements Renderable {

    @Override
    public int getType() {
        return CANVAS;
    }

    @Override
    public View getView() {
        // Every FullCanvas shares the one view that MIDPDevice made. The cast needs a MIDPDevice
        // in DeviceRegistry, which GameActivity creates before the game.
        return ((MIDPDevice) DeviceRegistry.device).getView();
    }

    @Override
    public final void render(final Graphics g) {
        this.paintCanvas(g);
    }

    /** Java ME's paint(Graphics), named apart because GameCanvas's paint(Graphics) is DisplayListener's. */
    public abstract void paintCanvas(Graphics g);

    /** Paints at once through Display, or queues one repaint while a frame is drawn. */
    public final void repaint() {
        Display.instance.paint(this);
    }

    /** repaint has already painted, so nothing is left waiting. */
    public final void serviceRepaints() {
    }

    public void keyPressed(final int key) {
    }

    public void keyReleased(final int key) {
    }

    public void hideNotify() {
    }

    @Override
    protected final void onKeyDown(final int keyCode) {
        // Final, so subclasses react by overriding keyPressed and keyReleased, which do nothing by
        // default.
        this.keyPressed(keyCode);
    }

    @Override
    protected final void onKeyUp(final int keyCode) {
        this.keyReleased(keyCode);
    }
}
