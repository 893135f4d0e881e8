/*
 * Base for screens shown through ScreenManager: it keeps the title, ticker, attached Display and
 * command list. It moves its commands onto CommandBar when shown and takes them off again when
 * hidden. The shown flag makes each step run once per show and hide pair. The key and detach hooks
 * are empty by default, for subclasses to override.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Displayable implements ScreenManager.Screen
{
    public static final int CANVAS = 0;
    public static final int GAMECANVAS = 1;
    public static final int FORM = 2;
    public static final int LIST = 3;
    public static final int TEXTBOX = 4;
    public static final int ALERT = 5;
    String title;
    boolean shown;
    protected Display display;
    TickerText ticker;
    private int width;
    private int height;
    public boolean dirty;
    ArrayList commands;
    
    public abstract int getType();
    
    protected Displayable() {
        this.display = null;
        this.ticker = null;
        this.width = -1;
        this.height = -1;
        this.dirty = false;
        this.commands = new ArrayList();
    }
    
    @Override
    public boolean isInteractive() {
        return false;
    }
    
    @Override
    public void onShow() {
        // Calling onShow again while already shown adds no duplicate commands.
        if (!this.shown) {
            final Iterator it = this.commands.iterator();
            while (it.hasNext()) {
                CommandBar.addCommand((Command)it.next());
            }
            this.shown = true;
        }
    }
    
    @Override
    public void onHide() {
        if (this.shown) {
            final Iterator it = this.commands.iterator();
            while (it.hasNext()) {
                CommandBar.removeCommand((Command)it.next());
            }
            // A failing onDetach is only logged, so shown is still reset and the next onShow adds
            // the commands again.
            try {
                this.onDetach();
            }
            catch (Exception e) {
                Log.w("Displayable", e);
            }
            this.shown = false;
        }
    }
    
    protected void onKeyDown(final int keyCode) {
    }
    
    protected void onKeyUp(final int keyCode) {
    }
    
    protected void onDetach() {
    }
}
