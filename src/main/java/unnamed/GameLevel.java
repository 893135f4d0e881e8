/*
 * Runs one playable map. The constructor reads a pak entry into a tile layer, typed sprites, door
 * markers and a viewport, hands them to a CollisionWorld, and centers the view on the player. The
 * canvas then calls update and paint each frame, and both branch on a sub-state: 0 pages through a
 * scripted conversation, 1 plays the level with moving platforms, switches, stones, chests,
 * enemies, hint dialogs and a pause menu. Sprite behaviour is kept in each sprite's spare integer
 * fields, which update and paint both read and write, and paint also advances several animations.
 * Static fields such as mapIndex, health and the hint flags keep their values across instances.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

/**
 * Receives update, paint, stop and setSubState through DisplayListener. Instance fields describe
 * the single map loaded by the constructor, while the static fields below keep their values from
 * one instance to the next.
 */
public final class GameLevel implements DisplayListener {
    /**
     * The engine that moves, collides and scrolls. loadMap points its bodies, layers and sprites
     * at this object's viewports, tileMaps and sprites arrays, so assigning new arrays to those
     * fields later would leave the world using the old ones.
     */
    public CollisionWorld world;
    /**
     * Hidden markers, one per door tile (tile id 5), capped at mapFiles.length - 1. Each marker's
     * type byte holds its own index, which update uses as the destination map when the player
     * leaves from the last map.
     */
    private Sprite[] doors;
    /**
     * Always holds a single projectile built by createThrowable; update reuses it, so a new throw
     * can only start while this one is hidden.
     */
    private Sprite[] thrownItems;
    /**
     * One-time hint switches for type 16, types 10–12, type 13 and type 15 sprites. When a flag is
     * true, the first approach clears it, records save int 2, 4, 3 or 5 respectively, writes the
     * save and opens the hint.
     */
    public static boolean hintSpiritPending;
    public static boolean hintMagicPending;
    public static boolean hintTreasurePending;
    public static boolean hintFangPending;
    /**
     * Index of the player in sprites. loadMap sets it whenever it meets a kind 13 record, so if a
     * map holds several player records the last one wins.
     */
    public int playerIndex;
    /**
     * Sub-state read by update and paint: 0 is the conversation, 1 the running level. Any other
     * value makes both methods do nothing.
     */
    private int state;
    /**
     * Platform type numbers tied to each slot. A switch or stone of slot A re-enables sprites of
     * type 1 or 4, slot B types 2 and 5, slot C types 3 and 6, by comparing these numbers with
     * each sprite's type.
     */
    public final int[] slotA = {1, 4};
    public final int[] slotB = {2, 5};
    public final int[] slotC = {3, 6};
    /**
     * Used only for the random spawn points of player particles.
     */
    public Random rng = new Random();
    /**
     * Pool of ten particle sprites, all copies of one icon template. update takes the first hidden
     * entry found from the end of the array, so at most ten particles are visible at once.
     */
    private Sprite[] particles = new Sprite[10];
    public TileLayer[] tileMaps;
    public Viewport[] viewports;
    private Sprite[] sprites;
    public GameImage bgImage = null;
    /**
     * Offset and size of the play area, read from GameCanvas once per instance; loadMap uses them
     * to size and center the viewport.
     */
    public final int centerX = GameCanvas.spareWidth;
    public final int centerY = GameCanvas.spareHeight;
    public final int viewWidth = GameCanvas.clipWidth;
    public final int viewHeight = GameCanvas.clipHeight;
    /**
     * Vertical motion uses 1/256-pixel units: extraB grows by gravity each airborne update and
     * tryMove gets extraB / 256. A jump starts at -2800 and moves 10 pixels up in its first frame
     * (integer division drops the fraction). It reaches zero after 14 frames. Falling stops
     * growing at 6000, about 23 pixels per frame.
     */
    public int gravity = 200;
    /**
     * Pixels passed to tryMove per update while a horizontal mask is held, on the ground or in the
     * air.
     */
    public int walkSpeed = 5;
    public int jumpSpeed = this.gravity * 14;
    public int maxFallSpeed = this.gravity * 30;
    /**
     * When true, update stops reading player input and pans the view 6 pixels per update with the
     * direction masks, and paint blinks a filled frame over the view.
     */
    public boolean mapView = false;
    private GameImage[] heartImages = new GameImage[3];
    /**
     * Half-height of the hint dialog in 5-pixel steps. paint grows it by one per frame up to 8
     * while a dialog is open and shrinks it to 0 after it closes. Starting at -1, opening takes
     * nine paints.
     */
    private int dialogHeight = -1;
    private final int dialogWidth = GameCanvas.screenWidth - 100;
    /**
     * Starts true. If no message is set, the first paint in state 1 clears it. Until then update
     * freezes the level in its dialog branch.
     */
    public boolean dialogOpen = true;
    /**
     * Set by every hit. paint then draws heartImages[0..2] above the player on three successive
     * frames and clears this flag and heartFrame afterwards.
     */
    private boolean showHeart = false;
    private int heartFrame = 0;
    /**
     * Per-frame (x, y) offsets for the damage icon, lifting it 3 pixels per frame.
     */
    private final int[][] heartOffsets = {{0, 0}, {0, -3}, {0, -6}};
    /**
     * Keeps the remaining-chests message from reopening every update while the player stands on a
     * door; it is cleared once the player is off every door.
     */
    private boolean retryShown;
    /**
     * Screen coordinates of the burst effect, fixed when it starts, so later scrolling does not
     * move it.
     */
    private int effectX;
    private int effectY;
    private DigitFont healthBar = null;
    private DigitFont digitFont = null;
    private DigitFont boxIcon = null;
    private boolean showDashEffect = false;
    private DigitFont dashEffect = null;
    private int effectFrame;
    private GameImage menuBg = null;
    private int menuX;
    private int menuY;
    private DigitFont princePortrait = null;
    private DigitFont blankPortrait = null;
    private DigitFont kingPortrait = null;
    /**
     * Single-message arrays. When one is assigned to currentScript, paint passes only element 0 to
     * dialogBox.
     */
    private String[] gameOverText = {"\u5927\u4fa0\u8bf7\u4ece\u65b0\u6765\u8fc7"};
    private String[] hintTextSpirit = {"\u9b3c\u706b\uff0c\u4e00\u65e6\u63a5\u89e6\u5c31\u4f1a\u9020\u6210\u4f24\u5bb3\uff0c\u4e00\u5b9a\u8981\u5c0f\u5fc3\uff01"};
    private String[] hintTextFang = {"\u952f\u9f7f\u602a\uff0c\u4efb\u4f55\u7269\u4f53\u8fdb\u5165\u5b83\u7684\u9886\u57df\u90fd\u4f1a\u88ab\u5b83\u6495\u6210\u788e\u7247\uff01"};
    private String[] hintTextMagic = {"\u9b54\u6cd5\u77f3\uff0c\u63a7\u5236\u9b54\u6cd5\u77f3\u53ef\u4ee5\u83b7\u5f97\u9a7e\u9a6d\u98de\u6bef\u7684\u80fd\u529b\uff01"};
    private String[] hintTextTreasure = {"\u5b9d\u7bb1\uff0c\u91cc\u9762\u6709\u9b54\u9b3c\u4e5f\u6709\u5b9d\u7269\uff0c\u53ea\u6709\u627e\u5230\u6240\u6709\u7bb1\u5b50\uff0c\u624d\u80fd\u901a\u8fc7\u8003\u9a8c\uff01"};
    private String[] retryText = {"\u597d\u50cf\u8fd8\u6ca1\u6709\u627e\u5230\u6240\u6709\u7684\u7bb1\u5b50\uff0c\u518d\u56de\u53bb\u770b\u770b\uff01"};
    /**
     * Conversation scripts alternate a speaker code and a text. Code '0' shows narratorBox with
     * kingPortrait, '1' shows speakerBox with blankPortrait, '2' shows speakerBox with
     * princePortrait. Only the code's first character is tested. Each step reads a code and the
     * text after it, so an array needs an even length that ends with a text.
     */
    private String[] princeTextScript = {"0", "\u4ece\u524d\u6709\u4e00\u4e2a\u56fd\u738b\uff0c\u4ed6\u6709\u4e00\u4e2a\u7f8e\u4e3d\u7684\u5973\u513f\uff0c\u90bb\u56fd\u6709\u5f88\u591a\u738b\u5b50\u90fd\u60f3\u53d6\u5979\u4e3a\u59bb\uff0c\u4e8e\u662f\u56fd\u738b\u5c31\u53d1\u4e86\u4e00\u4e2a\u5e03\u544a\uff0c\u8ba9\u6240\u6709\u60f3\u5a36\u516c\u4e3b\u7684\u4eba\u56db\u5904\u53bb\u65c5\u884c\uff0c\u534a\u5e74\u4e4b\u540e\u8981\u5e26\u56de\u5b9d\u7269\u6765\u6c42\u5a5a\uff0c\u8c01\u5e26\u56de\u7684\u5b9d\u7269\u6700\u73cd\u8d35\uff0c\u516c\u4e3b\u5c31\u5ac1\u7ed9\u8c01\uff0c\u52c7\u6562\u7684\u9a91\u58eb\u4eec\u8e0f\u4e0a\u4e86\u672a\u535c\u7684\u5f81\u7a0b\u2026\u2026", "0", "\u963f\u7279\u58eb\u738b\u5b50\u4e45\u95fb\u56fe\u8299\u4e1d\u516c\u4e3b\u8c8c\u7f8e\u5982\u4ed9\uff0c\u5f88\u60f3\u5a36\u5979\u4e3a\u59bb\uff0c\u4fbf\u5411\u56fd\u738b\u5410\u9732\u4e86\u5fc3\u8ff9\uff01", "2", "\u7236\u738b\uff0c\u6211\u7231\u6155\u90bb\u56fd\u7684\u56fe\u8299\u4e1d\u516c\u4e3b\uff0c\u8bf7\u4f60\u5141\u8bb8\u6211\u4e3a\u5979\u53bb\u5bfb\u6c42\u73cd\u8d35\u7684\u5b9d\u7269\uff0c\u4ee5\u6c42\u5f97\u6211\u7684\u65b0\u5a18\uff1f\uff01", "1", "\u5b89\u62c9\u4fdd\u4f51\uff0c\u4f60\u7684\u6bc5\u529b\u548c\u575a\u5f3a\u4e00\u5b9a\u4f1a\u4f7f\u4f60\u6210\u529f\u7684\uff0c\u53bb\u5427\u6211\u7684\u5b69\u5b50\uff01", "0", "\u56fd\u738b\u7ed9\u738b\u5b50\u5907\u597d\u65e0\u4ee5\u6570\u7684\u91d1\u94f6\u73e0\u5b9d\u3001\u540d\u8d35\u8863\u6599\u3001\u8d27\u7269\u53ca\u65c5\u9014\u7684\u5fc5\u9700\u54c1\uff0c\u9001\u4ed6\u51fa\u53d1\u4e0a\u8def\uff01"};
    private String[] merchantTextScript = {"1", "\u82f1\u4fca\u7684\u5c0f\u4f19\u5b50\uff0c\u4f60\u6765\u81ea\u4f55\u65b9\uff1f", "2", "\u6211\u4ece\u5370\u5ea6\u6765\u3002\u6211\u6709\u5e78\u6765\u5230\u8d35\u56fd\u3002", "1", "\u6211\u4eec\u5f88\u8363\u5e78\uff0c\u4f60\u80fd\u5149\u4e34\u655d\u56fd\u3002\u8bf7\u95ee\u4f60\u6709\u4ec0\u4e48\u9700\u8981\u6211\u5e2e\u52a9\u7684\u4e48\uff1f", "2", "\u6211\u662f\u4e3a\u56fe\u8299\u4e1d\u516c\u4e3b\u6765\u5bfb\u6c42\u4e16\u754c\u4e0a\u6700\u73cd\u8d35\u7684\u5b9d\u7269\u7684,\u8bf7\u95ee\u4f60\u6709\u4e48\uff1f", "1", "\u5475\u5475\uff0c\u6211\u8fd9\u6709\u4e00\u4e2a\u671b\u8fdc\u955c\uff0c\u5b83\u80fd\u591f\u7a7f\u900f\u4e00\u5207\uff0c\u770b\u5230\u4e16\u754c\u4e0a\u7684\u4efb\u4f55\u5730\u65b9\uff01", "2", "\u592a\u597d\u4e86,\u6211\u613f\u610f\u7528\u6211\u6240\u6709\u7684\u91d1\u5e01\u6765\u6362\u53d6\u60a8\u7684\u671b\u8fdc\u955c\uff01"};
    private String[] spiritTextScript = {"1", "\u52c7\u6562\u7684\u5e74\u8f7b\u4eba\uff0c\u65e2\u7136\u4f60\u80fd\u6765\u5230\u9b54\u754c\uff0c\u5c31\u8bc1\u660e\u4f60\u8fc7\u4eba\u7684\u80c6\u8bc6\u548c\u975e\u51e1\u7684\u8eab\u624b\uff01", "2", "\u6211\u662f\u6765\u4e3a\u6211\u672a\u6765\u7684\u65b0\u5a18\u6765\u53d6\u5f97\u73cd\u8d35\u7684\u9b54\u6bef\uff0c\u8bf7\u60a8\u6210\u5168\uff01\uff01", "1", "\u6211\u6b23\u8d4f\u4f60\u7684\u52c7\u6c14\uff0c\u62ff\u53bb\u5427\uff0c\u4ed6\u4f1a\u5e26\u4f60\u98de\u5230\u8d8a\u4e00\u5207\u9ad8\u5c71\u6cb3\u6d41\u3002"};
    private String[] rescueTextScript = {"1", "\u5343\u767e\u5e74\u6765\u80fd\u5230\u8fbe\u8fd9\u91cc\u7684\u4eba\u5be5\u5be5\u65e0\u51e0\uff0c\u4f60\u8981\u6551\u4eba\uff1f", "2", "\u4e0d\uff0c\u6211\u4e3a\u4e86\u6551\u6211\u81ea\u5df1\u3002\u5982\u679c\u5931\u53bb\u516c\u4e3b\u6211\u5c06\u751f\u4e0d\u5982\u6b7b\uff0c\u80af\u8bf7\u4f60\u5c06\u4ed6\u9001\u7ed9\u6211\uff0c\u6211\u613f\u610f\u4ed8\u51fa\u6240\u6709\u7684\u4e00\u5207\uff01", "1", "\u6211\u8981\u4f60\u7684\u773c\u775b\u3002", "2", "\u597d\u7684\u2026\u2026\u4f60\u6765\u53d6\u2026\u2026", "1", "\u54c8\u54c8\u54c8\u54c8\u2026\u2026\u6211\u76f8\u4fe1\u4f60\u7684\u8bda\u610f\uff0c\u6211\u8fd9\u91cc\u6709\u6c14\u6b7b\u56de\u751f\u7684\u767d\u8461\u8404\uff0c\u4e16\u95f4\u73cd\u5947\u2026\u2026\u5b89\u62c9\u795d\u798f\u4f60\u5e78\u798f\u3002", "2", "\u8c22\u8c22\u60a8\uff01\u8bf7\u60a8\u6765\u53c2\u52a0\u6211\u548c\u516c\u4e3b\u7684\u5a5a\u793c\u3002"};
    private String[] endingTextScript = {"2", "\u7f8e\u4e3d\u7684\u516c\u4e3b,\u8fd9\u4e9b\u662f\u6211\u5386\u7ecf\u5343\u8f9b\u4e07\u82e6\u627e\u6765\u7684\u4e16\u95f4\u73cd\u5b9d\uff0c\u60a8\u8fd8\u6ee1\u610f\u4e48\uff1f", "0", "\u5929\u54ea\uff0c\u6211\u2026\u2026\u6211\u6ee1\u610f\u7684\u4e0d\u662f\u8fd9\u4e9b\u73cd\u5b9d\uff0c\u662f\u4f60\u8bda\u610f\u548c\u52c7\u6c14"};
    /**
     * Index of the next code entry in currentScript. Each step moves it forward by two.
     */
    private int scriptIndex;
    /**
     * Speaker of the text shown in state 0, taken from the most recent code entry read.
     */
    private int speakerType;
    /**
     * Holds a conversation script in state 0 or a one-line message for the hint dialog in state 1;
     * setSubState clears it.
     */
    public String[] currentScript = null;
    private TextBox speakerBox = null;
    private TextBox narratorBox = null;
    private TextBox dialogBox = null;
    /**
     * Static, so it carries over to the next instance. It selects the pak entry loadMap reads and
     * the script loadAssets picks, and stop saves it as save byte 2.
     */
    public static int mapIndex = 0;
    /**
     * True while the help page inside the pause menu is open; update then only scrolls pauseBox
     * until mask 131072 is pressed.
     */
    private boolean pauseSubMenu = false;
    /**
     * Entry names of MapData.pak, read once when the class loads. Their count caps the number of
     * doors and decides which map counts as the last.
     */
    public static String[] mapFiles = GameUtil.listPakEntries("/MapData.pak");
    private TextBox pauseBox = null;
    /**
     * Three pause menu labels, all empty here. paint spaces them 22 pixels apart, and menuCursor
     * indexes them.
     */
    public static final String[] menuItems = {"", "", ""};
    private int menuCursor;
    /**
     * Set by any hit. While it holds, no sprite can do damage; it clears after extraIntsB[0] of
     * the player counts 30 updates.
     */
    private boolean invulnerable = false;
    /**
     * Static hit points. Each hit removes one, reaching 0 starts the death sequence, and stop
     * restores 5. paint draws a lost-point glyph for each value above it up to 5.
     */
    public static int health = 5;
    /**
     * initSpriteStates counts type 13 sprites into chestsLeft and loadMap copies that count into
     * totalChests. chestsLeft drops as opened chests are collected, and doors only show or lead on
     * once it reaches 0.
     */
    private int chestsLeft;
    private int totalChests;

    /**
     * Turns off canvas input, updating and rendering while loading, and turns them back on at the
     * end. loadAssets must run before loadMap, because the tile layer is built with bgImage. The
     * first scroll needs the viewports and player sprite that loadMap creates. If loading throws
     * an IOException, the three flags stay off.
     */
    public GameLevel() throws IOException {
        GameCanvas.inputActive = false;
        GameCanvas.updateEnabled = false;
        GameCanvas.renderEnabled = false;
        GameCanvas.frameCounter = 0;
        GameUtil.log("");
        GameUtil.log(new StringBuffer().append("Init Begin : Total Memory = ").append(Runtime.getRuntime().totalMemory() / 1024).append("(K byte)").toString());
        GameUtil.log(new StringBuffer().append("Init Begin : Free  Memory = ").append(Runtime.getRuntime().freeMemory() / 1024).append("(K byte)").toString());
        GameMIDlet.frameIntervalMs = 50;
        GameUtil.setFont(0);
        GameCanvas.resetInput();
        loadAssets();
        loadMap();
        // Centers the view on the player's right and bottom edges. For example, with a
        // 176-pixel-wide view and a player right edge at 300, the view's left edge is asked to be
        // 300 - 88 = 212.
        this.world.scrollTo(0, 0, this.sprites[this.playerIndex].getRight() - (this.viewports[0].viewWidth >> 1), this.sprites[this.playerIndex].getBottom() - (this.viewports[0].viewHeight >> 1));
        GameUtil.log(new StringBuffer().append("Init End : Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024).append("(K byte)").toString());
        GameUtil.log(new StringBuffer().append("MapFileList == ").append(mapFiles.length).toString());
        GameUtil.log(new StringBuffer().append("MapIndex == ").append(mapIndex).toString());
        GameCanvas.inputActive = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
    }

    /**
     * Builds a four-frame template for map kinds 0–12. Frame i shows glyph frames[i] of the shared
     * sheet, and sequence 0 plays the frames in order. Besides a rectangle over the whole frame it
     * adds a one-pixel kind-3 strip along the top row.
     */
    private static Sprite buildFrameSprite(int type, DigitFont image, int[] frames) {
        int frameCount = frames.length;
        Sprite sprite = new Sprite(image, type, frameCount, 4);
        for (int i = 0; i < frames.length; i++) {
            sprite.appendSprite(0, 0, frames[i], 0);
        }
        sprite.setCollisionRect(0, 4, 0, 0, sprite.frameWidth, sprite.frameHeight);
        sprite.resetCollisions(0, 0);
        sprite.addCollisionRect(3, 0, 0, sprite.frameWidth, 1);
        sprite.setFrameSequence(0, new byte[]{0, 1, 2, 3});
        // loadMap and initSpriteStates write into extraIntsA and extraIntsC of every sprite made
        // from this template, and the motion code in update reads all three arrays, so they are
        // allocated here.
        sprite.extraIntsA = new int[4];
        sprite.extraIntsB = new int[4];
        sprite.extraIntsC = new int[4];
        return sprite;
    }

    /**
     * Builds the particle template from glyphs 18–35 of the sheet and groups them into three
     * sequences of six, one per stone slot. Each glyph is offset by minus half its size so it is
     * centered on the sprite position; a 10×8 glyph sits at (-5, -4). The sprite starts hidden and
     * inert, and update shows copies and picks the sequence from the player's extraIntsA[2] minus
     * one.
     */
    private static Sprite buildIconSprite(DigitFont image, int index) {
        Sprite sprite = new Sprite(image, 255, 18, 1);
        for (int i = 0; i < 18; i++) {
            sprite.appendSprite((-image.getGlyphWidth(i + 18)) >> 1, (-image.getGlyphHeight(i + 18)) >> 1, i + 18, 0);
        }
        sprite.setFrameSequence(0, new byte[]{0, 1, 2, 3, 4, 5});
        sprite.addFrame(new byte[]{6, 7, 8, 9, 10, 11});
        sprite.addFrame(new byte[]{12, 13, 14, 15, 16, 17});
        sprite.solid = false;
        sprite.collidable = false;
        sprite.interactive = false;
        sprite.visible = false;
        sprite.enabled = false;
        return sprite;
    }

    /**
     * Loads the 15-frame actor strip (50-pixel cells across 750 pixels) and defines thirteen
     * sequences, numbered 0–12 in the order they are added. update uses these numbers as action
     * values in extraIntsA[0]: for example 7 while airborne, 10 when health runs out, 11 when
     * hurt, 12 while throwing.
     */
    private static Sprite createPlayer(int type, int x1, int y1, int x2, int y2) throws IOException {
        DigitFont image = new DigitFont(GameUtil.loadImage("/actor.png"), 15);
        image.addGrid(0, 0, 750, 50, 50, 50);
        Sprite sprite = new Sprite(image, 101, 15, 4);
        for (int i = 0; i < 15; i++) {
            sprite.appendSprite(0, 0, i, 0);
        }
        // The body box covers rows 10–43 of the 50-pixel frame. The two one-pixel kind-3 strips
        // lie on its bottom row (43) and just below it (44).
        sprite.addCollisionRect(3, 15, 10, 20, 34);
        sprite.addCollisionRect(3, 15, 43, 20, 1);
        sprite.addCollisionRect(3, 15, 44, 20, 1);
        sprite.setFrameSequence(0, new byte[]{0});
        sprite.addFrame(new byte[]{1, 2, 3, 2});
        sprite.addFrame(new byte[]{1, 0});
        sprite.addFrame(new byte[]{4});
        sprite.addFrame(new byte[]{4, 0});
        sprite.addFrame(new byte[]{0});
        sprite.addFrame(new byte[]{5});
        sprite.addFrame(new byte[]{6, 7});
        sprite.addFrame(new byte[]{0});
        sprite.addFrame(new byte[]{8, 0});
        sprite.addFrame(new byte[]{9, 10, 11});
        sprite.addFrame(new byte[]{12, 0, 12, 0});
        sprite.addFrame(new byte[]{13, 14});
        sprite.extraIntsA = new int[4];
        sprite.extraIntsB = new int[4];
        sprite.extraIntsC = new int[4];
        sprite.setPosition(x1, y1);
        sprite.extraIntsC[0] = x1;
        sprite.extraIntsC[1] = y1;
        sprite.extraIntsC[2] = x2;
        sprite.extraIntsC[3] = y2;
        // Starts facing value 0. update flips between 0 and 1 by calling applyTransform(1) and
        // tests transform to know which way the player faces.
        sprite.applyTransform((byte) 0);
        return sprite;
    }

    /**
     * Turns a world position into screen coordinates with the current view origin and starts the
     * four-glyph burst that paint plays once.
     */
    private void startEffectAt(int x, int y) {
        this.effectX = x - this.viewports[0].viewX;
        this.effectY = y - this.viewports[0].viewY;
        this.showDashEffect = true;
    }

    /**
     * Builds a three-frame sprite with its collision box inset 2 pixels on every side, and fills
     * in the same path values loadMap gives platforms. Because extraIntsA[0] and extraIntsA[3] are
     * both 1, the platform motion code in update carries it back and forth between its two end
     * points.
     */
    private static Sprite createFireball(int type, int x1, int y1, int x2, int y2) throws IOException {
        DigitFont image = new DigitFont(GameUtil.loadImage("/fire.png"), 3);
        image.addGrid(0, 0, 39, 29, 13, 29);
        int frameCount = image.capacity;
        Sprite sprite = new Sprite(image, 16, frameCount, 4);
        for (int i = 0; i < frameCount; i++) {
            sprite.appendSprite(0, 0, i, 0);
        }
        sprite.setCollisionRect(0, 4, 2, 2, sprite.frameWidth - 4, sprite.frameHeight - 4);
        sprite.resetCollisions(0, 0);
        sprite.addCollisionRect(3, 0, 0, 0, 0);
        sprite.setFrameSequence(0, new byte[]{0, 1, 2});
        sprite.extraIntsA = new int[4];
        sprite.extraIntsC = new int[4];
        sprite.extraIntsA[0] = 1;
        sprite.extraIntsC[0] = x1;
        sprite.extraIntsC[1] = y1;
        sprite.extraIntsC[2] = x2;
        sprite.extraIntsC[3] = y2;
        // extraA and extraB form the unit vector from the end point toward the start, scaled by
        // 256. For start (100, 0), end (130, 40) and a root of 50, extraA = -7680 / 50 = -153 and
        // extraB = -10240 / 50 = -204. extraIntD and extraIntE hold the position in the same units
        // so fractional steps add up. A zero distance divides by 1 instead.
        int deltaX = Math.abs(sprite.extraIntsC[0] - sprite.extraIntsC[2]);
        int deltaY = Math.abs(sprite.extraIntsC[1] - sprite.extraIntsC[3]);
        int dist = GameUtil.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        sprite.extraA = ((sprite.extraIntsC[0] * 256) - (sprite.extraIntsC[2] * 256)) / (dist == 0 ? 1 : dist);
        sprite.extraB = ((sprite.extraIntsC[1] * 256) - (sprite.extraIntsC[3] * 256)) / (dist == 0 ? 1 : dist);
        sprite.extraIntD = sprite.extraIntsC[0] * 256;
        sprite.extraIntE = sprite.extraIntsC[1] * 256;
        // extraC and extraD keep only the sign (-1, 0 or 1) of start minus end on each axis.
        sprite.extraC = sprite.extraIntsC[0] - sprite.extraIntsC[2];
        sprite.extraD = sprite.extraIntsC[1] - sprite.extraIntsC[3];
        if (sprite.extraC > 0) {
            sprite.extraC = 1;
        } else if (sprite.extraC < 0) {
            sprite.extraC = -1;
        } else {
            sprite.extraC = 0;
        }
        if (sprite.extraD > 0) {
            sprite.extraD = 1;
        } else if (sprite.extraD < 0) {
            sprite.extraD = -1;
        } else {
            sprite.extraD = 0;
        }
        sprite.setPosition(sprite.extraIntsC[0], sprite.extraIntsC[1]);
        sprite.solid = true;
        sprite.setFrameAndTick(0, 0);
        sprite.extraIntsA[0] = 1;
        sprite.extraIntsA[3] = 1;
        return sprite;
    }

    /**
     * Builds six frames in two sequences of three, with a box inset 8 pixels per side, and the
     * same path values as other sprites. extraIntsA[3] stays 0, so the platform code in update
     * leaves it still; update walks it 3 pixels at a time between extraIntsC[0] and extraIntsC[2],
     * starting in the direction of extraC. extraIntsB is allocated because update keeps its hit
     * state there.
     */
    private static Sprite createOgre(int type, int x1, int y1, int x2, int y2) throws IOException {
        DigitFont image = new DigitFont(GameUtil.loadImage("/ogre.png"), 6);
        image.addGrid(0, 0, 180, 29, 30, 29);
        int frameCount = image.capacity;
        Sprite sprite = new Sprite(image, 15, frameCount, 4);
        for (int i = 0; i < frameCount; i++) {
            sprite.appendSprite(0, 0, i, 0);
        }
        sprite.setCollisionRect(0, 4, 8, 8, sprite.frameWidth - 16, sprite.frameHeight - 16);
        sprite.resetCollisions(0, 0);
        sprite.addCollisionRect(3, 0, 0, 0, 0);
        sprite.setFrameSequence(0, new byte[]{0, 1, 2});
        sprite.addFrame(new byte[]{3, 4, 5});
        sprite.extraIntsA = new int[4];
        sprite.extraIntsC = new int[4];
        sprite.extraIntsB = new int[4];
        sprite.extraIntsA[0] = 1;
        sprite.extraIntsC[0] = x1;
        sprite.extraIntsC[1] = y1;
        sprite.extraIntsC[2] = x2;
        sprite.extraIntsC[3] = y2;
        int deltaX = Math.abs(sprite.extraIntsC[0] - sprite.extraIntsC[2]);
        int deltaY = Math.abs(sprite.extraIntsC[1] - sprite.extraIntsC[3]);
        int dist = GameUtil.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        sprite.extraA = ((sprite.extraIntsC[0] * 256) - (sprite.extraIntsC[2] * 256)) / (dist == 0 ? 1 : dist);
        sprite.extraB = ((sprite.extraIntsC[1] * 256) - (sprite.extraIntsC[3] * 256)) / (dist == 0 ? 1 : dist);
        sprite.extraIntD = sprite.extraIntsC[0] * 256;
        sprite.extraIntE = sprite.extraIntsC[1] * 256;
        sprite.extraC = sprite.extraIntsC[0] - sprite.extraIntsC[2];
        if (sprite.extraC > 0) {
            sprite.extraC = 1;
        } else if (sprite.extraC < 0) {
            sprite.extraC = -1;
        } else {
            sprite.extraC = 0;
        }
        sprite.setPosition(sprite.extraIntsC[0], sprite.extraIntsC[1]);
        sprite.solid = true;
        return sprite;
    }

    /**
     * Handles contact with a switch (types 7–9). It returns false for any other type or for a
     * switch already on. Otherwise it disables every platform of types 1–6 and resets every
     * switch. It then re-enables the pairs named by this switch's slot and by the player's
     * extraIntsA[2], marks this switch on, and stores its number 1–3 in the player's
     * extraIntsA[3]. Example: touching type 8 while the player's extraIntsA[2] is 1 leaves types
     * 2, 5, 1 and 4 moving.
     */
    private boolean switchSlot(int index) {
        int spriteSlotX;
        int spriteSlotY;
        int playerSlotX;
        int playerSlotY;
        boolean switched = true;
        switch (this.sprites[index].type) {
            case 7:
                spriteSlotX = this.slotA[0];
                spriteSlotY = this.slotA[1];
                break;
            case 8:
                spriteSlotX = this.slotB[0];
                spriteSlotY = this.slotB[1];
                break;
            case 9:
                spriteSlotX = this.slotC[0];
                spriteSlotY = this.slotC[1];
                break;
            default:
                return false;
        }
        switch (this.sprites[this.playerIndex].extraIntsA[2]) {
            case 1:
                playerSlotX = this.slotA[0];
                playerSlotY = this.slotA[1];
                break;
            case 2:
                playerSlotX = this.slotB[0];
                playerSlotY = this.slotB[1];
                break;
            case 3:
                playerSlotX = this.slotC[0];
                playerSlotY = this.slotC[1];
                break;
            default:
                playerSlotX = 0;
                playerSlotY = 0;
                break;
        }
        // A switch that is on has extraIntsA[2] == 1, so touching it again changes nothing. This
        // matters because update calls this method on every frame of contact.
        if (this.sprites[index].extraIntsA[2] == 1) {
            switched = false;
        } else {
            // The loop starts at index 1, so the sprite at index 0 is never reset or re-enabled
            // here. Switches are all reset first and this one is marked after the loop, which
            // leaves it as the switch marked on.
            for (int j = 1; j < this.sprites.length; j++) {
                switch (this.sprites[j].type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // A disabled platform shows sequence position 1 and gets action 2, which
                        // the motion code in update does not move. Types 4–6 also stop colliding,
                        // while types 1–3 keep their collidable setting.
                        if (this.sprites[j].type == 4 || this.sprites[j].type == 5 || this.sprites[j].type == 6) {
                            this.sprites[j].collidable = false;
                        }
                        this.sprites[j].setFrameAndTick(0, 1);
                        this.sprites[j].extraIntsA[0] = 2;
                        break;
                    case 7:
                    case 8:
                    case 9:
                        this.sprites[j].flags[2] = 0;
                        this.sprites[j].setFrameAndTick(0, 0);
                        this.sprites[j].extraIntsA[2] = 2;
                        break;
                }
                // A slot value of 0 from a player without a stone matches nothing, because
                // kindToType never gives any sprite type 0.
                if (this.sprites[j].type == spriteSlotX || this.sprites[j].type == spriteSlotY || this.sprites[j].type == playerSlotX || this.sprites[j].type == playerSlotY) {
                    this.sprites[j].setFrameAndTick(0, 0);
                    this.sprites[j].extraIntsA[0] = 1;
                    this.sprites[j].collidable = true;
                }
            }
            this.sprites[index].setFrameAndTick(0, 1);
            this.sprites[index].flags[2] = 2;
            this.sprites[index].extraIntsA[2] = 1;
            switch (this.sprites[index].type) {
                case 7:
                    this.sprites[this.playerIndex].extraIntsA[3] = 1;
                    break;
                case 8:
                    this.sprites[this.playerIndex].extraIntsA[3] = 2;
                    break;
                case 9:
                    this.sprites[this.playerIndex].extraIntsA[3] = 3;
                    break;
            }
        }
        return switched;
    }

    /**
     * Reads the current map entry and builds the tile ids and their collision types, the sprite
     * list, the particle pool, door markers, the tile layer, the projectile, the viewport and the
     * world. The entry starts with four header bytes: columns, rows, tile width, tile height. Then
     * come one byte per tile row by row, a sprite-count byte, and nine-byte sprite records. In a
     * 20×15 map the tiles fill bytes 4–303, the count is at 304 and the first record starts at
     * 305.
     */
    private void loadMap() throws IOException {
        int[] kindToType;
        GameUtil.log("Map Data Init Begin !");
        // Maps each tile id 0–45 to a collision type of 0, 1 or 2, stored in tileTypes. Tile ids
        // must stay within 0–45, since a larger or negative byte would index outside this table.
        byte[] tileTypeTable = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 2, 2, 0, 0};
        byte[] mapBytes = GameUtil.readPakEntry("/MapData.pak", mapFiles[mapIndex]);
        // Masking with 255 reads each header byte as 0–255, so a map can be up to 255 tiles on
        // each side.
        short mapCols = (short) (mapBytes[0] & 255);
        short mapRows = (short) (mapBytes[1] & 255);
        short tileW = (short) (mapBytes[2] & 255);
        short tileH = (short) (mapBytes[3] & 255);
        byte[][] tileIds = new byte[mapRows][mapCols];
        byte[][] tileTypes = new byte[mapRows][mapCols];
        GameUtil.log(new StringBuffer().append("Creat Map ").append(mapCols).append("").append(mapRows).toString());
        int pos = 4;
        for (int row = 0; row < mapRows; row++) {
            int col = 0;
            while (col < mapCols) {
                tileIds[row][col] = mapBytes[pos];
                tileTypes[row][col] = tileTypeTable[tileIds[row][col]];
                col++;
                pos++;
            }
        }
        // The sprite count is one unsigned byte, so a map holds at most 255 sprites.
        short sprCount = (short) (mapBytes[pos] & 255);
        byte[] sprKinds = new byte[sprCount];
        int[] sprX1 = new int[sprCount];
        int[] sprY1 = new int[sprCount];
        int[] sprX2 = new int[sprCount];
        int[] sprY2 = new int[sprCount];
        GameUtil.log(new StringBuffer().append("Creat Spr ").append(sprCount).toString());
        // each record: one kind byte followed by four big-endian 16-bit coordinates
        int ptr = pos + 1;
        int sprIdx = 0;
        while (sprIdx < sprCount) {
            sprKinds[sprIdx] = mapBytes[ptr];
            // Coordinates are unsigned, 0–65535. For example, the bytes 0x01 then 0x2C give 300.
            sprX1[sprIdx] = (mapBytes[ptr + 2] & 255) | ((mapBytes[ptr + 1] << 8) & 0xff00);
            sprY1[sprIdx] = (mapBytes[ptr + 4] & 255) | ((mapBytes[ptr + 3] << 8) & 0xff00);
            sprX2[sprIdx] = (mapBytes[ptr + 6] & 255) | ((mapBytes[ptr + 5] << 8) & 0xff00);
            sprY2[sprIdx] = (mapBytes[ptr + 8] & 255) | ((mapBytes[ptr + 7] << 8) & 0xff00);
            sprIdx++;
            ptr += 9;
        }
        System.gc();
        GameUtil.log("Map Data Init Ends !");
        GameUtil.log(new StringBuffer().append("MapData End : Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024).append("(K byte)").toString());
        // Turns a record's kind byte into a sprite type. Kinds 0–12 become types 1–13 and are
        // copies of the templates below; kind 13 is the player (101), kind 14 goes to
        // createFireball (16) and kind 15 to createOgre (15). The kind byte indexes this table
        // directly, so it must be 0–15.
        kindToType = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 101, 16, 15};
        // Glyph numbers for each template's four frames, one row per kind 0–12. Rows whose later
        // entries differ give the sprite a second look. Kind 3 shows glyph 3 at sequence position
        // 0 and glyph 4 at positions 1–3, which is the change shown when a platform is moved
        // between positions 0 and 1.
        int[][] frameIdxs = {new int[]{0, 0, 0, 0}, new int[]{1, 1, 1, 1}, new int[]{2, 2, 2, 2}, new int[]{3, 4, 4, 4}, new int[]{5, 6, 6, 6}, new int[]{7, 8, 8, 8}, new int[]{9, 10, 10, 10}, new int[]{11, 12, 11, 11}, new int[]{13, 14, 14, 14}, new int[]{15, 15, 15, 15}, new int[]{16, 16, 16, 16}, new int[]{17, 17, 17, 17}, new int[]{36, 37, 38, 39}};
        // Every template and the particle template draw from this one sheet. frameIdxs and
        // buildIconSprite (glyphs 18–35) pick its glyphs by number, so the order of the add calls
        // below must agree with them.
        DigitFont subSheet = new DigitFont(GameUtil.loadImage("/sub.png"), 41);
        subSheet.addGrid(0, 58, 71, 36, 71, 12);
        subSheet.addGlyph(0, 66, 72, 14);
        subSheet.addGlyph(0, 66, 72, 14);
        subSheet.addGlyph(0, 66, 72, 14);
        subSheet.addGlyph(0, 66, 72, 14);
        subSheet.addGlyph(0, 66, 72, 14);
        subSheet.addGlyph(0, 66, 72, 14);
        subSheet.addGlyph(0, 1, 16, 13);
        subSheet.addGlyph(0, 1, 16, 13);
        subSheet.addGlyph(0, 1, 16, 13);
        subSheet.addGlyph(0, 1, 16, 13);
        subSheet.addGlyph(0, 1, 16, 13);
        subSheet.addGlyph(0, 1, 16, 13);
        subSheet.addGrid(0, 0, 48, 13, 16, 13);
        subSheet.addGrid(0, 13, 96, 45, 16, 15);
        subSheet.addGrid(0, 95, 87, 31, 29, 31);
        subSheet.addGlyph(72, 58, 24, 31);
        subSheet.addGlyph(0, 1, 16, 13);
        // One template per kind 0–12, each built with its kind's type and frame row.
        Sprite[] templates = new Sprite[13];
        for (int t = 0; t < templates.length; t++) {
            templates[t] = buildFrameSprite(kindToType[t], subSheet, frameIdxs[t]);
        }
        this.sprites = new Sprite[sprCount];
        for (int sp = 0; sp < sprCount; sp++) {
            GameUtil.log(new StringBuffer().append("here is down!!=").append(sprKinds[sp]).toString());
            // The player, ogre and fireball get their own builders and image sheets. Every other
            // kind becomes a template copy whose path is set up the same way createFireball does
            // it.
            if (kindToType[sprKinds[sp]] == 101) {
                this.playerIndex = sp;
                this.sprites[sp] = createPlayer(101, sprX1[sp], sprY1[sp], sprX2[sp], sprY2[sp]);
            } else if (kindToType[sprKinds[sp]] == 15) {
                this.sprites[sp] = createOgre(15, sprX1[sp], sprY1[sp], sprX2[sp], sprY2[sp]);
            } else if (kindToType[sprKinds[sp]] == 16) {
                this.sprites[sp] = createFireball(16, sprX1[sp], sprY1[sp], sprX2[sp], sprY2[sp]);
            } else {
                // The copy gets its start and end points from the record, a fixed-point direction,
                // and its start point as position. It is also made non-solid, unlike the fireball
                // and ogre.
                this.sprites[sp] = templates[sprKinds[sp]].copy();
                Sprite sprite = this.sprites[sp];
                int x1 = sprX1[sp];
                int y1 = sprY1[sp];
                int x2 = sprX2[sp];
                int y2 = sprY2[sp];
                sprite.extraIntsA[0] = 1;
                sprite.extraIntsC[0] = x1;
                sprite.extraIntsC[1] = y1;
                sprite.extraIntsC[2] = x2;
                sprite.extraIntsC[3] = y2;
                int deltaX2 = Math.abs(sprite.extraIntsC[0] - sprite.extraIntsC[2]);
                int deltaY2 = Math.abs(sprite.extraIntsC[1] - sprite.extraIntsC[3]);
                int dist2 = GameUtil.sqrt((deltaX2 * deltaX2) + (deltaY2 * deltaY2));
                sprite.extraA = ((sprite.extraIntsC[0] * 256) - (sprite.extraIntsC[2] * 256)) / (dist2 == 0 ? 1 : dist2);
                sprite.extraB = ((sprite.extraIntsC[1] * 256) - (sprite.extraIntsC[3] * 256)) / (dist2 == 0 ? 1 : dist2);
                sprite.extraIntD = sprite.extraIntsC[0] * 256;
                sprite.extraIntE = sprite.extraIntsC[1] * 256;
                sprite.extraC = sprite.extraIntsC[0] - sprite.extraIntsC[2];
                sprite.extraD = sprite.extraIntsC[1] - sprite.extraIntsC[3];
                if (sprite.extraC > 0) {
                    sprite.extraC = 1;
                } else if (sprite.extraC < 0) {
                    sprite.extraC = -1;
                } else {
                    sprite.extraC = 0;
                }
                if (sprite.extraD > 0) {
                    sprite.extraD = 1;
                } else if (sprite.extraD < 0) {
                    sprite.extraD = -1;
                } else {
                    sprite.extraD = 0;
                }
                sprite.setPosition(sprite.extraIntsC[0], sprite.extraIntsC[1]);
                sprite.solid = false;
            }
        }
        System.gc();
        // Runs after every sprite exists and before totalChests is copied further down, because it
        // counts the chests.
        initSpriteStates();
        // Builds the icon template from glyphs 18–35; each of the ten pool entries is a copy of
        // it.
        Sprite particleTemplate = buildIconSprite(subSheet, 18);
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = particleTemplate.copy();
        }
        System.gc();
        // Counts door tiles (id 5) and caps the count at mapFiles.length - 1. With 4 map files at
        // most 3 doors get markers, and any further door tiles get none.
        int doorCount = 0;
        for (int row2 = 0; row2 < mapRows; row2++) {
            for (int col2 = 0; col2 < mapCols; col2++) {
                if (tileIds[row2][col2] == 5) {
                    doorCount++;
                }
            }
        }
        if (doorCount > mapFiles.length - 1) {
            doorCount = mapFiles.length - 1;
        }
        this.doors = new Sprite[doorCount];
        int[] doorXs = new int[doorCount];
        int[] doorYs = new int[doorCount];
        int doorIdx = 0;
        // Scans from the bottom-right tile backwards. Door 0 is therefore the last id-5 tile in
        // row order, and when the cap applies, the top-most door tiles are the ones left without
        // markers.
        for (int row3 = mapRows - 1; row3 >= 0; row3--) {
            for (int col3 = mapCols - 1; col3 >= 0; col3--) {
                if (tileIds[row3][col3] == 5 && doorIdx < doorCount) {
                    doorXs[doorIdx] = col3 * tileW;
                    doorYs[doorIdx] = row3 * tileH;
                    doorIdx++;
                }
            }
        }
        DigitFont doorSheet = new DigitFont(GameUtil.loadImage("/door.png"), 1);
        doorSheet.addDefaultGlyph();
        Sprite doorTemplate = new Sprite(doorSheet, 0, 1, 1);
        doorTemplate.appendSprite(0, 0, 0, 0);
        doorTemplate.visible = false;
        // Each marker stores its pixel position (column × tile width, row × tile height) and its
        // index as type.
        for (int di = 0; di < this.doors.length; di++) {
            this.doors[di] = doorTemplate.copy();
            this.doors[di].type = (byte) di;
            this.doors[di].x = doorXs[di];
            this.doors[di].y = doorYs[di];
        }
        System.out.println(new StringBuffer().append("door.length=====").append(this.doors.length).toString());
        GameUtil.log("");
        GameUtil.log(new StringBuffer().append("Spr End : Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024).append("(K byte)").toString());
        // Glyph source for the tile layer. paint draws each nonzero tile id as the glyph with that
        // number, so the sheet's 46 slots line up with the 46 ids tileTypeTable covers.
        DigitFont tileSheet = new DigitFont(GameUtil.loadImage("/map00.png"), 46);
        tileSheet.addGlyph(128, 64, 1, 1);
        tileSheet.addGrid(0, 0, tileH * 9, tileH * 5, 16, 16);
        this.tileMaps = new TileLayer[]{new TileLayer(tileSheet, this.bgImage, tileIds, tileTypes, tileW, tileH, 0, -4, tileW, 1, 0)};
        this.thrownItems = new Sprite[]{createThrowable()};
        System.gc();
        // On each axis the viewport takes the smaller of the play area and the map, and a map
        // smaller than the play area is centered. For a 240-pixel-wide area and a 160-pixel-wide
        // map, the viewport is 160 wide and placed at centerX + 40.
        this.viewports = new Viewport[]{new Viewport(this.viewWidth < this.tileMaps[0].getPixelWidth() ? this.centerX : this.centerX + ((this.viewWidth - this.tileMaps[0].getPixelWidth()) >> 1), this.viewHeight < this.tileMaps[0].getPixelHeight() ? this.centerY : this.centerY + ((this.viewHeight - this.tileMaps[0].getPixelHeight()) >> 1), this.viewWidth < this.tileMaps[0].getPixelWidth() ? this.viewWidth : this.tileMaps[0].getPixelWidth(), this.viewHeight < this.tileMaps[0].getPixelHeight() ? this.viewHeight : this.tileMaps[0].getPixelHeight(), tileW, tileH, 255, true)};
        // chestsLeft was counted by initSpriteStates, so this fixes the total shown in the chest
        // counter.
        this.totalChests = this.chestsLeft;
        // The world keeps the three arrays assigned here rather than copies of its own;
        // updateBodies is called after all three are set.
        this.world = new CollisionWorld();
        this.world.useColorKey = false;
        this.world.bodies = this.viewports;
        this.world.layers = this.tileMaps;
        this.world.sprites = this.sprites;
        this.world.updateBodies();
    }

    /**
     * Sets the starting state of every non-player sprite by type. Platforms 1–6 start disabled:
     * action 2, sequence position 1, direction 1, a new rectangle 2, and types 4–6 non-collidable.
     * Switches and stones 7–12 start at position 0 with action 2, and stones lose rectangle 2.
     * Chests (13) get action 1 and direction 1, so a chest whose record has separate end points
     * travels like a platform, and each one is counted into chestsLeft. Types 15 and 16 keep what
     * their builders set.
     */
    private void initSpriteStates() {
        for (int i = 0; i < this.sprites.length; i++) {
            if (i != this.playerIndex) {
                switch (this.sprites[i].type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        if (this.sprites[i].type == 4 || this.sprites[i].type == 5 || this.sprites[i].type == 6) {
                            this.sprites[i].collidable = false;
                        }
                        this.sprites[i].setCollisionRect(2, 2, 15, 0, 56, 1);
                        this.sprites[i].setFrameAndTick(0, 1);
                        this.sprites[i].extraIntsA[3] = 1;
                        this.sprites[i].extraIntsA[0] = 2;
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        if (this.sprites[i].type == 10 || this.sprites[i].type == 11 || this.sprites[i].type == 12) {
                            this.sprites[i].setCollisionRect(2, 0, 0, 0, 0, 0);
                        }
                        this.sprites[i].setFrameAndTick(0, 0);
                        this.sprites[i].extraIntsA[0] = 2;
                        break;
                    case 13:
                        this.sprites[i].setFrameAndTick(0, 0);
                        this.sprites[i].extraIntsA[0] = 1;
                        this.sprites[i].extraIntsA[3] = 1;
                        this.chestsLeft++;
                        break;
                }
            }
        }
    }

    /**
     * Builds four 17-pixel frames with a 9×9 box inset 4 pixels. The sprite starts hidden,
     * non-solid and non-collidable. extraIntsA[0] holds its horizontal speed in pixels per update,
     * set to +6 or -6 when thrown.
     */
    private static Sprite createThrowable() throws IOException {
        DigitFont image = new DigitFont(GameUtil.loadImage(""), 4);
        image.addGrid(0, 0, 68, 17, 17, 17);
        Sprite sprite = new Sprite(image, 0, 4, 3);
        for (int i = 0; i < 4; i++) {
            sprite.appendSprite(0, 0, i, 0);
        }
        sprite.setCollisionRect(0, 4, 4, 4, 9, 9);
        sprite.addCollisionRect(3, 4, 4, 9, 9);
        sprite.addCollisionRect(3, 4, 4, 9, 9);
        sprite.setFrameSequence(0, new byte[]{0, 1, 2, 3});
        sprite.solid = false;
        sprite.collidable = false;
        sprite.visible = false;
        sprite.extraIntsA = new int[1];
        return sprite;
    }

    /**
     * Loads the HUD, dialog and portrait images, builds the three text boxes, and picks the
     * conversation for mapIndex. Maps 0, 1, 2 and 5 start in state 0 with their first code and
     * text already loaded, leaving scriptIndex at 2. Every other map starts in state 1.
     */
    private void loadAssets() throws IOException {
        for (int i = 0; i < 3; i++) {
            // Loads three images named by their index; paint shows them in order as the damage
            // icon.
            this.heartImages[i] = GameUtil.loadImage(new StringBuffer().append("").append(i).append(".png").toString());
        }
        this.bgImage = GameUtil.loadImage("/bg.png");
        // Glyph 0 is drawn at the screen corner, and grid glyphs 1–5 (a 75-pixel strip in 15-pixel
        // cells) are drawn over one position each for every missing health point. The seven
        // default glyphs fill the remaining slots up to the sheet's 14.
        this.healthBar = new DigitFont(GameUtil.loadImage("/bar.png"), 14);
        this.healthBar.addGlyph(6, 6, 118, 17);
        this.healthBar.addGrid(6, 24, 75, 5, 15, 5);
        this.healthBar.addGlyph(0, 0, 6, 6);
        this.healthBar.addDefaultGlyph();
        this.healthBar.addDefaultGlyph();
        this.healthBar.addDefaultGlyph();
        this.healthBar.addDefaultGlyph();
        this.healthBar.addDefaultGlyph();
        this.healthBar.addDefaultGlyph();
        this.healthBar.addDefaultGlyph();
        this.digitFont = new DigitFont(GameUtil.loadImage("/number1.png"), 10);
        this.digitFont.addGrid(0, 0, 80, 11, 8, 11);
        this.boxIcon = new DigitFont(GameUtil.loadImage("/box.png"), 2);
        this.boxIcon.addGlyph(0, 0, 15, 15);
        this.boxIcon.addGlyph(15, 0, 7, 9);
        this.menuBg = GameUtil.loadImage("/menubg.png");
        // Centers the menu background on screen; speakerBox and narratorBox are placed relative to
        // menuY.
        this.menuX = (GameCanvas.screenWidth - this.menuBg.getWidth()) >> 1;
        this.menuY = (GameCanvas.screenHeight - this.menuBg.getHeight()) >> 1;
        this.princePortrait = new DigitFont(GameUtil.loadImage("/price.png"), 1);
        this.princePortrait.addDefaultGlyph();
        this.blankPortrait = new DigitFont(GameUtil.loadImage(""), 1);
        this.blankPortrait.addDefaultGlyph();
        this.kingPortrait = new DigitFont(GameUtil.loadImage("/king.png"), 1);
        this.kingPortrait.addDefaultGlyph();
        this.dashEffect = new DigitFont(GameUtil.loadImage("/d.png"), 4);
        this.dashEffect.addGlyph(0, 0, 19, 16);
        this.dashEffect.addGlyph(18, 0, 25, 25);
        this.dashEffect.addGlyph(42, 0, 22, 30);
        this.dashEffect.addGlyph(64, 0, 21, 28);
        this.speakerBox = new TextBox(53, this.menuY + 12, 85, 140, 0, -1, 0, false);
        this.narratorBox = new TextBox(53, this.menuY + 15, GameCanvas.screenWidth - 100, 115, 0, -1, 0, false);
        this.dialogBox = new TextBox(55, 25, this.dialogWidth - 5, 75, -1, -1, 0, false);
        switch (mapIndex) {
            case 0:
                this.currentScript = this.spiritTextScript;
                break;
            case 1:
                this.currentScript = this.princeTextScript;
                break;
            case 2:
                this.currentScript = this.merchantTextScript;
                break;
            case 5:
                this.currentScript = this.rescueTextScript;
                break;
            case 6:
                this.currentScript = this.endingTextScript;
                break;
            default:
                this.currentScript = null;
                break;
        }
        // Map 6 starts in state 1, like maps without a script; setSubState clears currentScript in
        // both cases.
        if (this.currentScript == null || mapIndex == 6) {
            setSubState(1);
        } else {
            // Reads the first code and text pair so state 0 opens on text. update repeats the same
            // read for every later pair.
            if (this.currentScript[this.scriptIndex].charAt(0) == '0') {
                this.speakerType = 0;
            } else if (this.currentScript[this.scriptIndex].charAt(0) == '1') {
                this.speakerType = 1;
            } else if (this.currentScript[this.scriptIndex].charAt(0) == '2') {
                this.speakerType = 2;
            }
            this.scriptIndex++;
            if (this.speakerType == 0) {
                this.narratorBox.setText(this.currentScript[this.scriptIndex]);
            } else if (this.speakerType == 1 || this.speakerType == 2) {
                this.speakerBox.setText(this.currentScript[this.scriptIndex]);
            }
            this.scriptIndex++;
        }
        // Holds MenuScreen.helpText for the help page of the pause menu.
        this.pauseBox = new TextBox(10, 40, 200, 240, -1, -1, 0, false);
        this.pauseBox.setText(MenuScreen.helpText);
    }

    /**
     * Per-frame logic. State 0 pages the conversation. State 1 handles the pause menu, then the
     * hint dialog, then the player, doors, camera, every other sprite and the projectile, in that
     * order, and finally counts world.frame. Early returns mean nothing in the level moves while
     * paused or while a dialog is open.
     */
    @Override // unnamed.DisplayListener
    public final void update() {
        switch (this.state) {
            case 0:
                // Nothing happens until the confirm mask is pressed. Once scriptIndex has reached
                // the last entry, the conversation ends: map 6 requests canvas state 2, and other
                // maps switch to state 1 and reset the index. For princeTextScript's 10 entries,
                // loading the pair at 8–9 leaves scriptIndex at 10, so the next press ends it.
                if (GameCanvas.wasPressed(327712)) {
                    if (this.scriptIndex >= this.currentScript.length - 1) {
                        if (mapIndex == 6) {
                            GameCanvas.requestState(2);
                            return;
                        } else {
                            setSubState(1);
                            this.scriptIndex = 0;
                            return;
                        }
                    }
                    if (this.speakerType == 0) {
                        // Each press scrolls narratorBox by visibleCount lines until its last page
                        // is showing; the next press reads the next pair. With 11 lines and 4
                        // visible, the scroll goes 0, 4, 8, then the next pair loads.
                        if (this.narratorBox.scrollIndex + this.narratorBox.visibleCount >= this.narratorBox.lines.length) {
                            if (this.currentScript[this.scriptIndex].charAt(0) == '0') {
                                this.speakerType = 0;
                            } else if (this.currentScript[this.scriptIndex].charAt(0) == '1') {
                                this.speakerType = 1;
                            } else if (this.currentScript[this.scriptIndex].charAt(0) == '2') {
                                this.speakerType = 2;
                            }
                            this.scriptIndex++;
                            if (this.speakerType == 0) {
                                this.narratorBox.setText(this.currentScript[this.scriptIndex]);
                            } else if (this.speakerType == 1 || this.speakerType == 2) {
                                this.speakerBox.setText(this.currentScript[this.scriptIndex]);
                            }
                            this.scriptIndex++;
                            this.narratorBox.scrollIndex = 0;
                            return;
                        }
                        if (this.narratorBox.scrollIndex + this.narratorBox.visibleCount < this.narratorBox.lines.length) {
                            this.narratorBox.scrollIndex += this.narratorBox.visibleCount;
                            return;
                        }
                        return;
                    }
                    // speakerBox is paged the same way: scroll while lines remain below the
                    // visible page, otherwise read the next pair and reset its scroll.
                    if (this.speakerType == 1 || this.speakerType == 2) {
                        if (this.speakerBox.scrollIndex + this.speakerBox.visibleCount < this.speakerBox.lines.length) {
                            if (this.speakerBox.scrollIndex + this.speakerBox.visibleCount < this.speakerBox.lines.length) {
                                this.speakerBox.scrollIndex += this.speakerBox.visibleCount;
                                return;
                            }
                            return;
                        }
                        if (this.currentScript[this.scriptIndex].charAt(0) == '0') {
                            this.speakerType = 0;
                        } else if (this.currentScript[this.scriptIndex].charAt(0) == '1') {
                            this.speakerType = 1;
                        } else if (this.currentScript[this.scriptIndex].charAt(0) == '2') {
                            this.speakerType = 2;
                        }
                        this.scriptIndex++;
                        if (this.speakerType == 0) {
                            this.narratorBox.setText(this.currentScript[this.scriptIndex]);
                        } else if (this.speakerType == 1 || this.speakerType == 2) {
                            this.speakerBox.setText(this.currentScript[this.scriptIndex]);
                        }
                        this.scriptIndex++;
                        this.speakerBox.scrollIndex = 0;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // While paused only the menu runs. The cursor moves over three items with
                // wrap-around, and confirm resumes (0), opens the help page (1) or requests canvas
                // state 2 (2).
                if (GameCanvas.paused) {
                    if (!this.pauseSubMenu) {
                        if (GameCanvas.wasPressed(4110)) {
                            // the old value decides the wrap-around
                            this.menuCursor = this.menuCursor-- <= 0 ? 2 : this.menuCursor;
                            return;
                        }
                        if (GameCanvas.wasPressed(8448)) {
                            // The old value decides the wrap: at 2 it is above 1, so the cursor
                            // goes to 0; at 1 the increment leaves 2.
                            this.menuCursor = this.menuCursor++ > 1 ? 0 : this.menuCursor;
                            return;
                        }
                        if (GameCanvas.wasPressed(327712)) {
                            switch (this.menuCursor) {
                                case 0:
                                    GameCanvas.resetInput();
                                    GameCanvas.paused = false;
                                    return;
                                case 1:
                                    this.pauseSubMenu = true;
                                    return;
                                case 2:
                                    GameCanvas.paused = false;
                                    GameCanvas.requestState(2);
                                    return;
                                default:
                                    return;
                            }
                        }
                        return;
                    }
                    this.pauseBox.update();
                    if (GameCanvas.wasPressed(131072)) {
                        this.pauseSubMenu = false;
                        return;
                    }
                    return;
                }
                // Pausing takes effect from the next update; the rest of this update still runs.
                if (GameCanvas.wasPressed(65536)) {
                    GameCanvas.paused = true;
                }
                // While a hint dialog is open the level is frozen. Dismissing it after death
                // (action 10) ends the level by requesting canvas state 2.
                if (this.dialogOpen) {
                    if (GameCanvas.wasPressed(393248)) {
                        this.dialogOpen = false;
                        if (this.sprites[this.playerIndex].extraIntsA[0] == 10) {
                            GameCanvas.requestState(2);
                        }
                    }
                    this.dialogBox.update();
                    return;
                }
                // While the player holds a stone (extraIntsA[2] is 1–3), one particle per update
                // appears at a random point inside the player's frame and plays that stone's
                // sequence. The absolute value of the remainder keeps the offset within 0 to
                // frameWidth - 1, that is 0–49 for the 50-pixel actor.
                int player = this.playerIndex;
                if (this.sprites[player].extraIntsA[2] != 0) {
                    int slot = this.sprites[player].extraIntsA[2] - 1;
                    int spawnX = this.sprites[player].x + Math.abs(this.rng.nextInt() % this.sprites[player].frameWidth);
                    int spawnY = this.sprites[player].y + Math.abs(this.rng.nextInt() % this.sprites[player].frameHeight);
                    for (int j = this.particles.length - 1; j >= 0; j--) {
                        if (!this.particles[j].visible) {
                            this.particles[j].setPosition(spawnX, spawnY);
                            this.particles[j].setFrameAndTick(slot, 0);
                            this.particles[j].visible = true;
                            break;
                        }
                    }
                    // Each visible particle advances one frame and is hidden once nextFrameLooping
                    // reports a wrap, freeing it for reuse.
                    for (int j = this.particles.length - 1; j >= 0; j--) {
                        if (this.particles[j].visible && this.particles[j].nextFrameLooping()) {
                            this.particles[j].visible = false;
                        }
                    }
                }
                // Breaking out of this block skips the rest of the player's handling, but the
                // camera, the other sprites and the projectile still update.
                playerUpdate:
                {
                    // A door is shown only when no chests remain and the player is within 40
                    // pixels of it on both axes. Standing on it (within 5 pixels horizontally and
                    // 10 of door y + 10) with chests left opens the retry message once. On the
                    // last map it sets mapIndex from the door's index and requests canvas state 2.
                    // Otherwise it advances mapIndex and requests canvas state 6.
                    int door = this.doors.length - 1;
                    boolean atDoor = false;
                    while (door >= 0) {
                        if (this.chestsLeft == 0 && Math.abs(this.sprites[player].x - this.doors[door].x) < 40 && Math.abs(this.sprites[player].y - this.doors[door].y) < 40) {
                            this.doors[door].visible = true;
                        } else {
                            this.doors[door].visible = false;
                        }
                        if (Math.abs(this.sprites[player].x - this.doors[door].x) < 5 && Math.abs(this.sprites[player].y - (this.doors[door].y + 10)) < 10) {
                            atDoor = true;
                            if (this.chestsLeft != 0) {
                                if (!this.retryShown) {
                                    this.dialogOpen = true;
                                    this.currentScript = this.retryText;
                                    this.retryShown = true;
                                }
                            } else if (mapIndex >= mapFiles.length - 1) {
                                mapIndex = this.doors[door].type % mapFiles.length;
                                GameCanvas.requestState(2);
                            } else if (mapIndex == mapFiles.length - 1) {
                                setSubState(0);
                                break playerUpdate;
                            } else {
                                mapIndex++;
                                GameCanvas.requestState(6);
                            }
                        }
                        door--;
                    }
                    // Only when the player is off every door can the retry message open again.
                    if (!atDoor) {
                        this.retryShown = false;
                    }
                    // Ground state 5 (dead): the player only falls under gravity. Once tryMove
                    // reports the fall stopped and the death sequence wraps, gameOverText opens,
                    // and dismissing it ends the level.
                    if (this.sprites[player].extraIntsA[1] == 5) {
                        if (this.world.tryMove(player, 0, 0, this.sprites[player].extraB / 256)) {
                            this.sprites[player].extraB = 0;
                            if (this.sprites[player].nextFrameLooping()) {
                                this.currentScript = this.gameOverText;
                                this.dialogOpen = true;
                            }
                        } else if (this.sprites[player].extraB < this.maxFallSpeed) {
                            this.sprites[player].extraB += this.gravity;
                        }
                        break playerUpdate;
                    }
                    // Ground state 1 (standing): input picks the action in extraIntsA[0], then the
                    // switch below plays that action's sequence.
                    if (this.sprites[player].extraIntsA[1] == 1) {
                        if (this.mapView) {
                            if (GameCanvas.wasPressed(1)) {
                                this.mapView = false;
                            }
                            break playerUpdate;
                        }
                        if (GameCanvas.wasPressed(1)) {
                            this.mapView = true;
                        }
                        // A hit reported by hitsTile(player, 1, 0, 1) forces action 6 and skips
                        // the rest of this frame's input.
                        if (this.world.hitsTile(player, 1, 0, 1)) {
                            this.sprites[player].extraIntsA[0] = 6;
                            this.sprites[player].setFrameAndTick(this.sprites[player].extraIntsA[0], 0);
                            break playerUpdate;
                        }
                        // A throw starts only while the projectile is hidden; sequence 12 launches
                        // it when the sequence wraps.
                        if (GameCanvas.wasPressed(262176) && !this.thrownItems[0].visible) {
                            this.sprites[player].setFrameAndTick(12, 0);
                            this.sprites[player].extraIntsA[0] = 12;
                        }
                        // While mask 8448 is held the player stays in action 6, and the direction
                        // masks only turn it around. Otherwise the direction masks walk walkSpeed
                        // pixels, turning first if it faces the other way. Releasing them plays
                        // sequence 2 back to idle.
                        if (GameCanvas.wasDown(8448)) {
                            this.sprites[player].extraIntsA[0] = 6;
                            if (GameCanvas.wasDown(16402) && this.sprites[player].transform == 0) {
                                this.sprites[player].applyTransform((byte) 1);
                            }
                            if (GameCanvas.wasDown(32840) && this.sprites[player].transform == 1) {
                                this.sprites[player].applyTransform((byte) 1);
                            }
                        } else {
                            if (GameCanvas.wasPressed(16402)) {
                                this.sprites[player].setFrameAndTick(1, 0);
                                this.sprites[player].extraIntsA[0] = 1;
                            }
                            if (GameCanvas.wasDown(16402)) {
                                this.world.tryMove(player, 0, -this.walkSpeed, 0);
                                if (this.sprites[player].transform == 0) {
                                    this.sprites[player].applyTransform((byte) 1);
                                    this.sprites[player].setFrameAndTick(1, 0);
                                }
                                this.sprites[player].extraIntsA[0] = 1;
                            }
                            if (GameCanvas.wasReleased(16402)) {
                                this.sprites[player].setFrameAndTick(2, 0);
                                this.sprites[player].extraIntsA[0] = 2;
                            }
                            if (GameCanvas.wasPressed(32840)) {
                                this.sprites[player].setFrameAndTick(1, 0);
                                this.sprites[player].extraIntsA[0] = 1;
                            }
                            if (GameCanvas.wasDown(32840)) {
                                this.world.tryMove(player, 0, this.walkSpeed, 0);
                                if (this.sprites[player].transform == 1) {
                                    this.sprites[player].applyTransform((byte) 1);
                                    this.sprites[player].setFrameAndTick(1, 0);
                                }
                                this.sprites[player].extraIntsA[0] = 1;
                            }
                            if (GameCanvas.wasReleased(32840)) {
                                this.sprites[player].setFrameAndTick(2, 0);
                                this.sprites[player].extraIntsA[0] = 2;
                            }
                        }
                        // Holding the jump mask sets the upward speed and clears collision masks 2
                        // and 3. It is read on every standing frame, so a held mask jumps again as
                        // soon as the player lands.
                        if (GameCanvas.wasDown(4110)) {
                            this.sprites[player].extraB = -this.jumpSpeed;
                            this.sprites[player].setFrameAndTick(7, 0);
                            this.sprites[player].extraIntsA[0] = 7;
                            this.sprites[player].collisionMasks[3] = 0;
                            this.sprites[player].collisionMasks[2] = 0;
                        }
                        if (GameCanvas.wasPressed(8448)) {
                            this.sprites[player].setFrameAndTick(3, 0);
                            this.sprites[player].extraIntsA[0] = 3;
                        }
                        if (GameCanvas.wasReleased(8448)) {
                            this.sprites[player].setFrameAndTick(4, 0);
                            this.sprites[player].extraIntsA[0] = 4;
                        }
                        // Actions 2, 4, 9 and 11 return to idle 0 after one pass of their
                        // sequence, 3 moves on to 6, 7 holds its first frame, and 12 launches the
                        // projectile before returning to 0.
                        this.sprites[player].setFrameWrapped(this.sprites[player].extraIntsA[0]);
                        switch (this.sprites[player].extraIntsA[0]) {
                            case 0:
                                this.sprites[player].advanceFrame();
                                break;
                            case 1:
                            case 6:
                                this.sprites[player].advanceFrame();
                                break;
                            case 2:
                            case 4:
                            case 9:
                            case 11:
                                if (this.sprites[player].nextFrameLooping()) {
                                    this.sprites[player].extraIntsA[0] = 0;
                                    this.sprites[player].setFrameAndTick(this.sprites[player].extraIntsA[0], 0);
                                }
                                break;
                            case 3:
                                if (this.sprites[player].nextFrameLooping()) {
                                    this.sprites[player].extraIntsA[0] = 6;
                                    this.sprites[player].setFrameAndTick(this.sprites[player].extraIntsA[0], 0);
                                }
                                break;
                            case 7:
                                this.sprites[player].setFrameAndTick(7, 0);
                                break;
                            case 12:
                                if (this.sprites[player].nextFrameLooping()) {
                                    // The projectile spawns 33 pixels right of the player's x when
                                    // facing 0, or at its x otherwise, always 8 pixels down, with
                                    // a speed of +6 or -6.
                                    int spawnX2 = this.sprites[player].x;
                                    int spawnY2 = this.sprites[player].y;
                                    int projectileSpeed;
                                    if (this.sprites[player].transform == 0) {
                                        spawnX2 += 33;
                                        projectileSpeed = 6;
                                    } else {
                                        projectileSpeed = -6;
                                    }
                                    spawnY2 += 8;
                                    if (!this.thrownItems[0].visible) {
                                        this.thrownItems[0].extraIntsA[0] = projectileSpeed;
                                        this.thrownItems[0].setPosition(spawnX2, spawnY2);
                                        this.thrownItems[0].visible = true;
                                        this.thrownItems[0].solid = true;
                                        this.thrownItems[0].collidable = true;
                                    }
                                    this.sprites[player].extraIntsA[0] = 0;
                                    this.sprites[player].setFrameAndTick(this.sprites[player].extraIntsA[0], 0);
                                }
                                break;
                        }
                    } else {
                        // In the air the direction masks still move and turn the player but leave
                        // the action unchanged. What is shown depends on the sign of extraB, and
                        // collision masks 2 and 3 are cleared only while rising. Falling or
                        // resting turns the tile layer's stepEnabled back on.
                        if (GameCanvas.wasDown(16402)) {
                            this.world.tryMove(player, 0, -this.walkSpeed, 0);
                            if (this.sprites[player].transform == 0) {
                                this.sprites[player].applyTransform((byte) 1);
                            }
                        }
                        if (GameCanvas.wasDown(32840)) {
                            this.world.tryMove(player, 0, this.walkSpeed, 0);
                            if (this.sprites[player].transform == 1) {
                                this.sprites[player].applyTransform((byte) 1);
                            }
                        }
                        if (this.sprites[player].extraB > 0) {
                            this.sprites[player].setFrameWrapped(7);
                            this.sprites[player].nextFrameLooping();
                            this.sprites[player].collisionMasks[3] = 3;
                            this.sprites[player].collisionMasks[2] = 3;
                            this.tileMaps[0].stepEnabled = true;
                        } else if (this.sprites[player].extraB < 0) {
                            this.sprites[player].setFrameAndTick(7, 0);
                            this.sprites[player].collisionMasks[3] = 0;
                            this.sprites[player].collisionMasks[2] = 0;
                        } else {
                            this.sprites[player].setFrameAndTick(7, 0);
                            this.sprites[player].collisionMasks[3] = 3;
                            this.sprites[player].collisionMasks[2] = 3;
                            this.tileMaps[0].stepEnabled = true;
                        }
                    }
                    // A true result is taken as the vertical move being stopped, so the vertical
                    // speed is reset to 0.
                    if (this.world.tryMove(player, 0, 0, this.sprites[player].extraB / 256)) {
                        this.sprites[player].extraB = 0;
                    }
                    // When collides reports contact, a player who was airborne (4) lands: into
                    // walking (1) if mask 49242 is held, otherwise into landing sequence 9; it is
                    // then standing (1). Without contact the player becomes airborne and gravity
                    // is added while extraB is below maxFallSpeed.
                    if (this.world.collides(player, 3, 2, 2, 0, -1)) {
                        if (this.sprites[player].extraIntsA[1] == 4) {
                            if (GameCanvas.wasDown(49242)) {
                                this.sprites[player].extraIntsA[0] = 1;
                                this.sprites[player].setFrameAndTick(1, 0);
                            } else {
                                this.sprites[player].extraIntsA[0] = 9;
                                this.sprites[player].setFrameAndTick(9, 0);
                            }
                        }
                        this.sprites[player].extraIntsA[1] = 1;
                    } else {
                        this.sprites[player].extraIntsA[1] = 4;
                        if (this.sprites[player].extraB < this.maxFallSpeed) {
                            this.sprites[player].extraB += this.gravity;
                        }
                    }
                    if (this.invulnerable) {
                        // blink while invulnerable after a hit
                        if (GameCanvas.frameCounter % 2 == 0) {
                            this.sprites[player].visible = false;
                        } else {
                            this.sprites[player].visible = true;
                        }
                        // Counts invulnerable updates; at 30 the flag clears and the player is
                        // shown again whatever the blink phase.
                        this.sprites[player].extraIntsB[0]++;
                        if (this.sprites[player].extraIntsB[0] == 30) {
                            this.sprites[player].extraIntsB[0] = 0;
                            this.invulnerable = false;
                            this.sprites[player].visible = true;
                        }
                    }
                }
                // In map view the masks pan the view 6 pixels per update; otherwise the camera
                // follows the player.
                if (this.mapView) {
                    if (GameCanvas.wasDown(4110)) {
                        this.world.scrollBy(0, 0, 0, -6);
                    }
                    if (GameCanvas.wasDown(8448)) {
                        this.world.scrollBy(0, 0, 0, 6);
                    }
                    if (GameCanvas.wasDown(16402)) {
                        this.world.scrollBy(0, 0, -6, 0);
                    }
                    if (GameCanvas.wasDown(32840)) {
                        this.world.scrollBy(0, 0, 6, 0);
                    }
                } else {
                    // The camera aims the view center 40 pixels ahead in the facing direction, and
                    // 60 pixels lower while mask 8448 is held. Each update it covers a sixth of
                    // the horizontal gap and a quarter of the vertical gap. A 60-pixel horizontal
                    // gap scrolls 10 pixels now, then 8 of the remaining 50.
                    int scrollX = this.sprites[this.playerIndex].transform == 0 ? this.sprites[this.playerIndex].getRight() + 40 - (this.viewports[0].viewX + (this.viewports[0].viewWidth >> 1)) : this.sprites[this.playerIndex].getRight() - 40 - (this.viewports[0].viewX + (this.viewports[0].viewWidth >> 1));
                    int scrollY = GameCanvas.wasDown(8448) ? this.sprites[this.playerIndex].getBottom() + 60 - (this.viewports[0].viewY + (this.viewports[0].viewHeight >> 1)) : this.sprites[this.playerIndex].getBottom() - (this.viewports[0].viewY + (this.viewports[0].viewHeight >> 1));
                    this.world.scrollBy(0, 0, scrollX / 6, scrollY / 4);
                }
                // Visits every sprite from the end. A visible sprite within 60 pixels horizontally
                // and 40 vertically of the player (comparing right and bottom edges) can trigger
                // its one-time hint.
                for (int j = this.sprites.length - 1; j >= 0; j--) {
                    if (this.sprites[j].visible && j != player && Math.abs(this.sprites[player].getRight() - this.sprites[j].getRight()) < 60 && Math.abs(this.sprites[player].getBottom() - this.sprites[j].getBottom()) < 40) {
                        switch (this.sprites[j].type) {
                            case 10:
                            case 11:
                            case 12:
                                if (hintMagicPending) {
                                    // The hint is recorded as seen and the save written before the
                                    // dialog opens, so the flag stays cleared even if the game
                                    // stops right after.
                                    GameCanvas.setSaveInt(4, 1);
                                    GameCanvas.writeSave();
                                    hintMagicPending = false;
                                    this.dialogOpen = true;
                                    this.currentScript = this.hintTextMagic;
                                }
                                break;
                            case 13:
                                if (hintTreasurePending) {
                                    GameCanvas.setSaveInt(3, 1);
                                    GameCanvas.writeSave();
                                    hintTreasurePending = false;
                                    this.dialogOpen = true;
                                    this.currentScript = this.hintTextTreasure;
                                }
                                break;
                            case 15:
                                if (hintFangPending) {
                                    GameCanvas.setSaveInt(5, 1);
                                    GameCanvas.writeSave();
                                    hintFangPending = false;
                                    this.dialogOpen = true;
                                    this.currentScript = this.hintTextFang;
                                }
                                break;
                            case 16:
                                if (hintSpiritPending) {
                                    GameCanvas.setSaveInt(2, 1);
                                    GameCanvas.writeSave();
                                    hintSpiritPending = false;
                                    this.dialogOpen = true;
                                    this.currentScript = this.hintTextSpirit;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Only enabled sprites other than the player get motion and behaviour.
                    if (this.sprites[j].enabled && j != player) {
                        switch (this.sprites[j].extraIntsA[0]) {
                            // Direction 1 moves toward the start point by adding extraA and
                            // extraB, direction 2 toward the end by subtracting them. Within 1
                            // pixel of the target on both axes, the direction flips and the sprite
                            // rests for that update. The step is the whole-pixel change of the
                            // fixed-point position: extraIntD going from 25600 to 25753 gives 0,
                            // and to 25906 on the next update gives 1.
                            case 1: {
                                // moving platforms travel back and forth between their two end points
                                int stepX = 0;
                                int stepY;
                                switch (this.sprites[j].extraIntsA[3]) {
                                    case 1:
                                        if (Math.abs(this.sprites[j].x - this.sprites[j].extraIntsC[0]) <= 1 && Math.abs(this.sprites[j].y - this.sprites[j].extraIntsC[1]) <= 1) {
                                            this.sprites[j].extraIntsA[3] = 2;
                                            stepY = 0;
                                            stepX = 0;
                                            break;
                                        }
                                        if (Math.abs(this.sprites[j].x - this.sprites[j].extraIntsC[0]) > 1) {
                                            this.sprites[j].extraIntD += this.sprites[j].extraA;
                                            stepX = this.sprites[j].extraIntD / 256 - this.sprites[j].x;
                                        }
                                        if (Math.abs(this.sprites[j].y - this.sprites[j].extraIntsC[1]) > 1) {
                                            this.sprites[j].extraIntE += this.sprites[j].extraB;
                                            stepY = this.sprites[j].extraIntE / 256 - this.sprites[j].y;
                                            break;
                                        }
                                        stepY = 0;
                                        break;
                                    case 2:
                                        if (Math.abs(this.sprites[j].x - this.sprites[j].extraIntsC[2]) <= 1 && Math.abs(this.sprites[j].y - this.sprites[j].extraIntsC[3]) <= 1) {
                                            this.sprites[j].extraIntsA[3] = 1;
                                            stepY = 0;
                                            stepX = 0;
                                            break;
                                        }
                                        if (Math.abs(this.sprites[j].x - this.sprites[j].extraIntsC[2]) > 1) {
                                            this.sprites[j].extraIntD -= this.sprites[j].extraA;
                                            stepX = this.sprites[j].extraIntD / 256 - this.sprites[j].x;
                                        }
                                        if (Math.abs(this.sprites[j].y - this.sprites[j].extraIntsC[3]) > 1) {
                                            this.sprites[j].extraIntE -= this.sprites[j].extraB;
                                            stepY = this.sprites[j].extraIntE / 256 - this.sprites[j].y;
                                            break;
                                        }
                                        stepY = 0;
                                        break;
                                    default:
                                        stepY = 0;
                                        break;
                                }
                                // A sprite that did not move this update skips the carry check.
                                if (stepX == 0 && stepY == 0) {
                                    break;
                                }
                                // When overlaps(j, 2, player, 3, 3) reports contact, tile stepping
                                // is switched off and the player takes the same step. Going up the
                                // player moves first, otherwise the platform does, so whichever is
                                // ahead in the direction of travel moves first.
                                if (this.world.overlaps(j, 2, player, 3, 3)) {
                                    this.tileMaps[0].stepEnabled = false;
                                    if (stepY < 0) {
                                        this.world.tryMove(player, 0, stepX, stepY);
                                        this.world.tryMove(j, 0, stepX, stepY);
                                        break;
                                    }
                                    this.world.tryMove(j, 0, stepX, stepY);
                                    this.world.tryMove(player, 0, stepX, stepY);
                                    break;
                                }
                                this.world.tryMove(j, 0, stepX, stepY);
                                break;
                            }
                            default:
                                break;
                        }
                        typeSwitch:
                        switch (this.sprites[j].type) {
                            // switchSlot runs on every frame of contact and does nothing for a
                            // switch that is already on.
                            case 7:
                            case 8:
                            case 9:
                                if (this.world.overlaps(j, 2, player, 3, 3)) {
                                    switchSlot(j);
                                }
                                break;
                            case 10:
                            case 11:
                            case 12:
                                // Stones bob around their start y by GameUtil.sin(frame × 10) /
                                // 64. Collecting one mirrors switchSlot with the two slots
                                // swapped: the stone's pair and the pair of the player's
                                // extraIntsA[3] are enabled. The stone's number 1–3 goes into the
                                // player's extraIntsA[2], which also picks the particle sequence.
                                this.sprites[j].y = this.sprites[j].extraIntsC[1] + GameUtil.sin(this.world.frame * 10) / 64;
                                if (this.world.overlaps(j, 0, player, 1, -1)) {
                                    this.sprites[j].visible = false;
                                    int stoneSlotX;
                                    int stoneSlotY;
                                    switch (this.sprites[j].type) {
                                        case 10:
                                            stoneSlotX = this.slotA[0];
                                            stoneSlotY = this.slotA[1];
                                            break;
                                        case 11:
                                            stoneSlotX = this.slotB[0];
                                            stoneSlotY = this.slotB[1];
                                            break;
                                        case 12:
                                            stoneSlotX = this.slotC[0];
                                            stoneSlotY = this.slotC[1];
                                            break;
                                        default:
                                            break typeSwitch;
                                    }
                                    int playerSlotX;
                                    int playerSlotY;
                                    switch (this.sprites[this.playerIndex].extraIntsA[3]) {
                                        case 1:
                                            playerSlotX = this.slotA[0];
                                            playerSlotY = this.slotA[1];
                                            break;
                                        case 2:
                                            playerSlotX = this.slotB[0];
                                            playerSlotY = this.slotB[1];
                                            break;
                                        case 3:
                                            playerSlotX = this.slotC[0];
                                            playerSlotY = this.slotC[1];
                                            break;
                                        default:
                                            playerSlotX = 0;
                                            playerSlotY = 0;
                                            break;
                                    }
                                    // A stone with extraIntsA[2] == 1 is already the held one, so
                                    // collecting it again changes nothing.
                                    if (this.sprites[j].extraIntsA[2] != 1) {
                                        for (int k = 1; k < this.sprites.length; k++) {
                                            switch (this.sprites[k].type) {
                                                case 4:
                                                case 5:
                                                case 6:
                                                    this.sprites[k].collidable = false;
                                                    // falls through
                                                case 1:
                                                case 2:
                                                case 3:
                                                    this.sprites[k].setFrameAndTick(0, 1);
                                                    this.sprites[k].extraIntsA[0] = 2;
                                                    break;
                                                case 10:
                                                case 11:
                                                case 12:
                                                    this.sprites[k].setFrameAndTick(0, 0);
                                                    this.sprites[k].visible = true;
                                                    this.sprites[k].extraIntsA[2] = 2;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (this.sprites[k].type == stoneSlotX || this.sprites[k].type == stoneSlotY || this.sprites[k].type == playerSlotX || this.sprites[k].type == playerSlotY) {
                                                this.sprites[k].setFrameAndTick(0, 0);
                                                this.sprites[k].extraIntsA[0] = 1;
                                                this.sprites[k].collidable = true;
                                            }
                                        }
                                        this.sprites[j].setFrameAndTick(0, 1);
                                        this.sprites[j].extraIntsA[2] = 1;
                                        switch (this.sprites[j].type) {
                                            case 10:
                                                this.sprites[this.playerIndex].extraIntsA[2] = 1;
                                                break;
                                            case 11:
                                                this.sprites[this.playerIndex].extraIntsA[2] = 2;
                                                break;
                                            case 12:
                                                this.sprites[this.playerIndex].extraIntsA[2] = 3;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 13:
                                // extraIntsB[1] is the chest's state: 0 closed, 1 flashing after a
                                // hit, 2 playing its sequence after hurting the player, 3 open.
                                // extraIntsB[2] counts projectile hits.
                                switch (this.sprites[j].extraIntsB[1]) {
                                    case 0:
                                        if (this.thrownItems[0].visible && this.sprites[j].visible && Sprite.collidesWithSprite(this.thrownItems[0], 0, this.sprites[j], 0)) {
                                            this.sprites[j].extraIntsB[1] = 1;
                                            this.sprites[j].extraIntsB[2]++;
                                            this.thrownItems[0].visible = false;
                                            this.thrownItems[0].collidable = false;
                                        }
                                        // Touching a closed chest while not invulnerable costs one
                                        // health point and starts hurt action 11. The invulnerable
                                        // flag set here stops later sprites in this loop from
                                        // hitting in the same update.
                                        if (!this.invulnerable && this.world.overlaps(j, 0, player, 1, -1) && this.sprites[player].extraIntsA[0] != 11) {
                                            this.sprites[j].extraIntsB[1] = 2;
                                            this.sprites[player].extraIntsA[0] = 11;
                                            this.showHeart = true;
                                            this.sprites[player].setFrameAndTick(11, 0);
                                            health--;
                                            this.invulnerable = true;
                                        }
                                        break;
                                    case 1:
                                        // The second hit opens the chest: sequence position 3,
                                        // rectangle 2 cleared, burst at its position. After the
                                        // first hit it instead toggles visibility for six updates,
                                        // then returns to state 0 shown.
                                        if (this.sprites[j].extraIntsB[2] == 2) {
                                            this.thrownItems[0].visible = false;
                                            this.thrownItems[0].collidable = false;
                                            this.sprites[j].extraIntsB[1] = 3;
                                            this.sprites[j].extraIntsB[3] = 0;
                                            this.sprites[j].setFrameAndTick(0, 3);
                                            this.sprites[j].setCollisionRect(2, 0, 0, 0, 0, 0);
                                            startEffectAt(this.sprites[j].x, this.sprites[j].y);
                                            break;
                                        }
                                        if (this.sprites[j].extraIntsB[3] == 6) {
                                            this.sprites[j].extraIntsB[1] = 0;
                                            this.sprites[j].extraIntsB[3] = 0;
                                            this.sprites[j].visible = true;
                                            break;
                                        }
                                        this.sprites[j].visible = !this.sprites[j].visible;
                                        this.sprites[j].extraIntsB[3]++;
                                        break;
                                    case 2:
                                        // Plays until sequence position 3 is reached, then returns
                                        // to closed at position 0.
                                        this.sprites[j].advanceFrame();
                                        if (this.sprites[j].frameTick == 3) {
                                            this.sprites[j].extraIntsB[1] = 0;
                                            this.sprites[j].setFrameAndTick(0, 0);
                                        }
                                        break;
                                    case 3:
                                        // Touching an open chest collects it: it is hidden, stops
                                        // colliding, and one fewer chest remains.
                                        if (this.world.overlaps(j, 0, player, 1, -1)) {
                                            this.sprites[j].visible = false;
                                            this.sprites[j].collidable = false;
                                            this.chestsLeft--;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 15:
                                // Ogres act only when the player is visible, so during the
                                // invulnerability blink they update every other frame. When the
                                // player is hidden, the continue also skips the health check for
                                // this sprite.
                                if (this.sprites[player].visible) {
                                    this.sprites[j].advanceFrame();
                                    // After a hit, a second hit hides the ogre for good with a
                                    // burst; otherwise it blinks for six updates like a chest.
                                    if (this.sprites[j].extraIntsB[1] == 1) {
                                        if (this.sprites[j].extraIntsB[2] == 2) {
                                            this.sprites[j].collidable = false;
                                            this.sprites[j].visible = false;
                                            this.thrownItems[0].visible = false;
                                            this.thrownItems[0].collidable = false;
                                            this.sprites[j].extraIntsB[1] = 0;
                                            this.sprites[j].extraIntsB[3] = 0;
                                            startEffectAt(this.sprites[j].x, this.sprites[j].y);
                                            break;
                                        }
                                        if (this.sprites[j].extraIntsB[3] == 6) {
                                            this.sprites[j].extraIntsB[1] = 0;
                                            this.sprites[j].extraIntsB[3] = 0;
                                            this.sprites[j].visible = true;
                                            break;
                                        }
                                        this.sprites[j].visible = !this.sprites[j].visible;
                                        this.sprites[j].extraIntsB[3]++;
                                        break;
                                    }
                                    if (this.thrownItems[0].visible && this.sprites[j].visible && Sprite.collidesWithSprite(this.thrownItems[0], 0, this.sprites[j], 0)) {
                                        this.sprites[j].extraIntsB[1] = 1;
                                        this.sprites[j].extraIntsB[2]++;
                                        this.thrownItems[0].visible = false;
                                        this.thrownItems[0].collidable = false;
                                        this.sprites[j].setFrameWrapped(0);
                                        break;
                                    }
                                    if (!this.invulnerable && this.world.overlaps(j, 0, player, 1, -1) && this.sprites[player].extraIntsA[0] != 11) {
                                        this.sprites[player].extraIntsA[0] = 11;
                                        this.showHeart = true;
                                        this.sprites[player].setFrameAndTick(11, 0);
                                        health--;
                                        this.invulnerable = true;
                                    }
                                    // Walks 3 pixels per update and turns around at extraIntsC[0]
                                    // and extraIntsC[2]; with ends 100 and 160 it crosses the span
                                    // in 20 updates. Sequence 1 plays while the player is between
                                    // the ends and less than one frame height (29 pixels) away
                                    // vertically, sequence 0 otherwise.
                                    if (this.sprites[j].collidable && this.sprites[j].visible) {
                                        if (this.sprites[j].extraC == -1) {
                                            this.sprites[j].x -= 3;
                                        } else {
                                            this.sprites[j].x += 3;
                                        }
                                        if (this.sprites[j].x >= this.sprites[j].extraIntsC[2]) {
                                            this.sprites[j].extraC = -1;
                                            this.sprites[j].applyTransform((byte) 1);
                                        }
                                        if (this.sprites[j].x <= this.sprites[j].extraIntsC[0]) {
                                            this.sprites[j].extraC = 1;
                                            this.sprites[j].applyTransform((byte) 1);
                                        }
                                        if (this.sprites[this.playerIndex].x < this.sprites[j].extraIntsC[2] && this.sprites[this.playerIndex].x > this.sprites[j].extraIntsC[0]
                                                && this.sprites[j].y - this.sprites[this.playerIndex].y < this.sprites[j].frameHeight
                                                && this.sprites[j].y - this.sprites[this.playerIndex].y > -this.sprites[j].frameHeight) {
                                            this.sprites[j].setFrameWrapped(1);
                                            break;
                                        }
                                        this.sprites[j].setFrameWrapped(0);
                                    }
                                    break;
                                }
                                continue;
                            case 16:
                                // Animates and hurts on contact; its movement comes from the path
                                // code above, since its action and direction start at 1.
                                this.sprites[j].advanceFrame();
                                if (!this.invulnerable && this.world.overlaps(j, 0, player, 1, -1) && this.sprites[player].extraIntsA[0] != 11) {
                                    this.sprites[player].extraIntsA[0] = 11;
                                    this.showHeart = true;
                                    this.sprites[player].setFrameAndTick(11, 0);
                                    health--;
                                    this.invulnerable = true;
                                }
                                break;
                            default:
                                break;
                        }
                        // Checked after each non-player sprite. Once health reaches 0 the player
                        // switches to action 10 and ground state 5 and stops colliding; the action
                        // test keeps this from running twice.
                        if (health <= 0 && this.sprites[player].extraIntsA[0] != 10) {
                            this.sprites[player].setCollisionRect(1, 3, 13, 17, 20, 20);
                            this.sprites[player].extraIntsA[0] = 10;
                            this.showHeart = true;
                            this.sprites[player].extraIntsA[1] = 5;
                            this.sprites[player].setFrameAndTick(10, 0);
                            this.sprites[player].collidable = false;
                        }
                    }
                }
                // Moves by its stored speed each update and is hidden once its x leaves the range
                // from viewX to viewX + screenWidth.
                if (this.thrownItems[0].visible) {
                    this.thrownItems[0].moveBy(this.thrownItems[0].extraIntsA[0], 0);
                    this.thrownItems[0].advanceFrame();
                    if (this.thrownItems[0].x < this.viewports[0].viewX || this.thrownItems[0].x > this.viewports[0].viewX + GameCanvas.screenWidth) {
                        this.thrownItems[0].visible = false;
                        this.thrownItems[0].solid = false;
                        this.thrownItems[0].collidable = false;
                    }
                }
                // world.frame drives the stone bobbing and the map-view blink.
                this.world.frame++;
                return;
            default:
                return;
        }
    }

    /**
     * Draws the frame for the current sub-state. Besides drawing, it advances the heart icon,
     * burst effect and dialog-box animations and can clear dialogOpen, so those animations move
     * once per paint rather than once per update.
     */
    @Override // unnamed.DisplayListener
    public final void paint(Graphics g) {
        GameCanvas.clearScreen(0);
        switch (this.state) {
            case 0:
                // Conversation screen: the menu background plus the portrait and text box for the
                // current speaker. Speaker 0 centers kingPortrait on screen; speakers 1 and 2
                // place blankPortrait or princePortrait at (178, 175).
                GameCanvas.clearScreen(0);
                g.drawImage(this.menuBg, this.menuX, this.menuY, 20);
                switch (this.speakerType) {
                    case 0:
                        this.kingPortrait.drawGlyph(g, 0, (GameCanvas.screenWidth - this.kingPortrait.getGlyphWidth(0)) >> 1, (GameCanvas.screenHeight - this.kingPortrait.getGlyphHeight(0)) >> 1);
                        this.narratorBox.paint(g);
                        return;
                    case 1:
                        this.blankPortrait.drawGlyph(g, 0, 178, 175);
                        this.speakerBox.paint(g);
                        return;
                    case 2:
                        this.princePortrait.drawGlyph(g, 0, 178, 175);
                        this.speakerBox.paint(g);
                        return;
                    default:
                        return;
                }
            case 1:
                CollisionWorld world = this.world;
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipW = g.getClipWidth();
                int clipH = g.getClipHeight();
                // Clips to the viewport so tiles stop at its edge; the previous clip is restored
                // before sprites and the HUD are drawn.
                g.setClip(world.bodies[0].screenX, world.bodies[0].screenY, world.bodies[0].viewWidth, world.bodies[0].viewHeight);
                // The viewport image is a wrap-around buffer whose visible top-left pixel is
                // (srcX, srcY), copied in up to four pieces. With a 256-wide buffer, srcX 200 and
                // a 176-wide view, a 56-pixel piece comes from the right end and a 120-pixel piece
                // from x 0 is placed after it. Rows split the same way.
                if (world.bodies[0].hasBuffer) {
                    Viewport vp = world.bodies[0];
                    int srcW = vp.bufferWidth - vp.srcX;
                    int srcH = vp.bufferHeight - vp.srcY;
                    int srcW2 = srcW > vp.viewWidth ? vp.viewWidth : srcW;
                    int srcH2 = srcH > vp.viewHeight ? vp.viewHeight : srcH;
                    int restW = vp.viewWidth - srcW2;
                    int restH = vp.viewHeight - srcH2;
                    if (srcW2 > 0 && srcH2 > 0) {
                        GameUtil.drawRegion(g, vp.image, vp.srcX, vp.srcY, srcW2, srcH2, vp.screenX + 0, vp.screenY + 0);
                    }
                    if (restW > 0 && restH > 0) {
                        GameUtil.drawRegion(g, vp.image, 0, 0, restW, restH, vp.screenX + srcW2, vp.screenY + srcH2);
                    }
                    if (srcW2 > 0 && restH > 0) {
                        GameUtil.drawRegion(g, vp.image, vp.srcX, 0, srcW2, restH, vp.screenX + 0, vp.screenY + srcH2);
                    }
                    if (restW > 0 && srcH2 > 0) {
                        GameUtil.drawRegion(g, vp.image, 0, vp.srcY, restW, srcH2, vp.screenX + srcW2, vp.screenY + 0);
                    }
                } else {
                    // Draws layers from last to first, covering the view with whole tiles. The
                    // column count (viewWidth - 1) / tileWidth + 2 includes partial tiles at both
                    // edges: 176 pixels of 16-pixel tiles give 12 columns. Cells outside the map
                    // and cells holding 0 are skipped.
                    for (int layer = world.layers.length - 1; layer >= 0; layer--) {
                        int tileX0 = world.bodies[0].viewX / world.layers[layer].tileWidth;
                        int tileY0 = world.bodies[0].viewY / world.layers[layer].tileHeight;
                        int tileCols = ((world.bodies[0].viewWidth - 1) / world.layers[layer].tileWidth) + 2;
                        int tileRows = ((world.bodies[0].viewHeight - 1) / world.layers[layer].tileHeight) + 2;
                        for (int ty = tileY0; ty < tileY0 + tileRows; ty++) {
                            for (int tx = tileX0; tx < tileX0 + tileCols; tx++) {
                                TileLayer tl = world.layers[layer];
                                int drawX = (tx * world.layers[layer].tileWidth) - world.bodies[0].viewX + world.bodies[0].screenX;
                                int drawY = (ty * world.layers[layer].tileHeight) - world.bodies[0].viewY + world.bodies[0].screenY;
                                if (tx >= 0 && tx <= tl.collisionMap[0].length - 1 && ty >= 0 && ty <= tl.collisionMap.length - 1 && tl.cells[ty][tx] != 0) {
                                    tl.tileSet.drawGlyph(g, tl.cells[ty][tx], drawX, drawY);
                                }
                                // When useColorKey is set, each cell whose collision value has a
                                // nonzero tile mask gets a box filled with fillColor shifted right
                                // by 8 bits per collision value; loadMap sets it to false.
                                if (world.useColorKey) {
                                    TileLayer tl2 = world.layers[layer];
                                    int drawX2 = (tx * world.layers[layer].tileWidth) - world.bodies[0].viewX + world.bodies[0].screenX;
                                    int drawY2 = (ty * world.layers[layer].tileHeight) - world.bodies[0].viewY + world.bodies[0].screenY;
                                    int colorKey = world.fillColor;
                                    if (tx >= 0 && tx <= tl2.collisionMap[0].length - 1 && ty >= 0 && ty <= tl2.collisionMap.length - 1 && tl2.tileMasks[tl2.collisionMap[ty][tx]] != 0 && tl2.collisionMap[ty][tx] != 0) {
                                        g.setColor(colorKey >>> (tl2.collisionMap[ty][tx] * 8));
                                        g.fillRect(drawX2, drawY2, tl2.boxWidth[tl2.collisionMap[ty][tx]] - 1, tl2.boxHeight[tl2.collisionMap[ty][tx]] - 1);
                                    }
                                }
                            }
                        }
                    }
                }
                g.setClip(clipX, clipY, clipW, clipH);
                // Doors are drawn first, then particles, then level sprites, so later groups cover
                // earlier ones.
                this.world.drawSprites(g, 0, this.doors);
                this.world.drawSprites(g, 0, this.particles);
                this.world.drawSprites(g, 0, this.sprites);
                // The reset happens before drawing, so heartImages is read only at 0–2. Facing 1
                // shifts the icon 22 pixels right, and the transform is passed on to drawRegion.
                if (this.heartFrame == 3) {
                    this.heartFrame = 0;
                    this.showHeart = false;
                }
                if (this.showHeart) {
                    GameImage heartImage2 = this.heartImages[this.heartFrame];
                    int iconX = (this.sprites[this.playerIndex].x - this.viewports[0].viewX) + (this.sprites[this.playerIndex].transform * 22);
                    int iconX2 = iconX + this.heartOffsets[this.heartFrame][0];
                    int iconY = this.sprites[this.playerIndex].y - this.viewports[0].viewY;
                    GameUtil.drawRegion(g, heartImage2, 0, 0, 16, 19, iconX2, iconY + this.heartOffsets[this.heartFrame][1], this.sprites[this.playerIndex].transform);
                    this.heartFrame++;
                }
                this.world.drawSprites(g, 0, this.thrownItems);
                if (this.showDashEffect) {
                    // Draws one burst glyph per paint at the fixed screen position, then resets
                    // once all four have shown.
                    if (this.effectFrame < this.dashEffect.capacity) {
                        this.dashEffect.drawGlyph(g, this.effectFrame, this.effectX, this.effectY);
                        this.effectFrame++;
                    } else {
                        this.effectFrame = 0;
                        this.showDashEffect = false;
                    }
                }
                // In map view a rectangle inset 16 pixels is filled on 5 of every 8 frames, when
                // frame % 8 is 3–7.
                if (this.mapView && this.world.frame % 8 > 2) {
                    GameCanvas.clearCanvas();
                    g.setColor(-16711936);
                    g.fillRect(this.viewports[0].screenX + 16, this.viewports[0].screenY + 16, this.viewports[0].viewWidth - 32, this.viewports[0].viewHeight - 32);
                }
                // Draws glyph 0 at the corner, then, counting down from 5, glyph n at x 15n + 1
                // for each missing point. With health 3, glyphs 5 and 4 go at x 76 and 61.
                this.healthBar.drawGlyph(g, 0, 0, 0);
                for (int heart = 5; heart > health; heart--) {
                    this.healthBar.drawGlyph(g, heart, (heart * 15) + 1, 7);
                }
                this.boxIcon.drawGlyph(g, 0, 124, 2);
                this.boxIcon.drawGlyph(g, 1, 150, 5);
                // Shows collected chests (total minus remaining) next to the total.
                this.digitFont.drawString(g, '0', 1, String.valueOf(this.totalChests - this.chestsLeft), 141, 5, 10, 10, 20);
                this.digitFont.drawString(g, '0', 1, String.valueOf(this.totalChests), 157, 5, 10, 10, 20);
                // The pause overlay is drawn over the level and returns early, so no dialog is
                // drawn while paused.
                if (GameCanvas.paused) {
                    if (this.pauseSubMenu) {
                        GameCanvas.clearScreen(0);
                        GameUtil.setFont(0);
                        this.pauseBox.paint(g);
                        g.setColor(-1);
                        g.fillRect(228, 68, 6, 202);
                        // The thumb maps scrollIndex over the scrollable range onto 188 pixels
                        // starting at y 70. With 20 lines, 8 visible and scroll 6, that gives 6 ×
                        // 188 / 12 = 94, so y = 164.
                        g.drawRect(230, ((this.pauseBox.scrollIndex * 188) / (this.pauseBox.lines.length - this.pauseBox.visibleCount)) + 30 + 40, 3, 10);
                        g.setColor(16777215);
                        g.drawString("", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 3, 40);
                        GameUtil.setFont(2);
                        GameUtil.drawOutlinedString(g, MenuScreen.menuItems[2], (GameCanvas.screenWidth - GameUtil.stringWidth(MenuScreen.menuItems[2])) >> 1, 5, -1, 9141866, 131088);
                        return;
                    }
                    // Items sit 22 pixels apart from screenHeight / 2 - 41, and the cursor square
                    // follows menuCursor with the same spacing.
                    g.setColor(0);
                    g.drawRect(30, (GameCanvas.screenHeight >> 1) - 50, GameCanvas.screenWidth - 60, 100);
                    g.setColor(16777215);
                    g.fillRect(30, (GameCanvas.screenHeight >> 1) - 50, GameCanvas.screenWidth - 61, 100);
                    for (int item = 0; item < menuItems.length; item++) {
                        g.drawString(menuItems[item], GameCanvas.screenWidth >> 1, ((GameCanvas.screenHeight >> 1) - 41) + (item * 22), 17);
                    }
                    g.setColor(268435200);
                    g.drawRect(35, ((GameCanvas.screenHeight >> 1) - 41) + 3 + (this.menuCursor * 22), 8, 8);
                    return;
                }
                // With no message set, dialogOpen is cleared here, which is what lets a level
                // started without a script begin playing. An open dialog grows 10 pixels per frame
                // around y 60, up to 80 pixels, setting its text and idling a standing player
                // while it grows. It then shows the text with a bobbing marker. A closed dialog
                // shrinks back to 0.
                String[] script = this.currentScript;
                if (script == null) {
                    this.dialogOpen = false;
                } else if (this.dialogOpen) {
                    g.setColor(0);
                    g.drawRect(50, 60 - (this.dialogHeight * 5), this.dialogWidth, this.dialogHeight * 10);
                    g.setColor(16777215);
                    g.fillRect(50, 60 - (this.dialogHeight * 5), this.dialogWidth - 1, (this.dialogHeight * 10) - 1);
                    if (this.dialogHeight < 8) {
                        this.dialogBox.setText(script[0]);
                        this.dialogHeight++;
                        if (this.sprites[this.playerIndex].extraIntsA[1] == 1) {
                            this.sprites[this.playerIndex].setFrameAndTick(0, 0);
                            this.sprites[this.playerIndex].extraIntsA[0] = 0;
                        }
                    } else {
                        this.dialogBox.paint(g);
                        g.setColor(65280);
                        g.fillTriangle(this.dialogWidth - 8, (this.dialogHeight * 5) - 8 + 60 - (GameCanvas.frameCounter / 3) % 2, this.dialogWidth, (this.dialogHeight * 5) - 8 + 60 - (GameCanvas.frameCounter / 3) % 2, this.dialogWidth - 4, (this.dialogHeight * 5) - 4 + 60 - (GameCanvas.frameCounter / 3) % 2);
                    }
                } else if (this.dialogHeight > 0) {
                    g.setColor(0);
                    g.drawRect(50, 60 - (this.dialogHeight * 5), this.dialogWidth, this.dialogHeight * 10);
                    g.setColor(16777215);
                    g.fillRect(50, 60 - (this.dialogHeight * 5), this.dialogWidth - 1, (this.dialogHeight * 10) - 1);
                    this.dialogHeight--;
                }
                g.setColor(16777215);
                // Bobs 1 pixel every 4 frames.
                g.fillTriangle(17, GameCanvas.screenHeight + (-10) + ((GameCanvas.frameCounter / 4) % 2), 9, GameCanvas.screenHeight + (-10) + ((GameCanvas.frameCounter / 4) % 2), 13, GameCanvas.screenHeight + (-6) + ((GameCanvas.frameCounter / 4) % 2));
                return;
            default:
                return;
        }
    }

    /**
     * Saves mapIndex as save byte 2, restores health to 5 and returns the sub-state to 0.
     */
    @Override // unnamed.DisplayListener
    public final void stop() {
        GameCanvas.setSaveByte(2, mapIndex);
        GameCanvas.writeSave();
        health = 5;
        this.state = 0;
    }

    /**
     * Changing sub-state also unpauses and drops the current script, so setSubState(1) enters the
     * level with no dialog text pending.
     */
    @Override // unnamed.DisplayListener
    public final void setSubState(int state) {
        GameCanvas.paused = false;
        this.state = state;
        this.currentScript = null;
    }
}
