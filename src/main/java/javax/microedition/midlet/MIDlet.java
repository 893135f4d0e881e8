/*
 * Holds the game's run state and ends the app by finishing the activity.
 */
package javax.microedition.midlet;

import unnamed.AppContext;

/**
 * A Java ME application on Android: its state is 1 (active) while the activity is resumed, and
 * notifyDestroyed finishes the activity.
 */
public abstract class MIDlet {

    /**
     * Volatile, so a write on one thread is seen by reads on any other.
     */
    private volatile int state;

    public abstract void destroyApp();

    public final void notifyDestroyed() {
        AppContext.getActivity().runOnUiThread(AppContext.getActivity()::finish);
    }

    public final int getState() {
        return this.state;
    }

    public final void setState(final int state) {
        this.state = state;
    }
}
