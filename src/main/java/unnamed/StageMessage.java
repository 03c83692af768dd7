/*
 * Shows one dialogue box: a portrait from the shared icon table and text wrapped to fit beside it,
 * two lines per page. The panel sits at the top of the screen or near the bottom. loadIcons must
 * run before prepare, and prepare before paint, because prepare measures the icon and wraps the
 * text. nextPage steps through the pages. lifetime is stored as given and not read in this class.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StageMessage {

    public int lifetime;
    private int iconIndex; // speaker portrait index
    private String text;
    private String[] lines;
    private static final Font font = Screen.smallFont;
    /**
     * Set when the class initializes, so Screen.smallFont must already exist by then.
     */
    private static final int lineHeight = font.getHeight();
    /**
     * With lineHeight 12 the panel is 13 * 2 + 5 = 31 pixels tall.
     */
    private static final int panelHeight = (lineHeight + 1) * 2 + 5; // 2 lines + padding
    private static final String[] names = {"\u9c8d\u4f2f:", "\u5b89\u8fea:", "\u529b\u9ad8:", "\u79d1\u83ab:", "\u5bf9\u8bb2\u673a\u4f6c:",
                                           "\u773c\u775b\u4f6c:", "\u5fb7\u91cc\u514b:", "\u5c24\u7279:", "\u8389\u5a1c:", "\u5e03\u5229\u7279:", "\u51ef\u91cc:"};
    private int pageIndex; // current displayed line pair
    private int pageCount; // number of line pairs
    private int atBottom; // 0=top, otherwise bottom
    /**
     * Shared by all messages, filled by loadIcons and indexed by iconIndex, 0 to 10.
     */
    private static short[] icons;
    private int iconWidth, iconHeight;
    private int iconCenterX, panelCenterY;
    private int textX, textTopMargin;

    public StageMessage(int character, int variant, String dialogue, int duration) {
        iconIndex = character;
        atBottom = variant;
        text = dialogue;
        lifetime = duration;
    }

    /**
     * Text width is the screen width minus the icon and a 1-pixel gap. textTopMargin centers the
     * two lines; for example, (31 - 25) / 2 = 3 with lineHeight 12. pageCount rounds up, so 5
     * lines give 3 pages, the last with one line.
     */
    public final void prepare() {
        iconWidth = SpriteSheet.frameWidth(icons[iconIndex]);
        iconHeight = SpriteSheet.frameHeight(icons[iconIndex]);
        iconCenterX = iconWidth / 2;
        panelCenterY = panelHeight / 2;
        textX = iconWidth + 1;
        textTopMargin = (panelHeight - (lineHeight * 2 + 1)) / 2;
        lines = TextWrapper.wrap(text, Screen.width - iconWidth - 1, font);
        pageIndex = 0;
        pageCount = lines.length / 2;
        if (lines.length % 2 != 0) {
            pageCount++;
        }
    }

    public final void paint(Graphics g) {
        // A bottom panel sits lineHeight + 4 pixels above the screen's lower edge.
        int top = atBottom == 0 ? 0 : Screen.height - panelHeight - lineHeight - 4;
        // panel background
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(115, 115, 115);
        g.fillRect(0, top, Screen.width, panelHeight);
        // borders
        g.setColor(255, 255, 255);
        // The lower border lies one pixel below the filled area, which covers top to top +
        // panelHeight - 1.
        g.drawLine(0, top + panelHeight, Screen.width, top + panelHeight);
        g.drawLine(0, top, Screen.width, top);
        // icon
        SpriteSheet.drawFrame(g, icons[iconIndex], iconCenterX, top + panelCenterY);
        // icon border
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(255, 255, 255);
        // The icon is drawn centered at iconCenterX and the panel's middle, so this outline starts
        // at its left and top edges.
        g.drawRect(iconCenterX - iconWidth / 2, top + panelCenterY - iconHeight / 2, iconWidth,
             iconHeight);
        // text
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(255, 255, 255);
        g.setFont(font);
        for (int i = 0; i < 2; i++) {
            int idx = i + pageIndex * 2;
            if (idx < lines.length) {
                g.drawString(lines[idx], textX, top + textTopMargin + i * (lineHeight + 1),
                     Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Returns false while it advances. On the last page it returns true and leaves pageIndex
     * there, so later calls keep returning true. With no wrapped lines, pageCount is 0 and the
     * first call returns true.
     */
    public final boolean nextPage() {
        if (pageIndex < pageCount - 1) {
            pageIndex++;
            return false; // not done yet
        }
        return true; // finished
    }

    /**
     * Takes the first frame of each of eleven sheets, one per portrait index.
     */
    public static void loadIcons() {
        icons = new short[11];
        icons[0] = SpriteSheet.getFrames(293)[0];
        icons[1] = SpriteSheet.getFrames(294)[0];
        icons[2] = SpriteSheet.getFrames(295)[0];
        icons[3] = SpriteSheet.getFrames(296)[0];
        icons[4] = SpriteSheet.getFrames(297)[0];
        icons[5] = SpriteSheet.getFrames(298)[0];
        icons[6] = SpriteSheet.getFrames(299)[0];
        icons[7] = SpriteSheet.getFrames(300)[0];
        icons[8] = SpriteSheet.getFrames(301)[0];
        icons[9] = SpriteSheet.getFrames(302)[0];
        icons[10] = SpriteSheet.getFrames(303)[0];
    }
}
