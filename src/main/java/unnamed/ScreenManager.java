/*
 * Switches the activity's content to one screen at a time and keeps at most one AlertDialog open.
 * View work runs on the main thread through AppContext.runOnMain, while shown and dialog are plain
 * static fields.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts one screen at a time on the activity, and Alerts in a dialog over it.
 */
public final class ScreenManager {

    public interface Screen {
        View getView();

        boolean isInteractive();

        void onShow();

        void onHide();
    }

    private static Screen shown;
    private static AlertDialog dialog;

    /** The screen's view becomes the activity's content, then the screen is told. */
    public static void showScreen(final Screen screen) {
        // shown is set at once on the caller's thread, before the view changes on the main thread.
        shown = screen;
        AppContext.runOnMain(new Runnable() {
            @Override
            public void run() {
                final View view = screen.getView();
                // A view can have only one parent, so it is taken off its old one before
                // setContentView adds it again.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                AppContext.getActivity().setContentView(view);
                view.requestFocus();
                screen.onShow();
            }
        });
    }

    public static void clearScreen() {
        if (shown != null) {
            // Only the screen is told; the activity's content view stays as it was.
            shown.onHide();
            shown = null;
        }
    }

    public static void showDialog(final String title, final String message, final View view, final boolean cancelable, final DialogInterface.OnDismissListener onDismiss) {
        AppContext.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    // Dismissing the open dialog first keeps only one on screen.
                    dialog.dismiss();
                }
                dialog = new AlertDialog.Builder(AppContext.getActivity()).setTitle(title).setMessage(message)
                        .setView(view).setCancelable(cancelable).setOnDismissListener(onDismiss).show();
            }
        });
    }

    public static void dismissDialogAfter(final int ms) {
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismisses whatever dialog is open when the delay ends, and clears the field.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }, ms);
    }
}
