/*
 * Runs the menus on a single MenuScreen. run loads three image packs and the menu frames on the
 * background load, opens the main or results view, then marks the screen loaded. Keys and taps
 * pick a target view through leave, which starts the menu's slide-out, and tick opens that view
 * once the menu reaches phase 3. While a Dialog is set it takes all input; a locked skill row
 * leads through it to GameData.buySkill. Choosing a level hands the Screen over to a new
 * LevelScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import spacewar.SpaceWarMidlet;

/**
 * The menus: main menu, help and about pages, ship choice, level choice and the results of a
 * level, all drawn by one MenuScreen. new ScreenSwitch(0) opens on the main menu and
 * new ScreenSwitch(11) on the results of the level just finished.
 *
 * Image packs: caidan.bin and wz2.bin (shared with LevelScreen's pause menu) and menu.bin, which
 * holds the main menu: 261 start, 262 help, 263 about, 264 exit and 266 its background.
 */
public final class ScreenSwitch extends RenderLoop {
    // views; the numbers of the text, level, ship and results views are MenuScreen's modes
    static final int MAIN = 0;
    static final int HELP = 1;
    static final int LEVELS = 2;
    static final int ABOUT = 3;
    static final int SHIPS = 4;
    static final int RESULTS = 5;
    /** not a view: starts the level chosen */
    private static final int PLAY = 6;

    private static final String helpText = "\u64cd\u4f5c\u8bf4\u660e$\u65b9\u5411\u952e\u62162\u30014\u30016\u30018\u952e\u79fb\u52a8\u6218\u673a\uff0c1\u30013\u30017\u30019\u952e\u659c\u5411\u79fb\u52a8\u3002$5\u952e\u6216\u786e\u5b9a\u952e\u5f00\u706b\uff1b\u6253\u5f00\u81ea\u52a8\u653b\u51fb\u540e\u6218\u673a\u4f1a\u81ea\u52a8\u5f00\u706b\u3002$*\u952e\u30010\u952e\u548c#\u952e\u4f7f\u7528\u6218\u673a\u7684\u4e09\u4e2a\u6280\u80fd\uff0c\u706b\u529b\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u80fd\u7528\u7684\u6280\u80fd\u8d8a\u591a\u3002\u672a\u6fc0\u6d3b\u7684\u6280\u80fd\u53ef\u4ee5\u5728\u9009\u62e9\u6218\u673a\u65f6\u6fc0\u6d3b\u3002$\u5de6\u8f6f\u952e\u6253\u5f00\u6682\u505c\u83dc\u5355\uff0c\u53ef\u4ee5\u5f00\u5173\u58f0\u97f3\u548c\u81ea\u52a8\u653b\u51fb\u3002$\u6e38\u620f\u8bf4\u660e$\u51fb\u843d\u654c\u673a\u5f97\u5206\uff0c\u62fe\u53d6\u80fd\u91cf\u8865\u5145\u80fd\u91cf\uff0c\u62fe\u53d6\u9053\u5177\u63d0\u5347\u706b\u529b\u7b49\u7ea7\u3002\u6bcf\u5173\u7ed3\u675f\u540e\u6309\u5f97\u5206\u3001\u6536\u96c6\u548c\u51fb\u843d\u7387\u8bc4\u5b9a\u7b49\u7ea7\uff0c\u5e76\u5f00\u542f\u4e0b\u4e00\u5173\u3002$\u4e0a\u4e0b\u952e\u7ffb\u9875\uff0c\u786e\u5b9a\u952e\u8fd4\u56de\u3002";
    private static final String aboutText = "\u592a\u7a7a\u6218\u4e89$\u7248\u672c 1.0$\u4e00\u6b3e\u7ad6\u7248\u98de\u884c\u5c04\u51fb\u6e38\u620f\u3002";
    private static final String offerText = "\u8be5\u6280\u80fd\u8fd8\u6ca1\u6709\u88ab\u6fc0\u6d3b\uff01$\u662f\u5426\u8981\u82b11\u5143\u53bb\u6fc0\u6d3b\u8be5\u6280\u80fd\u5462\uff1f";
    private static final String boughtText = "\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f\uff01";
    private static final String failedText = "\u8d2d\u4e70\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u4fe1\u53f7\u6216\u624b\u673a\u4f59\u989d";

    /**
     * Only 11 has a meaning here: it opens the results view, and any other value opens the main
     * menu.
     */
    private final int mode;
    MenuScreen menu;
    int view;
    /** the view to open once the menu has slid out, or -1 */
    private int nextView = -1;
    int level;
    Dialog dialog;
    /** the dialog offers a skill for sale */
    private boolean offer;
    private short[] background;
    /**
     * Rows in the order choose expects. Slots 1 and 2 are left empty here and filled by open(MAIN)
     * from the current settings.
     */
    private short[][] items;
    /**
     * Indexed by the setting, 0 when off and 1 when on, as are autoFireItems.
     */
    private short[][] soundItems;
    private short[][] autoFireItems;
    private short[] artOk;

    public ScreenSwitch(int mode) {
        this.mode = mode;
    }

    public void run() {
        try {
            SpriteSheet.loadImagePack("/image/caidan.bin");
            LoadingScreen.setProgress(30);
            SpriteSheet.loadImagePack("/image/wz2.bin");
            LoadingScreen.setProgress(60);
            SpriteSheet.loadImagePack("/image/menu.bin");
            SpriteSheet.finishLoading();
            // Progress runs 30, 60, 90 and then 100 at the end. If any step throws, markLoaded is
            // not reached, so Screen keeps painting the loading bar.
            LoadingScreen.setProgress(90);
            background = SpriteSheet.loadFrames(266);
            soundItems = new short[][] { SpriteSheet.loadFrames(346), SpriteSheet.loadFrames(345) };
            autoFireItems = new short[][] { SpriteSheet.loadFrames(348), SpriteSheet.loadFrames(347) };
            items = new short[6][];
            items[0] = SpriteSheet.loadFrames(261);
            items[3] = SpriteSheet.loadFrames(262);
            items[4] = SpriteSheet.loadFrames(263);
            items[5] = SpriteSheet.loadFrames(264);
            artOk = SpriteSheet.loadFrames(276);
            menu = new MenuScreen();
            // keeps what the level changed (lives, auto fire)
            GameData.save();
            // open needs menu and every items slot set, so it comes after them.
            open(mode == 11 ? RESULTS : MAIN);
            LoadingScreen.setProgress(100);
            // Screen passes no events and calls neither tick nor render until loaded is set, so
            // nothing touches menu before this point.
            markLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void open(int v) {
        view = v;
        if (v == MAIN) {
            // These slots are refreshed on every open, so the list shows settings changed since it
            // was last shown.
            items[1] = soundItems[GameData.isSoundEnabled() ? 1 : 0];
            items[2] = autoFireItems[GameData.autoFire ? 1 : 0];
            menu.showList(background, items, true, artOk, null);
        } else if (v == HELP) {
            menu.showText(background, helpText);
        } else if (v == ABOUT) {
            menu.showText(background, aboutText);
        } else if (v == SHIPS) {
            menu.initChapterScreen();
            // turn to the ship chosen last
            for (int i = 0; i < GameData.selectedShip; i++) {
                menu.nextChapter();
            }
        } else if (v == LEVELS) {
            menu.initLevelSelect();
        } else if (v == RESULTS) {
            menu.initMenuScreen();
        } else if (v == PLAY) {
            // view is left at PLAY. switchTo only records the level screen; Screen's thread takes
            // it over on its next frame and releases this screen's images, because this screen is
            // not a LevelScreen.
            Screen.switchTo(new LevelScreen(level));
        }
    }

    /**
     * Slides the menu out; the view v opens after it.
     */
    private void leave(int v) {
        nextView = v;
        menu.beginSlideOut();
    }

    public void tick() {
        menu.update();
        // Phase 3 follows the slide-out started by leave. nextView is cleared before open so the
        // view opens only once.
        if (menu.phase == 3 && nextView >= 0) {
            int v = nextView;
            nextView = -1;
            open(v);
        }
    }

    public void render(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // Between the slide-out and the next view only the black fill shows.
        if (menu.phase == 3) {
            return;
        }
        menu.paint(g);
        menu.paintSlide(g);
        if (dialog != null) {
            dialog.paint(g);
        }
    }

    public void onShow() {
    }

    public void onHide() {
        GameData.save();
    }

    public void onKey(int key) {
        if (dialog != null) {
            dialogKey(key);
            return;
        }
        // Keys count only in phase 1, so keys pressed during a slide are dropped.
        if (menu.phase != 1) {
            return;
        }
        // The digits 2, 4, 5, 6 and 8 arrive as their character codes (Canvas.KEY_NUM5 is 53). The
        // negative codes are the device's direction, fire and soft keys, with -6 as the left soft
        // key and -7 as the right.
        boolean fire = key == -5 || key == 53;
        boolean ok = fire || key == -6;
        boolean back = key == -7;
        boolean up = key == 50 || key == -1;
        boolean down = key == 56 || key == -2;
        boolean left = key == 52 || key == -3;
        boolean right = key == 54 || key == -4;
        // Direction keys are tested before the view, so they reach the menu in every view.
        if (up) {
            menu.moveUp();
        } else if (down) {
            menu.moveDown();
        } else if (left) {
            menu.previousChapter();
        } else if (right) {
            menu.nextChapter();
        } else if (view == MAIN) {
            if (ok) {
                choose(menu.getSelection());
            }
        } else if (view == HELP || view == ABOUT) {
            if (ok || back) {
                leave(MAIN);
            }
        } else if (view == SHIPS) {
            int ship = menu.getActiveIndex();
            // Fire on a locked row (itemUnlocked is indexed by ship, then row) opens the offer.
            // The left soft key is ok but not fire, so it picks the ship even when the row is
            // locked.
            if (fire && !GameData.itemUnlocked[ship][menu.getSelection()]) {
                offer = true;
                dialog = new Dialog(offerText, "\u662f", "\u5426");
            } else if (ok) {
                GameData.selectedShip = ship;
                GameData.save();
                leave(LEVELS);
            } else if (back) {
                leave(MAIN);
            }
        } else if (view == LEVELS) {
            if (ok) {
                // Kept for open(PLAY), which builds the LevelScreen from it.
                level = menu.getActiveIndex();
                leave(PLAY);
            } else if (back) {
                leave(SHIPS);
            }
        } else if (view == RESULTS) {
            if (ok || back) {
                leave(LEVELS);
            }
        }
    }

    /**
     * Main menu items: start, sound, auto fire, help, about, exit.
     */
    private void choose(int item) {
        if (item == 0) {
            leave(SHIPS);
        } else if (item == 1) {
            if (GameData.isSoundEnabled()) {
                GameData.disableSound();
            } else {
                GameData.enableSound();
            }
            // Only the row's sprite changes; the list itself is not rebuilt.
            menu.setItemSprite(1, soundItems[GameData.isSoundEnabled() ? 1 : 0]);
        } else if (item == 2) {
            GameData.autoFire = !GameData.autoFire;
            // Auto fire is saved right away, while the sound toggle is left to GameData's own
            // calls.
            GameData.save();
            menu.setItemSprite(2, autoFireItems[GameData.autoFire ? 1 : 0]);
        } else if (item == 3) {
            leave(HELP);
        } else if (item == 4) {
            leave(ABOUT);
        } else {
            SpaceWarMidlet.exit();
        }
    }

    /**
     * An offer is answered yes by the left soft key or fire, no by the right soft key; a result
     * closes on any of them.
     */
    private void dialogKey(int key) {
        // While the offer is open, any key other than yes and -7 is ignored.
        boolean yes = key == -6 || key == -5 || key == 53;
        if (offer) {
            if (yes) {
                offer = false;
                // The ship and row are those shown when the offer opened: onKey and onPointer
                // return early while a dialog is set, so the menu cannot move in between.
                boolean paid = GameData.buySkill(menu.getActiveIndex(), menu.getSelection());
                // The result dialog has only a right button; any yes key or -7 closes it.
                dialog = new Dialog(paid ? boughtText : failedText, null, "\u8fd4\u56de");
            } else if (key == -7) {
                offer = false;
                dialog = null;
            }
        } else if (yes || key == -7) {
            dialog = null;
        }
    }

    /**
     * Taps: the items, rows, arrows and levels through MenuScreen's hit tests; the bottom corners
     * act as the soft keys.
     */
    public void onPointer(int x, int y) {
        // On the 240 by 320 screen, a tap in the bottom 40 pixels maps to a soft key. For example,
        // (10, 300) gives -6, (200, 300) gives -7 and (120, 300) gives none.
        int softKey = 0;
        if (y >= Screen.height - 40) {
            if (x < 60) {
                softKey = -6;
            } else if (x >= Screen.width - 60) {
                softKey = -7;
            }
        }
        // During a dialog or a slide, only the soft-key corners do anything, and only for a
        // dialog.
        if (dialog != null || menu.phase != 1) {
            if (dialog != null && softKey != 0) {
                dialogKey(softKey);
            }
            return;
        }
        if (view == MAIN) {
            int item = menu.hitItem(x, y);
            if (item >= 0) {
                choose(item);
                return;
            }
        } else if (view == HELP || view == ABOUT) {
            if (softKey == 0) {
                // A tap in the top half scrolls up and one in the bottom half scrolls down. Corner
                // taps fall through to the end and close the page.
                onKey(y < Screen.height / 2 ? -1 : -2);
                return;
            }
        } else if (view == SHIPS) {
            int arrow = menu.hitButton(x, y);
            if (arrow == MenuScreen.ART_LEFT) {
                menu.previousChapter();
                return;
            }
            if (arrow == MenuScreen.ART_RIGHT) {
                menu.nextChapter();
                return;
            }
            // a second tap on a locked row offers it for sale
            int row = menu.getSelection();
            if (menu.hitSubItem(x, y) >= 0) {
                if (row == menu.getSelection()) {
                    onKey(-5);
                }
                return;
            }
        } else if (view == LEVELS) {
            // a second tap on a level starts it
            int chosen = menu.getActiveIndex();
            int hit = menu.hitLevel(x, y);
            if (hit >= 0) {
                if (hit == chosen) {
                    onKey(-5);
                }
                return;
            }
        } else if (view == RESULTS) {
            // Any tap on the results view acts as fire and returns to the level choice.
            onKey(-5);
            return;
        }
        // Taps that hit nothing end here, where the corners act as soft keys, for example a tap at
        // the bottom right sends -7 and goes back.
        if (softKey != 0) {
            onKey(softKey);
        }
    }
}
