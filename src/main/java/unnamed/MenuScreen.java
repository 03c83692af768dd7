/*
 * Runs the game's menu screens from one object: a sprite list, a paged text panel, a level-select
 * map, a chapter browser drawn over a scrolling grid, and a stats tally that counts up. The mode
 * field chooses which branch of paint, update and the input methods runs. Each init or show method
 * sets the mode, loads sprites from SpriteSheet, works out positions from the screen size and from
 * rect data stored with some sprites, and resets phase to 0. update moves phase from 0 (black
 * triangles open, then list items slide in) to 1 (idle animation and input), and beginSlideOut
 * sets 2 (triangles close, items slide out), which ends at 3. paintSlide draws the triangles only
 * during phases 0 and 2, and the input and hit-test methods change selections that getSelection
 * and getActiveIndex read back.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 菜单屏幕类
 */
public final class MenuScreen {
    //屏幕模式：0 = 列表，1 = 文本，2 = 关卡选择，4 = 章节，5 = 统计
    private int mode;

    // ==================== 列表模式 ====================

    private int[] itemX;
    /**
     * Holds 1 when the item enters and leaves on the right and 0 for the left; layoutItems gives
     * even indices 1 and odd indices 0, so items alternate sides.
     */
    private int[] itemSide;
    /**
     * Holds the Y of the first item's centre once layoutItems has run; item i is centred at
     * listTop + i * (itemHeight + 10), and paint, update and hitItem all use that formula.
     */
    private int listTop;
    private int itemHeight;
    private int itemWidth;
    /**
     * Frames of the box drawn behind each item: the selected item steps through them and the
     * others show frame 0.
     */
    private short[] itemFrames;
    /**
     * Holds one frame array per list item, drawn over the box; its length sets where moveUp and
     * moveDown wrap in sprite mode.
     */
    private short[][] itemSprites;

    //useLabels：true = 使用文本标签；false = 使用精灵
    private String[] itemLabels;
    /**
     * Read only by paint and by moveUp/moveDown, which switch to itemLabels and plain rectangles
     * when it is true; showList sets it to false.
     */
    private boolean useLabels;

    //frame：动画帧索引；selected：当前选中的项索引
    private int frame;
    /**
     * Index into the list items; moveUp and moveDown wrap it at both ends and reset frame to 0, so
     * the selection animation starts over.
     */
    private int selected;

    //fromRight：true = 列表项从屏幕两侧外滑入/滑出；false = 列表项直接居中
    private boolean fromRight;

    //过渡阶段：0 = 入场中，1 = 显示中，2 = 退场中，3 = 退场完成
    public int phase;

    // ==================== 背景 ====================
    //背景精灵
    private short[] background;
    // 背景位置（X、Y）
    private int bgY;
    private int bgX;

    // ==================== 文本模式 ====================

    //文本面板的位置和尺寸
    private int borderWidth;
    private int borderHeight;
    private int borderY;
    private int borderX;

    //panelWidth, panelHeight：文本面板尺寸
    private int panelWidth = 200;
    /**
     * Used by showText to size and centre the text box; the wrapped text is 2 pixels narrower than
     * the panel.
     */
    private int panelHeight = 190;

    //textLines: 分页后用于显示的文本行
    private String[] textLines;

    //每页文本行数，当前页与总页数
    private int linesPerPage;
    /**
     * Zero-based current page; page p shows lines p * linesPerPage up to the next page or the end
     * of textLines.
     */
    private int pageOffset;
    private int pageCount;

    //文本起始坐标
    private int textY;
    private int textX;

    //文本绘制字体及行高
    private final Font textFont = Font.getFont(0, 0, 8);
    /**
     * Each text line takes this height plus one pixel, both in the page count and when drawing.
     */
    private final int textLineHeight = textFont.getHeight();

    //左侧与右侧美术资源 X 坐标
    private int artLeftX;
    private int artRightX;
    //Y 坐标
    private int artY;

    /**
     * Measured from the left art frame, or the right one when there is no left art; it keeps its
     * earlier value when both are null.
     */
    private int artWidth;

    //artLeft：左侧美术精灵；artRight：右侧美术精灵
    private short[] artLeft;
    private short[] artRight;


    // ==================== 关卡选择 ====================
    //itemCentersX, itemCentersY：关卡选择中每个关卡的中心坐标

    private int[] itemCentersX;
    private int[] itemCentersY;

    // 光标动画帧
    private short[] cursorFrames;

    //当前光标帧索引
    private int cursorFrame;

    // 关卡标题帧
    private short[] titleFrames;

    /**
     * Centre Y of the level title when the selected level has a rank; without a rank, paint
     * centres the title in the whole title area.
     */
    private int titleY;

    // 评级帧
    private short[] rankFrames;
    private int rankY;

    // 已选关卡索引
    private int selectedLevel;

    // 菜单背景层
    private short[] menuBg;

    // 未解锁关卡的标记帧
    private short[] lockedLevelFrames;
    //标题区域顶部与高度
    private int menuAreaY;
    /**
     * Height of the title area from the last rect, used to centre the title, or the title and rank
     * together.
     */
    private int menuAreaHeight;

    // ==================== 章节菜单 ====================
    //章节条目精灵：[章节][条目]，帧 0 = 未解锁，帧 1 = 已解锁
    private short[][][] chapterSpritesAll;
    //章节图标动画帧
    private short[][] chapterSprites;
    //章节菜单背景
    private short[] chapterBg;
    //评分项标签精灵
    private short[][] ratingLabelSprites;

    //左右翻页箭头精灵
    private short[] prevChapterSprite;
    private short[] nextChapterSprite;
    //左右翻页箭头当前帧
    private int prevArrowFrame;
    private int nextArrowFrame;

    //锁定标识精灵
    private short[] lockSprite;
    //条目列表中心 X 与起始 Y
    private int chapterListX;
    /**
     * chapterListY is the top of the first row, not its centre; row i is centred at chapterListY +
     * chapterListH / 2 + i * (chapterListH + lockHeight + rowSpacing), which leaves a lockHeight
     * gap under each row for the lock sprite.
     */
    private int chapterListY;
    //条目精灵的宽高
    private int chapterListW;
    private int chapterListH;
    //条目行距
    private int rowSpacing = 10;

    //章节图标的中心点
    private int chapterCenterX;
    /**
     * Centre of the third layout rect: the chapter icon is drawn here and both arrows sit level
     * with it.
     */
    private int chapterCenterY;
    //当前章节
    private int selectedChapterIdx;
    //章节图标当前动画帧
    private int chapterPage;
    //当前章节图标帧宽度
    private int pageSpriteWidth;
    //当前选中的条目
    private int selectedRow;
    //锁定精灵的高度
    private int lockHeight;

    //评分列表左上角坐标
    private int ratingX;
    private int ratingY;

    //评分精灵宽度 & 高度
    private int ratingSpriteHeight;
    private int ratingSpriteWidth;

    //评分精灵
    private short[] ratingSprites;
    //评分标签精灵的高与宽
    private int ratingH;
    /**
     * Size of the first rating label frame; all three labels are laid out with this size.
     */
    private int ratingW;
    //标签与评分的间距、评分列表行距
    private int itemSpacing = 3;
    private int listSpacing = 3;

    //网格区域
    private int gridBaseX;
    private int gridBaseY;
    private int gridW;
    /**
     * Grid rectangle, 10 pixels larger on each side than the chapter icon rect; gridH is rounded
     * up to a multiple of gridRowSpacing so the scrolling lines stay evenly spaced.
     */
    private int gridH;
    //网格斜线间距
    private int slantStep = 13;
    //网格斜线每列的倾斜量
    private int slantOffset = 6;
    //网格横线间距
    private int gridRowSpacing = 13;
    //网格底色
    private int gridLineBaseColor = 43520;
    //网格线颜色
    private int gridLineDeltaColor = 65280;
    //网格横线的 Y 坐标
    private int[] lineY;
    //网格斜线上端 X 坐标
    private int[] lineX;
    //网格斜线下端 X 坐标
    private int[] line1X;

    // ==================== 过渡动画 ====================
    //四个方向的图标精灵
    private short[][] cornerIcons;
    //四个三角形的位置
    private int slideTop;
    /**
     * Y of the bottom triangle's apex, with its base half a screen below; the apex reaches the
     * screen centre at Screen.height / 2 and leaves the screen at Screen.height.
     */
    private int slideBottom;
    private int slideLeft;
    /**
     * slideLeft is the left triangle's base X and slideRight is the right triangle's apex X; each
     * triangle is half a screen wide.
     */
    private int slideRight;

    // ==================== 统计界面 ====================

    //各行的标签精灵
    private short[][] spriteEntries;
    //行高
    private int rowHeight;
    //行的左边距
    private int itemLeft = 20;
    //首行中心 Y
    private int itemYStart;
    //行间距
    private int itemGap = 20;
    //各行标签的宽度
    private int[] labelWidths;
    //当前显示的数值
    private int[] currentValues;
    //各行的上限数值
    private int[] maxValues = new int[]{1, 300, 300, 100, 1, 1};

    //数字帧
    private short[] digitFrames;
    //数字帧宽度
    private int digitWidth;
    //分隔符帧
    private short[] separatorFrames;
    //分隔符帧宽度
    private int separatorWidth;
    private short[] actionSprite;
    //统计背景
    private short[] statsBg;
    //评级帧宽度
    private int rankWidth;

    //翻页箭头点击检测结果：左箭头、右箭头、未命中
    public static int ART_LEFT = 1;
    /**
     * Values hitButton returns; callers compare against these fields.
     */
    public static int ART_RIGHT = 2;
    public static int ART_NONE = 3;

    // ==================== 构造函数 ====================

    public MenuScreen() {
        //关卡名称（未使用）
        String[] levelNames = {"\u5173\u5361\u4e00 \u5e7b\u5f71", "\u5173\u5361\u4e8c \u9003\u8131",
                "\u5173\u5361\u4e09 \u5929\u9669", "\u5173\u5361\u56db \u80cc\u53db", "\u5173\u5361\u4e94 \u8ffd\u6355",
                "\u5173\u5361\u516d \u6df7\u6218", "\u5173\u5361\u4e03 \u7a81\u88ad", "\u5173\u5361\u516b \u654c\u9635",
                "\u5173\u5361\u4e5d \u7ec8\u7ed3"};
        // paintSlide draws index 0 at the top triangle's apex, 1 at the bottom, 2 at the left and
        // 3 at the right.
        cornerIcons = new short[4][];
        cornerIcons[0] = SpriteSheet.loadFrames(350);
        cornerIcons[1] = SpriteSheet.loadFrames(351);
        cornerIcons[2] = SpriteSheet.loadFrames(353);
        cornerIcons[3] = SpriteSheet.loadFrames(352);
        //三角形从合拢状态开始，首次入场与之后一致
        slideTop = 0;
        // These are the closed positions that stepSlideIn aims for: all four apexes meet at the
        // screen centre.
        slideBottom = Screen.height / 2;
        slideLeft = 0;
        slideRight = Screen.width / 2;
    }

    /**
     * Enters the stats screen (mode 5): it loads and measures sprites, centres six rows, zeroes
     * the tallies that update counts up, and restarts the entry transition. Centring example: for
     * a height of 240, rowHeight 16 and gap 20, (240 - 96 - 100) / 2 = 22, plus 8 puts the first
     * row's centre at 30, and later rows follow every 36 pixels.
     */
    public final void initMenuScreen() {
        //设置模式为统计界面
        mode = 5;

        // Each group loads only while its field is null, so entering the screen again reuses what
        // was already loaded.
        if (spriteEntries == null) {
            //六行标签精灵
            spriteEntries = new short[6][];
            spriteEntries[0] = SpriteSheet.loadFrames(390);
            spriteEntries[1] = SpriteSheet.loadFrames(391);
            spriteEntries[2] = SpriteSheet.loadFrames(392);
            spriteEntries[3] = SpriteSheet.loadFrames(394);
            spriteEntries[4] = SpriteSheet.loadFrames(395);
            spriteEntries[5] = SpriteSheet.loadFrames(396);
        }
        //数字帧
        if (digitFrames == null) {
            digitFrames = SpriteSheet.loadFrames(397);
            //记录宽度
            digitWidth = SpriteSheet.frameWidth(digitFrames[0]);
        }
        //分隔符
        if (separatorFrames == null) {
            separatorFrames = SpriteSheet.loadFrames(399);
            //记录宽度
            separatorWidth = SpriteSheet.frameWidth(separatorFrames[0]);
        }
        if (actionSprite == null) {
            actionSprite = SpriteSheet.loadFrames(398);
        }
        // 背景
        if (statsBg == null) {
            statsBg = SpriteSheet.loadFrames(401);
        }
        //评级帧
        if (rankFrames == null) {
            rankFrames = SpriteSheet.loadFrames(286);
        }
        // Measured again on every entry, from the rank frame that GameData.rankFrameIndex picks,
        // because that index can differ between visits.
        rankWidth = SpriteSheet.frameWidth(rankFrames[GameData.rankFrameIndex]);
        //各行标签宽度
        if (labelWidths == null) {
            // labelWidths is built once; it has the same length as spriteEntries, six rows.
            labelWidths = new int[spriteEntries.length];
            for (int i = 0; i < labelWidths.length; i++) {
                labelWidths[i] = SpriteSheet.frameWidth(spriteEntries[i][0]);
            }
        }
        //行高
        rowHeight = SpriteSheet.frameHeight(spriteEntries[0][0]);
        //各行垂直居中
        itemYStart = (Screen.height - rowHeight * spriteEntries.length - itemGap * (spriteEntries.length - 1)) / 2;
        //首行中心
        itemYStart += rowHeight / 2;
        //当前显示的数值清零
        currentValues = new int[6];
        // Counts start from zero so that update can raise each one toward its target a step at a
        // time.
        for (int i = 0; i < currentValues.length; i++) {
            currentValues[i] = 0;
        }

        //设置左右两侧的美术资源
        setArt(SpriteSheet.loadFrames(276), SpriteSheet.loadFrames(277));
        // Phase 0 opens the triangles first; in this mode update then goes to phase 1 at once.
        phase = 0;
    }

    /**
     * Stores both art arrays and places them at the two bottom corners, centred at half the art
     * width from each side edge. artY is the frame height above the bottom edge, or the bottom
     * edge itself when both arrays are null.
     */
    private void setArt(short[] left, short[] right) {
        //赋值左侧美术精灵
        artLeft = left;
        //赋值右侧美术精灵
        artRight = right;
        //美术高度
        int artH3 = 0;
        //如果有左侧美术资源
        if (left != null) {
            artWidth = SpriteSheet.frameWidth(left[0]);
            artH3 = SpriteSheet.frameHeight(left[0]);
        }
        //否则如果有右侧美术资源
        else if (right != null) {
            artWidth = SpriteSheet.frameWidth(right[0]);
            artH3 = SpriteSheet.frameHeight(right[0]);
        }
        //左侧美术中心 X
        artLeftX = artWidth / 2;
        //右侧美术中心 X
        artRightX = Screen.width - artWidth / 2;
        //美术精灵顶部
        artY = Screen.height - artH3;
    }

    // ==================== 关卡选择菜单 ====================
    public final void initLevelSelect() {
        //菜单屏幕模式 2 --- 关卡选择菜单
        mode = 2;
        // The background position comes from the rect stored with sprite 265, in setBackground.
        setBackground(SpriteSheet.loadFrames(287));
        //关卡位置区域，最后一项为标题区域
        Rect[] rects = SpriteSheet.getRects(SpriteSheet.loadFrames(291)[0]);
        // The last rect is the title area, so there is one level fewer than rects; rect
        // coordinates are offsets from the screen centre.
        itemCentersX = new int[rects.length - 1];
        itemCentersY = new int[rects.length - 1];
        for (int i = 0; i < rects.length - 1; i++) {
            //区域坐标相对屏幕中心
            itemCentersX[i] = rects[i].x + Screen.width / 2;
            // Converts the centre-relative rect coordinates to screen coordinates, the same way
            // for every level.
            itemCentersY[i] = rects[i].y + Screen.height / 2;
        }

        //菜单背景
        menuBg = SpriteSheet.loadFrames(290);
        //光标
        cursorFrames = SpriteSheet.loadFrames(285);
        //关卡标题
        titleFrames = SpriteSheet.loadFrames(284);

        //标题区域顶部
        menuAreaY = rects[rects.length - 1].y + Screen.height / 2;
        //标题区域高度
        menuAreaHeight = rects[rects.length - 1].height;

        //评级帧
        rankFrames = SpriteSheet.loadFrames(286);

        //未解锁关卡标记
        lockedLevelFrames = SpriteSheet.loadFrames(289);

        //默认选中最后一个解锁的关卡
        selectedLevel = GameData.unlockedLevels - 1;

        //标题与评级在标题区域内垂直居中
        int titleH = SpriteSheet.frameHeight(titleFrames[0]);
        // Height of rank frame 0 stands in for every rank when the title and rank are centred as a
        // pair.
        int textH = SpriteSheet.frameHeight(rankFrames[0]);
        // The title and rank are stacked and the pair is centred in the title area. For example,
        // with a height of 40, titleH 16 and textH 12, the spare space is 6 above: titleY = top +
        // 6 + 8 and rankY = top + 6 + 16 + 6.
        titleY = menuAreaY + (menuAreaHeight - titleH - textH) / 2 + titleH / 2;

        // The rank's centre sits half its height below the title's bottom edge, so the two touch
        // without overlapping.
        rankY = menuAreaY + (menuAreaHeight - titleH - textH) / 2 + titleH + textH / 2;
        //美术
        setArt(SpriteSheet.loadFrames(276), SpriteSheet.loadFrames(277));
        // The same corner art as the other modes, then phase 0 restarts the transition.
        phase = 0;
    }

    // ==================== 章节菜单 ====================

    public final void initChapterScreen() {
        // The chapter, page and row go back to 0 on every entry, while sprites and layout below
        // are computed only the first time.
        mode = 4;
        selectedChapterIdx = 0;
        chapterPage = 0;
        selectedRow = 0;
        if (chapterBg == null) {
            chapterBg = SpriteSheet.loadFrames(329);
        }
        if (chapterSprites == null) {
            //章节图标精灵组
            chapterSprites = new short[4][];
            chapterSprites[0] = SpriteSheet.loadFrames(317);
            chapterSprites[1] = SpriteSheet.loadFrames(318);
            chapterSprites[2] = SpriteSheet.loadFrames(319);
            chapterSprites[3] = SpriteSheet.loadFrames(320);
        }
        if (chapterSpritesAll == null) {
            //每个章节三个条目
            chapterSpritesAll = new short[4][3][];
            chapterSpritesAll[0][0] = SpriteSheet.loadFrames(305);
            chapterSpritesAll[0][1] = SpriteSheet.loadFrames(306);
            chapterSpritesAll[0][2] = SpriteSheet.loadFrames(307);
            chapterSpritesAll[1][0] = SpriteSheet.loadFrames(308);
            chapterSpritesAll[1][1] = SpriteSheet.loadFrames(309);
            chapterSpritesAll[1][2] = SpriteSheet.loadFrames(310);
            chapterSpritesAll[2][0] = SpriteSheet.loadFrames(311);
            chapterSpritesAll[2][1] = SpriteSheet.loadFrames(312);
            chapterSpritesAll[2][2] = SpriteSheet.loadFrames(313);
            chapterSpritesAll[3][0] = SpriteSheet.loadFrames(314);
            chapterSpritesAll[3][1] = SpriteSheet.loadFrames(315);
            chapterSpritesAll[3][2] = SpriteSheet.loadFrames(316);
        }
        //评分项标签
        if (ratingLabelSprites == null) {
            ratingLabelSprites = new short[3][];
            ratingLabelSprites[0] = SpriteSheet.loadFrames(321);
            ratingLabelSprites[1] = SpriteSheet.loadFrames(322);
            ratingLabelSprites[2] = SpriteSheet.loadFrames(323);
        }
        //左箭头
        if (prevChapterSprite == null) {
            prevChapterSprite = SpriteSheet.loadFrames(324);
        }
        //右箭头
        if (nextChapterSprite == null) {
            nextChapterSprite = SpriteSheet.loadFrames(325);
        }
        //评分标签宽
        if (ratingW == 0) {
            // Measurements use 0 to mean not yet measured, so each is taken once.
            ratingW = SpriteSheet.frameWidth(ratingLabelSprites[0][0]);
        }
        //评分标签高
        if (ratingH == 0) {
            ratingH = SpriteSheet.frameHeight(ratingLabelSprites[0][0]);
        }
        //评分精灵
        if (ratingSprites == null) {
            ratingSprites = SpriteSheet.loadFrames(327);
        }
        //评分精灵宽
        if (ratingSpriteWidth == 0) {
            ratingSpriteWidth = SpriteSheet.frameWidth(ratingSprites[0]);
        }
        //评分精灵高
        if (ratingSpriteHeight == 0) {
            ratingSpriteHeight = SpriteSheet.frameHeight(ratingSprites[0]);
        }
        //条目精灵宽
        if (chapterListW == 0) {
            chapterListW = SpriteSheet.frameWidth(chapterSpritesAll[0][0][0]);
        }
        //条目精灵高
        if (chapterListH == 0) {
            chapterListH = SpriteSheet.frameHeight(chapterSpritesAll[0][0][0]);
        }
        //锁定精灵
        if (lockSprite == null) {
            lockSprite = SpriteSheet.loadFrames(328);
        }
        //锁定精灵高
        if (lockHeight == 0) {
            lockHeight = SpriteSheet.frameHeight(lockSprite[0]);
        }
        //尚未计算布局时计算条目列表、评分列表、章节图标与网格的位置
        if (chapterListX == 0
                || chapterListY == 0
                || ratingX == 0
                || ratingY == 0
                || chapterCenterX == 0
                || chapterCenterY == 0) {
            //章节菜单的三个区域
            Rect[] rects = SpriteSheet.getRects(SpriteSheet.loadFrames(330)[0]);
            //条目列表
            chapterListX = rects[0].x + Screen.width / 2 + rects[0].width / 2;
            // Centres three rows, each row plus its lock gap, with two spacings, in the first
            // rect. For example, a rect height of 120 with chapterListH 20, lockHeight 8 and
            // rowSpacing 10 gives (120 - 84 - 20) / 2 = 8, so the list starts 8 pixels below the
            // rect's top.
            chapterListY = rects[0].y + Screen.height / 2 + (rects[0].height - (chapterListH + lockHeight) * 3 - rowSpacing * 2) / 2;
            //评分列表
            ratingX = rects[1].x + Screen.width / 2 + (rects[1].width - ratingW - itemSpacing - ratingSpriteWidth) / 2;
            // ratingX centres label, gap and value as one strip across the second rect's width;
            // ratingY centres three label heights and two listSpacing gaps in its height, as for
            // the chapter list.
            ratingY = rects[1].y + Screen.height / 2 + (rects[1].height - ratingH * 3 - listSpacing * 2) / 2;
            //章节图标
            chapterCenterX = rects[2].x + Screen.width / 2 + rects[2].width / 2;
            // Centre of the third rect, where the chapter icon is drawn.
            chapterCenterY = rects[2].y + Screen.height / 2 + rects[2].height / 2;
            //网格区域比章节图标区域四周各大 10
            gridBaseX = rects[2].x + Screen.width / 2 - 10;
            // The grid starts 10 pixels left of and above the icon rect and is 20 wider and
            // taller, so it frames the icon.
            gridBaseY = rects[2].y + Screen.height / 2 - 10;
            gridW = rects[2].width + 20;
            gridH = rects[2].height + 20;

            //横线数
            int rowCount = gridH / gridRowSpacing;
            //高度补齐为横线间距的整数倍
            if (gridH % gridRowSpacing != 0) {
                // Pads gridH up to the next multiple of 13. For a rect height of 100, gridH 120
                // leaves 120 % 13 = 3, so rem is 10, gridH becomes 130, and there are 10 lines.
                int rem = gridRowSpacing - gridH % gridRowSpacing;
                gridH += rem;
                // Moves the grid up by half the padding so the larger grid stays centred on the
                // icon.
                gridBaseY -= rem / 2;
                rowCount++;
            }
            // The horizontal lines start 13 apart from offset 0; update then scrolls them.
            lineY = new int[rowCount];
            for (int ri = 0; ri < rowCount; ri++) {
                lineY[ri] = ri * gridRowSpacing;
            }

            //半边的斜线数
            int colCount = gridW / 2 / slantStep;
            // Rounds the half-width up, so a half-width of 70 gives 70 / 13 = 5 with a remainder
            // and therefore 6 columns.
            if (gridW / 2 % slantStep != 0) {
                colCount++;
            }
            // One shared middle line plus colCount - 1 on each side; 6 columns give 11 lines with
            // the middle at index 5.
            lineX = new int[colCount * 2 - 1];
            line1X = new int[lineX.length];

            //中间一条为竖线
            int midIdx = lineX.length / 2;
            // The middle line's top and bottom share one X, so it is the only vertical line; the
            // others lean away from it.
            lineX[midIdx] = gridW / 2;
            line1X[midIdx] = lineX[midIdx];
            // Each line k steps away from the middle is spread a further slantOffset at its
            // bottom end, so the lines fan out. With a width of 140, the left tops are 57, 44, 31,
            // 18 and 5, and their bottoms are 51, 32, 13, -6 and -25.
            for (int k = 0; k < midIdx; k++) {
                //左半边斜线
                lineX[midIdx - 1 - k] = lineX[midIdx] - (k + 1) * slantStep;
                line1X[midIdx - 1 - k] = lineX[midIdx - 1 - k] - slantOffset * (k + 1);
            }
            for (int k = 0; k < midIdx; k++) {
                //右半边斜线
                lineX[midIdx + 1 + k] = lineX[midIdx] + (k + 1) * slantStep;
                // The right half mirrors the left: the tops step right by slantStep and the
                // bottoms move a further slantOffset per step.
                line1X[midIdx + 1 + k] = lineX[midIdx + 1 + k] + slantOffset * (k + 1);
            }
        }
        // measured for chapter 0, page 0, which were set just above
        pageSpriteWidth = SpriteSheet.frameWidth(chapterSprites[selectedChapterIdx][chapterPage]);
        // The same corner art as the other modes keeps it placed the same way in each mode.
        setArt(SpriteSheet.loadFrames(276), SpriteSheet.loadFrames(277));
        // Frame 0 is the arrow's resting frame; previousChapter and nextChapter set frame 1, and
        // update puts it back to 0.
        prevArrowFrame = 0;
        nextArrowFrame = 0;
        phase = 0;
    }

    // ==================== 背景设置 ====================

    private void setBackground(short[] bg) {
        //赋值背景精灵
        background = bg;
        // A null background leaves bgX and bgY as they were; paint in text and level-select modes
        // draws background[0] without a null check, so those modes need a non-null background.
        if (bg != null) {
            //背景区域
            Rect[] rects = SpriteSheet.getRects(SpriteSheet.loadFrames(265)[0]);
            //背景x = 区域起始横坐标 + 区域宽度一半 + 屏幕中点横坐标
            bgX = rects[0].x + rects[0].width / 2 + Screen.width / 2;
            //背景y = 区域起始纵坐标 + 区域高度一半 + 屏幕中点纵坐标
            bgY = rects[0].y + rects[0].height / 2 + Screen.height / 2;
        }
    }

    // ==================== 文本显示 ====================

    public final void showText(short[] bg, String text) {
        // Shows the text in a centred panel: it wraps the text to the panel width, works out how
        // many lines fit, and splits them into pages starting at page 0.
        mode = 1;
        setBackground(bg);
        borderWidth = panelWidth;
        borderX = (Screen.width - borderWidth) / 2;
        borderHeight = panelHeight;
        borderY = (Screen.height - borderHeight) / 2;
        int textWidth = panelWidth - 2;
        // textX centres the 198-pixel text column, so it starts one pixel inside the panel border
        // when the panel is centred.
        textX = (Screen.width - textWidth) / 2;

        // 按宽度断行
        textLines = TextWrapper.wrap(text, textWidth, textFont);

        // linesPerPage = (面板高 - 2) / (行高 + 1)
        linesPerPage = (panelHeight - 2) / (textLineHeight + 1);

        //textY = (屏高 - 每页文本行数 * (行高 + 1) + 1) / 2
        textY = (Screen.height - linesPerPage * (textLineHeight + 1) + 1) / 2;

        // 计算总页数
        pageCount = textLines.length / linesPerPage;
        // Rounds the page count up. With a line height of 13, linesPerPage is 188 / 14 = 13, so 30
        // lines give 2 full pages plus 4 lines, which is 3 pages.
        if (textLines.length % linesPerPage != 0) {
            pageCount++;
        }

        pageOffset = 0; //清空当前页数
        // Passes the current art arrays again, so their positions are worked out afresh for the
        // current screen size.
        setArt(artLeft, artRight); //设置美术资源

        phase = 0;
    }

    // ==================== 列表加载 ====================

    public final void showList(short[] bg, short[][] sprites, boolean fromRight, short[] artL, short[] artR) {
        // Shows a sprite list: it lays out one item per sprite array, selects the first item and
        // restarts the box animation.
        useLabels = false; //使用精灵而非文字标签

        //设置选择列表菜单
        mode = 0;
        setBackground(bg);
        //记录列表项精灵
        itemSprites = sprites;
        //列表项底框动画帧
        itemFrames = SpriteSheet.loadFrames(260);
        //记录项目精灵宽
        itemWidth = SpriteSheet.frameWidth(itemFrames[0]);
        //记录项目精灵高
        itemHeight = SpriteSheet.frameHeight(itemFrames[0]);
        //选择项清空
        selected = 0;
        //动画帧清空
        frame = 0;
        // Must follow the itemHeight and itemWidth measurements above, since layoutItems uses
        // both.
        layoutItems(sprites.length, fromRight); //列表项布局
        setArt(artL, artR); //设置美术资源
        phase = 0;
    }

    // ==================== 替换列表项精灵 ====================
    public final void setItemSprite(int index, short[] sprite) {
        // Replaces only what is drawn for that item; index must be below the length of the sprites
        // passed to showList.
        itemSprites[index] = sprite;
    }

    // ==================== 列表项布局 ====================
    private void layoutItems(int count, boolean fromRight) {
        // Gives each item its starting X: with fromRight, just off the screen on its side, so
        // update can slide it in; otherwise already centred, so the slide loop finishes on its
        // first pass.
        this.fromRight = fromRight;
        itemX = new int[count];
        itemSide = new int[count];

        //列表总高，项间距 10
        int totalH = count * itemHeight + (count - 1) * 10;
        //列表垂直居中
        listTop = (Screen.height - totalH) / 2;
        //首项中心 Y
        listTop += itemHeight / 2;

        for (int i = 0; i < count; i++) {
            // Even indices go to the right and odd ones to the left, so neighbouring items come in
            // from opposite sides.
            if (i % 2 == 0) {
                itemSide[i] = 1; //从右侧滑入
                if (fromRight) {
                    //x = 屏宽 + 宽度一半
                    itemX[i] = Screen.width + itemWidth / 2;
                } else {
                    //x = 屏宽 / 2
                    itemX[i] = Screen.width / 2;
                }
            } else {
                itemSide[i] = 0; //从左侧滑入
                if (fromRight) {
                    //x = - 宽度一半
                    itemX[i] = -itemWidth / 2;
                } else {
                    //x = 屏宽 / 2
                    itemX[i] = Screen.width / 2;
                }
            }
        }
    }

    // ==================== 过渡动画边界 ====================

    private void setSlideBounds() {
        //四个三角形都在屏幕外
        slideTop = -Screen.height / 2;
        // The off-screen positions are what stepSlideOut aims for, and beginSlideOut starts the
        // closing from here.
        slideBottom = Screen.height;
        slideLeft = -Screen.width / 2;
        slideRight = Screen.width;
    }

    /**
     * Starts the exit: update then closes the triangles with stepSlideIn and sets phase to 3 when
     * done.
     */
    public final void beginSlideOut() {
        //开始退场
        phase = 2;
        //设置滑动边界
        setSlideBounds();
    }

    // ==================== 页面绘制 ====================

    public final void paint(Graphics g) {
        //选择菜单类型
        if (mode == 0) {
            //背景
            if (background != null) {
                // Sprite list mode draws the background only when one was given, unlike text and
                // level-select modes.
                SpriteSheet.drawFrame(g, background[0], bgX, bgY);
            }

            //绘制列表项
            for (int i = 0; i < itemX.length; i++) {
                if (!useLabels) {
                    //选中项播放动画帧
                    if (i == selected) {
                        // Only the selected item shows the animated box frame; update advances
                        // frame to the last box frame and holds it there.
                        SpriteSheet.drawFrame(g, itemFrames[frame], itemX[i], listTop + i * (itemHeight + 10));
                    } else {
                        SpriteSheet.drawFrame(g, itemFrames[0], itemX[i], listTop + i * (itemHeight + 10));
                    }
                    // The item's own sprite is drawn after its box so it appears on top, at the
                    // same centre.
                    SpriteSheet.drawFrame(g, itemSprites[i][0], itemX[i], listTop + i * (itemHeight + 10));
                } else {
                    // Clears any clip before the rectangle and text calls draw.
                    g.setClip(0, 0, Screen.width, Screen.height);
                    //填充黑色
                    g.setColor(0, 0, 0);
                    // Label mode draws a filled black box the size of the box frame, centred where
                    // the sprite box would be.
                    g.fillRect(itemX[i] - itemWidth / 2,
                            listTop + i * (itemHeight + 10) - itemHeight / 2,
                            itemWidth,
                            itemHeight);
                    // The text is centred across the item and placed so the font's height is
                    // centred within the item height.
                    g.setFont(Screen.font);
                    //画笔颜色白
                    g.setColor(255, 255, 255);
                    //画笔文字
                    g.drawString(itemLabels[i], itemX[i], listTop + i * (itemHeight + 10) - itemHeight / 2 + (itemHeight - Screen.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);

                    //是否选中
                    if (i == selected) {
                        //画笔颜色绿
                        g.setColor(0, 255, 0);
                    } else {
                        //画笔颜色白
                        g.setColor(255, 255, 255);
                    }
                    //画笔边框
                    g.drawRect(itemX[i] - itemWidth / 2,
                            listTop + i * (itemHeight + 10) - itemHeight / 2,
                            itemWidth,
                            itemHeight);
                }
            }
        }
        //类型为1 文本显示
        else if (mode == 1) {
            //绘制背景
            SpriteSheet.drawFrame(g, background[0], bgX, bgY);
            // Text mode: a grey panel with a white border; the text appears only in phase 1, so it
            // is hidden while the triangles open or close.
            g.setClip(0, 0, Screen.width, Screen.height);
            //画笔的颜色灰色
            g.setColor(153, 153, 153);
            //填充矩形
            g.fillRect(borderX, borderY, borderWidth, borderHeight);
            //画笔的颜色是白
            g.setColor(255, 255, 255);
            //画笔的边框
            g.drawRect(borderX, borderY, borderWidth, borderHeight);

            //只在显示阶段绘制文字
            if (phase == 1) {
                //画笔的文字白色
                g.setColor(255, 255, 255);
                g.setFont(textFont);

                //当前页
                for (int line = 0; line < linesPerPage && pageOffset * linesPerPage + line < textLines.length; line++) {
                    // Draws at most one page: the loop stops at linesPerPage or at the last line,
                    // so a short last page leaves the rest empty.
                    g.drawString(textLines[pageOffset * linesPerPage + line],
                            textX,
                            textY + line * (textLineHeight + 1),
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        //类型为2 选关
        else if (mode == 2) {
            //绘制背景
            SpriteSheet.drawFrame(g, background[0], bgX, bgY);
            // The level map layer is centred on the screen over the background.
            SpriteSheet.drawFrame(g, menuBg[0], Screen.width / 2, Screen.height / 2);

            //有评级
            if (GameData.levelRanks[selectedLevel] >= 0) {
                //关卡标题
                SpriteSheet.drawFrame(g, titleFrames[selectedLevel], Screen.width / 2, titleY);
                //评级
                SpriteSheet.drawFrame(g, rankFrames[GameData.levelRanks[selectedLevel]], Screen.width / 2, rankY);
            }
            //无评级时标题居中
            else {
                SpriteSheet.drawFrame(g, titleFrames[selectedLevel], Screen.width / 2, menuAreaY + menuAreaHeight / 2);
            }

            //光标
            SpriteSheet.drawFrame(g, cursorFrames[cursorFrame], itemCentersX[selectedLevel], itemCentersY[selectedLevel]);

            //未解锁的关卡
            for (int i = GameData.unlockedLevels; i < itemCentersX.length; i++) {
                // Levels from unlockedLevels onward get the locked marker drawn over the map.
                SpriteSheet.drawFrame(g, lockedLevelFrames[0], itemCentersX[i], itemCentersY[i]);
            }
        }
        //章节菜单
        else if (mode == 4) {
            // Chapter mode draws the green grid first, then the chapter background, the rows, the
            // icon, the arrows and the ratings on top.
            g.setClip(0, 0, Screen.width, Screen.height);
            //网格底色
            g.setColor(gridLineBaseColor);
            g.fillRect(gridBaseX, gridBaseY, gridW, gridH);

            //网格线的颜色
            g.setColor(gridLineDeltaColor);
            //斜线
            for (int i = 0; i < lineX.length; i++) {
                // Each slanted line runs from its top X at the grid's top to its bottom X at the
                // grid's bottom; the X values are offsets from gridBaseX.
                g.drawLine(lineX[i] + gridBaseX, gridBaseY, line1X[i] + gridBaseX, gridBaseY + gridH);
            }

            //横线
            for (int i = 0; i < lineY.length; i++) {
                // Horizontal lines use lineY offsets, which update moves down and wraps, so the
                // grid appears to scroll.
                g.drawLine(gridBaseX, lineY[i] + gridBaseY, gridBaseX + gridW, lineY[i] + gridBaseY);
            }

            //背景图
            SpriteSheet.drawFrame(g, chapterBg[0], Screen.width / 2, Screen.height / 2);

            //绘制章节条目
            for (int i = 0; i < GameData.itemUnlocked[selectedChapterIdx].length; i++) {
                //未解锁
                if (!GameData.itemUnlocked[selectedChapterIdx][i]) {
                    // Frame 0 of a row sprite is its locked look and frame 1 its unlocked look,
                    // chosen from GameData.itemUnlocked.
                    SpriteSheet.drawFrame(g,
                            chapterSpritesAll[selectedChapterIdx][i][0],
                            chapterListX,
                            chapterListY + chapterListH / 2 + (chapterListH + lockHeight + rowSpacing) * i);
                }
                //解锁
                else {
                    SpriteSheet.drawFrame(g,
                            chapterSpritesAll[selectedChapterIdx][i][1],
                            chapterListX,
                            chapterListY + chapterListH / 2 + (chapterListH + lockHeight + rowSpacing) * i);
                }
            }

            // The green box outlines the selected row, starting one pixel left of and above its
            // sprite.
            g.setClip(0, 0, Screen.width, Screen.height);
            //画笔的颜色绿
            g.setColor(0, 255, 0);
            //选中条目的边框
            g.drawRect(chapterListX - chapterListW / 2 - 1,
                    chapterListY + (chapterListH + lockHeight + rowSpacing) * selectedRow - 1,
                    chapterListW,
                    chapterListH);

            //选中条目未解锁时显示锁定标识
            if (!GameData.itemUnlocked[selectedChapterIdx][selectedRow]) {
                // The lock sprite fills the lockHeight gap just below the selected row, and only
                // when that row is locked.
                SpriteSheet.drawFrame(g, lockSprite[0],
                        chapterListX,
                        chapterListY + chapterListH + lockHeight / 2 + (chapterListH + lockHeight + rowSpacing) * selectedRow);
            }
            //章节图标
            SpriteSheet.drawFrame(g, chapterSprites[selectedChapterIdx][chapterPage], chapterCenterX, chapterCenterY);

            //左箭头
            SpriteSheet.drawFrame(g, prevChapterSprite[prevArrowFrame],
                    chapterCenterX - pageSpriteWidth / 2 - 8,
                    chapterCenterY);
            //右箭头
            SpriteSheet.drawFrame(g,
                    nextChapterSprite[nextArrowFrame],
                    chapterCenterX + pageSpriteWidth / 2 + 8,
                    chapterCenterY);

            //评分列表
            for (int i = 0; i < ratingLabelSprites.length; i++) {
                //标签
                SpriteSheet.drawFrame(g, ratingLabelSprites[i][0],
                        ratingX + ratingW / 2,
                        ratingY + ratingH / 2 + (ratingH + listSpacing) * i);
                //评分
                SpriteSheet.drawFrame(g, ratingSprites[GameData.itemRatings[selectedChapterIdx][i]],
                        ratingX + ratingW + itemSpacing + ratingSpriteWidth / 2,
                        ratingY + ratingH / 2 + (ratingH + listSpacing) * i);
            }
        }
        //统计界面
        else if (mode == 5) {
            //背景
            SpriteSheet.drawFrame(g, statsBg[0], Screen.width / 2, Screen.height / 2);

            // Each row draws its label starting at itemLeft, then its value starting 5 pixels past
            // the label.
            for (int i = 0; i < spriteEntries.length; i++) {
                //行中心 Y
                int y = itemYStart + (rowHeight + itemGap) * i;
                //标签
                SpriteSheet.drawFrame(g, spriteEntries[i][0],
                        itemLeft + labelWidths[i] / 2,
                        y);
                //数值起始 X
                int nextX = itemLeft + labelWidths[i] + digitWidth / 2 + 5;

                // Rows 0 and 4 show a bare number, and row 5 shows a rank frame indexed by its
                // value. Rows 1 to 3 show the value, a separator and the upper limit from
                // maxValues.
                if (i != 0 && i != 4) {
                    if (i == 5) {
                        //评级
                        SpriteSheet.drawFrame(g, rankFrames[currentValues[i]], nextX + rankWidth / 2, y);
                    } else {
                        //当前值 / 上限
                        int digitsWidth = drawNumber(g, nextX, y, currentValues[i], digitWidth, digitFrames) * digitWidth;
                        // drawNumber returns a digit count, so digitsWidth is the pixel width of
                        // the value. For 45 with 8-pixel digits that is 16, and the separator is
                        // centred 16 plus half its width past the first digit's centre.
                        SpriteSheet.drawFrame(g, separatorFrames[0], nextX + digitsWidth + separatorWidth / 2, y);
                        // The upper limit from maxValues starts half a digit past the separator's
                        // right edge, so its first digit sits at its centre.
                        drawNumber(g, nextX + digitsWidth + separatorWidth + digitWidth / 2, y, maxValues[i], digitWidth, digitFrames);
                    }
                } else {
                    // Rows 0 and 4 show only the current count.
                    drawNumber(g, nextX, y, currentValues[i], digitWidth, digitFrames);
                }
            }
        }

        //绘制左侧美术
        if (artLeft != null) {
            // Corner art is drawn after every mode's content, so it appears on top.
            SpriteSheet.drawFrame(g, artLeft[0], artLeftX, artY);
        }
        //绘制右侧美术
        if (artRight != null) {
            SpriteSheet.drawFrame(g, artRight[0], artRightX, artY);
        }
    }

    //逐位绘制数字，返回位数
    private static int drawNumber(Graphics g, int startX, int startY, int value, int digitWidth, short[] digitFrames) {
        //位数
        int vLen = 1;
        // Counts digits by raising z by tens until value / z reaches 0; for example 305 passes 10
        // and 100, so vLen is 3, and 0 gives one digit.
        int z    = 10;
        while (value / z > 0) {
            z *= 10;
            vLen++;
        }
        //各位数字，高位在前
        int[] vs = new int[vLen];
        int t = 10;
        for (int q = vLen - 1; q >= 0; q--) {
            // Gets each digit without a loop over powers going downward. For 305: 305 % 10 * 10 /
            // 10 = 5 goes in the last slot, 305 % 100 * 10 / 100 = 0 in the middle, and 305 % 1000
            // * 10 / 1000 = 3 first.
            vs[q] = value % t * 10 / t;
            t *= 10;
        }

        for (int q = 0; q < vLen; q++) {
            // startX is the centre of the first digit; each following digit is drawn one
            // digitWidth to the right.
            SpriteSheet.drawFrame(g, digitFrames[vs[q]], startX + digitWidth * q, startY);
        }

        return vLen;
    }

    // ==================== 滑动过渡动画 ====================

    public final void paintSlide(Graphics g) {
        // Triangles are drawn only while entering or leaving, so phases 1 and 3 show no overlay.
        if (phase == 2 || phase == 0) {
            g.setClip(0, 0, Screen.width, Screen.height);
            //黑色三角形
            g.setColor(0, 0, 0);
            // Top triangle: its base runs along y = slideTop and its apex is half a screen below,
            // at the screen centre when slideTop is 0.
            g.fillTriangle(0, slideTop, Screen.width / 2, slideTop + Screen.height / 2, Screen.width, slideTop);
            // Bottom triangle: its apex is at slideBottom and its base is half a screen below it.
            g.fillTriangle(0, slideBottom + Screen.height / 2, Screen.width / 2, slideBottom, Screen.width, slideBottom + Screen.height / 2);
            // Left triangle: its base runs along x = slideLeft and its apex is half a screen width
            // to the right; the right triangle mirrors it around slideRight.
            g.fillTriangle(slideLeft, 0, slideLeft + Screen.width / 2, Screen.height / 2, slideLeft, Screen.height);
            g.fillTriangle(slideRight + Screen.width / 2, 0, slideRight, Screen.height / 2, slideRight + Screen.width / 2, Screen.height);

            //三角形尖端的图标
            SpriteSheet.drawFrame(g, cornerIcons[2][0], slideLeft + Screen.width / 2, Screen.height / 2);
            // The icons sit at the four apexes, so they meet at the centre when the triangles
            // close and leave with them.
            SpriteSheet.drawFrame(g, cornerIcons[3][0], slideRight, Screen.height / 2);
            SpriteSheet.drawFrame(g, cornerIcons[1][0], Screen.width / 2, slideBottom);
            SpriteSheet.drawFrame(g, cornerIcons[0][0], Screen.width / 2, slideTop + Screen.height / 2);
        }
    }

    //三角形向屏幕中心合拢一步，已合拢时返回 true
    private boolean stepSlideIn() {
        // Returns true only on a call made after all four edges have reached the closed positions,
        // so the caller reacts one update later.
        if (slideTop == 0 && slideBottom == Screen.height / 2 && slideLeft == 0 && slideRight == Screen.width / 2) {
            return true;
        }
        if (slideTop + 4 < 0) {
            // Halves the distance left each step and snaps once within 4 pixels. From -100: -50,
            // -25, -13, -7, -4, then 0.
            slideTop += -slideTop / 2;
        } else {
            slideTop = 0;
        }

        if (slideBottom - 4 > Screen.height / 2) {
            slideBottom -= (slideBottom - Screen.height / 2) / 2;
        } else {
            slideBottom = Screen.height / 2;
        }

        if (slideLeft + 4 < 0) {
            slideLeft += -slideLeft / 2;
        } else {
            slideLeft = 0;
        }

        if (slideRight - 4 > Screen.width / 2) {
            slideRight -= (slideRight - Screen.width / 2) / 2;
        } else {
            slideRight = Screen.width / 2;
        }
        return false;
    }

    //三角形向屏幕外散开一步，已散开时返回 true
    private boolean stepSlideOut() {
        // The same shape as stepSlideIn, but it moves toward the off-screen positions and reports
        // arrival on a later call.
        if (slideTop == -Screen.height / 2 && slideBottom == Screen.height && slideLeft == -Screen.width / 2 && slideRight == Screen.width) {
            return true;
        }
        if (slideTop - 4 >= -Screen.height / 2) {
            // From 0 toward -100: -50, -75, -87, -93, -96, -98, then it snaps to -100 once the
            // next step would overshoot.
            slideTop += (-Screen.height / 2 - slideTop) / 2;
        } else {
            slideTop = -Screen.height / 2;
        }
        if (slideBottom + 4 <= Screen.height) {
            slideBottom += (Screen.height - slideBottom) / 2;
        } else {
            slideBottom = Screen.height;
        }
        if (slideLeft - 4 >= -Screen.width / 2) {
            slideLeft += (-Screen.width / 2 - slideLeft) / 2;
        } else {
            slideLeft = -Screen.width / 2;
        }
        if (slideRight + 4 <= Screen.width) {
            slideRight += (Screen.width - slideRight) / 2;
        } else {
            slideRight = Screen.width;
        }
        return false;
    }

    // ==================== 每帧更新 ====================

    public final void update() {
        // Called once per frame; phase decides whether the transition moves, the idle animations
        // run, or nothing happens in phase 3.
        switch (phase) {
            //入场：三角形散开后列表项滑入
            case 0:
                // Items start sliding only after the triangles have fully opened.
                if (stepSlideOut()) {
                    if (mode == 0) {
                        boolean done = true;
                        // Each item halves its distance to the centre per update. For a 176-pixel
                        // screen and 100-pixel items, a right item goes 226, 157, 123, 106, 97,
                        // 93, 91, then snaps to 88.
                        for (int i = 0; i < itemX.length; i++) {
                            if (itemSide[i] == 0) {
                                //向中心右移
                                if (itemX[i] + 4 < Screen.width / 2) {
                                    itemX[i] += (Screen.width / 2 - itemX[i]) / 2;
                                    done = false;
                                } else {
                                    itemX[i] = Screen.width / 2;
                                }
                            } else {
                                //向中心左移
                                if (itemX[i] - 4 > Screen.width / 2) {
                                    itemX[i] -= (itemX[i] - Screen.width / 2) / 2;
                                    done = false;
                                } else {
                                    itemX[i] = Screen.width / 2;
                                }
                            }
                        }
                        // Phase 1 begins only when no item moved on this pass.
                        if (done) {
                            phase = 1;
                        }
                    } else {
                        // Modes other than the list have no slide-in, so they show as soon as the
                        // triangles are open.
                        phase = 1;
                    }
                }
                break;
            //显示中的动画
            case 1:
                if (mode == 0) {
                    //选中项动画播放到最后一帧
                    if (!useLabels && frame < itemFrames.length - 1) {
                        // The box animation stops on its last frame instead of looping, until a
                        // move resets frame.
                        frame++;
                    }
                } else if (mode == 2) {
                    //光标循环动画
                    cursorFrame = (cursorFrame + 1) % cursorFrames.length;
                } else if (mode == 4) {
                    //章节图标循环动画
                    chapterPage = (chapterPage + 1) % chapterSprites[selectedChapterIdx].length;
                    //箭头恢复常态
                    prevArrowFrame = 0;
                    // Any arrow press shows for a single update, because the frame goes back to 0
                    // here.
                    nextArrowFrame = 0;
                    //网格横线滚动
                    for (int i = 0; i < lineY.length; i++) {
                        // The lines scroll down 2 pixels per frame and wrap to the top. gridH was
                        // padded to a multiple of gridRowSpacing, so the spacing stays at 13 across the
                        // wrap.
                        lineY[i] = (lineY[i] + 2) % gridH;
                    }
                } else if (mode == 5) {
                    //数值逐步增加到目标值
                    int z = GameData.statRow0 / 100;
                    // Rows 0 and 4 rise by a hundredth of their target, at least 1 per update, so
                    // large totals finish in about 100 updates. For example, 2500 rises by 25 each
                    // time.
                    if (z == 0) {
                        z = 1;
                    }
                    if (currentValues[0] + z <= GameData.statRow0) {
                        currentValues[0] += z;
                    } else {
                        currentValues[0] = GameData.statRow0;
                    }

                    // Rows 1 to 3 rise by 1 per update and then settle exactly on their targets.
                    if (currentValues[1] + 1 <= GameData.statRow1) {
                        currentValues[1]++;
                    } else {
                        currentValues[1] = GameData.statRow1;
                    }
                    if (currentValues[2] + 1 <= GameData.statRow2) {
                        currentValues[2]++;
                    } else {
                        currentValues[2] = GameData.statRow2;
                    }
                    if (currentValues[3] + 1 < GameData.statRow3) {
                        currentValues[3]++;
                    } else {
                        currentValues[3] = GameData.statRow3;
                    }

                    z = GameData.statRow4 / 100;
                    if (z == 0) {
                        z = 1;
                    }
                    if (currentValues[4] + z <= GameData.statRow4) {
                        currentValues[4] += z;
                    } else {
                        currentValues[4] = GameData.statRow4;
                    }
                    //由第 4 行的数值得出评级
                    currentValues[5] = GameData.rankOf(currentValues[4]);
                }
                break;
            //退场：三角形合拢后列表项滑出
            case 2:
                // The items slide out only after the triangles have closed, and only in list mode
                // with fromRight.
                if (stepSlideIn()) {
                    if (mode == 0 && fromRight) {
                        boolean done = true;
                        for (int i = 0; i < itemX.length; i++) {
                            if (itemSide[i] == 0) {
                                //向左滑出
                                if (itemX[i] - 4 > -itemWidth / 2) {
                                    // Halves the distance to the off-screen position -itemWidth /
                                    // 2 and snaps when within 4 pixels, as in the entry slide.
                                    itemX[i] -= (itemX[i] + itemWidth / 2) / 2;
                                    done = false;
                                } else {
                                    itemX[i] = -itemWidth / 2;
                                }
                            } else {
                                //向右滑出
                                if (itemX[i] + 4 < Screen.width + itemWidth / 2) {
                                    // Right items aim for Screen.width + itemWidth / 2, the
                                    // position they started from in layoutItems.
                                    itemX[i] += (Screen.width + itemWidth / 2 - itemX[i]) / 2;
                                    done = false;
                                } else {
                                    itemX[i] = Screen.width + itemWidth / 2;
                                }
                            }
                        }
                        // Phase 3 marks the exit as finished; update does nothing more in that
                        // phase.
                        if (done) {
                            //退场完成
                            phase = 3;
                        }
                    } else {
                        //退场完成
                        phase = 3;
                    }
                }
                break;
        }
    }

    /**
     * Moves the selection back according to the current mode: it wraps in the list, stops at page
     * 0 in text mode, stops at row 0 in chapter mode, and in level select moves back only between
     * 5 and 3.
     */
    public final void moveUp() {
        if (mode == 0) {
            if (!useLabels) {
                if (selected > 0) {
                    selected--;
                } else {
                    //循环到最后一项
                    selected = itemSprites.length - 1;
                }

                // Moving restarts the selected item's box animation.
                frame = 0;
            } else if (selected > 0) {
                selected--;
            } else {
                //循环到最后一项
                selected = itemLabels.length - 1;
            }
        } else if (mode == 1) {
            if (pageOffset > 0) {
                pageOffset--;
            }
        }
        else if (mode == 2) {
            //只在 4~5 时上移
            if (selectedLevel > 3 && selectedLevel <= 5) {
                // Level select splits the levels into three runs: nextChapter moves forward up to
                // index 3, moveDown goes from 3 to 5, and previousChapter moves forward from 5.
                // Each key moves back along its own run.
                selectedLevel--;
            }
        }
        else if (mode == 4) {
            if (selectedRow > 0) {
                selectedRow--;
            }
        }
    }

    /**
     * Mirrors moveUp: it wraps in the list, stops at the last page, stops at the last row of the
     * chapter, and in level select moves forward from 3 to 5.
     */
    public final void moveDown() {
        if (mode == 0) {
            if (!useLabels) {
                if (selected < itemSprites.length - 1) {
                    selected++;
                } else {
                    selected = 0;
                }

                frame = 0;
            } else if (selected < itemLabels.length - 1) {
                selected++;
            } else {
                selected = 0;
            }
        } else if (mode == 1) {
            if (pageOffset < pageCount - 1) {
                pageOffset++;
            }
        }
        else if (mode == 2) {
            //只在 3~4 时下移，且不超过最后解锁的关卡
            if (selectedLevel >= 3 && selectedLevel < 5 && selectedLevel < GameData.unlockedLevels - 1) {
                // Forward moves in level select never pass unlockedLevels - 1, the last unlocked
                // level.
                selectedLevel++;
            }
        }
        else if (mode == 4) {
            // The number of rows comes from the current chapter's sprite groups, which is 3 for
            // every chapter here.
            if (selectedRow < chapterSpritesAll[selectedChapterIdx].length - 1) {
                selectedRow++;
            }
        }
    }

    /**
     * In chapter mode this goes to the previous chapter, wrapping from 0 to the last, and shows
     * the pressed left arrow; in level select it walks the runs described in moveUp.
     */
    public final void previousChapter() {
        if (mode == 4) {
            if (selectedChapterIdx > 0) {
                selectedChapterIdx--;
            } else {
                selectedChapterIdx = chapterSprites.length - 1;
            }
            //左箭头按下帧
            prevArrowFrame = 1;
            // The icon animation restarts at frame 0 for the new chapter, and its width is
            // measured again so the arrows stay beside it.
            chapterPage = 0;
            pageSpriteWidth = SpriteSheet.frameWidth(chapterSprites[selectedChapterIdx][chapterPage]);
        }
        else if (mode == 2) {
            //1~3 时回退
            if (selectedLevel <= 3 && selectedLevel > 0) {
                selectedLevel--;
            }
            //5 及之后前进，且不超过最后解锁的关卡
            else if (selectedLevel >= 5 && selectedLevel < GameData.unlockedLevels - 1) {
                // From 5 onward this key moves forward through higher levels, capped at the last
                // unlocked one.
                selectedLevel++;
            }
        }
    }

    /**
     * In chapter mode this goes to the next chapter, wrapping from the last to 0; in level select
     * it moves forward below 3 and back above 5.
     */
    public final void nextChapter() {
        if (mode == 4) {
            if (selectedChapterIdx < chapterSprites.length - 1) {
                selectedChapterIdx++;
            } else {
                selectedChapterIdx = 0;
            }
            //右箭头按下帧
            nextArrowFrame = 1;
            chapterPage = 0;
            pageSpriteWidth = SpriteSheet.frameWidth(chapterSprites[selectedChapterIdx][chapterPage]);
        }
        else if (mode == 2) {
            //3 之前前进，且不超过最后解锁的关卡
            if (selectedLevel < 3 && selectedLevel < GameData.unlockedLevels - 1) {
                selectedLevel++;
            }
            //5 之后回退
            else if (selectedLevel > 5) {
                // Above 5 this key moves back toward 5.
                selectedLevel--;
            }
        }
    }

    //Get selected index
    public final int getSelection() {
        // Returns the chapter row in chapter mode; in every other mode it returns the list index,
        // whatever the mode.
        if (mode == 4) {
            return selectedRow;
        }
        return selected;
    }

    /**
     * Returns the chapter in chapter mode, the level in level select, and -1 in the other modes.
     */
    public final int getActiveIndex() {
        if (mode == 4) {
            return selectedChapterIdx;
        }
        if (mode == 2) {
            return selectedLevel;
        }
        return -1;
    }

    //列表项点击检测
    public final int hitItem(int wx, int wy) {
        // Tests each item's box at its current X, so a click during a slide hits where the item is
        // drawn; the first match wins.
        for (int i = 0; i < itemX.length; i++) {
            if (wx >= itemX[i] - itemWidth / 2
                    && wx <= itemX[i] - itemWidth / 2 + itemWidth
                    && wy >= listTop + i * (itemHeight + 10) - itemHeight / 2
                    && wy <= listTop + i * (itemHeight + 10) + itemHeight / 2) {
                // Unlike moveUp and moveDown, a click selects the item without resetting the box
                // animation frame.
                selected = i; //选中点击的项

                return i;
            }
        }

        return -1;
    }

    //章节条目点击检测
    public final int hitSubItem(int wx, int wy) {
        // A row's hit area runs from its top down to half a row height below its bottom, taking in
        // part of the lock gap under it.
        for (int i = 0; i < GameData.itemUnlocked[selectedChapterIdx].length; i++) {
            if (wx >= chapterListX - chapterListW / 2
                    && wx <= chapterListX + chapterListW / 2
                    && wy >= chapterListY + chapterListH / 2 + (chapterListH + lockHeight + rowSpacing) * i - chapterListH / 2
                    && wy <= chapterListY + chapterListH / 2 + (chapterListH + lockHeight + rowSpacing) * i + chapterListH) {
                // Selects the clicked row whether it is locked or not; callers can check
                // GameData.itemUnlocked for that.
                selectedRow = i; //选中点击的条目

                return i;
            }
        }

        return -1;
    }

    //翻页箭头点击检测
    public final int hitButton(int wx, int wy) {
        // Each arrow's hit box is 21 by 21 pixels (inclusive of both edges) around its centre, at
        // the same X offsets paint uses.
        if (wy >= chapterCenterY - 10 && wy <= chapterCenterY + 10) {
            //左箭头
            if (wx >= chapterCenterX - pageSpriteWidth / 2 - 8 - 10
                    && wx <= chapterCenterX - pageSpriteWidth / 2 - 8 + 10) {
                return ART_LEFT;
            }
            //右箭头
            if (wx >= chapterCenterX + pageSpriteWidth / 2 + 8 - 10
                    && wx <= chapterCenterX + pageSpriteWidth / 2 + 8 + 10) {
                return ART_RIGHT;
            }
        }

        return ART_NONE;
    }

    //关卡点击检测（关卡中心周围 16x16 区域）
    public final int hitLevel(int wx, int wy) {
        for (int i = 0; i < itemCentersX.length; i++) {
            // Each level's hit box spans 8 pixels each side of its centre, inclusive.
            if (wx >= itemCentersX[i] - 8
                    && wx <= itemCentersX[i] + 8
                    && wy >= itemCentersY[i] - 8
                    && wy <= itemCentersY[i] + 8) {
                //只有第一关和最后解锁关卡之前的关卡可点选
                if (i < GameData.unlockedLevels - 1 || i == 0) {
                    // A hit that passes the unlock test selects the level and returns its index.
                    selectedLevel = i; //选中项
                    return i;
                }
                // A hit that fails the unlock test returns -1 and leaves the selection unchanged,
                // the same value as no hit at all.
                return -1;
            }
        }

        return -1;
    }
}
