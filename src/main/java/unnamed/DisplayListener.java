package unnamed;

/**
 * Callbacks GameCanvas drives: update and paint each frame, the sub-state, and stop.
 */
public abstract interface DisplayListener {

   public abstract void update();

   public abstract void paint(Graphics g);

   public abstract void stop();

   public abstract void setSubState(int subState);
}
