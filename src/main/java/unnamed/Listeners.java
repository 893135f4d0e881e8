/*
 * Routes messages on the main thread through a list of listeners. sendMessage and the
 * obtainMessage helpers all go through the one Handler, whose handleMessage runs on the main
 * looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * One main-thread Handler that gives each message to the listeners in the order they were added,
 * until one takes it.
 */
public final class Listeners {

    public interface Listener {
        boolean handleMessage(Message msg);
    }

    private static final ArrayList<Listener> listeners = new ArrayList<Listener>();

    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            final Listener[] all;
            synchronized (listeners) {
                // The list is copied under the lock, so listeners added from another thread or
                // during dispatch cannot disturb the loop.
                all = listeners.toArray(new Listener[0]);
            }
            for (final Listener listener : all) {
                // The first listener that returns true ends dispatch; the later ones never see the
                // message.
                if (listener.handleMessage(msg)) {
                    return;
                }
            }
        }
    };

    public static void addListener(final Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static Message obtainMessage(final int what, final Object obj) {
        return handler.obtainMessage(what, obj);
    }

    public static Message obtainMessage(final int what, final Object obj, final int arg1, final int arg2) {
        // Handler.obtainMessage takes arg1 and arg2 before obj, the reverse of this method's
        // order.
        return handler.obtainMessage(what, arg1, arg2, obj);
    }

    public static boolean sendMessage(final Message msg) {
        return handler.sendMessage(msg);
    }

    public static boolean sendEmptyMessage(final int what) {
        return handler.sendEmptyMessage(what);
    }
}
