/*
 * Keeps one shared static list of commands for the screen shown.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The commands of the screen shown, in the order they were added.
 */
public final class CommandBar {

    public interface Item {
        String getLabel();

        void fire();

        int getId();
    }

    static final ArrayList<Item> items = new ArrayList<Item>();

    public static void addCommand(final Item item) {
        // Duplicates are kept; removeCommand takes out only the first equal entry.
        items.add(item);
    }

    public static void removeCommand(final Item item) {
        items.remove(item);
    }
}
