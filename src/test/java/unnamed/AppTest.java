/*
 * Runs the app from a fresh start through GameDriver and checks three things: the startup sequence
 * as seen in screen pixels, leaving through the menu, and pausing when the activity goes to the
 * background. After each test, stop() ends the game loop so the next test begins clean.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start, the splash, Exit and going to the background. */
@RunWith(GameRunner.class)
public class AppTest extends GameDriver {

    @After
    public void end() {
        stop();
    }

    @Test
    public void splashShowsBothLogosThenTheLoadingTextThenTheMenu() throws Exception {
        start();
        // The centre pixel must show these two exact colours in this order, each within its own
        // timeout.
        waitFor(() -> screen().getPixel(120, 160) == 0xFFE04040, 3000);
        waitFor(() -> screen().getPixel(120, 160) == 0xFF4040E0, 3000);
        waitFor(AppTest::loadingTextShown, 5000);
        waitForState(MenuScreen.class, 5000);
    }

    /** A black screen with white text across its middle. */
    private static boolean loadingTextShown() {
        final Bitmap screen = screen();
        // Both corners must be black, so a frame still showing a logo or the menu does not count.
        if (screen.getPixel(0, 0) != 0xFF000000 || screen.getPixel(239, 319) != 0xFF000000) {
            return false;
        }
        // Scans the full 240-pixel width in rows 140 to 179 for any pure white pixel.
        for (int x = 0; x < 240; x++) {
            for (int y = 140; y < 180; y++) {
                if (screen.getPixel(x, y) == 0xFFFFFFFF) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void exitEndsTheLoopAndFinishesTheActivity() throws Exception {
        final GameActivity activity = start();
        waitForState(MenuScreen.class, 10000);
        waitFor(() -> !(Boolean) field(GameCanvas.currentState, "inIntro"), 3000);
        // Left from the first item wraps to the last one, as MenuTest shows: selected index 0
        // becomes 4.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        hold(KeyEvent.KEYCODE_DPAD_CENTER, 60);
        waitFor(activity::isFinishing, 3000);
        // The flag is still false, so the activity finished from the menu choice and not from
        // stop().
        assertFalse(GameMIDlet.stopRequested);
    }

    @Test
    public void goingToTheBackgroundInALevelOpensThePauseMenu() throws Exception {
        final GameLevel level = startLevel();
        // The controller's pause() plays the activity going to the background.
        this.controller.pause();
        assertTrue(GameCanvas.paused);
        this.controller.resume();
        final int x = player(level).x;
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertTrue(GameCanvas.paused);
        // While the pause menu is open, holding right does not move the player.
        assertTrue(player(level).x == x);
        // Fire on the pause menu's first item closes it, and only then does movement resume.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(GameCanvas.paused);
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 300);
        assertTrue(player(level).x > x);
    }
}
