/*
 * Holds a view's screen place, size and tile size. For a buffered view it also sizes a wrap-around
 * image. update() turns viewX and viewY into the map cell and buffer slot at the buffer's first
 * column and row, the source pixel in the buffer, and the slack on each side. update() also clears
 * the shift counts and dirty flags, so callers set viewX and viewY first and then call update()
 * before drawing the whole buffer. All of this state is public and mutable, so any code that moves
 * the view must call update() again to keep these fields consistent.
 */
package unnamed;

/**
 * A view onto the map at a place on the screen. With a buffer, the tiles around the view are kept
 * in a wrap-around image one tile wider and taller than the view: map column c always sits in
 * buffer column c mod bufferCols (row likewise), so the view's pixel (viewX, viewY) is the
 * buffer's (srcX, srcY), and the screen is copied from it in up to four pieces.
 */
public final class Viewport {

    public final int screenX;
    public final int screenY;
    public int viewX;
    public int viewY;
    public final int viewWidth;
    public final int viewHeight;
    public final int tileWidth;
    public final int tileHeight;
    public final boolean hasBuffer;
    public GameImage image;
    public Graphics buffer;
    public int bufferWidth;
    public int bufferHeight;
    public short bufferCols;
    public short bufferRows;
    /** bufferCols - 1: the slot left of bufferCol, wrapped. */
    public short spanCols;
    public short spanRows;
    /** The map cell in the buffer's first column and row, and the buffer slot that holds it. */
    public short mapCol;
    public short mapRow;
    public short bufferCol;
    public short bufferRow;
    public short srcX;
    public short srcY;
    /** How far the view may move each way before tiles outside the buffer would show. */
    public int leftSlack;
    public int rightSlack;
    public int topSlack;
    public int bottomSlack;
    public short shiftCols;
    public short shiftRows;
    public boolean dirtyLeft;
    public boolean dirtyRight;
    public boolean dirtyTop;
    public boolean dirtyBottom;

    /** The eighth argument asks for the buffer; the seventh is not used by this view. */
    public Viewport(final int screenX, final int screenY, final int width, final int height, final int tileWidth, final int tileHeight, final int unused, final boolean buffered) {
        this.screenX = screenX;
        this.screenY = screenY;
        this.viewWidth = width;
        this.viewHeight = height;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.hasBuffer = buffered;
        if (buffered) {
            // Divides with rounding up and adds one spare column, so a view scrolled part-way into
            // a tile still fits: width 240 and tileWidth 16 give 15 + 1 = 16 columns, while width
            // 250 gives 16 + 1 = 17.
            this.bufferCols = (short) ((width + tileWidth - 1) / tileWidth + 1);
            this.bufferRows = (short) ((height + tileHeight - 1) / tileHeight + 1);
            this.spanCols = (short) (this.bufferCols - 1);
            this.spanRows = (short) (this.bufferRows - 1);
            this.bufferWidth = this.bufferCols * tileWidth;
            this.bufferHeight = this.bufferRows * tileHeight;
            // The image and its Graphics exist only when buffered; an unbuffered view leaves them
            // null and its buffer sizes at zero.
            this.image = GameImage.createMutable(this.bufferWidth, this.bufferHeight);
            this.buffer = this.image.getGraphics();
        }
    }

    public final int wrapCol(final int col) {
        // The modulo needs bufferCols to be nonzero, so it is only meaningful on a buffered view.
        // Java's % keeps the sign of the dividend, so -1 % 16 is -1, and adding bufferCols turns
        // it into slot 15.
        final int c = col % this.bufferCols;
        return c < 0 ? c + this.bufferCols : c;
    }

    public final int wrapRow(final int row) {
        final int r = row % this.bufferRows;
        return r < 0 ? r + this.bufferRows : r;
    }

    /** Sets the buffer's place from the view position, ready for the whole buffer to be drawn. */
    public final void update() {
        if (this.hasBuffer) {
            // floorDiv rounds toward negative infinity, so viewX -5 with 16-pixel tiles gives
            // column -1 rather than 0, which keeps leftSlack from going negative.
            this.mapCol = (short) Math.floorDiv(this.viewX, this.tileWidth);
            this.mapRow = (short) Math.floorDiv(this.viewY, this.tileHeight);
            this.bufferCol = (short) this.wrapCol(this.mapCol);
            this.bufferRow = (short) this.wrapRow(this.mapRow);
            // leftSlack is the view's pixel offset inside its first tile, always 0 to tileWidth -
            // 1: viewX 40 with tileWidth 16 gives mapCol 2 and leftSlack 8.
            this.leftSlack = this.viewX - this.mapCol * this.tileWidth;
            this.topSlack = this.viewY - this.mapRow * this.tileHeight;
            // Continuing that example with bufferWidth 256 and viewWidth 240, rightSlack is 256 -
            // 240 - 8 = 8 pixels of spare buffer on the right.
            this.rightSlack = this.bufferWidth - this.viewWidth - this.leftSlack;
            this.bottomSlack = this.bufferHeight - this.viewHeight - this.topSlack;
            // floorMod keeps srcX within 0 to bufferWidth - 1 even for negative viewX (-5 gives
            // 251). It equals bufferCol * tileWidth + leftSlack: for viewX 40 that is 2 * 16 + 8 =
            // 40.
            this.srcX = (short) Math.floorMod(this.viewX, this.bufferWidth);
            this.srcY = (short) Math.floorMod(this.viewY, this.bufferHeight);
            // Starts from no pending shift and no dirty edge, since the whole buffer is about to
            // be redrawn from this position.
            this.shiftCols = 0;
            this.shiftRows = 0;
            this.dirtyLeft = this.dirtyRight = this.dirtyTop = this.dirtyBottom = false;
        }
    }
}
