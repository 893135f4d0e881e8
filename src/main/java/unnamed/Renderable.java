/*
 * One call that draws a whole frame into the Graphics it is given.
 */
package unnamed;

/**
 * A screen that Display.paint can render into the device's Graphics.
 */
public interface Renderable {
    void render(Graphics g);
}
