/*
 * Reads comma-separated steps from the keys system property and drives the game through
 * GameDriver's start, pass and hold. After each step it saves screen() as a PNG and prints the
 * state name. The start shot is number 0 and each later step is numbered from 1, so every printed
 * line names its file. A home step runs the lifecycle calls in the order the activity controller
 * needs.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start command (see README): runs the game in Robolectric, plays the steps of -Dkeys, and
 * writes the screen to target/play/step-NN.png after each, printing the state it is in.
 * A step is KEY[:ms] (pressed, held ms, default 80, then 300 ms to act), wait:ms, or home (the app
 * goes to the background and comes back). Keys: up down left right fire soft1 soft2 0-9 star pound.
 */
@RunWith(GameRunner.class)
public class Play extends GameDriver {

    @Test
    public void play() throws Exception {
        final File dir = new File("target/play");
        dir.mkdirs();
        start();
        pass(500);
        shot(dir, 0, "start");
        int n = 0;
        // With no -Dkeys the run is one "wait:3000". A value such as "fire:200, wait:500" splits
        // into two steps, and trim drops the space.
        for (final String step : System.getProperty("keys", "wait:3000").split(",")) {
            final String[] part = step.trim().split(":");
            // A step with no colon gets 80 ms, so a bare "wait" also waits 80 ms. A non-numeric
            // time throws NumberFormatException and fails the run.
            final int ms = part.length > 1 ? Integer.parseInt(part[1]) : 80;
            if (part[0].equals("wait")) {
                pass(ms);
            } else if (part[0].equals("home")) {
                // Backgrounding is pause then stop, and coming back is restart then resume, in the
                // order the activity lifecycle requires.
                this.controller.pause().stop();
                pass(300);
                this.controller.restart().resume();
            } else {
                hold(key(part[0]), ms);
                pass(300);
            }
            // The pre-increment makes the first step write step-01 after the start's step-00.
            shot(dir, ++n, step.trim());
        }
        stop();
    }

    private static int key(final String name) {
        switch (name) {
            case "up": return KeyEvent.KEYCODE_DPAD_UP;
            case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "fire": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "soft1": return KeyEvent.KEYCODE_SOFT_LEFT;
            case "soft2": return KeyEvent.KEYCODE_BACK;
            case "star": return KeyEvent.KEYCODE_STAR;
            case "pound": return KeyEvent.KEYCODE_POUND;
            // The KEYCODE_0 to KEYCODE_9 codes are consecutive, so "7" maps to KEYCODE_7. An
            // unknown name such as "jump" throws NumberFormatException.
            default: return KeyEvent.KEYCODE_0 + Integer.parseInt(name);
        }
    }

    private void shot(final File dir, final int n, final String step) throws Exception {
        // %02d pads the number, so step 3 writes step-03.png, and step 100 widens to three digits.
        final File file = new File(dir, String.format("step-%02d.png", n));
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // "(finished)" is added once the activity is finishing, for example after the game has
        // exited.
        System.out.println("step " + n + " (" + step + "): " + stateName()
                + (this.controller.get().isFinishing() ? " (finished)" : "") + " -> " + file);
    }
}
