/*
 * Each test starts in a playing level through play(), keeps the level and its player sprite, and
 * ends the game in end(). The tests move the player with keys or by setting its position directly.
 * They then read and write the level's private fields by reflection and check sprite fields,
 * health and dialogs. The positions and sprite types match map 0 of the game's data, so changing
 * that map will break these numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Playing a level, on map 0 of MapData.pak unless a test goes on. */
@RunWith(GameRunner.class)
public class LevelTest extends GameDriver {

    private GameLevel level;
    private Sprite player;

    @Before
    public void play() throws Exception {
        this.level = startLevel();
        this.player = player(this.level);
    }

    @After
    public void end() {
        stop();
    }

    private void noHints() {
        // Clears all four first-sight hint flags so that no hint dialog opens in the middle of a
        // test.
        GameLevel.hintSpiritPending = GameLevel.hintTreasurePending = GameLevel.hintMagicPending = GameLevel.hintFangPending = false;
    }

    /**
     * Writes a private field of the level currently held in this.level.
     */
    private void setField(final String name, final Object value) throws Exception {
        final Field field = GameLevel.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(this.level, value);
    }

    /**
     * Separate down and up events let a key stay held while waiting on a condition, which hold()
     * cannot do.
     */
    private void down(final int key) {
        this.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    private void up(final int key) {
        this.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** Puts the player at (x, y), lets it fall until it stands and the view come after it. */
    private void placePlayer(final int x, final int y) {
        this.player.setPosition(x, y);
        // Gives the game frames to act on the new position before the standing check. Afterwards,
        // 1200 ms more lets the view catch up.
        pass(150);
        waitFor(() -> this.player.extraIntsA[1] == 1, 3000);
        pass(1200);
    }

    @Test
    public void newJourneyStartsMapZeroAfterTheStory() {
        assertEquals(0, GameLevel.mapIndex);
        assertEquals(1, (int) (Integer) field(this.level, "state"));
        // The player starts at x 32, standing at y 308.
        assertEquals(32, this.player.x);
        assertEquals(308, this.player.y);
    }

    @Test
    public void walksJumpsLandsOnAStepLooksDownViewsTheMapAndThrows() {
        noHints();
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 400);
        final int x = this.player.x;
        assertTrue(x > 32);
        // Moving right leaves transform 0; moving left with keypad 4 sets transform 1, the
        // mirrored facing.
        assertEquals(0, this.player.transform);
        hold(KeyEvent.KEYCODE_4, 200);
        assertTrue(this.player.x < x);
        assertEquals(1, this.player.transform);
        // A jump from the floor comes back down to it.
        placePlayer(40, 308);
        hold(KeyEvent.KEYCODE_DPAD_UP, 60);
        // Rising above y 260 means the jump lifted the player more than 48 pixels.
        waitFor(() -> this.player.y < 260, 1000);
        waitFor(() -> this.player.extraIntsA[1] == 1, 3000);
        assertEquals(308, this.player.y);
        // Under the one-way step: up through it, then down onto it.
        placePlayer(105, 308);
        hold(KeyEvent.KEYCODE_2, 60);
        waitFor(() -> this.player.y < 240, 1000);
        waitFor(() -> this.player.extraIntsA[1] == 1, 3000);
        // A standing player's y is 44 less than the top of the surface it stands on, as the
        // platform check also shows. So 256 means the player rests on the step at 300, not on the
        // floor.
        assertEquals(300 - 44, this.player.y);
        // Looking down moves the view 60 pixels lower.
        pass(1200);
        final int viewY = this.level.viewports[0].viewY;
        down(KeyEvent.KEYCODE_DPAD_DOWN);
        // While down is held the view drops by more than 50 pixels, and after release it comes
        // back to within 10.
        waitFor(() -> this.level.viewports[0].viewY > viewY + 50, 2000);
        up(KeyEvent.KEYCODE_DPAD_DOWN);
        waitFor(() -> this.level.viewports[0].viewY < viewY + 10, 2000);
        // '0' stops the play and the arrows scroll the map; '0' again plays on.
        press(KeyEvent.KEYCODE_0);
        assertTrue(this.level.mapView);
        final int viewX = this.level.viewports[0].viewX;
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 500);
        // During map view the arrows move the view at least 30 pixels in 500 ms.
        assertTrue(this.level.viewports[0].viewX >= viewX + 30);
        // The player's y is unchanged through the map view, so play was stopped.
        assertEquals(300 - 44, this.player.y);
        press(KeyEvent.KEYCODE_0);
        assertFalse(this.level.mapView);
        // Fire throws the knife, which flies on the way the player faces.
        final Sprite knife = ((Sprite[]) field(this.level, "thrownItems"))[0];
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> knife.visible, 1000);
        final int knifeX = knife.x;
        pass(200);
        // The knife's x decreases because the last walk, with keypad 4, left the player facing
        // left.
        assertTrue(knife.x < knifeX);
        waitFor(() -> !knife.visible, 3000);
    }

    @Test
    public void aChestOpensAfterTwoKnifeHitsAndIsCollectedByWalkingIntoIt() throws Exception {
        noHints();
        final Sprite chest = sprite(this.level, 13);
        final Sprite knife = ((Sprite[]) field(this.level, "thrownItems"))[0];
        // Map 0 has exactly one chest, so collecting it brings chestsLeft to 0.
        assertEquals(1, (int) (Integer) field(this.level, "totalChests"));
        // Puts the player 80 pixels left of the chest, within the knife's reach, before the first
        // throw.
        placePlayer(chest.x - 80, 308);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> chest.extraIntsB[2] == 1, 2000);
        // After the first hit, the chest is still visible and still counted once the knife has
        // gone.
        waitFor(() -> chest.extraIntsB[1] == 0 && !knife.visible, 2000);
        assertTrue(chest.visible);
        assertEquals(1, (int) (Integer) field(this.level, "chestsLeft"));
        // Keypad 5 throws like fire. The second hit opens the chest, and health is unchanged.
        press(KeyEvent.KEYCODE_5);
        waitFor(() -> chest.extraIntsB[1] == 3, 2000);
        assertEquals(5, GameLevel.health);
        // Walking right into the open chest collects it.
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 800);
        waitFor(() -> !chest.visible, 1000);
        assertEquals(0, (int) (Integer) field(this.level, "chestsLeft"));
        assertEquals(5, GameLevel.health);
    }

    @Test
    public void theSwitchAndTheStoneSetThePlatformMovingAndThePlayerRidesIt() {
        noHints();
        final Sprite platform = sprite(this.level, 1);
        final Sprite stone = sprite(this.level, 10);
        pass(300);
        final int idleX = platform.x;
        // Before anything triggers it, the platform's state value is 2 and it stays in place.
        assertEquals(2, platform.extraIntsA[0]);
        // Landing on the switch.
        placePlayer(180, 250);
        assertEquals(1, sprite(this.level, 7).extraIntsA[2]);
        assertEquals(1, platform.extraIntsA[0]);
        // Once triggered, the platform moves more than 20 pixels right of where it stood.
        waitFor(() -> platform.x > idleX + 20, 3000);
        // On the platform, the player moves with it.
        placePlayer(platform.x + 5, platform.y - 50);
        assertEquals(platform.y - 44, this.player.y);
        final int offset = this.player.x - platform.x;
        final int from = platform.x;
        waitFor(() -> platform.x != from, 2000);
        pass(300);
        // The gap between player and platform is the same after the platform moves, so the player
        // was carried along with it.
        assertEquals(offset, this.player.x - platform.x);
        // The stone does the same from a standstill, and the player sparkles.
        sprite(this.level, 7).extraIntsA[2] = 2;
        platform.extraIntsA[0] = 2;
        // Places the player beside the stone, sprite type 10, on the floor.
        this.player.setPosition(stone.x - 20, 308);
        waitFor(() -> stone.extraIntsA[2] == 1, 2000);
        assertEquals(1, platform.extraIntsA[0]);
        assertEquals(1, this.player.extraIntsA[2]);
        waitFor(() -> {
            // Passes as soon as any particle sprite becomes visible.
            for (final Sprite particle : (Sprite[]) field(this.level, "particles")) {
                if (particle.visible) {
                    return true;
                }
            }
            return false;
        }, 1000);
    }

    @Test
    public void hazardsTakeHeartsAndTheLastHeartEndsInTheRetryDialogThenTheMenu() {
        noHints();
        final Sprite ogre = sprite(this.level, 15);
        // Touching the ogre, sprite type 15, takes one heart: 5 becomes 4.
        this.player.setPosition(ogre.x - 20, 308);
        waitFor(() -> GameLevel.health == 4, 2000);
        // Safe while blinking, then hurt again by the fireball.
        boolean blinked = false;
        // Samples the player 10 times, 40 ms apart; at least one sample must find it hidden.
        for (int i = 0; i < 10; i++) {
            pass(40);
            blinked |= !this.player.visible;
        }
        assertTrue(blinked);
        final Sprite fire = sprite(this.level, 16);
        // Standing on the floor at the fireball's x does not hurt: health stays 4.
        placePlayer(fire.x, 308);
        assertEquals(4, GameLevel.health);
        // Moved to 15 pixels left of the fireball and 10 above its y, the player loses the next
        // heart: 4 becomes 3.
        this.player.setPosition(fire.x - 15, fire.y - 10);
        waitFor(() -> GameLevel.health == 3, 3000);
        // Jumps health straight to 1. The test then waits out invulnerability so that the next
        // touch counts.
        GameLevel.health = 1;
        waitFor(() -> !(Boolean) field(this.level, "invulnerable"), 3000);
        // The fireball is taller than wide: its lower half hurts too.
        this.player.setPosition(fire.x - 15, fire.y + 5);
        waitFor(() -> GameLevel.health == 0, 3000);
        // Losing the last heart opens the game-over dialog; fire on it returns to the menu.
        waitFor(() -> this.level.dialogOpen && this.level.currentScript == field(this.level, "gameOverText"), 5000);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForState(MenuScreen.class, 5000);
    }

    @Test
    public void theDoorWantsEveryChestThenLeadsOnContinueAfterARestartPlaysThatMapAndTheLastDoorReturnsToTheMenu() throws Exception {
        noHints();
        final Sprite door = ((Sprite[]) field(this.level, "doors"))[0];
        // The door sits at 56 * 16 = 896, which is tile column 56 if tiles are 16 pixels wide.
        assertEquals(56 * 16, door.x);
        // A second door elsewhere leaves the closed dialog closed while the player stays.
        final Sprite otherDoor = door.copy();
        otherDoor.x = 20 * 16;
        setField("doors", new Sprite[] {door, otherDoor});
        // With one chest still left, standing at the door opens the retry dialog and hides the
        // door.
        this.player.setPosition(door.x, 308);
        waitFor(() -> this.level.dialogOpen, 1000);
        assertSame(field(this.level, "retryText"), this.level.currentScript);
        assertFalse(door.visible);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        pass(300);
        assertFalse(this.level.dialogOpen);
        // Setting no chests left lets the door lead on.
        setField("chestsLeft", 0);
        // Stepping 30 pixels away makes the door visible again before the player enters it.
        this.player.setPosition(door.x - 30, 308);
        waitFor(() -> door.visible, 1000);
        this.player.setPosition(door.x, 308);
        // Entering the door replaces the level with a new GameLevel on map 1.
        waitFor(() -> GameCanvas.currentState != this.level, 3000);
        waitForState(GameLevel.class, 10000);
        final GameLevel next = (GameLevel) GameCanvas.currentState;
        assertNotEquals(this.level, next);
        assertEquals(1, GameLevel.mapIndex);
        // Back in the menu, and after the app is started again, Continue is chosen and starts at map 1.
        for (int i = 0; i < 20 && (Integer) field(next, "state") == 0; i++) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        // The soft-left key opens the pause menu. Up from the first item wraps to the last, which
        // leads back to the main menu.
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForState(MenuScreen.class, 10000);
        // The menu now starts on index 1.
        assertEquals(1, (int) (Integer) field(GameCanvas.currentState, "selectedIndex"));
        stop();
        // start() sets mapIndex back to 0. Finding map 1 again after Continue therefore shows that
        // the map was restored from saved data, not carried over in the static field.
        start();
        // Cleared again after the restart, since the hint flags are back to their starting values
        // at this point.
        noHints();
        waitForState(MenuScreen.class, 10000);
        final MenuScreen menu = (MenuScreen) GameCanvas.currentState;
        assertEquals(1, (int) (Integer) field(menu, "selectedIndex"));
        waitFor(() -> !(Boolean) field(menu, "inIntro"), 3000);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForState(GameLevel.class, 10000);
        this.level = (GameLevel) GameCanvas.currentState;
        assertEquals(1, GameLevel.mapIndex);
        // Map 1 opens with the prince script as its first dialog.
        assertSame(field(this.level, "princeTextScript"), this.level.currentScript);
        // The last map's door leads back to the menu.
        for (int i = 0; i < 20 && (Integer) field(this.level, "state") == 0; i++) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
        waitFor(() -> !this.level.dialogOpen, 2000);
        setField("chestsLeft", 0);
        final Sprite lastDoor = ((Sprite[]) field(this.level, "doors"))[0];
        // With no chests left, the only door of map 1 returns to the menu and resets mapIndex to
        // 0.
        player(this.level).setPosition(lastDoor.x, 308);
        waitForState(MenuScreen.class, 10000);
        assertEquals(0, GameLevel.mapIndex);
    }

    @Test
    public void eachHintShowsOnlyAtFirstSight() {
        // Pairs each sprite type with the private field holding its hint script: fireball, chest,
        // stone and ogre.
        final Object[][] hints = {{16, "hintTextSpirit"}, {13, "hintTextTreasure"}, {10, "hintTextMagic"}, {15, "hintTextFang"}};
        for (final Object[] hint : hints) {
            final Sprite thing = sprite(this.level, (Integer) hint[0]);
            // Puts the player 50 pixels left of and 20 above the thing, close enough for it to be
            // seen.
            this.player.setPosition(thing.x - 50, thing.y - 20);
            waitFor(() -> this.level.dialogOpen, 2000);
            assertSame(field(this.level, (String) hint[1]), this.level.currentScript);
            press(KeyEvent.KEYCODE_DPAD_CENTER);
            assertFalse(this.level.dialogOpen);
            // Refills health, since standing near the fireball or the ogre can cost hearts.
            GameLevel.health = 5;
            this.player.setPosition(40, 300);
            pass(200);
            // Going away and coming back to the same spot opens no dialog the second time.
            this.player.setPosition(thing.x - 50, thing.y - 20);
            pass(300);
            assertFalse(this.level.dialogOpen);
        }
    }

    @Test
    public void thePauseMenuContinuesShowsTheHelpAndGoesBackToTheMenu() {
        // Fire on the first pause item continues the game.
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        assertTrue(GameCanvas.paused);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(GameCanvas.paused);
        press(KeyEvent.KEYCODE_SOFT_LEFT);
        // Down moves the cursor to item 1; fire there opens the help box as a sub-menu.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, (int) (Integer) field(this.level, "menuCursor"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue((Boolean) field(this.level, "pauseSubMenu"));
        final TextBox help = field(this.level, "pauseBox");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Down and up scroll the help box by one line each.
        assertEquals(1, help.scrollIndex);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, help.scrollIndex);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse((Boolean) field(this.level, "pauseSubMenu"));
        // The cursor wraps between the first and the last of the three items.
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(2, (int) (Integer) field(this.level, "menuCursor"));
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, (int) (Integer) field(this.level, "menuCursor"));
        // Up from 0 wraps to the last item; fire there returns to the main menu.
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        waitForState(MenuScreen.class, 5000);
    }
}
