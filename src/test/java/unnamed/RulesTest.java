/*
 * Builds tiny worlds in code and checks the pixel-level results of CollisionWorld's moves and
 * probes, the Viewport's wrapped scroll buffer and GameUtil.drawRegion's transforms. The tiles
 * come from a sheet of solid-coloured 16x16 squares, and the player has the rects GameLevel gives
 * it. Each test builds its own world, so tests share no state. Native graphics mode gives real
 * bitmaps whose pixels can be read back and compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The rules under the level: tile collision and tryMove's stepping, the scroll buffer, drawing. */
@RunWith(GameRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    /** A sheet whose glyph n (1 to 9) is a 16x16 square of its own colour. */
    private static DigitFont sheet() {
        // The 144x16 image holds the nine squares side by side. The 1x1 glyph is added first so
        // that square n becomes glyph n, matching tile ids 1 to 9.
        final GameImage image = GameImage.createMutable(16 * 9, 16);
        final Graphics g = image.getGraphics();
        final DigitFont sheet = new DigitFont(image, 10);
        sheet.addGlyph(0, 0, 1, 1);
        for (int n = 1; n <= 9; n++) {
            g.setColor(colour(n));
            g.fillRect((n - 1) * 16, 0, 16, 16);
            sheet.addGlyph((n - 1) * 16, 0, 16, 16);
        }
        return sheet;
    }

    private static int colour(final int n) {
        // Each of 1 to 9 gets a distinct colour kept to 24 bits, so checks can OR in opaque alpha.
        // For example, n=1 gives 0x102030.
        return 0x102030 * n & 0xFFFFFF;
    }

    /** A 10x10 map: solid floor on row 8, a one-way step on row 5, columns 2 to 4. */
    private static CollisionWorld world(final Sprite player) {
        final byte[][] ids = new byte[10][10];
        final byte[][] types = new byte[10][10];
        for (int c = 0; c < 10; c++) {
            // Floor row 8 starts at 8*16 = 128, the floor top the tests use.
            ids[8][c] = 1;
            types[8][c] = 1;
        }
        for (int c = 2; c <= 4; c++) {
            ids[5][c] = 2;
            types[5][c] = 2;
        }
        final CollisionWorld world = new CollisionWorld();
        world.layers = new TileLayer[] {new TileLayer(sheet(), null, ids, types, 16, 16, 0, -4, 16, 1, 0)};
        world.sprites = new Sprite[] {player};
        return world;
    }

    /** Rects as GameLevel gives the player: body 1, upper foot 2, lower foot 3. */
    private static Sprite player(final int x, final int y) {
        final Sprite player = new Sprite(new DigitFont(GameImage.createMutable(50, 50), 1), 101, 1, 4);
        player.appendSprite(0, 0, 0, 0);
        player.addCollisionRect(3, 15, 10, 20, 34);
        player.addCollisionRect(3, 15, 43, 20, 1);
        player.addCollisionRect(3, 15, 44, 20, 1);
        player.setPosition(x, y);
        return player;
    }

    @Test
    public void aFallStopsOnTheFloorAndAFreeMoveIsWhole() {
        final Sprite p = player(40, 40);
        final CollisionWorld world = world(p);
        // Nothing is in the way, so the move is not blocked and x goes whole from 40 to 45, with
        // the feet still in the air.
        assertFalse(world.tryMove(0, 0, 5, 0));
        assertEquals(45, p.x);
        assertFalse(world.collides(0, 3, 2, 2, 0, -1));
        // 128 is the floor's top: blocked, the body ends one pixel above it and the foot stands.
        assertTrue(world.tryMove(0, 0, 0, 60));
        // At y = 84 the lower foot row, 44 below y, sits on 128.
        assertEquals(128 - 44, p.y);
        assertTrue(world.collides(0, 3, 2, 2, 0, -1));
        // A body already in the floor is pushed up a pixel, even by a zero move.
        p.setPosition(45, 128 - 40);
        assertFalse(world.tryMove(0, 0, 0, 0));
        // The body starts at 88 and ends at 87.
        assertEquals(128 - 41, p.y);
    }

    @Test
    public void theStepLetsARiseThroughAndCatchesAFallOnlyWhileOn() {
        // The player starts standing on the floor at y = 84.
        final Sprite p = player(40, 128 - 44);
        final CollisionWorld world = world(p);
        // Rising: the feet carry no mask, so the step's line at 76 is passed.
        p.collisionMasks[2] = p.collisionMasks[3] = 0;
        assertFalse(world.tryMove(0, 0, 0, -60));
        // The whole rise is made: 84 - 60 = 24.
        assertEquals(128 - 44 - 60, p.y);
        // Falling with the step on: caught with the lower foot on the line.
        p.collisionMasks[2] = p.collisionMasks[3] = 3;
        world.layers[0].stepEnabled = true;
        assertTrue(world.tryMove(0, 0, 0, 20));
        // The fall from 24 would reach 44, but it stops at 32, where 32 + 44 = 76.
        assertEquals(76 - 44, p.y);
        assertTrue(world.collides(0, 3, 2, 2, 0, -1));
        // With the step off (riding a platform), the fall goes through it.
        world.layers[0].stepEnabled = false;
        p.setPosition(40, 76 - 50);
        assertFalse(world.tryMove(0, 0, 0, 20));
        // From 26 the full 20 pixels are moved to 46, so the foot row crosses 76 unchecked, from
        // 70 to 90.
        assertEquals(76 - 30, p.y);
    }

    @Test
    public void theScrollBufferHoldsEveryTileInViewAfterAnyScroll() {
        // 40x30 tiles of 16 px make a 640x480 map. Neighbours differ by 1 across a row and by 4
        // down a column (mod 9), so adjacent tiles never share a colour.
        final byte[][] ids = new byte[30][40];
        for (int r = 0; r < 30; r++) {
            for (int c = 0; c < 40; c++) {
                ids[r][c] = (byte) ((c + r * 4) % 9 + 1);
            }
        }
        final CollisionWorld world = new CollisionWorld();
        world.layers = new TileLayer[] {new TileLayer(sheet(), null, ids, new byte[30][40], 16, 16, 0, -4, 16, 1, 0)};
        final Viewport view = new Viewport(0, 0, 240, 320, 16, 16, 255, true);
        world.bodies = new Viewport[] {view};
        world.sprites = new Sprite[0];
        world.updateBodies();
        // The fixed seed makes the 60 moves the same on every run.
        final Random random = new Random(7);
        for (int move = 0; move < 60; move++) {
            // The move is uniform in -size to size. Every third move reaches 200 px, near the
            // view's width, and the rest stay within 20.
            final int size = move % 3 == 0 ? 200 : 20;
            world.scrollBy(0, 0, random.nextInt(2 * size + 1) - size, random.nextInt(2 * size + 1) - size);
            // The view stays clamped inside the map minus the view: x from 0 to 400, y from 0 to
            // 160.
            assertTrue(view.viewX >= 0 && view.viewX <= 640 - 240 && view.viewY >= 0 && view.viewY <= 480 - 320);
            assertBufferShowsView(view, ids, "move " + move);
        }
        // Following the player across more than a view, to either side, steps there a pixel at a time.
        world.scrollTo(0, 0, 400, 160);
        assertBufferShowsView(view, ids, "far right");
        world.scrollTo(0, 0, 0, 0);
        assertEquals(0, view.viewX);
        assertBufferShowsView(view, ids, "far left");
    }

    /**
     * The buffer wraps, so map point (mx, my) is read at (mx mod bufferWidth, my mod
     * bufferHeight). Sampling every 7th pixel, which is coprime with the 16 px tile, hits varied
     * offsets inside the tiles. The expected colour is the tile's own colour, made opaque.
     */
    private static void assertBufferShowsView(final Viewport view, final byte[][] ids, final String when) {
        for (int sy = 0; sy < 320; sy += 7) {
            for (int sx = 0; sx < 240; sx += 7) {
                final int mx = view.viewX + sx;
                final int my = view.viewY + sy;
                final int pixel = view.image.bitmap.getPixel(mx % view.bufferWidth, my % view.bufferHeight);
                assertEquals(when + " at " + mx + "," + my, 0xFF000000 | colour(ids[my / 16][mx / 16]), pixel);
            }
        }
    }

    @Test
    public void regionsAreDrawnMirroredAndTurnedAsTheTransformSays() {
        final GameImage image = GameImage.createMutable(4, 2);
        final Graphics ig = image.getGraphics();
        // The source is 4x2: red on the left half, blue on the right.
        ig.setColor(0xFF0000);
        ig.fillRect(0, 0, 2, 2);
        ig.setColor(0x0000FF);
        ig.fillRect(2, 0, 2, 2);
        final GameImage screen = GameImage.createMutable(8, 8);
        final Graphics g = screen.getGraphics();
        GameUtil.drawRegion(g, image, 0, 0, 4, 2, 0, 0, 1);
        // Transform 1 mirrors left to right, so blue lands at (0,0) and red at (3,1).
        assertEquals(0xFF0000FF, screen.bitmap.getPixel(0, 0));
        assertEquals(0xFFFF0000, screen.bitmap.getPixel(3, 1));
        // 5 turns clockwise: the left end goes up, 2 wide by 4 high.
        GameUtil.drawRegion(g, image, 0, 0, 4, 2, 4, 0, 5);
        assertEquals(0xFFFF0000, screen.bitmap.getPixel(5, 0));
        assertEquals(0xFF0000FF, screen.bitmap.getPixel(4, 3));
        // The turned image fills x 4 to 5, so x 6 keeps the screen's untouched opaque black.
        assertEquals(0xFF000000, screen.bitmap.getPixel(6, 0));
    }
}
