/*
 * Builds a sprite out of pieces cut from a DigitFont image, each with a glyph type, offset, size
 * and transform. It also holds collision rectangles with bit masks and a set of animation
 * sequences. appendSprite must add the first piece before anything else, because that call sets
 * the frame size, the reference point, the first collision rectangle and the first sequence.
 * paintSprites draws the pieces chosen by the current sequence and tick. applyTransform mirrors or
 * rotates every piece and rectangle about the reference point, and the static helpers test
 * rectangles against each other in world coordinates.
 */
package unnamed;

public final class Sprite
{
	// Result of applying the column transform after the row transform
	public static final byte[][] TRANSFORMS = new byte[][]{{0, 1, 2, 3, 6, 5, 4, 7}, {1, 0, 3, 2, 4, 7, 6, 5}, {2, 3, 0, 1, 7, 4, 5, 6}, {3, 2, 1, 0, 5, 6, 7, 4}, {6, 7, 4, 5, 3, 0, 1, 2}, {5, 4, 7, 6, 0, 3, 2, 1}, {4, 5, 6, 7, 2, 1, 0, 3}, {7, 6, 5, 4, 1, 2, 3, 0}};
    /**
     * Three bytes for callers to use; copy gives the clone its own array.
     */
    public byte[] flags = new byte[3];
    public volatile int extraA;
    public volatile int extraB;
    public volatile int extraC;
    public volatile int extraD;
    /**
     * Animation sequences: frames[n] lists, for each tick, an index into frameSequences.
     * currentFrame picks n and frameTick picks the step.
     */
    private byte[][] frames;
    public volatile int[] extraIntsA;
    public volatile int[] extraIntsB;
    public volatile int[] extraIntsC;
    public volatile int extraIntD;
    public volatile int extraIntE;
    public short frameWidth;
    public short frameHeight;
    /**
     * Reference point relative to x and y. appendSprite puts it at the centre of the first piece's
     * size, and applyTransform mirrors and rotates about it.
     */
    public short refX;
    public short refY;
    public volatile int x;
    public volatile int y;
    public volatile byte transform;
    public volatile boolean visible;
    public volatile boolean interactive;
    public volatile boolean landsOnSprites;
    public volatile boolean collidable;
    public volatile boolean solid;
    public volatile boolean enabled;
    public volatile int offsetX;
    public volatile int offsetY;
    private DigitFont image;
    public byte type;
    /**
     * Capacity of the per-piece arrays; appendSprite silently ignores pieces beyond it.
     */
    private short maxSprites;
    private short spriteCount;
    public byte[] spriteTypes;
    public byte[] spriteTransforms;
    public short[] spriteWidths;
    public short[] spriteHeights;
    public short[] spriteXs;
    public short[] spriteYs;
    public short maxCollisions;
    /**
     * Number of collision rectangles in use; the loops in applyTransform and paintCollisions visit
     * only indices below it.
     */
    private short collisionCount;
    public short[] collisionMasks;
    public short[] collisionXs;
    public short[] collisionYs;
    public short[] collisionWs;
    public short[] collisionHs;
    private volatile short currentFrame;
    public volatile short frameTick;
    /**
     * One row per piece, each holding just that piece's own index, so sequences refer to pieces
     * through this indirection.
     */
    private byte[][] frameSequences;

    /**
     * Used only by copy, which fills in the arrays; they stay null here.
     */
    private Sprite() {
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.refX = 0;
        this.refY = 0;
        this.x = 0;
        this.y = 0;
        this.transform = 0;
        this.visible = true;
        this.interactive = true;
        this.landsOnSprites = true;
        this.collidable = true;
        this.solid = true;
        this.enabled = true;
        this.offsetX = 0;
        this.offsetY = 0;
    }
    
    /**
     * All per-piece arrays get length maxSprites and all collision arrays length maxCollisions. No
     * pieces, rectangles or sequences exist until appendSprite runs.
     */
    public Sprite(final DigitFont image, final int type, final int maxSprites, final int maxCollisions) {
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.refX = 0;
        this.refY = 0;
        this.x = 0;
        this.y = 0;
        this.transform = 0;
        this.visible = true;
        this.interactive = true;
        this.landsOnSprites = true;
        this.collidable = true;
        this.solid = true;
        this.enabled = true;
        this.offsetX = 0;
        this.offsetY = 0;
        this.image = image;
        // The arguments are narrowed: type to a byte and both capacities to shorts. The
        // arrays below are still sized with the full int values.
        this.type = (byte)type;
        this.maxSprites = (short)maxSprites;
        this.spriteCount = 0;
        this.spriteTypes = new byte[maxSprites];
        this.spriteTransforms = new byte[maxSprites];
        this.spriteWidths = new short[maxSprites];
        this.spriteHeights = new short[maxSprites];
        this.spriteXs = new short[maxSprites];
        this.spriteYs = new short[maxSprites];
        this.maxCollisions = (short)maxCollisions;
        this.collisionCount = 0;
        this.collisionMasks = new short[maxCollisions];
        this.collisionXs = new short[maxCollisions];
        this.collisionYs = new short[maxCollisions];
        this.collisionWs = new short[maxCollisions];
        this.collisionHs = new short[maxCollisions];
        this.currentFrame = 0;
        this.frameTick = 0;
        // One row of length 1 a piece: appendSprite writes each piece's own index into its row.
        this.frameSequences = new byte[maxSprites][1];
    }
    
    /**
     * Composes two transform codes by looking both up through transformIndex in TRANSFORMS. Codes
     * outside 0 to 7 give index -1, so the lookup throws ArrayIndexOutOfBoundsException.
     */
    private static byte combineTransform(final byte inner, final byte outer) {
        return Sprite.TRANSFORMS[transformIndex(inner)][transformIndex(outer)];
    }
    
    /**
     * The world rectangle of collision entry collIndex is the sprite position plus that entry's
     * offset. offsetX and offsetY, which only painting adds, play no part.
     */
    public static final boolean collidesWithRect(final Sprite sprite, final int collIndex, final int x, final int y, final int w, final int h) {
        return GameUtil.rectsOverlap(sprite.x + sprite.collisionXs[collIndex], sprite.y + sprite.collisionYs[collIndex], sprite.collisionWs[collIndex], sprite.collisionHs[collIndex], x, y, w, h);
    }
    
    public static final boolean collidesWithSprite(final Sprite a, final int aIdx, final Sprite b, final int bIdx) {
        return GameUtil.rectsOverlap(a.x + a.collisionXs[aIdx], a.y + a.collisionYs[aIdx], a.collisionWs[aIdx], a.collisionHs[aIdx], b.x + b.collisionXs[bIdx], b.y + b.collisionYs[bIdx], b.collisionWs[bIdx], b.collisionHs[bIdx]);
    }
    
    /**
     * Codes 4 and 6 trade places, the rest map to themselves, and anything else yields -1.
     */
    private static final int transformIndex(final byte transform) {
        switch(transform) {
			case 0: return 0;
			case 1: return 1;
			case 2: return 2;
			case 3: return 3;
			case 4: return 6;
			case 5: return 5;
			case 6: return 4;
			case 7: return 7;
        }
        return -1;
    }
    
    /**
     * The masks are tested first, and the rectangle test runs only if they share a bit: masks 0x3
     * and 0x4 never collide, even when the boxes overlap. Mask 0, as set on the rectangle
     * appendSprite adds, never matches anything.
     */
    public static final boolean collidesMasked(final Sprite a, final int aIdx, final Sprite b, final int bIdx) {
        return (a.collisionMasks[aIdx] & b.collisionMasks[bIdx]) != 0x0 && GameUtil.rectsOverlap(a.x + a.collisionXs[aIdx], a.y + a.collisionYs[aIdx], a.collisionWs[aIdx], a.collisionHs[aIdx], b.x + b.collisionXs[bIdx], b.y + b.collisionYs[bIdx], b.collisionWs[bIdx], b.collisionHs[bIdx]);
    }
    
    /**
     * Single-piece sprites never advance. Otherwise frameTick steps through the current sequence
     * and wraps: with a 3-step sequence the tick goes 0, 1, 2, 0.
     */
    public final void advanceFrame() {
        if (this.spriteCount > 1 && ++this.frameTick >= this.frames[this.currentFrame].length) {
            this.frameTick = 0;
        }
    }
    
    /**
     * Composes the sprite's overall transform first, which throws for codes outside 0 to 7 before
     * any geometry changes. Then each piece and each collision rectangle is rewritten: its centre
     * is taken relative to the reference point and mirrored or rotated. The new top-left is that
     * centre minus half the size, with width and height swapped for codes 4 to 7.
     */
    public final void applyTransform(final byte transform) {
        this.transform = combineTransform(this.transform, transform);
        for (int i = this.spriteCount - 1; i >= 0; --i) {
            final short cx = this.spriteXs[i];
            final short w = this.spriteWidths[i];
            final short cy = this.spriteYs[i];
            final short h = this.spriteHeights[i];
            final short cxa = (short)(cx + (w >> 1));
            final short cya = (short)(cy + (h >> 1));
            final short rx = (short)(cxa - this.refX);
            final short ry = (short)(cya - this.refY);
            switch (transform) {
                case 1: {
                    // Example for code 1 with refX 16: a piece at x 0 with width 8 has centre 4
                    // and rx -12. Its new x is 16 + 12 - 4 = 24, covering 24 to 32, which mirrors
                    // 0 to 8.
                    this.spriteXs[i] = (short)(this.refX - rx - (this.spriteWidths[i] >> 1));
                    break;
                }
                case 2: {
                    this.spriteYs[i] = (short)(this.refY - ry - (this.spriteHeights[i] >> 1));
                    break;
                }
                case 3: {
                    this.spriteXs[i] = (short)(this.refX - rx - (this.spriteWidths[i] >> 1));
                    this.spriteYs[i] = (short)(this.refY - ry - (this.spriteHeights[i] >> 1));
                    break;
                }
                case 4: {
                    final short tmpW = this.spriteWidths[i];
                    this.spriteWidths[i] = this.spriteHeights[i];
                    this.spriteHeights[i] = tmpW;
                    // Code 4 transposes about the reference point. With ref (16, 16), a piece at
                    // (0, 4) of size 8 by 4 has centre (4, 6); it becomes 4 by 8 and lands at (4,
                    // 0), with centre (6, 4).
                    this.spriteXs[i] = (short)(ry + this.refX - (this.spriteWidths[i] >> 1));
                    this.spriteYs[i] = (short)(rx + this.refY - (this.spriteHeights[i] >> 1));
                    break;
                }
                case 5: {
                    final short tmpW = this.spriteWidths[i];
                    this.spriteWidths[i] = this.spriteHeights[i];
                    this.spriteHeights[i] = tmpW;
                    this.spriteXs[i] = (short)(this.refX - ry - (this.spriteWidths[i] >> 1));
                    this.spriteYs[i] = (short)(rx + this.refY - (this.spriteHeights[i] >> 1));
                    break;
                }
                case 6: {
                    final short tmpW = this.spriteWidths[i];
                    this.spriteWidths[i] = this.spriteHeights[i];
                    this.spriteHeights[i] = tmpW;
                    this.spriteXs[i] = (short)(ry + this.refX - (this.spriteWidths[i] >> 1));
                    this.spriteYs[i] = (short)(this.refY - rx - (this.spriteHeights[i] >> 1));
                    break;
                }
                case 7: {
                    final short tmpW = this.spriteWidths[i];
                    this.spriteWidths[i] = this.spriteHeights[i];
                    this.spriteHeights[i] = tmpW;
                    this.spriteXs[i] = (short)(this.refX - ry - (this.spriteWidths[i] >> 1));
                    this.spriteYs[i] = (short)(this.refY - rx - (this.spriteHeights[i] >> 1));
                    break;
                }
            }
            // Each piece also keeps its own composed transform, which paintSprites passes to
            // drawRegion; collision rectangles carry none.
            this.spriteTransforms[i] = combineTransform(this.spriteTransforms[i], transform);
        }
        // Same geometry as the piece loop, applied to the collision rectangles; mask values are
        // left unchanged.
        for (int i = this.collisionCount - 1; i >= 0; --i) {
            final short cx = this.collisionXs[i];
            final short w = this.collisionWs[i];
            final short cy = this.collisionYs[i];
            final short h = this.collisionHs[i];
            final short cxa = (short)(cx + (w >> 1));
            final short cya = (short)(cy + (h >> 1));
            final short rx = (short)(cxa - this.refX);
            final short ry = (short)(cya - this.refY);
            switch (transform) {
                case 1: {
                    this.collisionXs[i] = (short)(this.refX - rx - (this.collisionWs[i] >> 1));
                    break;
                }
                case 2: {
                    this.collisionYs[i] = (short)(this.refY - ry - (this.collisionHs[i] >> 1));
                    break;
                }
                case 3: {
                    this.collisionXs[i] = (short)(this.refX - rx - (this.collisionWs[i] >> 1));
                    this.collisionYs[i] = (short)(this.refY - ry - (this.collisionHs[i] >> 1));
                    break;
                }
                case 4: {
                    final short tmpW = this.collisionWs[i];
                    this.collisionWs[i] = this.collisionHs[i];
                    this.collisionHs[i] = tmpW;
                    this.collisionXs[i] = (short)(ry + this.refX - (this.collisionWs[i] >> 1));
                    this.collisionYs[i] = (short)(rx + this.refY - (this.collisionHs[i] >> 1));
                    break;
                }
                case 5: {
                    final short tmpW = this.collisionWs[i];
                    this.collisionWs[i] = this.collisionHs[i];
                    this.collisionHs[i] = tmpW;
                    this.collisionXs[i] = (short)(this.refX - ry - (this.collisionWs[i] >> 1));
                    this.collisionYs[i] = (short)(rx + this.refY - (this.collisionHs[i] >> 1));
                    break;
                }
                case 6: {
                    final short tmpW = this.collisionWs[i];
                    this.collisionWs[i] = this.collisionHs[i];
                    this.collisionHs[i] = tmpW;
                    this.collisionXs[i] = (short)(ry + this.refX - (this.collisionWs[i] >> 1));
                    this.collisionYs[i] = (short)(this.refY - rx - (this.collisionHs[i] >> 1));
                    break;
                }
                case 7: {
                    final short tmpW = this.collisionWs[i];
                    this.collisionWs[i] = this.collisionHs[i];
                    this.collisionHs[i] = tmpW;
                    this.collisionXs[i] = (short)(this.refX - ry - (this.collisionWs[i] >> 1));
                    this.collisionYs[i] = (short)(this.refY - rx - (this.collisionHs[i] >> 1));
                    break;
                }
            }
        }
    }
    
    /**
     * Callers must pass a sequence index below frames.length and a tick within that sequence,
     * because paintSprites and advanceFrame index with them unchecked. Single-piece sprites ignore
     * the call.
     */
    public final void setFrameAndTick(final int frame, final int tick) {
        if (this.spriteCount > 1) {
            this.currentFrame = (short)frame;
            this.frameTick = (short)tick;
        }
    }

    public final void addCollisionRect(final int mask, final int x, final int y, final int width, final int height) {
        // Caps rectangles at 128 by count. The arrays themselves hold maxCollisions entries, so
        // callers must also stay below that length.
        if (this.collisionCount > 127) {
            GameUtil.logError("Out of Max CD Count !");
            return;
        }
        this.collisionMasks[this.collisionCount] = (short)mask;
        this.collisionXs[this.collisionCount] = (short)x;
        this.collisionYs[this.collisionCount] = (short)y;
        this.collisionWs[this.collisionCount] = (short)width;
        this.collisionHs[this.collisionCount] = (short)height;
        ++this.collisionCount;
    }
    
    /**
     * Puts the given array in sequence slot 0. When no sequence exists this goes through addFrame;
     * otherwise the array itself is stored without copying, so later changes to it show up in the
     * animation.
     */
    public final void setFrameSequence(final int frame, final byte[] sprites) {
        if (this.frames == null) {
            this.addFrame(sprites);
        }
        else {
        	this.frames[0] = sprites;
        }
    }
    
    /**
     * Finds the frameSequences row for the current sequence and tick, then draws that row's pieces
     * from last to first. Each piece is placed at x plus its own offset plus offsetX, and likewise
     * for y. It is cut from the image by the four glyph values of its type and drawn with its own
     * transform.
     */
    public final void paintSprites(final Graphics g) {
        if (this.visible) {
            for (int i = this.frameSequences[this.frames[this.currentFrame][this.frameTick]].length - 1; i >= 0; --i) {
                final byte type = this.spriteTypes[this.frameSequences[this.frames[this.currentFrame][this.frameTick]][i]];
                final int pointSrcX = this.x + this.spriteXs[this.frameSequences[this.frames[this.currentFrame][this.frameTick]][i]] + this.offsetX;
                final int pointSrcY = this.y + this.spriteYs[this.frameSequences[this.frames[this.currentFrame][this.frameTick]][i]] + this.offsetY;
                final byte transform = this.spriteTransforms[this.frameSequences[this.frames[this.currentFrame][this.frameTick]][i]];
                GameUtil.drawRegion(g, this.image.image, this.image.glyphs[type][0], this.image.glyphs[type][1], this.image.glyphs[type][2], this.image.glyphs[type][3], pointSrcX, pointSrcY, transform);
            }
        }
    }
    
    /**
     * Outlines each rectangle whose mask is nonzero, so the mask-0 rectangle from appendSprite is
     * skipped. For each rectangle drawn, it also puts a one-pixel dot at the reference point.
     */
    public final void paintCollisions(final Graphics g, final int color) {
        if (this.visible) {
            for (int j = this.collisionCount, i = 0; i < j; ++i) {
                if (this.collisionMasks[i] != 0) {
                    // The colour shifts right by 8 bits per rectangle index: with 0xAABBCCDD,
                    // rectangle 1 gets 0x00AABBCC. Java masks the shift distance to 5 bits, so
                    // rectangle 4 (shift 32) gets the full colour again.
                    g.setColor(color >>> i * 8);
                    g.drawRect(this.x + this.offsetX + this.collisionXs[i], this.y + this.offsetY + this.collisionYs[i], this.collisionWs[i] - 1, this.collisionHs[i] - 1);
                    g.fillRect(this.x + this.offsetX + this.refX, this.y + this.offsetY + this.refY, 1, 1);
                }
            }
        }
    }
    
    /**
     * The first sequence is stored by reference. Each later call allocates a longer outer array,
     * copies every existing sequence into new inner arrays and appends a copy of the argument, so
     * every append recopies all earlier sequences. It then requests garbage collection.
     */
    public final void addFrame(final byte[] sprites) {
        if (this.frames == null) {
            this.frames = new byte[1][];
            this.frames[0] = sprites;
        }
        else {
            final byte[][] newFrames = new byte[this.frames.length + 1][];
            for (int i = 0; i < this.frames.length; ++i) {
                newFrames[i] = new byte[this.frames[i].length];
                System.arraycopy(this.frames[i], 0, newFrames[i], 0, this.frames[i].length);
            }
            this.frames = newFrames;
            this.frames[this.frames.length - 1] = new byte[sprites.length];
            System.arraycopy(sprites, 0, this.frames[this.frames.length - 1], 0, sprites.length);
        }
        System.gc();
    }

    public final void moveBy(final int dx, final int dy) {
        this.x += dx;
        this.y += dy;
    }
    
    /**
     * Adds a piece whose size comes from the glyph of spriteType. Pieces past maxSprites are
     * dropped without notice, and past 128 the call logs an error instead.
     */
    public final void appendSprite(final int x, final int y, final int spriteType, final int transform) {
        if (this.spriteCount > 127) {
            GameUtil.logError("Out Of Sprite Max Count !");
            return;
        }
        if (this.spriteCount < this.maxSprites) {
            this.spriteTypes[this.spriteCount] = (byte)spriteType;
            this.spriteHeights[this.spriteCount] = (short)this.image.getGlyphHeight(spriteType);
            this.spriteWidths[this.spriteCount] = (short)this.image.getGlyphWidth(spriteType);
            // The first piece defines the frame: a 16 by 24 glyph gives frameWidth 16, frameHeight
            // 24 and ref (8, 12). It also adds a mask-0 collision rectangle covering the piece and
            // the sequence {0}, which shows only that piece.
            if (this.spriteCount == 0) {
                this.frameWidth = this.spriteWidths[0];
                this.frameHeight = this.spriteHeights[0];
                this.refX = (short)(this.frameWidth >> 1);
                this.refY = (short)(this.frameHeight >> 1);
                this.addCollisionRect(0, x, y, this.spriteWidths[0], this.spriteHeights[0]);
                this.addFrame(new byte[] { 0 });
            }
            this.spriteXs[this.spriteCount] = (short)x;
            this.spriteYs[this.spriteCount] = (short)y;
            this.spriteTransforms[this.spriteCount] = 0;
            // Links the piece into its own frameSequences row, which is what lets a sequence step
            // name it.
            this.frameSequences[this.spriteCount][0] = (byte)this.spriteCount;
            ++this.spriteCount;
        }
    }

    /**
     * Overwrites an entry in place without changing collisionCount. An index at or past the count
     * is stored, but applyTransform and paintCollisions do not visit it.
     */
    public final void setCollisionRect(final int index, final int mask, final int x, final int y, final int width, final int height) {
        this.collisionMasks[index] = (short)mask;
        this.collisionXs[index] = (short)x;
        this.collisionYs[index] = (short)y;
        this.collisionWs[index] = (short)width;
        this.collisionHs[index] = (short)height;
    }
    
    /**
     * Keeps the current tick but wraps it into the new sequence: tick 4 in a 3-step sequence
     * becomes 1. Single-piece sprites ignore the call.
     */
    public final void setFrameWrapped(final int frame) {
        if (this.spriteCount > 1) {
            this.currentFrame = (short)frame;
            this.frameTick %= this.frames[this.currentFrame].length;
        }
    }

    public final void setPosition(final int x, final int y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * World y of the reference point, from y and refY only; offsetY is not included.
     */
    public final int getBottom() {
        return this.y + this.refY;
    }
    
    /**
     * Appends another mask-0 rectangle copying piece 0's current position and size. Each call
     * grows collisionCount by one rather than clearing earlier rectangles.
     */
    public final void resetCollisions(final int x, final int y) {
        this.addCollisionRect(0, this.spriteXs[0], this.spriteYs[0], this.spriteWidths[0], this.spriteHeights[0]);
    }
    
    /**
     * World x of the reference point, from x and refX only; offsetX is not included.
     */
    public final int getRight() {
        return this.x + this.refX;
    }
    
    /**
     * Steps to the next tick without wrapping and reports whether the sequence had already ended.
     * With 3 steps, ticks 0 and 1 advance and return false; at tick 2 it returns true and stays.
     * Single-piece sprites always return true.
     */
    public final boolean nextFrameLooping() {
        if (this.spriteCount <= 1) {
            return true;
        }
        if (this.frameTick < this.frames[this.currentFrame].length - 1) {
            ++this.frameTick;
            return false;
        }
        return true;
    }
    
    /**
     * Gives the clone its own copies of the piece, collision, flag and extra int arrays, but it
     * shares image, frames and frameSequences with the original. Writes into those shared arrays,
     * such as appendSprite's row writes or setFrameSequence once sequences exist, show in both
     * sprites. addFrame on either side builds a new frames array, which separates their sequences.
     */
    public final Sprite copy() {
        final Sprite pointCpySprite = new Sprite();
        pointCpySprite.image = this.image;
        pointCpySprite.flags = this.flags.clone();
        pointCpySprite.type = this.type;
        pointCpySprite.x = this.x;
        pointCpySprite.y = this.y;
        pointCpySprite.frameWidth = this.frameWidth;
        pointCpySprite.frameHeight = this.frameHeight;
        pointCpySprite.transform = this.transform;
        pointCpySprite.refX = this.refX;
        pointCpySprite.refY = this.refY;
        pointCpySprite.enabled = this.enabled;
        pointCpySprite.visible = this.visible;
        pointCpySprite.interactive = this.interactive;
        pointCpySprite.landsOnSprites = this.landsOnSprites;
        pointCpySprite.collidable = this.collidable;
        pointCpySprite.solid = this.solid;
        pointCpySprite.offsetX = this.offsetX;
        pointCpySprite.offsetY = this.offsetY;
        pointCpySprite.spriteCount = this.spriteCount;
        pointCpySprite.maxSprites = this.maxSprites;
        if (this.spriteTypes != null) {
            pointCpySprite.spriteTypes = new byte[this.spriteTypes.length];
            System.arraycopy(this.spriteTypes, 0, pointCpySprite.spriteTypes, 0, this.spriteTypes.length);
        }
        if (this.spriteTransforms != null) {
            pointCpySprite.spriteTransforms = new byte[this.spriteTransforms.length];
            System.arraycopy(this.spriteTransforms, 0, pointCpySprite.spriteTransforms, 0, this.spriteTransforms.length);
        }
        if (this.spriteWidths != null) {
            pointCpySprite.spriteWidths = new short[this.spriteWidths.length];
            System.arraycopy(this.spriteWidths, 0, pointCpySprite.spriteWidths, 0, this.spriteWidths.length);
        }
        if (this.spriteHeights != null) {
            pointCpySprite.spriteHeights = new short[this.spriteHeights.length];
            System.arraycopy(this.spriteHeights, 0, pointCpySprite.spriteHeights, 0, this.spriteHeights.length);
        }
        if (this.spriteXs != null) {
            pointCpySprite.spriteXs = new short[this.spriteXs.length];
            System.arraycopy(this.spriteXs, 0, pointCpySprite.spriteXs, 0, this.spriteXs.length);
        }
        if (this.spriteYs != null) {
            pointCpySprite.spriteYs = new short[this.spriteYs.length];
            System.arraycopy(this.spriteYs, 0, pointCpySprite.spriteYs, 0, this.spriteYs.length);
        }
        pointCpySprite.collisionCount = this.collisionCount;
        pointCpySprite.maxCollisions = this.maxCollisions;
        if (this.collisionMasks != null) {
            pointCpySprite.collisionMasks = new short[this.collisionMasks.length];
            System.arraycopy(this.collisionMasks, 0, pointCpySprite.collisionMasks, 0, this.collisionMasks.length);
        }
        if (this.collisionXs != null) {
            pointCpySprite.collisionXs = new short[this.collisionXs.length];
            System.arraycopy(this.collisionXs, 0, pointCpySprite.collisionXs, 0, this.collisionXs.length);
        }
        if (this.collisionYs != null) {
            pointCpySprite.collisionYs = new short[this.collisionYs.length];
            System.arraycopy(this.collisionYs, 0, pointCpySprite.collisionYs, 0, this.collisionYs.length);
        }
        if (this.collisionWs != null) {
            pointCpySprite.collisionWs = new short[this.collisionWs.length];
            System.arraycopy(this.collisionWs, 0, pointCpySprite.collisionWs, 0, this.collisionWs.length);
        }
        if (this.collisionHs != null) {
            pointCpySprite.collisionHs = new short[this.collisionHs.length];
            System.arraycopy(this.collisionHs, 0, pointCpySprite.collisionHs, 0, this.collisionHs.length);
        }
        pointCpySprite.frameSequences = this.frameSequences;
        pointCpySprite.frames = this.frames;
        pointCpySprite.currentFrame = this.currentFrame;
        pointCpySprite.frameTick = this.frameTick;
        if (this.extraIntsA != null) {
            pointCpySprite.extraIntsA = new int[this.extraIntsA.length];
            System.arraycopy(this.extraIntsA, 0, pointCpySprite.extraIntsA, 0, this.extraIntsA.length);
        }
        if (this.extraIntsB != null) {
            pointCpySprite.extraIntsB = new int[this.extraIntsB.length];
            System.arraycopy(this.extraIntsB, 0, pointCpySprite.extraIntsB, 0, this.extraIntsB.length);
        }
        if (this.extraIntsC != null) {
            pointCpySprite.extraIntsC = new int[this.extraIntsC.length];
            System.arraycopy(this.extraIntsC, 0, pointCpySprite.extraIntsC, 0, this.extraIntsC.length);
        }
        pointCpySprite.extraA = this.extraA;
        pointCpySprite.extraB = this.extraB;
        pointCpySprite.extraC = this.extraC;
        pointCpySprite.extraD = this.extraD;
        pointCpySprite.extraIntD = this.extraIntD;
        pointCpySprite.extraIntE = this.extraIntE;
        return pointCpySprite;
    }
}
