package unnamed;

/**
 * Marks a part that follows the application's life cycle.
 */
public interface Lifecycle {
}
