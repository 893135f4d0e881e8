/*
 * Shows a centred logo on a white screen for a fixed number of frames, switching to a second logo
 * partway through, and then asks GameCanvas for the menu state. It relies on GameCanvas calling
 * update and then paint once per frame while the enabled flags are on.
 */
package unnamed;

import java.io.IOException;

/*
 * The game's initial introductory state.
 */
public final class SplashScreen implements DisplayListener {

    private int tickCount = 0;

    private GameImage logoImage, logoImageAlt;

    /**
     * The frame gates are turned off while the images load and back on at the end, which also
     * restores the flags that requestState cleared for a transition.
     */
    public SplashScreen() throws IOException {
        GameCanvas.inputActive = false;
        GameCanvas.updateEnabled = false;
        GameCanvas.renderEnabled = false;

        // Load splash screen resources.
        GameCanvas.frameCounter = 0;
        logoImage = GameUtil.loadImage("/logo0.png");
        logoImageAlt = GameUtil.loadImage("/logo1.png");

        GameCanvas.inputActive = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
    }

    @Override
    public final void paint(final Graphics graphics) {
        GameCanvas.fillScreen(0xFFFFFF);

        // Frames with tickCount 0 to 9 show the first logo, and later frames show the second.
        if (tickCount < 10) {
            graphics.drawImage(logoImage,
                    (GameCanvas.screenWidth - logoImage.getWidth()) >> 1,
                    (GameCanvas.screenHeight - logoImage.getHeight()) >> 1,
                    20);
        } else {
            graphics.drawImage(logoImageAlt,
                    (GameCanvas.screenWidth - logoImageAlt.getWidth()) >> 1,
                    (GameCanvas.screenHeight - logoImageAlt.getHeight()) >> 1,
                    20);
        }
    }

    @Override
    public final void update() {
        // After 30 updates it requests state 2; requestState turns updates off, so this branch
        // runs only once.
        if (tickCount == 30) {
            GameCanvas.requestState(2);
            return;
        }

        ++tickCount;

    }

    @Override
    public final void stop() {

        // Releases this state's references to the images before the next state is created.
        logoImage = null;

        logoImageAlt = null;
    }

    @Override
    public final void setSubState(final int state) {
    }
}
