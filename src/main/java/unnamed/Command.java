/*
 * Wraps a label in an Android Button and sends the same Listeners message for a tap on that button
 * and for a call to fire: message 44034 carrying this command.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

public final class Command implements View.OnClickListener, CommandBar.Item
{
    public static final int BACK = 2;
    public static final int CANCEL = 3;
    public static final int EXIT = 7;
    public static final int HELP = 5;
    public static final int ITEM = 8;
    public static final int OK = 4;
    public static final int SCREEN = 1;
    public static final int STOP = 6;
    private String label;
    private int priority;
    private int style;
    private Button button;
    
    public Command(final String label, final int style, final int priority) {
        this.label = label;
        this.style = 4;
        this.priority = 0;
        // The button is built with the activity from AppContext, so that activity must be
        // available whenever a command is constructed. That includes the static okCommand in
        // Alert, which is created when Alert's class initializes.
        this.button = new Button(AppContext.getActivity());
        this.button.setText(label);
        this.button.setOnClickListener(this);
    }
    
    @Override
    public final String getLabel() {
        return this.label;
    }
    
    public final Button getButton() {
        return this.button;
    }
    
    @Override
    public final void fire() {
        Listeners.sendMessage(Listeners.obtainMessage(44034, this));
    }
    
    @Override
    public final int getId() {
        return this.priority;
    }
    
    @Override
    public final void onClick(final View v) {
        Listeners.sendMessage(Listeners.obtainMessage(44034, this));
    }
}
