package unnamed;

/**
 * Callbacks a display drives: start and stop, painting and key input.
 */
public abstract interface DisplayListener {

   public abstract void start();

   public abstract void paint(Graphics g);

   public abstract void stop();

   public abstract void onKey(int code);
}
