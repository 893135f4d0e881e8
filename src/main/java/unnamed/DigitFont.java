/*
 * Draws strings of decimal digits from one image sheet, each digit being a rectangle cut from it.
 * Glyph rectangles are added in order with addGlyph, addGrid or addDefaultGlyph until capacity is
 * reached. The index a glyph gets is its digit value, so the rectangle for '0' must be added
 * first. drawString then maps each character to an index and blits that region through
 * GameUtil.drawRegion.
 */
package unnamed;

public final class DigitFont {

    public int capacity;
    /**
     * Rows of {x, y, width, height} in image pixels; rows not yet filled stay all zero.
     */
    int[][] glyphs;
    /**
     * Slots filled so far, which is also the index the next added glyph takes.
     */
    private int count;
    GameImage image;

    public DigitFont(final GameImage image, final int capacity) {
        this.capacity = capacity;
        this.glyphs = new int[capacity][4];
        this.count = 0;
        this.image = image;
    }

    public final void drawString(final Graphics graphics, final char c, final int value, final String digits, int x, final int y, final int anchor, final int color, final int flags) {
        // Each character minus '0' is the glyph index, so digits may only hold characters whose
        // index has been added. The pen advances by the glyph width plus one pixel, e.g. width-5
        // glyphs for "12" land at x and x+6.
        for (int i = 0; i < digits.length(); ++i) {
            final int glyph = digits.charAt(i) - '0';
            this.drawGlyph(graphics, glyph, x, y);
            x += this.glyphs[glyph][2] + 1;
        }
    }

    public final void drawGlyph(final Graphics graphics, final int index, final int x, final int y) {
        GameUtil.drawRegion(graphics, this.image, this.glyphs[index][0], this.glyphs[index][1], this.glyphs[index][2], this.glyphs[index][3], x, y);
    }

    /**
     * Returns whether room remains after this call, so it returns false both when already full and
     * when this add took the last slot. A non-positive size stores the whole image instead, and
     * with no image it creates a 1x1 one and leaves the row zero.
     */
    public final boolean addGlyph(final int x, final int y, final int width, final int height) {
        if (this.count < this.capacity) {
            if (width > 0 && height > 0) {
                this.glyphs[this.count][0] = x;
                this.glyphs[this.count][1] = y;
                this.glyphs[this.count][2] = width;
                this.glyphs[this.count][3] = height;
            } else if (this.image == null) {
                this.image = GameImage.createMutable(1, 1);
            } else {
                this.glyphs[this.count][0] = 0;
                this.glyphs[this.count][1] = 0;
                this.glyphs[this.count][2] = this.image.getWidth();
                this.glyphs[this.count][3] = this.image.getHeight();
            }
            ++this.count;
        }
        return this.count < this.capacity;
    }

    /**
     * Cuts the area row by row into whole cells and drops any remainder, e.g. 50x10 with 10x10
     * cells gives five glyphs at x, x+10, ..., x+40. It stops as soon as addGlyph reports no room
     * left.
     */
    public final void addGrid(final int x, final int y, final int width, final int height, final int cellWidth, final int cellHeight) {
        if (this.count < this.capacity) {
            for (int i = 0; i < height / cellHeight; ++i) {
                for (int j = 0; j < width / cellWidth; ++j) {
                    if (!this.addGlyph(x + cellWidth * j, y + cellHeight * i, cellWidth, cellHeight)) {
                        return;
                    }
                }
            }
        }
    }

    public final int getGlyphWidth(final int index) {
        // A zero width, as left by a row filled while no image existed, falls back to the image
        // width.
        return (this.glyphs[index][2] == 0) ? this.image.getWidth() : this.glyphs[index][2];
    }

    public final int getGlyphHeight(final int index) {
        return (this.glyphs[index][3] == 0) ? this.image.getHeight() : this.glyphs[index][3];
    }

    /**
     * Adds a glyph spanning the whole image, with the same return rule as addGlyph.
     */
    public final boolean addDefaultGlyph() {
        if (this.count < this.capacity) {
            if (this.image == null) {
                this.image = GameImage.createMutable(1, 1);
            } else {
                this.glyphs[this.count][0] = 0;
                this.glyphs[this.count][1] = 0;
                this.glyphs[this.count][2] = this.image.getWidth();
                this.glyphs[this.count][3] = this.image.getHeight();
            }
            ++this.count;
        }
        return this.count < this.capacity;
    }
}
