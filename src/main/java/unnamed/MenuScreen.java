/*
 * Runs a title menu as a display listener, with canvas input, update and render held off while the
 * constructor loads the menu images. update first plays a slide that opens the background image
 * from the centre. It then reads keys to move through menuItems, start a level, quit, or open the
 * help or about text in a scrolling panel. Entering a panel, or leaving it with the back key,
 * replays the slide closing and reopening before the new view takes input. paint follows the same
 * state: the sliding image during the intro, then the title art or the panel, the arrows and the
 * selected item's label.
 */
package unnamed;

import java.io.IOException;

public final class MenuScreen implements DisplayListener {
    /**
     * Text for the help panel in state 2; '|' separates its segments.
     */
    public static String helpText = "[\u6545\u4e8b\u80cc\u666f]|\u4ece\u524d\u6709\u4e00\u4e2a\u56fd\u738b\uff0c\u4ed6\u6709\u4e00\u4e2a\u7f8e\u4e3d\u7684\u5973\u513f\uff0c\u90bb\u56fd\u6709\u5f88\u591a\u738b\u5b50\u90fd\u60f3\u53d6\u5979\u4e3a\u59bb\uff0c\u4e8e\u662f\u56fd\u738b\u5c31\u53d1\u4e86\u4e00\u4e2a\u5e03\u544a\uff0c\u8ba9\u6240\u6709\u60f3\u5a36\u516c\u4e3b\u7684\u4eba\u56db\u5904\u53bb\u65c5\u884c\uff0c\u534a\u5e74\u4e4b\u540e\u8981\u5e26\u56de\u5b9d\u7269\u6765\u6c42\u5a5a\uff0c\u8c01\u5e26\u56de\u7684\u5b9d\u7269\u6700\u73cd\u8d35\uff0c\u516c\u4e3b\u5c31\u5ac1\u7ed9\u8c01\uff0c\u52c7\u6562\u7684\u9a91\u58eb\u4eec\u8e0f\u4e0a\u4e86\u672a\u535c\u7684\u5f81\u7a0b\u3002|[\u6e38\u620f\u89c4\u5219]|\u6253\u5f00\u6240\u6709\u85cf\u6709\u5b9d\u7269\u7684\u7bb1\u5b50\uff0c\u624d\u80fd\u6253\u5f00\u901a\u5f80\u4e0b\u4e00\u4e2a\u5730\u65b9\u7684\u95e8\u3002\u5229\u7528\u5b9d\u77f3\u3001\u98de\u5200\u7b49\u7a7f\u8d8a\u952f\u9f7f\u602a\u3001\u9b3c\u706b\u7b49\u9b54\u9b3c\u7684\u963b\u788d\uff0c\u624d\u80fd\u987a\u5229\u8fc7\u5173|[\u6e38\u620f\u64cd\u4f5c]|\u5de6\u8f6f\u952e\uff1a\u786e\u5b9a|\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de|\u6570\u5b57\u952e1\uff1a\u5411\u53f3\u8df3|\u4e0a\u65b9\u5411\u952e\u3001|\u6570\u5b57\u952e2\uff1a|\u5411\u4e0a\u8df3|\u6570\u5b57\u952e3\uff1a|\u5411\u5de6\u8df3|\u5de6\u65b9\u5411\u952e\u3001|\u6570\u5b57\u952e4\uff1a\u5411\u5de6\u8d70|\u4e2d\u95f4\u952e\u3001|\u6570\u5b57\u952e5\uff1a\u653b\u51fb|\u53f3\u65b9\u5411\u952e\u3001|\u6570\u5b57\u952e6\uff1a\u5411\u53f3\u8d70|\u4e0b\u65b9\u5411\u952e\u3001|\u6570\u5b57\u952e8\uff1a|\u67e5\u770b\u4e0b\u65b9|\u6570\u5b57\u952e0\uff1a|\u67e5\u770b\u5730\u56fe";

    private int labelY;


    /**
     * 0 is the main menu; 2 and 3 show menuPanel with the help or about text. It changes only
     * through setSubState.
     */
    private int state;

    /**
     * While true, update only advances the slide and ignores keys.
     */
    private boolean inIntro = true;

    /**
     * true counts slideIndex up toward the full image at 4; false counts it down to 1 and then
     * turns it around.
     */
    private boolean forward = true;

    private GameImage bgImage = null;

    private DigitFont titleImage = null;

    private DigitFont bgLayerA = null;

    private DigitFont bgLayerB = null;

    private TextBox menuPanel = null;

    /**
     * Number of strips shown on each side of the centre, from 0 to 4; at 4 the two halves make up
     * the whole image.
     */
    private int slideIndex = 0;

    public static final String[] menuItems = new String[] {"新的旅程", "继续冒险", "冒险说明", "关    于", "结束旅程"};


    private String aboutText = "《夺宝奇缘》|版本号：1.0.0|示例工作室代理发行|客服EMAIL:|service@publisher.example|";


    private int menuX;

    private int menuY;

    private int stripWidth;

    private int stripHeight;

    private int titleX;

    private int selectedIndex;

    /**
     * Input, update and render are switched back on only at the end, so an IOException from any
     * image load leaves them off.
     */
    public MenuScreen() throws IOException {
        GameCanvas.inputActive = false;
        GameCanvas.updateEnabled = false;
        GameCanvas.renderEnabled = false;
        GameCanvas.frameCounter = 0;
        GameMIDlet.frameIntervalMs = 150;
        this.bgImage = GameUtil.loadImage("/menubg.png");
        // The shift binds more loosely than the minus, so this is (screenWidth - width) / 2: for
        // example 240 - 176 = 64 gives 32. stripWidth is one eighth of the image, so four strips
        // per side cover it.
        this.menuX = GameCanvas.screenWidth - this.bgImage.getWidth() >> 1;
        this.menuY = GameCanvas.screenHeight - this.bgImage.getHeight() >> 1;
        this.stripWidth = this.bgImage.getWidth() >> 3;
        this.stripHeight = this.bgImage.getHeight();
        this.titleImage = new DigitFont(GameUtil.loadImage("/tatle.png"), 1);
        this.titleImage.addDefaultGlyph();
        this.titleX = GameCanvas.screenWidth - this.titleImage.getGlyphWidth(0) >> 1;
        this.bgLayerA = new DigitFont(GameUtil.loadImage("/bg00.png"), 1);
        this.bgLayerA.addDefaultGlyph();
        this.bgLayerB = new DigitFont(GameUtil.loadImage("/bg01.png"), 1);
        this.bgLayerB.addDefaultGlyph();
        this.menuPanel = new TextBox(53, this.menuY + 40, 150, 120, 0, -1, 0, false);
        // A nonzero save flag 2 becomes GameLevel.mapIndex and preselects the second entry, which
        // starts state 6 without resetting mapIndex.
        if ((GameLevel.mapIndex = GameCanvas.getSaveFlag(2)) != 0)
            this.selectedIndex = 1;
        GameCanvas.inputActive = true;
        GameCanvas.updateEnabled = true;
        GameCanvas.renderEnabled = true;
    }

    @Override
    public final void update() {
        // From the constructor, slideIndex climbs 1, 2, 3, 4 and the next call ends the intro.
        // After setSubState, with slideIndex at 4 and forward false, it goes 3, 2, 1, turns
        // forward at 1, climbs back to 4 and then ends, seven update calls before keys are read.
        if (this.inIntro) {
            if (this.slideIndex == 4 && this.forward) {
                this.inIntro = false;
            } else {
                if (this.forward) {
                    this.slideIndex++;
                } else {
                    this.slideIndex--;
                }
                if (this.slideIndex == 1)
                    this.forward = true;
            }
        } else {
            switch (this.state) {
                case 0:
                    // The selected index wraps: moving down from the last entry returns to the
                    // first, and moving up from the first goes to the last.
                    if (GameCanvas.wasPressed(32832)) {
                        this.selectedIndex++;
                        if (this.selectedIndex >= menuItems.length)
                            this.selectedIndex = 0;
                    }
                    if (GameCanvas.wasPressed(16400)) {
                        this.selectedIndex--;
                        if (this.selectedIndex < 0)
                            this.selectedIndex = menuItems.length - 1;
                    }
                    if (GameCanvas.wasPressed(327712))
                        switch (this.selectedIndex) {
                            case 0:
                                GameLevel.mapIndex = 0;
                                GameCanvas.requestState(6);
                                return;
                            case 1:
                                GameCanvas.requestState(6);
                                return;
                            case 2:
                                setSubState(2);
                                this.menuPanel.setText(helpText);
                                return;
                            case 3:
                                setSubState(3);
                                this.menuPanel.setText(aboutText);
                                return;
                            case 4:
                                GameMIDlet.stopRequested = true;
                                return;
                        }
                    break;
                case 2:
                case 3:
                    this.menuPanel.update();
                    break;
            }
            // The back key does nothing on the main menu. From a panel it returns to state 0
            // through setSubState, which replays the slide.
            if (GameCanvas.wasPressed(131072) && this.state != 0)
                setSubState(0);
        }
    }

    @Override
    public final void paint(Graphics g) {
        GameCanvas.fillScreen(6162);
        if (this.slideIndex == 4) {
            g.drawImage(this.bgImage, this.menuX, this.menuY, 20);
        } else {
            // Below slideIndex 4, two pieces of the image are drawn: its left slideIndex strips
            // ending at the screen centre and its right slideIndex strips starting there. With a
            // 176-pixel image, stripWidth 22 and slideIndex 2 give 44 pixels on each side.
            GameUtil.drawRegion(g, this.bgImage, 0, 0, this.slideIndex * this.stripWidth, this.stripHeight, (GameCanvas.screenWidth >> 1) - this.stripWidth * this.slideIndex, this.menuY);
            GameUtil.drawRegion(g, this.bgImage, this.bgImage.getWidth() - this.stripWidth * this.slideIndex, 0, this.slideIndex * this.stripWidth, this.stripHeight, GameCanvas.screenWidth >> 1, this.menuY);
        }
        if (!this.inIntro) {
            switch (this.state) {
                case 0:
                    this.titleImage.drawGlyph(g, 0, this.titleX, this.menuY + 23);
                    this.bgLayerA.drawGlyph(g, 0, 50, this.menuY + 97);
                    this.bgLayerB.drawGlyph(g, 0, 133, this.menuY + 84);
                    break;
                case 2:
                case 3:
                    GameUtil.setFont(0);
                    this.menuPanel.paint(g);
                    g.setColor(5190152);
                    // The track runs from menuY + 38 to menuY + 140. The thumb's top moves 88
                    // pixels down from menuY + 40 in proportion to scrollIndex over the scrollable
                    // line count, so scrollIndex 3 of 6 puts it at menuY + 84.
                    g.drawRect(183, this.menuY + 38, 6, 102);
                    // Scroll bar thumb
                    g.fillRect(185, this.menuY + this.menuPanel.scrollIndex * 88 / (this.menuPanel.lines.length - this.menuPanel.visibleCount) + 40, 3, 10);
                    break;
            }
            GameUtil.setFont(2);
            if (this.state == 0) {
                this.labelY = this.menuY + 74;
                g.setColor(5190152);
                // The two arrows sit 12 to 17 pixels outside the centred width of menuItems[0],
                // whatever entry is selected, and shift by frameCounter % 3, a pulse of 0 to 2
                // pixels.
                g.fillTriangle(((GameCanvas.screenWidth - GameUtil.stringWidth(menuItems[0]) >> 1) - 12 - GameCanvas.frameCounter % 3), (this.labelY + 4), ((GameCanvas.screenWidth - GameUtil.stringWidth(menuItems[0]) >> 1) - 12 - GameCanvas.frameCounter % 3), this.labelY + 14, ((GameCanvas.screenWidth - GameUtil.stringWidth(menuItems[0]) >> 1) - 17 - GameCanvas.frameCounter % 3), this.labelY + 9);
                g.fillTriangle(((GameCanvas.screenWidth + GameUtil.stringWidth(menuItems[0]) >> 1) + 12 + GameCanvas.frameCounter % 3), (this.labelY + 4), (GameCanvas.screenWidth + GameUtil.stringWidth(menuItems[0]) >> 1) + 12 + GameCanvas.frameCounter % 3, this.labelY + 14, (GameCanvas.screenWidth + GameUtil.stringWidth(menuItems[0]) >> 1) + 17 + GameCanvas.frameCounter % 3, this.labelY + 9);
                g.setColor(16777215);
                // The small white triangle bobs with frameCounter % 2. It sits bottom left on the
                // menu and bottom right in a panel.
                g.fillTriangle(17, (GameCanvas.screenHeight - 10 + GameCanvas.frameCounter % 2), 9, (GameCanvas.screenHeight - 10 + GameCanvas.frameCounter % 2), 13, (GameCanvas.screenHeight - 6 + GameCanvas.frameCounter % 2));
            } else {
                g.setColor(16777215);
                g.fillTriangle((GameCanvas.screenWidth - 17), (GameCanvas.screenHeight - 10 + GameCanvas.frameCounter % 2), (GameCanvas.screenWidth - 9), (GameCanvas.screenHeight - 10 + GameCanvas.frameCounter % 2), (GameCanvas.screenWidth - 13), (GameCanvas.screenHeight - 6 + GameCanvas.frameCounter % 2));
                this.labelY = this.menuY + 10;
            }
            // The selected item's text is centred horizontally at the labelY chosen just above for
            // the current state.
            GameUtil.drawOutlinedString(g, menuItems[this.selectedIndex], GameCanvas.screenWidth - GameUtil.stringWidth(menuItems[this.selectedIndex]) >> 1, this.labelY, 5190152, 9141866, 131088);
        }
    }

    @Override
    public final void stop() {
        this.bgImage = null;
        this.inIntro = true;
        this.titleImage = null;
        this.state = 0;
        this.slideIndex = 1;
        this.selectedIndex = 0;
        this.menuPanel = null;
    }

    @Override
    public final void setSubState(int state) {
        // 2 and 3 match the menu items that open the panels.
        this.state = state;
        // inIntro with forward false replays the slide from the current slideIndex, and the scroll
        // thumb returns to menuY + 40. update sets the panel text after this call.
        this.inIntro = true;
        this.forward = false;
        this.menuPanel.scrollIndex = 0;
    }
}
