/*
 * Supplies the layout view and timeout that Display.setCurrent reads to show this screen as a
 * dialog. A timeout of FOREVER keeps the dialog open, and zero or negative values fall back to
 * getDefaultTimeout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class Alert extends ViewScreen
{
    public static final int FOREVER = -2;
    public static final Command okCommand = new Command("", Command.OK, 0);
    protected static Context context = null;
    private LinearLayout layout;
    private int timeout;
    
    public static int getDefaultTimeout() {
        return 2000;
    }
    
    @Override
    public final View getView() {
        return this.layout;
    }
    
    public final int getTimeout() {
        return this.timeout;
    }
    
    @Override
    public final int getType() {
        return ALERT;
    }
}
