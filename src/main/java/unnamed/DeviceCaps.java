package unnamed;

/**
 * A screen that Display.paint can render into the device's Graphics.
 */
public interface DeviceCaps {
    void render(Graphics g);
}
