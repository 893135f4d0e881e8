/*
 * Resets the game's static state, builds the activity with Robolectric, and drives it in real
 * time. It dispatches key events and keeps idling the main looper while real time passes. pass and
 * waitFor form the core loop; hold and press build on them, and field and set reach private state
 * by reflection. Tests call start (or startLevel) first and stop afterwards, and all the helpers
 * depend on the controller that start sets.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.briviro.plugin.device.MIDPDevice;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as a fresh process would, plays it with key events in real time, and ends its
 * loop. Used by the tests and by Play, the start command. Graphics are native, so the screen has
 * real pixels and text its real widths.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDriver {

    /**
     * Stays null until start() runs; stop() checks for that.
     */
    protected ActivityController<GameActivity> controller;

    /** Clears what a previous game in this JVM left in the porting layer's statics, then starts. */
    protected GameActivity start() throws Exception {
        set(Display.class, Display.instance, "device", null);
        set(GameCanvas.class, null, "transitioning", false);
        set(GameCanvas.class, null, "stateChangePending", false);
        GameCanvas.currentState = null;
        GameCanvas.paused = false;
        // Assigned before the activity is built, so the new game loop starts from these values.
        GameMIDlet.frameIntervalMs = 50;
        GameMIDlet.stopRequested = false;
        this.controller = Robolectric.buildActivity(GameActivity.class).create();
        // Set after create() and before the remaining lifecycle steps, so these values replace
        // whatever create() left in them.
        GameLevel.mapIndex = 0;
        GameLevel.health = 5;
        this.controller.start().postCreate(null).resume().visible();
        return this.controller.get();
    }

    private static void set(final Class<?> type, final Object target, final String name, final Object value) throws Exception {
        // getDeclaredField sees only fields declared on that exact class; a null target writes a
        // static field.
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Ends the loop (as Exit does) and waits for it to finish the activity. */
    protected void stop() {
        // Does nothing if start() never ran or the activity already finished, for example after
        // Exit, so it never waits on a finished game.
        if (this.controller != null && !this.controller.get().isFinishing()) {
            GameMIDlet.stopRequested = true;
            waitFor(() -> this.controller.get().isFinishing(), 5000);
        }
    }

    /** Lets the game run for ms, handling what it posts to the main thread. */
    protected static void pass(final long ms) {
        final long end = System.currentTimeMillis() + ms;
        // The do-while idles the looper at least once, even for ms 0. Each round runs the main
        // thread's posted work and then sleeps 10 ms of real time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the game until the condition holds; fails after timeoutMs. */
    protected static void waitFor(final BooleanSupplier condition, final long timeoutMs) {
        final long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the clock, so one that already holds returns at once.
        // Only a false check after the deadline fails, and the error names the current state.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + stateName());
            }
            pass(10);
        }
    }

    protected static String stateName() {
        final DisplayListener state = GameCanvas.currentState;
        return state == null ? "none" : state.getClass().getSimpleName();
    }

    /** Waits until the game is in the state and takes keys. */
    protected static void waitForState(final Class<?> state, final long timeoutMs) {
        // Being in the right state is not enough: the game must also take input and be updating,
        // or keys sent next could be lost.
        waitFor(() -> state.isInstance(GameCanvas.currentState) && GameCanvas.inputActive && GameCanvas.updateEnabled, timeoutMs);
    }

    /** Holds an Android key for ms, then lets it go. */
    protected void hold(final int androidKey, final long ms) {
        this.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, androidKey));
        pass(ms);
        this.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, androidKey));
    }

    /** A short press, then the frames the game takes to act on it (a new state starts them anew). */
    protected void press(final int androidKey) {
        // Snapshots the frame counter. With frame 100, the wait ends once the counter reaches 103,
        // or if it drops below 100 because a new state reset it.
        final int frame = GameCanvas.frameCounter;
        hold(androidKey, 60);
        waitFor(() -> GameCanvas.frameCounter >= frame + 3 || GameCanvas.frameCounter < frame, 5000);
    }

    /** A private field of the game's, read as the tests need it. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(final Object target, final String name) {
        try {
            // A Class target reads a static field of that class; any other target reads from its
            // runtime class, and only fields declared on that class itself are found.
            final Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so asking for the wrong type fails later, at the caller's
            // assignment.
            return (T) field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become test failures rather than checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** From the start: New journey, the story paged with fire, until the level plays. */
    protected GameLevel startLevel() throws Exception {
        start();
        waitForState(MenuScreen.class, 10000);
        waitFor(() -> !(Boolean) field(GameCanvas.currentState, "inIntro"), 3000);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForState(GameLevel.class, 10000);
        final GameLevel level = (GameLevel) GameCanvas.currentState;
        // Pages the story with fire while state is 0, up to 20 presses, so a longer story cannot
        // loop forever.
        for (int i = 0; i < 20 && (Integer) field(level, "state") == 0; i++) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        // Returns only once play has begun (state 1) and no dialog is covering it.
        waitFor(() -> (Integer) field(level, "state") == 1 && !level.dialogOpen, 3000);
        return level;
    }

    protected static Sprite player(final GameLevel level) {
        return ((Sprite[]) field(level, "sprites"))[level.playerIndex];
    }

    /** The level's first sprite of a type (type): 13 chest, 15 ogre, 16 fireball, ... */
    protected static Sprite sprite(final GameLevel level, final int type) {
        for (final Sprite sprite : (Sprite[]) field(level, "sprites")) {
            if (sprite.type == type) {
                return sprite;
            }
        }
        // A missing type fails the test instead of returning null.
        throw new AssertionError("no sprite of type " + type);
    }

    protected static Bitmap screen() {
        // The frame is read from the device cast to MIDPDevice, so screen() depends on that being
        // the registered device.
        return ((MIDPDevice) DeviceRegistry.device).getFrame();
    }
}
