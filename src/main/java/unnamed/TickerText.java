package unnamed;

/**
 * A screen's ticker; no screen of this game has one.
 */
public final class TickerText {
}
