/*
 * Drives the game from a single canvas: a caller repeatedly invokes updateState, which swaps in a
 * pending state object and then forces a synchronous repaint. Each paint snapshots key input, runs
 * the current state's update and paint, and then overlays a block-pattern transition. Key events
 * are folded into bitmasks that states read through wasPressed, wasReleased and wasDown.
 * requestState is the only code that marks a state change pending, and the switch is held back
 * until the transition pattern has run out. The constructor also loads or creates the save record
 * (a 52-byte numeric block followed by ten length-prefixed strings) and passes the hint settings
 * to GameLevel.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

/*
 * The base game canvas class. Handles the game flow between states, input
 * processing, screen transitions and the save data.
 */
public final class GameCanvas extends FullCanvas implements DisplayListener {

    /**
     * Fixed at 240 by 320 in the constructor; drawing code centres against these.
     */
    public static int screenWidth, screenHeight;

    /**
     * clipWidth and clipHeight bound every full-screen fill and clip reset, and are set equal to
     * the screen size in the constructor.
     */
    public static int spareWidth, spareHeight, clipWidth, clipHeight;

    /**
     * Live key bitmasks written by keyPressed and keyReleased between frames; keysPressed and
     * keysReleased hold only edges since the last paint, while keysDown holds the keys currently
     * held.
     */
    private static int keysDown, keysPressed, keysReleased;

    /**
     * Snapshot of the live masks taken at the start of each paint while input is active; the was*
     * queries read only these, so a state sees one stable set for the whole frame.
     */
    private static int prevKeysDown, prevKeysPressed, prevKeysReleased;

    public static int frameCounter;

    public static boolean paused;

    public static Graphics graphics;

    /**
     * Gates checked by paintCanvas; requestState clears all three during a transition, so the next
     * state's constructor must set them back or it is never updated or drawn.
     */
    public static boolean inputActive, updateEnabled, renderEnabled;

    public static DisplayListener currentState;

    /**
     * While transitioning is set, updateState will not swap states, so the old state stays current
     * until the pattern finishes.
     */
    private static boolean stateChangePending, subStatePending, transitioning;

    public static int nextStateId;

    private static int pendingSubStateId;

    /**
     * The phase picks the pattern (odd phases shrink squares, even phases grow them), and the step
     * counts frames within it, starting from 0 on each request.
     */
    private static int transitionPhase, transitionStep;

    private static String loadingText;
    
    private static byte[] saveBytes = null;
    
    private static StringBuffer[] saveStrings = null;

    static {
        keysDown = keysPressed = keysReleased = 0;
        prevKeysDown = prevKeysPressed = prevKeysReleased = 0;

        frameCounter = 0;
        paused = false;
        graphics = null;

        inputActive = true;
        updateEnabled = true;
        renderEnabled = true;

        currentState = null;

        stateChangePending = false;
        nextStateId = 0;

        subStatePending = false;
        pendingSubStateId = 0;

        transitioning = false;
        transitionPhase = 0;
        loadingText = null;

    }

    /**
     * State 1 is requested last with no state running, so no transition starts and the first
     * updateState call builds the splash screen directly.
     */
    public GameCanvas() {
        GameUtil.log("initData() End Free Memory = " + (Runtime.getRuntime().freeMemory() / 1024L) + "(K byte)");
        screenWidth = 240;
        screenHeight = 320;
        clipWidth = screenWidth;
        clipHeight = screenHeight;

        GameUtil.log("openSave(): open save data start.");
        // If nothing is stored, a default record is built and written at once, so the next start
        // finds it.
        if (!loadSave()) {
            initSave();
            writeSave();
        }
        GameUtil.log("openSave(): open save data success.");

        // A stored value of 1 switches the option off.
        GameLevel.hintSpiritPending = getSaveInt(2) != 1;
        GameLevel.hintTreasurePending = getSaveInt(3) != 1;
        GameLevel.hintMagicPending = getSaveInt(4) != 1;
        GameLevel.hintFangPending = getSaveInt(5) != 1;

        GameUtil.log("W=" + screenWidth);
        GameUtil.log("H=" + screenHeight);
        GameUtil.log("profiles     :" + System.getProperty("microedition.profiles"));
        GameUtil.log("configuration:" + System.getProperty("microedition.configuration"));
        GameUtil.log("locale       :" + System.getProperty("microedition.locale"));
        GameUtil.log("platform     :" + System.getProperty("microedition.platform"));
        GameUtil.log("encoding     :" + System.getProperty("microedition.encoding"));
        if (DeviceSupport.supportsHoldKey()) {
            GameUtil.log("support Hold Key !");
        }
        if (DeviceSupport.supportsDoubleBuffering()) {
            GameUtil.log("support Double Buffered !");
        }
        if (DeviceSupport.supportsPointerEvents()) {
            GameUtil.log("support Pointer Events !");
        }
        if (DeviceSupport.supportsPointerDragged()) {
            GameUtil.log("support Pointer Dragged !");
        }
        GameUtil.log("openSave End Free Memory = " + (Runtime.getRuntime().freeMemory() / 1024L) + "(K byte)");
        System.gc();
        requestState(1);
    }

    /*
     * A map of device keys to corresponding game key masks.
     */
    private static final int keyToMask(final int key) {
        // Each direction or soft key maps from both a negative device code and a small positive
        // code to the same mask, using bits 12 to 18; codes not listed give 0, which leaves the
        // masks unchanged.
        switch (key) {
        case -11:
        case -7:
        case 22:
            return 131072;

        case -6:
        case 21:
            return 65536;

        case -5:
        case 20:
            return 262144;

        case -4:
        case 5:
            return 32768;

        case -3:
        case 2:
            return 16384;

        case -2:
        case 6:
            return 8192;

        case -1:
        case 1:
            return 4096;

        // '#' and '*'.
        case 35:
            return 1024;

        case 42:
            return 2048;

        // Number keys '0' to '9'.
        case 48:
            // Digit n maps to bit n, e.g. '5' (53) gives 1 << 5 = 32, so digits take bits 0 to 9
            // and '#' and '*' take bits 10 and 11.
            return 1;

        case 49:
            return 2;

        case 50:
            return 4;

        case 51:
            return 8;

        case 52:
            return 16;

        case 53:
            return 32;

        case 54:
            return 64;

        case 55:
            return 128;

        case 56:
            return 256;

        case 57:
            return 512;
        }
        return 0;
    }

    /*
     * Resets the internal input states.
     */
    static final void resetInput() {
        // Clearing keysDown as well means a key held through a reset does not count as down until
        // it is pressed again.
        keysDown = keysPressed = keysReleased = 0;
        prevKeysDown = prevKeysPressed = prevKeysReleased = 0;
    }

    @Override
    public final void paintCanvas(final Graphics graphics) {
        try {
            // Kept in a static field so that fillScreen, clearScreen and clearCanvas draw with
            // this frame's graphics; they rely on being called during a paint.
            GameCanvas.graphics = graphics;

            if (currentState != null) {
                // Copies this frame's edges into the snapshot and zeroes them, so a press is
                // reported for exactly one frame; keysDown is not cleared, so a held key stays
                // down.
                if (inputActive) {
                    prevKeysPressed = keysPressed;
                    prevKeysDown = keysDown;
                    prevKeysReleased = keysReleased;
                    keysPressed = keysReleased = 0;
                } else {
                    // With input off, every mask is dropped each frame, so nothing queued during a
                    // switch reaches the next state.
                    resetInput();
                }

                if (updateEnabled) {
                    currentState.update();
                }

                if (renderEnabled) {
                    currentState.paint(graphics);
                }
                
                ++frameCounter;
                // The pattern is drawn after the state's own update and paint, with the clip first
                // reset to the full screen.
                if(transitioning)
                {
                	clearCanvas();
                    graphics.setColor(0x000000);
                	
                	boolean fadeFinished;
                	switch(transitionPhase)
                	{
                		case 1:
                		case 3:
                		case 5:
                		case 7:
                		case 9:
                		                    		
                    		// Each 16-pixel cell gets a black square inset by the step on every
                    		// side, so it shrinks from a full cell: step 0 fills 16x16, step 4
                    		// draws 8x8 at offset 4, and at step 8 the size reaches 0 and the
                    		// transition ends.
                    		for (int i = screenHeight / 16; i >= 0; i--) {
                                for (int j = screenWidth / 16; j >= 0; j--) {
                                    graphics.fillRect(
                                            (j * 16 + transitionStep),
                                            (i * 16 + transitionStep),
                                            (16 - (transitionStep << 1)),
                                            (16 - (transitionStep << 1)));
                                }
                            }
                    		if((transitionStep << 1) >= 16){
                    			transitioning = false;
                    			
                    		}
                    		break;
                    		
                		
                		case 2:
                		case 4:
                		case 6:
                		case 8:
                		case 10:             		                			
                			
                    		// Each cell gets a square centred in the cell with a side of twice the
                    		// step: step 3 draws 6x6 at offset 5, and step 8 covers the whole
                    		// cell.
                    		for (int i = screenHeight / 16; i >= 0; i--) {
                                for (int j = screenWidth / 16; j >= 0; j--) {
                                    graphics.fillRect(
                                            (j * 16 + 8 - transitionStep),
                                            (i * 16 + 8 - transitionStep),
                                            transitionStep << 1,
                                            transitionStep << 1);
                                }
                            }
                    		// Ends one step after full coverage: at step 9 the side is 18, which
                    		// is greater than 16, so the frame at step 9 finishes the transition.
                    		fadeFinished = (transitionStep << 1) > 16;
                            if (fadeFinished) {
                                transitioning = false;
                            }
                            // Draw loading prompt text.
                            if (fadeFinished && (loadingText != null)) {
                                // On that last frame the screen is blanked to black and the
                                // loading prompt is centred on it, just before updateState builds
                                // the next state.
                                clearScreen(0);
                                GameUtil.setFont(1);
                                GameUtil.drawOutlinedString(graphics, loadingText,
                                        ((screenWidth - GameUtil.stringWidth(loadingText)) >> 1),
                                        ((screenHeight - GameUtil.fontHeight) >> 1),
                                        0xFFFFFF,
                                        0x000000,
                                        16);
                            }
                			break;
                	}

                    // The step advances once per painted frame, so the speed of the pattern
                    // depends on how often updateState repaints.
                    ++transitionStep;
                }
            }

        } catch (final RuntimeException e) {
            // A runtime error in a state's update or paint is printed and the rest of that frame
            // is dropped, rather than being thrown out of the paint callback.
            e.printStackTrace();
        }
    }

    /*
     * The display listener interface functions.
     */

    @Override
    public final void paint(final Graphics graphics) {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void stop() {
        // The running state is stopped before the shared resources it may use are released.
        currentState.stop();

        // Release game util resources.
        GameUtil.release();

        System.gc();
    }

    @Override
    public final void setSubState(final int subState) {
        // Not used.
    }

    @Override
    public final void keyPressed(final int key) {
        // While input is off, every key event clears the masks instead of being recorded, so keys
        // pressed during a switch are discarded.
        if (!inputActive) {
            resetInput();
            return;
        }

        final int mask = keyToMask(key);
        // The press bit lasts until the next paint's snapshot, and the down bit lasts until the
        // matching release.
        keysPressed |= mask;
        keysDown |= mask;
    }

    @Override
    public final void keyReleased(final int key) {
        if (!inputActive) {
            resetInput();
            return;
        }

        final int mask = keyToMask(key);
        keysReleased |= mask;
        // Only this key's bit is removed from the held set, so other held keys stay down.
        keysDown &= ~mask;
    }

    /**
     * Meant to be called once per frame. It applies a pending state change, or else a pending
     * sub-state, only when no transition is running, then repaints and waits in serviceRepaints
     * until paintCanvas has run.
     */
    public final void updateState() throws IOException {
        if (!transitioning) {
            if (stateChangePending) {
                // Input goes off before the old state stops, so no key reaches the new state while
                // it loads; the new state's constructor turns input back on, as SplashScreen does.
                inputActive = false;
                resetInput();

                stateChangePending = false;

                // Destroy previous state.
                if (currentState != null) {
                    currentState.stop();
                    currentState = null;
                }

                // Create new state.
                switch (nextStateId) {
                // Splash screen.
                case 1:
                    currentState = new SplashScreen();
                    break;
                case 2:
                    currentState = new MenuScreen();
                    break;
                case 6:
                    currentState = new GameLevel();
                    break;
                // Ids without a case leave currentState null, and paintCanvas then skips update,
                // drawing and the transition entirely.
                default:
                    break;
                }
            } else if (subStatePending) {
                subStatePending = false;
                currentState.setSubState(pendingSubStateId);
            }
        }

        repaint();
        serviceRepaints();
    }

    @Override
    public final void hideNotify() {
        // Dropping the masks here keeps a key that was held when the canvas was hidden from still
        // counting as down afterwards.
        paused = true;
        resetInput();
    }

    /*
     * Requests change of game states, starting a screen transition if a
     * state is already running.
     */
    public static final void requestState(final int value) {
        // Input is cut off at once, so the calling state receives no further keys for the rest of
        // this frame.
        inputActive = false;
        resetInput();

        stateChangePending = true;
        nextStateId = value;

        // With no running state, as on the first request, the change happens on the next
        // updateState call without any transition.
        if (currentState != null) {
            transitioning = true;
            // The phase is set to 2 and then advanced to 4 by the switch below, so these requests
            // use the even, growing-square pattern.
            transitionPhase = 2;
            transitionStep = 0;
            switch (transitionPhase) {
            case 2:
                transitionPhase = 4;
                break;
            default:
                if (transitionPhase <= 2) {
                    transitionPhase += (2 + (Math.abs(new Random().nextInt()) % 3)) << 1;
                }
                break;
            }

            switch (transitionPhase) {
            case 3:
                transitionStep = 1;
                break;
            case 4:
            case 6:
            case 8:
            case 10:
                // Even phases freeze the outgoing state: it is neither updated nor drawn while the
                // squares grow.
                inputActive = false;
                updateEnabled = false;
                renderEnabled = false;
                break;
            default:
                break;
            }

            // Drawn over the blacked-out screen on the last frame of the transition.
            loadingText = "\u8bfb\u53d6\u6570\u636e\u4e2d!\u8bf7\u7a0d\u4faf...";
        }
    }

    /*
     * Checks if a key was pressed during the last frame.
     */
    public static final boolean wasPressed(final int mask) {
        // Reads the snapshot, not the live mask, so a press that arrives mid-frame is seen on the
        // next frame.
        return (prevKeysPressed & mask) != 0;
    }

    /*
     * Checks if a key was released during the last frame.
     */
    public static final boolean wasReleased(final int mask) {
        return (prevKeysReleased & mask) != 0;
    }

    /*
     * Checks if a key is currently held down.
     */
    public static final boolean wasDown(final int mask) {
        return (prevKeysDown & mask) != 0;
    }

    /*
     * Fills the entire canvas/screen with a particular color.
     */
    public static final void fillScreen(final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, clipWidth, clipHeight);
    }

    /*
     * Clears the canvas/screen to black; the argument is not used.
     */
    public static final void clearScreen(final int color) {
        clearCanvas();

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, clipWidth, clipHeight);
    }

    /*
     * Sets the drawing area to the whole screen.
     */
    public static final void clearCanvas() {
        graphics.setClip(0, 0, clipWidth, clipHeight);
    }
    
    /*
     * Save & Load utilities.
     */

    public static void setSaveByte(int idx, int val) {
        // Indexes 0 to 3 address the flag bytes that come before the ints, and only the low 8 bits
        // of the value are kept.
        saveBytes[0 + idx] = (byte) val;
    }

    private static void setSaveString(int idx, String str) {
        saveStrings[idx] = new StringBuffer(str);
    }

    /**
     * Stored big-endian at 4 + idx * 4, so idx 0 to 11 fit the 52-byte block; for example, idx 2
     * uses bytes 12 to 15.
     */
    public static void setSaveInt(final int idx, final int val) {
        saveBytes[4 + idx * 4] = (byte) ((val >> 24) & 0xFF);
        saveBytes[4 + idx * 4 + 1] = (byte) ((val >> 16) & 0xFF);
        saveBytes[4 + idx * 4 + 2] = (byte) ((val >> 8) & 0xFF);
        saveBytes[4 + idx * 4 + 3] = (byte) (val & 0xFF);
    }

    public static byte getSaveFlag(int idx) {
        return saveBytes[0 + idx];
    }

    /**
     * Each shifted byte is masked so that a negative byte does not spread its sign into the higher
     * bits; bytes 00 00 01 2C give 300.
     */
    private static int getSaveInt(int idx) {
        return (int) (((int) (saveBytes[4 + idx * 4] << 24) & 0xFF000000)
                | ((int) (saveBytes[4 + idx * 4 + 1] << 16) & 0x00FF0000)
                | ((int) (saveBytes[4 + idx * 4 + 2] << 8) & 0x0000FF00) | (int) (saveBytes[4 + idx
                * 4 + 3] & 0x000000FF));
    }

    private static void initSave() {
        GameUtil.log("initSave(): initialize save data start.");
        // Four flag bytes plus twelve ints make 52 bytes, the same size that loadSave copies and
        // writeSave writes first.
        saveBytes = new byte[4 + 12 * 4];
        saveStrings = new StringBuffer[10];
        for (int i = 0; i < saveStrings.length; i++) {
            saveStrings[i] = new StringBuffer();
        }

        setSaveByte(0, 1);
        setSaveByte(2, 0);
        setSaveByte(3, 0);

        setSaveInt(0, 0);
        setSaveInt(1, 0);
        setSaveInt(2, 0);
        setSaveInt(3, 0);
        setSaveInt(4, 0);
        setSaveInt(5, 0);
        setSaveInt(6, 0);
        setSaveInt(7, 0);
        setSaveInt(8, 0);
        setSaveInt(9, 0);
        setSaveInt(10, 0);
        setSaveInt(11, 0);

        // Each of the ten string slots starts as its own index written in decimal.
        setSaveString(0, "0");
        setSaveString(1, "1");
        setSaveString(2, "2");
        setSaveString(3, "3");
        setSaveString(4, "4");
        setSaveString(5, "5");
        setSaveString(6, "6");
        setSaveString(7, "7");
        setSaveString(8, "8");
        setSaveString(9, "9");
        GameUtil.log("initSave(): initialize save data success.");
    }

    private static boolean loadSave() {
        short strLen;
        int cur, i, j;
        byte[] inbuf;

        GameUtil.log("loadSave(): read save data start.");
        // A null result means no record is stored, and the constructor then builds defaults.
        inbuf = GameUtil.readSaveData();
        if (inbuf == null) {
            GameUtil.log("loadSave(): save data does not exist.");
            return false;
        }

        saveBytes = new byte[4 + 12 * 4];
        saveStrings = new StringBuffer[10];
        GameUtil.log("loadSave(): copy numeric type data start.");
        // The numeric block is copied as it is, and the strings follow from offset 52.
        System.arraycopy(inbuf, 0, saveBytes, 0, saveBytes.length);
        GameUtil.log("loadSave(): copy numeric data success.");

        cur = 4 + 12 * 4;
        GameUtil.log("loadSave(): copy string type data start.");
        for (i = 0; i < saveStrings.length; i++) {
            // Each string is a 2-byte big-endian length followed by that many chars, each stored
            // as 2 big-endian bytes.
            strLen = (short) (((inbuf[cur] << 8) & 0xFF00) | (inbuf[cur + 1] & 0xFF));
            cur += 2;
            saveStrings[i] = new StringBuffer();
            for (j = 0; j < strLen; j++) {
                saveStrings[i].append((char) (((int) (inbuf[cur] << 8) & 0xFF00) | (inbuf[cur + 1] & 0xFF)));
                cur += 2;
            }
        }
        GameUtil.log("loadSave(): copy string type data success.");

        return true;
    }

    public static void writeSave() {
        GameUtil.log("saveSave(): save data start.");
        int totalLen = 4 + 12 * 4;
        for (int i = 0; i < saveStrings.length; i++) {
            // Each string takes 2 bytes for its length plus 2 bytes per char; with the ten
            // one-char defaults the record is 52 + 10 * 4 = 92 bytes.
            totalLen += (saveStrings[i].length() + 1) * 2;
        }

        int pos = 0;
        byte[] data = new byte[totalLen];
        GameUtil.log("saveSave(): copy numeric type data start.");
        System.arraycopy(saveBytes, 0, data, pos, saveBytes.length);
        GameUtil.log("saveSave(): copy numeric type data success.");
        pos += saveBytes.length;

        GameUtil.log("saveSave(): copy string type data start.");
        for (int i = 0; i < saveStrings.length; i++) {
            // Only the low 16 bits of the length are kept, matching what loadSave reads back.
            data[pos] = (byte) (((short) saveStrings[i].length() >> 8) & 0xff);
            data[pos + 1] = (byte) ((short) saveStrings[i].length() & 0xff);
            pos += 2;
            for (int j = 0; j < saveStrings[i].length(); j++) {
                data[pos] = (byte) (((int) saveStrings[i].charAt(j) >> 8) & 0xFF);
                data[pos + 1] = (byte) ((int) saveStrings[i].charAt(j) & 0xFF);
                pos += 2;
            }
        }
        GameUtil.log("saveSave(): copy string type data success.");

        // The whole record is rebuilt and written on each call, so callers change values with the
        // setters first and then call this to keep them.
        GameUtil.writeSaveData(data);
        GameUtil.log("saveSave(): save all data success.");
    }
}
