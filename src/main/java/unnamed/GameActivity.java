/*
 * Starts the game and connects Android to it. onCreate fills AppContext and makes the device and
 * the game; onResume and onPause set the MIDlet's state; key events are turned into Java ME codes
 * and handed to Display. The midlet field is set in onCreate and used in every later callback.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.briviro.plugin.device.MIDPDevice;

/**
 * The start: creates the device and the game, hands Android's keys on as Java ME key codes, and
 * keeps the game active only while the activity is resumed.
 */
public final class GameActivity extends Activity {

    private GameMIDlet midlet;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppContext is filled first, so anything the device and the game reach through it finds
        // the activity and its handler.
        AppContext.activity = this;
        AppContext.handler = new Handler(Looper.getMainLooper());
        // Not kept here: the constructor registers itself in DeviceRegistry.
        new MIDPDevice(this);
        this.midlet = new GameMIDlet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.midlet.setState(1);
    }

    @Override
    protected void onPause() {
        // The game is marked inactive before the engine's hideNotify runs and before Android
        // pauses the activity.
        this.midlet.setState(0);
        GameMIDlet.engine.hideNotify();
        super.onPause();
    }

    /** The Java ME code of an Android key, or 0 for keys the game has none for. */
    static int keyCode(final int androidKey) {
        switch (androidKey) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU:
                return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_BACK:
                return -7;
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            default:
                if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
                    // Digit keys give their characters: KEYCODE_7 is 14 and KEYCODE_0 is 7, so '0'
                    // + 14 - 7 = 55, which is '7'.
                    return '0' + androidKey - KeyEvent.KEYCODE_0;
                }
                return 0;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final int code = keyCode(keyCode);
        // Keys with no code go to Activity's default handling, so volume and other system keys
        // keep working.
        if (code == 0) {
            return super.onKeyDown(keyCode, event);
        }
        // Repeats of a held key are dropped, so Display gets one key down per press.
        if (event.getRepeatCount() == 0) {
            Display.instance.keyDown(code);
        }
        // Returning true consumes the key, so BACK becomes the right soft key instead of closing
        // the activity.
        return true;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final int code = keyCode(keyCode);
        if (code == 0) {
            return super.onKeyUp(keyCode, event);
        }
        Display.instance.keyUp(code);
        return true;
    }
}
