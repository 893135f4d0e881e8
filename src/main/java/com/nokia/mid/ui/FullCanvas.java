package com.nokia.mid.ui;

import android.view.View;

import org.briviro.plugin.device.MIDPDevice;

import unnamed.DeviceCaps;
import unnamed.DeviceRegistry;
import unnamed.Display;
import unnamed.Displayable;
import unnamed.Graphics;

/**
 * A canvas that covers the whole screen, shown on the device's screen view.
 */
public abstract class FullCanvas extends Displayable implements DeviceCaps {

    @Override
    public int getType() {
        return CANVAS;
    }

    @Override
    public View getView() {
        return ((MIDPDevice) DeviceRegistry.device).getView();
    }

    @Override
    public final void render(final Graphics g) {
        this.c(g);
    }

    /** paint. */
    public abstract void c(Graphics g);

    /** repaint: paints at once through Display, or queues one repaint while a frame is drawn. */
    public final void D() {
        Display.instance.paint(this);
    }

    /** serviceRepaints: D has already painted, so nothing is left waiting. */
    public final void E() {
    }

    /** keyPressed. */
    public void f(final int key) {
    }

    /** keyReleased. */
    public void g(final int key) {
    }

    /** hideNotify. */
    public void q() {
    }

    @Override
    protected final void onKeyDown(final int keyCode) {
        this.f(keyCode);
    }

    @Override
    protected final void onKeyUp(final int keyCode) {
        this.g(keyCode);
    }
}
