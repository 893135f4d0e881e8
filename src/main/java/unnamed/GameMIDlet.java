package unnamed;

import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet implements Runnable {

    public static GameCanvas engine;
    public static int frameIntervalMs = 50;
    public static boolean stopRequested = false;

    public GameMIDlet() {
        GameMIDlet.engine = new GameCanvas();
        Display.getInstance(this).setCurrent(GameMIDlet.engine);
        new Thread(this).start();
    }

    @Override
    public final void destroyApp() {
        GameMIDlet.engine.stop();
        notifyDestroyed();
        GameMIDlet.stopRequested = false;
    }

    /**
     * Fixed-rate loop that sleeps for the rest of frameIntervalMs after each update. For example,
     * a 20 ms update with a 50 ms interval sleeps 30 ms. The loop runs until stopRequested is set
     * or an exception ends it, then calls destroyApp().
     */
    @Override
    public final void run() {
        try {
            while (!stopRequested) {
                final long currentTimeMillis = System.currentTimeMillis();
                if (GameMIDlet.engine != null) {
                    GameMIDlet.engine.updateState();
                }
                final long elapsed = System.currentTimeMillis() - currentTimeMillis;
                if (elapsed < GameMIDlet.frameIntervalMs) {
                    Thread.sleep(GameMIDlet.frameIntervalMs - elapsed);
                } else {
                    // A frame that overruns still sleeps 1 ms so this thread yields.
                    Thread.sleep(1L);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        destroyApp();
    }
}
