/*
 * Fixed answers that the porting layer asks of the device.
 */
package unnamed;

/**
 * What the device offers: key down and up come separately and frames are double buffered, but
 * there is no pointer.
 */
public final class DeviceSupport {

    public static boolean supportsHoldKey() {
        // GameActivity drops key repeats, so a held key stays one key down until its key up.
        return true;
    }

    public static boolean supportsDoubleBuffering() {
        return true;
    }

    public static boolean supportsPointerEvents() {
        return false;
    }

    public static boolean supportsPointerDragged() {
        return false;
    }
}
