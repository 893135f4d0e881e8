/*
 * Checked exception carrying no message or state beyond its serialVersionUID.
 */
package unnamed;

public final class GameException extends Exception {
    private static final long serialVersionUID = 1L;
}
