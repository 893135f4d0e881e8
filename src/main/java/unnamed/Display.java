/*
 * Tracks one current screen for the whole program and routes painting, screen changes and key
 * input to it. The single instance registers with Listeners when the class loads, so repaint
 * requests posted as message 44036 come back through handleMessage. setCurrent hands ordinary
 * screens to ScreenManager and shows alerts as timed dialogs without replacing the current screen.
 * After a screen change, keyUp and the release and pointer handlers return early until the next
 * keyDown clears alertPending, so a release left over from the previous screen is ignored.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import javax.microedition.midlet.MIDlet;

import org.briviro.plugin.device.MIDPDevice;

public final class Display implements Listeners.Listener
{
    private static MIDlet midlet;
    private static Displayable current = null;
    /**
     * Created during class loading, after midlet and current have their initial values; the
     * constructor's addListener call makes this object a Listeners listener from then on.
     */
    public static final Display instance = new Display();
    public static final int COLOR_BACKGROUND = 0;
    public static final int COLOR_FOREGROUND = 1;
    public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
    public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
    public static final int COLOR_BORDER = 4;
    public static final int COLOR_HIGHLIGHTED_BORDER = 5;
    public static final int LIST_ELEMENT = 1;
    public static final int CHOICE_GROUP_ELEMENT = 2;
    public static final int ALERT = 3;
    public static final String LOG_TAG = "Display";
    /**
     * True while no paint is running; paint clears it for the length of a render, so a paint
     * requested from inside render becomes a queued repaint instead of a nested one.
     */
    private boolean painting = true;
    private Message repaintMessage = Listeners.obtainMessage(44035, null, 0, -13295);
    private MIDPDevice device;
    private boolean repaintPending;
    private boolean alertPending;
    
    private Display() {
        Listeners.addListener(this);
    }
    
    public static void yieldThread() {
        Thread.yield();
    }
    
    /**
     * Reads the MIDlet stored by getInstance, so getInstance must have been called with a non-null
     * MIDlet before any paint or key event arrives.
     */
    private static boolean isMidletActive() {
        return midlet.getState() == 1;
    }
    
    /**
     * A null argument keeps the previously stored MIDlet and still returns the single instance.
     */
    public static Display getInstance(final MIDlet m) {
        if (m != null) {
            Display.midlet = m;
        }
        return Display.instance;
    }
    
    public static void handleCommand(final Command command) {
        if (Display.current != null) {
            final TickerText ticker = Display.current.ticker;
            final Displayable current = Display.current;
        }
    }
    
    public static void notifyCurrent(final int repaintPending, final int alertPending) {
        if (Display.current != null) {
            final Displayable current = Display.current;
        }
    }
    
    /**
     * Lazily fetches the device from DeviceRegistry, renders into its graphics and flushes. A
     * render exception is only logged, so the flush still happens, and activity is checked again
     * so an inactive MIDlet is not flushed.
     */
    public final void paint(final Renderable screen) {
        if (this.painting && isMidletActive()) {
            this.painting = false;
            if (this.device == null) {
                this.device = (MIDPDevice)DeviceRegistry.device;
            }
            try {
                screen.render(this.device.getGraphics());
            }
            catch (Exception e) {
                Log.w(LOG_TAG, "Exception in paint!" + e);
                e.printStackTrace();
            }
            if (isMidletActive()) {
                if (this.device == null) {
                    this.device = (MIDPDevice)DeviceRegistry.device;
                }
                this.device.flushGraphics();
            }
            this.painting = true;
        }
        else if (!this.repaintPending && isMidletActive()) {
            // Reached while another paint is running: one 44036 message is queued, and
            // repaintPending blocks further ones until handleMessage clears it. When the MIDlet is
            // inactive, the request is dropped.
            this.repaintPending = true;
            Listeners.sendEmptyMessage(44036);
        }
    }
    
    public final void setCurrent(final Displayable nextDisplayable) {
        // Null and the screen that is already current are both ignored.
        if (nextDisplayable != Display.current && nextDisplayable != null) {
            if (nextDisplayable.getType() != Displayable.ALERT) {
                ScreenManager.clearScreen();
                // The old screen loses its display link only if it was shown.
                if (Display.current != null && Display.current.shown) {
                    Display.current.display = null;
                }
                Display.current = nextDisplayable;
                nextDisplayable.display = this;
                // Makes keyUp, the release handlers and the pointer handlers ignore input until
                // the first keyDown on the new screen.
                this.alertPending = true;
                ScreenManager.showScreen(Display.current);
            }
            else {
                final Alert alertView = (Alert)nextDisplayable;
                final int timeout = alertView.getTimeout();
                ScreenManager.showDialog(alertView.title, null, alertView.getView(), false, null);
                // Example: FOREVER (-2) leaves the dialog open, 0 or -5 dismiss after 2000, and
                // 500 dismisses after 500.
                if (timeout == Alert.FOREVER) {
                    return;
                }
                ScreenManager.dismissDialogAfter((timeout <= 0) ? Alert.getDefaultTimeout() : timeout);
            }
        }
    }
    
    @Override
    public final boolean handleMessage(final Message msg) {
        // Claims only the repaint message and returns false for every other one. Only a canvas is
        // repainted, but the pending flag is cleared in every case so later paint calls can queue
        // again.
        if (msg.what == 44036) {
            if (Display.current != null && Display.current.getType() == Displayable.CANVAS) {
                this.paint((Renderable)Display.current);
            }
            this.repaintPending = false;
            return true;
        }
        return false;
    }
    
    public final synchronized void keyPressed(final int key, final int type) {
        if (this.alertPending) {
            this.alertPending = false;
        }
        if (Display.current != null && isMidletActive()) {
            try {
                final Displayable current = Display.current;
            }
            catch (Exception ex) {}
        }
    }
    
    public final void keyDown(final int key) {
        if (this.alertPending) {
            this.alertPending = false;
        }
        if (Display.current != null && isMidletActive()) {
            if (!Display.current.commands.isEmpty()) {
            	// Soft key 1 fires the first command, and soft key 2 the second if one exists. The
            	// key still goes on to the screen below.
            	if (key == MIDPDevice.getSoftKeyCode(1)) {
            		handleCommand((Command)Display.current.commands.get(0));
            	}
                else if (Display.current.commands.size() > 1) {
                	if (key == MIDPDevice.getSoftKeyCode(2)) {
                		handleCommand((Command)Display.current.commands.get(1));
                	}
                }
            }
            // Game canvases get their key-state update before the screen's own onKeyDown; the
            // first argument is 0 here and 1 in keyUp.
            if (Display.current.getType() == Displayable.GAMECANVAS) {
                ((GameScreen)Display.current).updateKeyState(0, key);
            }
            Display.current.onKeyDown(key);
        }
    }
    
    public final synchronized void keyReleased(final int key, final int type) {
        if (!this.alertPending && Display.current != null && isMidletActive()) {
            try {
                final Displayable current = Display.current;
            }
            catch (Exception ex) {}
        }
    }
    
    public final void keyUp(final int key) {
        // Uses the same alertPending guard as keyDown but does not clear it, so only a key-down
        // ends the period in which input is ignored.
        if (!this.alertPending && Display.current != null && isMidletActive()) {
            if (Display.current.getType() == Displayable.GAMECANVAS) {
                ((GameScreen)Display.current).updateKeyState(1, key);
            }
            Display.current.onKeyUp(key);
        }
    }
    
    public final synchronized void pointerReleased(final int type, final int xy) {
        if (!this.alertPending && Display.current != null && isMidletActive()) {
            try {
                final Displayable current = Display.current;
            }
            catch (Exception ex) {}
        }
    }
    
    public final void pointerEvent(final int xy) {
        if (!this.alertPending && Display.current != null && isMidletActive()) {
            final Displayable current = Display.current;
        }
    }
}
