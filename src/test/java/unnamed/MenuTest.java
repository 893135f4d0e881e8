/*
 * Checks the main menu's wrap-around navigation, the text panels it opens and the save data. For
 * the panels, it checks the line breaks against font widths, the scrolling limits and the scroll
 * bar drawn on screen. For the save data, it checks the file written on first launch and the
 * record store's ids and byte offsets. menu() starts the app and waits until the menu has finished
 * its intro and takes keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The main menu, its text panels and the save data. */
@RunWith(GameRunner.class)
public class MenuTest extends GameDriver {

    @After
    public void end() {
        stop();
    }

    private MenuScreen menu() throws Exception {
        start();
        waitForState(MenuScreen.class, 10000);
        final MenuScreen menu = (MenuScreen) GameCanvas.currentState;
        waitFor(() -> !(Boolean) field(menu, "inIntro"), 3000);
        return menu;
    }

    private void pressAndExpect(final MenuScreen menu, final int key, final int selected) {
        press(key);
        // Checks the selected index after each press, so every step of the wrap-around is
        // verified.
        assertEquals(selected, (int) (Integer) field(menu, "selectedIndex"));
    }

    @Test
    public void itemsWrapAtBothEndsWithArrowsAndKeypad() throws Exception {
        final MenuScreen menu = menu();
        assertEquals(0, (int) (Integer) field(menu, "selectedIndex"));
        // Indices 0 to 4 mean five items. Left from 0 wraps to 4, and keypad 4 and 6 behave like
        // left and right.
        pressAndExpect(menu, KeyEvent.KEYCODE_DPAD_LEFT, 4);
        pressAndExpect(menu, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        pressAndExpect(menu, KeyEvent.KEYCODE_6, 1);
        pressAndExpect(menu, KeyEvent.KEYCODE_4, 0);
        pressAndExpect(menu, KeyEvent.KEYCODE_4, 4);
        pressAndExpect(menu, KeyEvent.KEYCODE_6, 0);
    }

    @Test
    public void instructionsScrollWithinTheTextAndBackReturnsToTheMenu() throws Exception {
        final MenuScreen menu = menu();
        pressAndExpect(menu, KeyEvent.KEYCODE_DPAD_RIGHT, 1);
        pressAndExpect(menu, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        // Keypad 5 opens the selected item; item 2 sets the menu's state to 2.
        press(KeyEvent.KEYCODE_5);
        assertEquals(2, (int) (Integer) field(menu, "state"));
        final TextBox panel = field(menu, "menuPanel");
        // Every '|' starts a line, and no line is wider than the panel.
        assertEquals(MenuScreen.helpText.replace("|", ""), String.join("", panel.lines));
        // Sets font 0 before measuring, so the widths use the same font the check expects.
        GameUtil.setFont(0);
        for (final String line : panel.lines) {
            assertTrue(line, GameUtil.stringWidth(line) <= 150);
        }
        // The text has more lines than the panel shows, so it can scroll.
        assertTrue(panel.lines.length > panel.visibleCount);
        waitFor(() -> !(Boolean) field(menu, "inIntro"), 3000);
        press(KeyEvent.KEYCODE_DPAD_UP);
        // Up at the top does not scroll above index 0.
        assertEquals(0, panel.scrollIndex);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, panel.scrollIndex);
        // Presses keypad 8 once per line, more than enough; scrolling stops at the last full page,
        // lines.length - visibleCount.
        for (int i = 0; i < panel.lines.length; i++) {
            press(KeyEvent.KEYCODE_8);
        }
        assertEquals(panel.lines.length - panel.visibleCount, panel.scrollIndex);
        // The scroll bar's thumb is at the bottom of its track.
        final int menuY = field(menu, "menuY");
        // The pixel at x 186, 133 rows below menuY, must have the thumb's colour, so the thumb has
        // reached the bottom of its track.
        assertEquals(0xFF4F3208, screen().getPixel(186, menuY + 88 + 45));
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(0, (int) (Integer) field(menu, "state"));
        waitFor(() -> !(Boolean) field(menu, "inIntro"), 3000);
        pressAndExpect(menu, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
        // Item 3 opens into the same panel object, now holding a text that fits with no scrolling.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(3, (int) (Integer) field(menu, "state"));
        assertTrue(panel.lines.length <= panel.visibleCount);
        // The text from the first "service" to its end must equal the string the assertion gives.
        assertEquals("service@publisher.example", String.join("", panel.lines).substring(String.join("", panel.lines).indexOf("service")));
    }

    @Test
    public void theFirstLaunchWritesTheSaveFileOnACurrentPlatformAndTheStoreKeepsRecordsByIdAndOffset() throws Exception {
        // Raises the target SDK before start(), so the first launch runs with a current platform
        // level.
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM;
        final GameActivity activity = start();
        assertTrue(new File(activity.getFilesDir(), "rms_save.dat").exists());
        final byte[] save = GameUtil.readSaveData();
        // The save data written on first launch is 92 bytes long.
        assertEquals(92, save.length);
        // The four hint flags (ints 2 to 5) start off, so every hint is still to show.
        assertTrue(GameLevel.hintSpiritPending && GameLevel.hintTreasurePending && GameLevel.hintMagicPending && GameLevel.hintFangPending);
        final byte[] data = {9, 1, 2, 3, 4};
        final RecordStore store = RecordStore.openStore("records", true);
        // The first record in a new store gets id 1 and holds bytes 0 and 1 of data, that is {9,
        // 1}.
        assertEquals(1, store.addRecord(data, 0, 2));
        final int second = store.addRecord(data, 2, 2);
        // The second record was written from offset 2, {2, 3}. Overwriting it from offset 3 with
        // length 2 gives {3, 4}.
        store.setRecord(second, data, 3, 2);
        store.closeStore();
        // Reopening with create set to false finds the store, and both records read back as
        // written.
        final RecordStore again = RecordStore.openStore("records", false);
        assertArrayEquals(new byte[] {9, 1}, again.getRecord(1));
        assertArrayEquals(new byte[] {3, 4}, again.getRecord(second));
        again.closeStore();
    }

    @Test
    public void aHintSeenOnceStaysSeenAfterARestart() throws Exception {
        GameLevel level = startLevel();
        final Sprite chest = sprite(level, 13);
        // Moving the player to 60 pixels left of the chest brings up the treasure hint.
        player(level).x = chest.x - 60;
        waitFor(() -> GameCanvas.currentState == level && level.dialogOpen, 2000);
        assertSame(field(level, "hintTextTreasure"), level.currentScript);
        assertFalse(GameLevel.hintTreasurePending);
        stop();
        // Forces the flag back on in memory only. After the restart it reads false again while the
        // fang flag is still true, so the seen hint comes from the save.
        GameLevel.hintTreasurePending = true;
        final GameLevel again = startLevel();
        assertFalse(GameLevel.hintTreasurePending);
        assertTrue(GameLevel.hintFangPending);
        player(again).x = chest.x - 60;
        pass(500);
        // Near the chest again, no dialog opens after the restart.
        assertFalse(again.dialogOpen);
    }
}
