/*
 * Displayable that shows its commands as buttons inside its own view. onShow and onHide post work
 * to AppContext's handler that adds or removes each command's button, which requires getView() to
 * be a ViewGroup. isInteractive opens the activity's options menu and reports true.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ViewScreen extends Displayable {

    @Override
    public final void onShow() {
        super.onShow();
        // The button changes are queued on the handler rather than made inline.
        AppContext.getHandler().post(new Runnable() {
            @Override
            public final void run() {
                for (Command command : (ArrayList<Command>) ViewScreen.this.commands) {
                    ((ViewGroup) ViewScreen.this.getView()).addView(command.getButton());
                }
            }
        });
    }

    @Override
    public final boolean isInteractive() {
        AppContext.getActivity().openOptionsMenu();
        return true;
    }

    @Override
    public final void onHide() {
        super.onHide();
        AppContext.getHandler().post(new Runnable() {
            @Override
            public final void run() {
                for (Command command : (ArrayList<Command>) ViewScreen.this.commands) {
                    ((ViewGroup) ViewScreen.this.getView()).removeView(command.getButton());
                }
            }
        });
    }

}
