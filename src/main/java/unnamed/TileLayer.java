/*
 * Holds a tile map and draws it one cell at a time into slots of a buffer, tinting cells by
 * collision type on request. cells picks glyphs of tileSet, and collisionMap picks a type that
 * indexes tileMasks and the box arrays. drawTile paints black, then a wrapped piece of the
 * background, then the glyph; drawTileTinted adds the type's box on top.
 */
package unnamed;

/**
 * A map of tiles: the ids (0 empty, n the sheet's glyph n) and the collision types (0 none, 1
 * solid, 2 one-way step). Each type has a mask and a box inside its cell: a solid tile blocks with
 * the whole cell, a step only with a line that catches feet coming down on it.
 */
public final class TileLayer {

    public final DigitFont tileSet;
    private final GameImage background;
    public final byte[][] cells;
    public final byte[][] collisionMap;
    public final int tileWidth;
    public final int tileHeight;
    /**
     * Indexed by collision type; drawTileTinted draws boxes only where the mask is not 0, so type
     * 0 never gets one.
     */
    public final int[] tileMasks = {0, -1, -1};
    public final int[] boxX;
    public final int[] boxY;
    public final int[] boxWidth;
    public final int[] boxHeight;
    /** Whether steps catch the feet; on while falling, off while riding a platform. */
    public boolean stepEnabled;

    /** The step's line is (stepX, stepY) in its cell, stepWidth by stepHeight; stepOn is 1 or 0. */
    public TileLayer(final DigitFont tileSet, final GameImage background, final byte[][] cells, final byte[][] collisionMap, final int tileWidth, final int tileHeight,
            final int stepX, final int stepY, final int stepWidth, final int stepHeight, final int stepOn) {
        this.tileSet = tileSet;
        this.background = background;
        this.cells = cells;
        this.collisionMap = collisionMap;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        // Index 0 is the empty type, 1 covers the whole cell, and 2 is the step's line from the
        // constructor.
        this.boxX = new int[] {0, 0, stepX};
        this.boxY = new int[] {0, 0, stepY};
        this.boxWidth = new int[] {0, tileWidth, stepWidth};
        this.boxHeight = new int[] {0, tileHeight, stepHeight};
        this.stepEnabled = stepOn != 0;
    }

    public final int getPixelWidth() {
        // Needs at least one row, since the width comes from the first row.
        return this.cells[0].length * this.tileWidth;
    }

    public final int getPixelHeight() {
        return this.cells.length * this.tileHeight;
    }

    /** Draws map cell (mapCol, mapRow), background first, into slot (slotCol, slotRow) of a buffer. */
    public final void drawTile(final Graphics g, final int mapCol, final int mapRow, final int slotCol, final int slotRow) {
        final int x = slotCol * this.tileWidth;
        final int y = slotRow * this.tileHeight;
        g.setColor(0);
        // Black goes first, so slot pixels that the background and glyph leave uncovered end up
        // black.
        g.fillRect(x, y, this.tileWidth, this.tileHeight);
        if (this.background != null) {
            // The background repeats: with tile width 16 and background width 176, column 12 reads
            // from x = 192 % 176 = 16.
            GameUtil.drawRegion(g, this.background, mapCol * this.tileWidth % this.background.width, mapRow * this.tileHeight % this.background.height, this.tileWidth, this.tileHeight, x, y);
        }
        // Cells outside the map get only black and background, so slots beyond the map edge are
        // still filled.
        if (mapRow >= 0 && mapRow < this.cells.length && mapCol >= 0 && mapCol < this.cells[0].length && this.cells[mapRow][mapCol] != 0) {
            this.tileSet.drawGlyph(g, this.cells[mapRow][mapCol], x, y);
        }
    }

    /** drawTile, then the cell's collision box filled in colour shifted right by 8 bits a type. */
    public final void drawTileTinted(final Graphics g, final int mapCol, final int mapRow, final int slotCol, final int slotRow, final int colour) {
        this.drawTile(g, mapCol, mapRow, slotCol, slotRow);
        if (mapRow >= 0 && mapRow < this.cells.length && mapCol >= 0 && mapCol < this.cells[0].length) {
            final int type = this.collisionMap[mapRow][mapCol];
            if (type != 0 && this.tileMasks[type] != 0) {
                // Each type takes its own byte band of the colour: 0x11223344 gives 0x112233 for
                // type 1 and 0x001122 for type 2, because setColor keeps the low 24 bits.
                g.setColor(colour >>> (type * 8));
                g.fillRect(slotCol * this.tileWidth + this.boxX[type], slotRow * this.tileHeight + this.boxY[type], this.boxWidth[type], this.boxHeight[type]);
            }
        }
    }
}
