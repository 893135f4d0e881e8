/*
 * Holds a text that setText cuts into lines, a scroll position that update moves, and paint, which
 * draws visibleCount lines from scrollIndex. setText must run first, since it sets fontHeight for
 * the small font and derives visibleCount from it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A scrolling panel of text in the small font. The text is cut into lines at each '|' and
 * wherever the next character would pass the box width.
 */
public final class TextBox {

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int backColour;
    private final int textColour;
    private final int outlineColour;
    public String[] lines = new String[0];
    public int visibleCount;
    public int scrollIndex;

    /**
     * A back colour of -1 leaves the box unfilled; the text is drawn in its colour with an outline
     * of the other, so it reads over light and dark alike. No box here is centred, so the last
     * argument changes nothing.
     */
    public TextBox(final int x, final int y, final int width, final int height, final int backColour, final int textColour, final int outlineColour, final boolean centred) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.backColour = backColour;
        this.textColour = textColour;
        this.outlineColour = outlineColour;
    }

    public final void setText(final String text) {
        // Measures in the small font, the same one paint draws with.
        GameUtil.setFont(0);
        final ArrayList<String> cut = new ArrayList<String>();
        for (final String part : text.split("\\|")) {
            int start = 0;
            for (int end = 1; end <= part.length(); end++) {
                // The window [start, end) grows one character at a time. Once it holds two or more
                // characters and is too wide, all but its last character go out as a line and that
                // character starts the next one, so a single character wider than the box stays on
                // a line alone.
                if (end - start > 1 && GameUtil.stringWidth(part.substring(start, end)) > this.width) {
                    cut.add(part.substring(start, end - 1));
                    start = end - 1;
                }
            }
            // An empty part, as between "||", adds a blank line.
            cut.add(part.substring(start));
        }
        this.lines = cut.toArray(new String[0]);
        // With height 100 and fontHeight 15, 6 lines fit.
        this.visibleCount = this.height / GameUtil.fontHeight;
        this.scrollIndex = 0;
    }

    /** Up (4110) and down (8448) scroll by one line, within the text. */
    public final void update() {
        if (GameCanvas.wasPressed(4110) && this.scrollIndex > 0) {
            this.scrollIndex--;
        }
        // scrollIndex stays between 0 and lines.length - visibleCount, so the last page is always
        // full when the text is long enough.
        if (GameCanvas.wasPressed(8448) && this.scrollIndex + this.visibleCount < this.lines.length) {
            this.scrollIndex++;
        }
    }

    public final void paint(final Graphics g) {
        if (this.backColour != -1) {
            g.setColor(this.backColour);
            g.fillRect(this.x, this.y, this.width, this.height);
        }
        GameUtil.setFont(0);
        for (int i = 0; i < this.visibleCount && this.scrollIndex + i < this.lines.length; i++) {
            // Anchor 20 is TOP | LEFT, so each line's top-left corner sits at x and y + i *
            // fontHeight.
            GameUtil.drawOutlinedString(g, this.lines[this.scrollIndex + i], this.x, this.y + i * GameUtil.fontHeight, this.textColour, this.outlineColour, 20);
        }
    }
}
