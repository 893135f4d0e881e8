/*
 * Shares the activity and a main-thread Handler with the rest of the porting layer.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * The running activity and a Handler on its main thread; GameActivity stores both when created.
 */
public final class AppContext {

    /**
     * Package-private, so only code in this package can set them. Both stay null until
     * GameActivity.onCreate, so runOnMain needs onCreate to have run.
     */
    static Activity activity;
    static Handler handler;

    public static Activity getActivity() {
        return activity;
    }

    public static Handler getHandler() {
        return handler;
    }

    /** Runs the task now on the main thread, or posts it there from any other thread. */
    static void runOnMain(final Runnable task) {
        if (handler.getLooper().isCurrentThread()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
