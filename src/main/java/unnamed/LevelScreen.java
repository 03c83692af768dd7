/*
 * Runs one level of the scrolling shooter: loadLevel reads the map layers, image packs and stage
 * data, builds the HUD sprites and spawns the player, and then marks the screen loaded. After
 * that, tick, render and onKey share one state value: 0 is play, 1 the pause menu, 2 the
 * level-finish sequence, 3 the game-over animation and 4 a modal dialog. World objects live in
 * GameWorld and the persistent settings (lives, ship, sound, auto fire, purchases) in GameData.
 * The public static scroll fields are shared with other code, so only one level screen should be
 * active at a time.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import spacewar.SpaceWarMidlet;

public final class LevelScreen
extends RenderLoop {
    /**
     * The ship in play. spawnPlayer replaces it on every respawn, so other code must not keep an
     * older reference.
     */
    private Fighter player;
    /**
     * Scroll step per tick before tick multiplies it by GameData.speedFactor. At load, enemySpeed
     * and explosionSpeed are set to this plus toFixed(5).
     */
    public static int scrollSpeed = 5;
    /**
     * Horizontal map offset. It is passed negated to the map and ground drawing, and this class
     * never changes it.
     */
    public static int scrollX = 0;
    /**
     * Fixed-point vertical map offset that tick lowers each frame. mapHeight minus its integer
     * part is the distance travelled, which drives enemy spawning and dialog triggers.
     */
    public static int scrollY = 0;
    /**
     * loadLevel overwrites this with rowCount * tileHeight of the loaded map. The 1000 only holds
     * before a load.
     */
    public static int mapHeight = 1000;
    /**
     * An entering ship flies up until its integer y is below this line, 40 px above the bottom
     * edge, and only then gets player control.
     */
    private final int playerStopY = Screen.height - 40;
    /**
     * True from spawnPlayer until the ship passes playerStopY. While true, onKey ignores movement,
     * skill, fire and menu keys, and onShow leaves the velocity alone.
     */
    private boolean entering = true;
    /**
     * Number of ticks to wait after player.state becomes 3 before a life is taken and the ship
     * respawns or the game ends.
     */
    private int respawnDelay = 40;
    private int respawnTimer;
    /**
     * Background Enemy sprites, used only on levels 0 and 1. The array stays null on other levels,
     * so render and tick check the level before touching it.
     */
    private Enemy[] enemies;
    private Random random = new Random();
    /**
     * Fall speed handed to each background enemy on start and restart.
     */
    private int enemySpeed;
    /**
     * Background Explosion sprites, used only on levels 4 and 7. The array stays null on other
     * levels.
     */
    private Explosion[] explosions;
    private int explosionSpeed;
    /**
     * Ticks spent on each game-over frame, plus one. The timer counts 0 to 20 and the 21st tick
     * advances the frame.
     */
    private int gameOverFrameDelay = 20;
    private int gameOverTimer;
    /**
     * Game-over animation frames. setState(3) starts in the middle, and tick switches screens
     * after the last frame. Example: with 8 frames it starts at 4 and reaches 7 after 63 ticks.
     */
    private short[] gameOverFrames;
    private int gameOverFrame;
    /**
     * 0 play, 1 pause menu, 2 level finish, 3 game over, 4 dialog. Some places assign it directly
     * and so skip the setup that setState does for states 2 and 3.
     */
    private int state;
    /**
     * Advanced on each render call, so the power-level icon animates at the render rate.
     */
    private int levelIconFrame;
    private short[] resumeItem;
    /**
     * Index 1 is shown while the setting is on and index 0 while it is off. autoFireItems uses the
     * same order.
     */
    private short[][] soundItems;
    private short[][] autoFireItems;
    private short[] mainMenuItem;
    private short[] exitItem;
    /**
     * Pause menu. Its phase tells onKey when it accepts input and tells tick when it has slid out.
     */
    private MenuScreen menu;
    private short[] hudTop;
    private short[] healthBar;
    /**
     * Position and full size of the health fill. Its width is scaled by the player's health ratio
     * when drawn.
     */
    private Rect healthBarRect;
    private short[] energyBar;
    private Rect energyBarRect;
    /**
     * Animations indexed by player.powerLevel. There are four entries, so powerLevel must stay
     * between 0 and 3.
     */
    private short[][] levelIcons;
    private int levelIconWidth;
    private int levelIconHeight;
    private short[] hudBottom;
    private short[] lifeIcon;
    private int lifeIconWidth;
    private int lifeIconHeight;
    /**
     * Width of each black bar drawn on the left and right edges in state 2. It grows by
     * curtainStep per tick up to curtainMaxWidth, so it goes from 0 to 30 in 15 ticks.
     */
    private int curtainWidth = 0;
    private int curtainMaxWidth = 30;
    private int curtainStep = 2;
    /**
     * Zero-based level index. Level 0 loads big_level_1 maps and stage_1.bin.
     */
    private int level = 1;
    /**
     * Integer value that scrollY jumps to, as fixed point, when a tick would take it below 0. This
     * class never assigns it.
     */
    public static int scrollWrapY;
    /**
     * Modal dialog painted in state 4. It is set to null whenever the dialog is closed.
     */
    private Dialog dialog;
    /**
     * Which skill key was pressed (0 '*', 1 '0', 2 '#'). The buy handler in state 4 reads it to
     * know what to buy.
     */
    private int skillIndex;
    /**
     * True while a purchase result dialog is up. In that case only key -7 is handled, and it
     * closes the dialog.
     */
    private boolean showingResult;
    private String skipLabel = "\u8df3\u8fc7";
    private String nextPageLabel = "\u4e0b\u4e00\u9875";
    /**
     * Last power level seen by drawSprites. A rise above it starts the flash.
     */
    private int shownPowerLevel;
    private int flashColor = 0xFFFFFF;
    private int flashGrowth = 1;
    /**
     * The flash rectangle starts at the energy bar's size and grows by 2 * flashGrowth per step
     * for flashSteps steps, one step every flashFrameDelay + 1 ticks. Example: a 40x6 bar becomes
     * 42x8, 44x10 and 46x12, then resets to 40x6 on the fourth tick.
     */
    private int flashWidth;
    private int flashHeight;
    private int flashSteps = 3;
    private int flashStep;
    private int flashFrameDelay = 0;
    private int flashFrameTimer;
    private boolean flashing = false;
    /**
     * Counts ticks in state 0 after the battle is no longer active. When it reaches finishDelay
     * (100), tick enters state 2.
     */
    private int finishCounter = 0;
    private int finishDelay = 100;
    /**
     * Dialog text shown when buyRevival or buySkill returns false.
     */
    private String purchaseFailedText = "\u8d2d\u4e70\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc\u4fe1\u53f7\u6216\u624b\u673a\u4f59\u989d";
    /**
     * leader.bin is fed to GameWorld.loadFighters only on this instance's first loadLevel.
     */
    private boolean leaderPending = true;

    public LevelScreen(int level) {
        String[] soundLabels = new String[]{"\u58f0\u97f3-\u5173", "\u58f0\u97f3-\u5f00"};
        String[] autoAttackLabels = new String[]{"\u81ea\u52a8\u653b\u51fb-\u5173", "\u81ea\u52a8\u653b\u51fb-\u5f00"};
        String[] countdownLabels = new String[]{"20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0"};
        // Only the index is stored here. All loading happens later in run, through loadLevel.
        this.level = level;
    }

    // pause menu: resume, sound, auto attack, main menu, exit
    private void openMenu() {
        // The list is rebuilt on each open so the sound and auto-fire entries show the current
        // settings. The item order must match the selection cases 0 to 4 in onKey.
        short[][] items;
        items = new short[5][];
        items[0] = this.resumeItem;
        if (GameData.isSoundEnabled()) {
            items[1] = this.soundItems[1];
        } else {
            items[1] = this.soundItems[0];
        }
        if (GameData.autoFire) {
            items[2] = this.autoFireItems[1];
        } else {
            items[2] = this.autoFireItems[0];
        }
        items[3] = this.mainMenuItem;
        items[4] = this.exitItem;
        this.menu.showList(null, items, true, null, null);
        // Set directly. tick runs the menu in state 1 until its phase reaches 3, then returns to
        // play.
        this.state = 1;
    }

    private void spawnPlayer() {
        this.entering = true;
        // A new ship starts with the map at its plain speed, whatever a phantom's special left.
        LevelScreen.applyUnitSpeed();
        // player now refers to whatever GameWorld returns for the selected ship type, and the
        // steps below set it up for entry.
        this.player = GameWorld.getShipTemplate(GameData.shipTypes[GameData.selectedShip]);
        // Horizontally centered and 50 px below the bottom edge, so the ship flies in from off
        // screen.
        this.player.setPosition(MathUtil.toFixed(Screen.width / 2), MathUtil.toFixed(Screen.height + 50));
        // Half speed during the entry. tick restores Fighter.baseSpeed once the ship passes
        // playerStopY.
        this.player.setSpeed(MathUtil.div(Fighter.baseSpeed, MathUtil.toFixed(2)));
        this.player.reset();
        this.player.restoreHealth();
        this.player.startInvincible();
        this.player.moveUp();
        if (!GameData.autoFire) {
            this.player.disableAutoFire();
        }
        // A respawned ship gets power level 3. loadLevel sets the first ship of a level back to 0
        // after calling this.
        this.player.powerLevel = 3;
        GameWorld.addPlayerUnit(this.player);
        GameWorld.endEnemyBullets();
    }

    private void drawSprites(Graphics g) {
        // Draws lives - 1 icons, because the ship in play is not counted. They run leftward from
        // the right edge with 5 px gaps. With an icon width of 10, i = 0 gives x = W - 10 and i =
        // 1 gives x = W - 25.
        for (int i = 0; i < GameData.lives - 1; ++i) {
            int iconX = Screen.width - (5 + this.lifeIconWidth) * (i + 1) + this.lifeIconWidth / 2;
            int iconY = this.lifeIconHeight / 2 + 5;
            SpriteSheet.drawFrame(g, this.lifeIcon[0], iconX, iconY);
        }
        SpriteSheet.drawFrame(g, this.hudTop[0], 0, 0);
        // The health bar is clipped to its rect's width times the health ratio. For example, a 60
        // px rect at half health shows 30 px.
        SpriteSheet.drawFrameClipped(g, this.healthBar[0], this.healthBarRect.x, this.healthBarRect.y, this.healthBarRect.x, this.healthBarRect.y, MathUtil.toInt(MathUtil.mul(MathUtil.toFixed(this.healthBarRect.width), this.player.healthRatio())), this.healthBarRect.height);
        SpriteSheet.drawFrame(g, this.hudBottom[0], 0, Screen.height);
        // Pre-incremented and then wrapped by the current level icon's frame count, so the index
        // stays valid when powerLevel changes.
        this.levelIconFrame = ++this.levelIconFrame % this.levelIcons[this.player.powerLevel].length;
        SpriteSheet.drawFrame(g, this.levelIcons[this.player.powerLevel][this.levelIconFrame], Screen.width - this.levelIconWidth, Screen.height - this.levelIconHeight);
        // The energy rect is relative to the level icon's top-left corner, which sits in the
        // screen's bottom-right corner. The fill is clipped by the energy ratio.
        SpriteSheet.drawFrameClipped(g, this.energyBar[0], Screen.width - this.levelIconWidth + this.energyBarRect.x, Screen.height - this.levelIconHeight + this.energyBarRect.y, Screen.width - this.levelIconWidth + this.energyBarRect.x, Screen.height - this.levelIconHeight + this.energyBarRect.y, MathUtil.toInt(MathUtil.mul(MathUtil.toFixed(this.energyBarRect.width), this.player.energyRatio())), this.energyBarRect.height);
        // flash a frame around the bar when the power level goes up
        if (this.player.powerLevel != this.shownPowerLevel) {
            // Only a rise starts the flash. A drop just records the new level.
            if (this.player.powerLevel > this.shownPowerLevel) {
                this.flashing = true;
            }
            this.shownPowerLevel = this.player.powerLevel;
        }
        if (this.flashing) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(this.flashColor);
            // The rectangle is centered on the energy bar: half the extra width and height goes on
            // each side.
            g.drawRect(Screen.width - this.levelIconWidth + this.energyBarRect.x - (this.flashWidth - this.energyBarRect.width) / 2, Screen.height - this.levelIconHeight + this.energyBarRect.y - (this.flashHeight - this.energyBarRect.height) / 2, this.flashWidth, this.flashHeight);
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        // The screen is filled blue first, under the map.
        g.setColor(0, 0, 255);
        g.fillRect(0, 0, Screen.width, Screen.height);
        SpriteSheet.drawMap(g, -LevelScreen.scrollX, -MathUtil.toInt(LevelScreen.scrollY));
        // In state 2 only units are drawn, so ground layers, shots, items and effects disappear
        // during the finish sequence.
        if (this.state != 2) {
            GameWorld.drawGroundLayer(g, -LevelScreen.scrollX, -MathUtil.toInt(LevelScreen.scrollY));
            GameWorld.drawGroundUnits(g, -LevelScreen.scrollX, -MathUtil.toInt(LevelScreen.scrollY));
            // All shadows are drawn before any body, so no sprite's shadow lands on top of another
            // sprite.
            if (this.level == 0 || this.level == 1) {
                int shadowIndex = 0;
                while (shadowIndex < this.enemies.length) {
                    this.enemies[shadowIndex].paintShadow(g, 0, 0);
                    ++shadowIndex;
                }
                int bodyIndex = 0;
                while (bodyIndex < this.enemies.length) {
                    this.enemies[bodyIndex].paint(g, 0, 0);
                    ++bodyIndex;
                }
            } else if (this.level == 4 || this.level == 7) {
                int index = 0;
                while (index < this.explosions.length) {
                    this.explosions[index].paint(g, 0, 0);
                    ++index;
                }
            }
            // Draw order sets the stacking: later calls appear on top.
            GameWorld.drawFlames(g, 0, 0);
            GameWorld.drawEnemyShots(g, 0, 0);
            GameWorld.drawItems(g, 0, 0);
            GameWorld.drawUnits(g, 0, 0);
            GameWorld.drawPlayerShots(g, 0, 0);
            GameWorld.drawEffects(g, 0, 0);
        } else {
            GameWorld.drawUnits(g, 0, 0);
        }
        // a story dialog is showing
        if (GameWorld.hasDialogAt(LevelScreen.mapHeight - MathUtil.toInt(LevelScreen.scrollY)) || !GameWorld.isBattleActive() && GameWorld.hasDialogAt(-1)) {
            GameWorld.drawDialog(g);
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setFont(Screen.font);
            g.setColor(0, 0, 0);
            // Each label is drawn in black at four one-pixel offsets and then in white at the
            // center, which gives an outline. Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
            g.drawString(this.nextPageLabel, 0, Screen.height - 1, 36);
            g.drawString(this.nextPageLabel, 2, Screen.height - 1, 36);
            g.drawString(this.nextPageLabel, 1, Screen.height - 2, 36);
            g.drawString(this.nextPageLabel, 1, Screen.height, 36);
            g.drawString(this.skipLabel, Screen.width - 2, Screen.height - 1, 40);
            g.drawString(this.skipLabel, Screen.width, Screen.height - 1, 40);
            g.drawString(this.skipLabel, Screen.width - 1, Screen.height - 2, 40);
            g.drawString(this.skipLabel, Screen.width - 1, Screen.height, 40);
            g.setColor(255, 255, 255);
            g.drawString(this.nextPageLabel, 1, Screen.height - 1, 36);
            g.drawString(this.skipLabel, Screen.width - 1, Screen.height - 1, 40);
        } else {
            // The HUD is hidden while a dialog is showing.
            this.drawSprites(g);
        }
        // Overlays are painted after the scene, depending on state. State 0 adds none.
        switch (this.state) {
            case 1: {
                this.menu.paint(g);
                return;
            }
            case 2: {
                g.setClip(0, 0, Screen.width, Screen.height);
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, this.curtainWidth, Screen.height);
                g.fillRect(Screen.width - this.curtainWidth, 0, this.curtainWidth, Screen.height);
                return;
            }
            case 3: {
                SpriteSheet.drawFrame(g, this.gameOverFrames[this.gameOverFrame], Screen.width / 2, Screen.height / 2);
                return;
            }
            case 4: {
                this.dialog.paint(g);
                return;
            }
        }
    }

    public final void run() {
        // Loading runs here rather than in the constructor. loadLevel calls markLoaded when it
        // finishes.
        this.loadLevel();
    }

    public final void onKey(int key) {
        switch (this.state) {
            case 1: {
                // Keys are ignored until the menu reaches phase 1.
                if (this.menu.phase != 1) break;
                if (key == 50 || key == -1) {
                    this.menu.moveUp();
                    break;
                }
                // Down (56 or -2) falls through to moveDown at the end of this case. Any key other
                // than a select key (-6, -5, 53) is ignored.
                if (key != 56 && key != -2) {
                    if (key != -6 && key != -5 && key != 53) break;
                    switch (this.menu.getSelection()) {
                        case 0: {
                            // Resume only starts the slide-out. tick returns to state 0 once the
                            // menu phase reaches 3.
                            this.menu.beginSlideOut();
                            break;
                        }
                        case 1: {
                            // Toggles the stored setting and swaps item 1's sprite in place to
                            // match.
                            if (GameData.isSoundEnabled()) {
                                GameData.disableSound();
                                this.menu.setItemSprite(1, this.soundItems[0]);
                                break;
                            }
                            GameData.enableSound();
                            this.menu.setItemSprite(1, this.soundItems[1]);
                            break;
                        }
                        case 2: {
                            // Changes the stored setting and also applies it to the current ship.
                            if (GameData.autoFire) {
                                GameData.autoFire = false;
                                this.menu.setItemSprite(2, this.autoFireItems[0]);
                                this.player.disableAutoFire();
                                break;
                            }
                            GameData.autoFire = true;
                            this.menu.setItemSprite(2, this.autoFireItems[1]);
                            this.player.enableAutoFire();
                            break;
                        }
                        case 3: {
                            Screen.switchTo(new ScreenSwitch(0));
                            break;
                        }
                        case 4: {
                            SpaceWarMidlet.exit();
                            break;
                        }
                    }
                    break;
                }
                this.menu.moveDown();
                break;
            }
            case 0: {
                // While a dialog shows, select keys turn its page, -7 skips it, and all other keys
                // are ignored.
                if (GameWorld.hasDialogAt(LevelScreen.mapHeight - MathUtil.toInt(LevelScreen.scrollY)) || !GameWorld.isBattleActive() && GameWorld.hasDialogAt(-1)) {
                    if (key == -6 || key == -5 || key == 53) {
                        GameWorld.nextDialogPage();
                        break;
                    }
                    if (key != -7) break;
                    GameWorld.skipDialog();
                    break;
                }
                if (this.entering) break;
                // The digit keys 1 to 9 give eight directions laid out around 5, and 2, 4, 6 and 8
                // also have negative alternatives.
                if (key == 49) {
                    this.player.moveUpLeft();
                    break;
                }
                if (key == 50 || key == -1) {
                    this.player.moveUp();
                    break;
                }
                if (key == 51) {
                    this.player.moveUpRight();
                    break;
                }
                if (key == 52 || key == -3) {
                    this.player.moveLeft();
                    break;
                }
                if (key == 54 || key == -4) {
                    this.player.moveRight();
                    break;
                }
                if (key == 55) {
                    this.player.moveDownLeft();
                    break;
                }
                if (key == 56 || key == -2) {
                    this.player.moveDown();
                    break;
                }
                if (key == 57) {
                    this.player.moveDownRight();
                    break;
                }
                // Each skill key needs the skill unlocked for the selected ship and a power level
                // above its index: '*' needs more than 0, '0' more than 1 and '#' more than 2. If
                // the skill is locked, a purchase dialog opens in state 4.
                if (key == 42) {
                    this.skillIndex = 0;
                    if (GameData.itemUnlocked[GameData.selectedShip][this.skillIndex]) {
                        if (this.player.powerLevel > 0) {
                            this.player.useFirstSkill();
                            break;
                        }
                        break;
                    }
                    this.dialog = new Dialog("\u8be5\u6280\u80fd\u8fd8\u6ca1\u6709\u88ab\u6fc0\u6d3b\uff0c\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\uff01$\u662f\u5426\u8981\u82b11\u5143\u53bb\u6fc0\u6d3b\u8be5\u6280\u80fd\u5462\uff1f", "\u662f", "\u5426");
                    this.setState(4);
                    break;
                }
                if (key == 48) {
                    this.skillIndex = 1;
                    if (GameData.itemUnlocked[GameData.selectedShip][this.skillIndex]) {
                        if (this.player.powerLevel > 1) {
                            this.player.useSecondSkill();
                            break;
                        }
                        break;
                    }
                    this.dialog = new Dialog("\u8be5\u6280\u80fd\u8fd8\u6ca1\u6709\u88ab\u6fc0\u6d3b\uff0c\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\uff01$\u662f\u5426\u8981\u82b11\u5143\u53bb\u6fc0\u6d3b\u8be5\u6280\u80fd\u5462\uff1f", "\u662f", "\u5426");
                    this.setState(4);
                    break;
                }
                if (key == 35) {
                    this.skillIndex = 2;
                    if (GameData.itemUnlocked[GameData.selectedShip][this.skillIndex]) {
                        if (this.player.powerLevel > 2) {
                            this.player.useThirdSkill();
                            break;
                        }
                        break;
                    }
                    this.dialog = new Dialog("\u8be5\u6280\u80fd\u8fd8\u6ca1\u6709\u88ab\u6fc0\u6d3b\uff0c\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528\uff01$\u662f\u5426\u8981\u82b11\u5143\u53bb\u6fc0\u6d3b\u8be5\u6280\u80fd\u5462\uff1f", "\u662f", "\u5426");
                    this.setState(4);
                    break;
                }
                // In play, -5 fires. With auto fire on it calls boostFire(400) instead of fire.
                if (key == -5) {
                    if (GameData.autoFire) {
                        this.player.boostFire(400);
                        break;
                    }
                    this.player.fire();
                    break;
                }
                // -6 opens the pause menu.
                if (key != -6) break;
                this.openMenu();
                break;
            }
            case 4: {
                if (this.showingResult) {
                    // A result dialog closes only on -7. With no lives left, state is set directly
                    // to 3, so the game-over frame and timer keep their earlier values.
                    if (key != -7) break;
                    this.dialog = null;
                    if (GameData.lives == 0) {
                        this.state = 3;
                    } else {
                        this.setState(0);
                    }
                    this.showingResult = false;
                    break;
                }
                // No lives left means this dialog is the revival offer from state 3. -6 tries
                // buyRevival and respawns the ship if it succeeds, and -7 returns to the game-over
                // animation.
                if (GameData.lives == 0) {
                    if (key == -6) {
                        this.dialog = null;
                        if (GameData.buyRevival()) {
                            this.spawnPlayer();
                            this.dialog = new Dialog("\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f\uff0c\u73b0\u5728\u53ef\u4ee5\u7ee7\u7eed\u6e38\u620f\u4e86\uff01", null, "\u8fd4\u56de");
                            this.showingResult = true;
                            break;
                        }
                        this.dialog = new Dialog(this.purchaseFailedText, null, "\u8fd4\u56de");
                        this.showingResult = true;
                        break;
                    }
                    if (key != -7) break;
                    this.dialog = null;
                    this.state = 3;
                    break;
                }
                // -6 tries buySkill for the remembered skill. On success, powerLevel is raised to
                // at least skillIndex + 1, so the skill can be used at once. For example, buying
                // skill 2 sets powerLevel to 3, which passes the '#' check of more than 2.
                if (key == -6) {
                    this.dialog = null;
                    if (GameData.buySkill(GameData.selectedShip, this.skillIndex)) {
                        if (this.player.powerLevel < this.skillIndex + 1) {
                            this.player.powerLevel = this.skillIndex + 1;
                        }
                        if (this.skillIndex == 0) {
                            this.dialog = new Dialog("\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u6309*\u952e\u4f7f\u7528\u8be5\u6280\u80fd", null, "\u8fd4\u56de");
                        } else if (this.skillIndex == 1) {
                            this.dialog = new Dialog("\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u63090\u952e\u4f7f\u7528\u8be5\u6280\u80fd", null, "\u8fd4\u56de");
                        } else {
                            this.dialog = new Dialog("\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f\uff0c\u8bf7\u6309#\u952e\u4f7f\u7528\u8be5\u6280\u80fd", null, "\u8fd4\u56de");
                        }
                        this.showingResult = true;
                        break;
                    }
                    this.dialog = new Dialog(this.purchaseFailedText, null, "\u8fd4\u56de");
                    this.showingResult = true;
                    break;
                }
                // -7 declines the purchase and returns to play.
                if (key != -7) break;
                this.dialog = null;
                this.setState(0);
                break;
            }
            case 3: {
                // Any key during the game-over animation opens a revival offer whose text includes
                // GameData.revivalLives.
                this.dialog = new Dialog("\u662f\u5426\u8981\u82b11\u5143\u539f\u5730\u590d\u6d3b\u5e76\u8d2d\u4e70" + GameData.revivalLives + "\u4e2a\u751f\u547d\uff1f", "\u662f", "\u5426");
                this.setState(4);
            }
        }
    }

    public final void onShow() {
        switch (this.state) {
            case 0: {
                // In play, the ship's velocity is set to zero unless it is entering, or a dialog
                // is at the current distance while the battle is active or a -1 dialog exists.
                if (GameWorld.hasDialogAt(LevelScreen.mapHeight - MathUtil.toInt(LevelScreen.scrollY)) && (GameWorld.isBattleActive() || GameWorld.hasDialogAt(-1)) || this.entering) break;
                this.player.setVelocity(0, 0);
            }
        }
    }

    public static void applyDefaultSpeed() {
        // speedFactor scales the scroll step in tick. This sets it to PhantomFighter's default
        // factor.
        GameData.speedFactor = PhantomFighter.defaultSpeedFactor;
    }

    public static void applyUnitSpeed() {
        // With a factor of Fixed.ONE, the scroll step is scrollSpeed unscaled.
        GameData.speedFactor = Fixed.ONE;
    }

    private void setState(int newState) {
        this.state = newState;
        switch (newState) {
            // The finish sequence stops the ship, turns off auto fire and starts the curtain from
            // zero.
            case 2: {
                this.player.setVelocity(0, 0);
                this.player.disableAutoFire();
                this.curtainWidth = 0;
                break;
            }
            case 3: {
                this.gameOverTimer = 0;
                // The game-over animation starts from its middle frame and its timer restarts.
                this.gameOverFrame = this.gameOverFrames.length / 2;
            }
        }
    }

    public final void tick() {
        switch (this.state) {
            case 0: {
                // After 100 ticks with the battle inactive, the level-finish sequence begins.
                if (this.finishCounter == this.finishDelay) {
                    this.setState(2);
                    break;
                }
                // The world advances only when no dialog blocks it. During battle that means no
                // dialog at the current distance; after battle it means no dialog keyed to -1.
                if (GameWorld.isBattleActive() && !GameWorld.hasDialogAt(LevelScreen.mapHeight - MathUtil.toInt(LevelScreen.scrollY)) || !GameWorld.isBattleActive() && !GameWorld.hasDialogAt(-1)) {
                    // scroll the map; past the top it restarts at scrollWrapY
                    if (MathUtil.toInt(MathUtil.sub(LevelScreen.scrollY, MathUtil.mul(LevelScreen.scrollSpeed, GameData.speedFactor))) >= 0) {
                        LevelScreen.scrollY = MathUtil.sub(LevelScreen.scrollY, MathUtil.mul(LevelScreen.scrollSpeed, GameData.speedFactor));
                    } else {
                        LevelScreen.scrollY = MathUtil.toFixed(LevelScreen.scrollWrapY);
                    }
                    // Once the entering ship is above playerStopY, it gets full speed, stops, and
                    // the player gains control.
                    if (this.entering && MathUtil.toInt(this.player.posY) < this.playerStopY) {
                        this.player.setSpeed(Fighter.baseSpeed);
                        this.player.setVelocity(MathUtil.toFixed(0), MathUtil.toFixed(0));
                        this.entering = false;
                    }
                    // After player.state becomes 3, respawnDelay ticks pass and then one life is
                    // taken. For example, lives 2 becomes 1 and a new ship spawns, while lives 1
                    // becomes 0 and the game-over state starts.
                    if (this.player.state == 3) {
                        if (this.respawnTimer < this.respawnDelay) {
                            ++this.respawnTimer;
                        } else {
                            if (--GameData.lives > 0) {
                                this.spawnPlayer();
                            } else {
                                this.setState(3);
                            }
                            this.respawnTimer = 0;
                        }
                    }
                    GameWorld.updateEnemyLasers();
                    // Enemies spawn by distance travelled: mapHeight minus the integer scroll
                    // offset.
                    GameWorld.spawnEnemies(LevelScreen.mapHeight - MathUtil.toInt(LevelScreen.scrollY), this.player);
                    GameWorld.updateGroundLayer(MathUtil.toInt(LevelScreen.scrollY), this.player);
                    GameWorld.updateGroundUnits(MathUtil.toInt(LevelScreen.scrollY), this.player);
                    GameWorld.updatePlayerUnits();
                    GameWorld.updateEnemyShots();
                    GameWorld.updatePlayerShots();
                    GameWorld.updateEffects();
                    GameWorld.updateFlames();
                    GameWorld.updatePickups(this.player);
                    if (this.level == 0 || this.level == 1) {
                        int index = 0;
                        while (index < this.enemies.length) {
                            this.enemies[index].update();
                            // A finished background sprite restarts while the formatted
                            // scrollSpeed is not "0". It gets a random x inside the screen, a y of
                            // 0 down to -950 in steps of 50 above the top, and a random frame. The
                            // >>> 1 keeps each value non-negative before the modulo, so a draw of
                            // 7 from % 20 gives y = -350.
                            if (this.enemies[index].finished == 1 && !MathUtil.format(LevelScreen.scrollSpeed).equals("0")) {
                                int x = (this.random.nextInt() >>> 1) % Screen.width;
                                int y = (this.random.nextInt() >>> 1) % 20 * -50;
                                int frame = (this.random.nextInt() >>> 1) % Enemy.FRAME_IDS.length;
                                this.enemies[index].start(frame, MathUtil.toFixed(x), MathUtil.toFixed(y), this.enemySpeed);
                            }
                            ++index;
                        }
                    } else if (this.level == 4 || this.level == 7) {
                        int index = 0;
                        while (index < this.explosions.length) {
                            this.explosions[index].update();
                            if (this.explosions[index].finished == 1 && !MathUtil.format(LevelScreen.scrollSpeed).equals("0")) {
                                int x = (this.random.nextInt() >>> 1) % Screen.width;
                                int y = (this.random.nextInt() >>> 1) % 20 * -50;
                                int frame = (this.random.nextInt() >>> 1) % Explosion.FRAME_IDS.length;
                                this.explosions[index].start(frame, MathUtil.toFixed(x), MathUtil.toFixed(y), this.explosionSpeed);
                            }
                            ++index;
                        }
                    }
                    if (this.flashing) {
                        if (this.flashStep < this.flashSteps) {
                            if (this.flashFrameTimer < this.flashFrameDelay) {
                                ++this.flashFrameTimer;
                            } else {
                                this.flashFrameTimer = 0;
                                ++this.flashStep;
                                this.flashWidth += this.flashGrowth * 2;
                                this.flashHeight += this.flashGrowth * 2;
                            }
                        } else {
                            this.flashStep = 0;
                            this.flashWidth = this.energyBarRect.width;
                            this.flashHeight = this.energyBarRect.height;
                            this.flashing = false;
                        }
                    }
                    // The finish countdown only advances on ticks where the world ran.
                    if (!GameWorld.isBattleActive()) {
                        ++this.finishCounter;
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Phase 3 means the menu has slid out after Resume, so play resumes.
                if (this.menu.phase == 3) {
                    this.state = 0;
                    break;
                }
                this.menu.update();
                break;
            }
            case 2: {
                int playerX = MathUtil.toInt(this.player.posX);
                // The curtain closes while the ship slides to the center. Once the curtain is full
                // and the ship is within 3 px of the center, the ship climbs 10 px per tick until
                // its y is at or above -50. Then the level is recorded as complete and the screen
                // switches.
                if (this.curtainWidth + this.curtainStep > this.curtainMaxWidth && Math.abs(playerX - Screen.width / 2) <= 3) {
                    this.curtainWidth = this.curtainMaxWidth;
                    if (MathUtil.toInt(this.player.posY) > -50) {
                        this.player.setPosition(this.player.posX, MathUtil.sub(this.player.posY, MathUtil.toFixed(10)));
                        break;
                    }
                    GameData.completeLevel(this.level);
                    Screen.switchTo(new ScreenSwitch(11));
                    break;
                }
                if (this.curtainWidth + this.curtainStep <= this.curtainMaxWidth) {
                    this.curtainWidth += this.curtainStep;
                } else {
                    this.curtainWidth = this.curtainMaxWidth;
                }
                // The ship snaps to the center when it is within one speed step, so it does not
                // overshoot back and forth.
                if (Math.abs(playerX - Screen.width / 2) < MathUtil.toInt(this.player.speed)) {
                    this.player.setPosition(MathUtil.toFixed(Screen.width / 2), this.player.posY);
                    break;
                }
                if (playerX > Screen.width / 2) {
                    this.player.setPosition(MathUtil.sub(this.player.posX, this.player.speed), this.player.posY);
                    break;
                }
                this.player.setPosition(MathUtil.add(this.player.speed, this.player.posX), this.player.posY);
                break;
            }
            case 3: {
                // Advances one frame every gameOverFrameDelay + 1 ticks. After the last frame it
                // switches screens.
                if (this.gameOverFrame < this.gameOverFrames.length - 1) {
                    if (this.gameOverTimer < this.gameOverFrameDelay) {
                        ++this.gameOverTimer;
                        break;
                    }
                    this.gameOverTimer = 0;
                    ++this.gameOverFrame;
                    break;
                }
                Screen.switchTo(new ScreenSwitch(0));
            }
        }
    }

    private void loadLevel() {
        // Order matters: map layers first, then every image pack, then finishLoading, then stage
        // data. Animation lookups by id come only after that.
        try {
            MapLoader mapLoader = new MapLoader();
            // Levels 3 and 8 use a single layer, and levels 4 and 7 share the same map.
            if (this.level == 0) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_1_1.bin")));
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_1_2.bin")));
            } else if (this.level == 1) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_2_1.bin")));
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_2_2.bin")));
            } else if (this.level == 2) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_3_1.bin")));
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_3_2.bin")));
            } else if (this.level == 3) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_4_1.bin")));
            } else if (this.level == 4 || this.level == 7) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_5_1.bin")));
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_5_2.bin")));
            } else if (this.level == 5) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_6_1.bin")));
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_6_2.bin")));
            } else if (this.level == 6) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_7_1.bin")));
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_7_2.bin")));
            } else if (this.level == 8) {
                mapLoader.addLayer(SpriteSheet.readLayer(SpriteSheet.openResource("/map/big_level_9_1.bin")));
            }
            SpriteSheet.setMap(mapLoader);
            // The map height in pixels replaces the default, so the distance is measured from this
            // map's bottom.
            mapHeight = mapLoader.rowCount * mapLoader.tileHeight;
            this.menu = new MenuScreen();
            System.gc();
            GameWorld.isBattleActive();
            // Packs that depend on the level come first. The shared packs, the packs for the
            // selected ship and the map tile packs follow.
            if (this.level == 1) {
                SpriteSheet.loadImagePack("/image/YunShu.bin");
            } else if (this.level == 2) {
                SpriteSheet.loadImagePack("/image/boss2.bin");
            } else if (this.level == 3) {
                SpriteSheet.loadImagePack("/image/bossgd.bin");
            } else if (this.level == 4) {
                SpriteSheet.loadImagePack("/image/boss3.bin");
            } else if (this.level == 5) {
                SpriteSheet.loadImagePack("/image/ShaMoBaoLei.bin");
            } else if (this.level == 6) {
                SpriteSheet.loadImagePack("/image/bossls.bin");
            } else if (this.level == 7) {
                SpriteSheet.loadImagePack("/image/MoRiBoss.bin");
            } else if (this.level == 8) {
                SpriteSheet.loadImagePack("/image/bs1.bin");
                SpriteSheet.loadImagePack("/image/bs2.bin");
                SpriteSheet.loadImagePack("/image/bs3.bin");
                SpriteSheet.loadImagePack("/image/bs4.bin");
                SpriteSheet.loadImagePack("/image/sunhui.bin");
            }
            SpriteSheet.loadImagePack("/image/bz.bin");
            SpriteSheet.loadImagePack("/image/Enemy-1.bin");
            SpriteSheet.loadImagePack("/image/Enemy-2.bin");
            SpriteSheet.loadImagePack("/image/GameInterface.bin");
            SpriteSheet.loadImagePack("/image/GameInterface_big.bin");
            SpriteSheet.loadImagePack("/image/TouXiang1.bin");
            SpriteSheet.loadImagePack("/image/TouXiang2.bin");
            SpriteSheet.loadImagePack("/image/FlashLaser.bin");
            if (GameData.selectedShip == 0) {
                SpriteSheet.loadImagePack("/image/zj1.bin");
            } else if (GameData.selectedShip == 1) {
                SpriteSheet.loadImagePack("/image/ShenDun-1.bin");
                SpriteSheet.loadImagePack("/image/zj2-1.bin");
            } else if (GameData.selectedShip == 2) {
                SpriteSheet.loadImagePack("/image/Phoenix.bin");
            } else if (GameData.selectedShip == 3) {
                SpriteSheet.loadImagePack("/image/MoRi.bin");
            }
            if (this.level == 0) {
                SpriteSheet.loadImagePack("/image/map_1_1.bin");
                SpriteSheet.loadImagePack("/image/map_1_2.bin");
                SpriteSheet.loadImagePack("/image/map_1_3.bin");
                SpriteSheet.loadImagePack("/image/cloud.bin");
            } else if (this.level == 1) {
                SpriteSheet.loadImagePack("/image/map2.bin");
                SpriteSheet.loadImagePack("/image/cloud.bin");
            } else if (this.level == 2) {
                SpriteSheet.loadImagePack("/image/map3.bin");
            } else if (this.level == 3) {
                SpriteSheet.loadImagePack("/image/map4.bin");
            } else if (this.level == 4 || this.level == 7) {
                SpriteSheet.loadImagePack("/image/map5-1.bin");
                SpriteSheet.loadImagePack("/image/map5-2.bin");
            } else if (this.level == 5) {
                SpriteSheet.loadImagePack("/image/map6.bin");
            } else if (this.level == 6) {
                SpriteSheet.loadImagePack("/image/map7.bin");
            } else if (this.level == 8) {
                SpriteSheet.loadImagePack("/image/map9.bin");
                SpriteSheet.loadImagePack("/image/map9-2.bin");
            }
            SpriteSheet.loadImagePack("/image/renwushibai.bin");
            SpriteSheet.loadImagePack("/image/wz2.bin");
            SpriteSheet.loadImagePack("/image/caidan.bin");
            // All image packs are loaded before this call, and the getAnimation lookups below come
            // after it.
            SpriteSheet.finishLoading();
            StageMessage.loadIcons();
            GroundEnemy.initFrames();
            Tower.initFrames();
            // Stage files are numbered from 1, so level 0 reads /stage_1.bin.
            InputStream stream = SpriteSheet.openResource("/stage_" + (this.level + 1) + ".bin");
            GameWorld.loadStage(stream);
            if (this.leaderPending) {
                InputStream leaderStream = SpriteSheet.openResource("/leader.bin");
                GameWorld.loadFighters(leaderStream);
                this.leaderPending = false;
            }
            this.resumeItem = SpriteSheet.getAnimation(342);
            this.soundItems = new short[2][];
            this.soundItems[0] = SpriteSheet.getAnimation(346);
            this.soundItems[1] = SpriteSheet.getAnimation(345);
            this.autoFireItems = new short[2][];
            this.autoFireItems[0] = SpriteSheet.getAnimation(348);
            this.autoFireItems[1] = SpriteSheet.getAnimation(347);
            this.mainMenuItem = SpriteSheet.getAnimation(344);
            this.exitItem = SpriteSheet.getAnimation(343);
            this.hudTop = SpriteSheet.getAnimation(375);
            this.healthBar = SpriteSheet.getAnimation(377);
            // The health rect is the first rectangle of the first frame of its outline animation.
            // The energy rect below is taken the same way.
            this.healthBarRect = SpriteSheet.getFrameRects(SpriteSheet.getAnimation(376)[0])[0];
            this.energyBar = SpriteSheet.getAnimation(373);
            this.energyBarRect = SpriteSheet.getFrameRects(SpriteSheet.getAnimation(374)[0])[0];
            this.levelIcons = new short[4][];
            this.levelIcons[0] = SpriteSheet.getAnimation(369);
            this.levelIcons[1] = SpriteSheet.getAnimation(370);
            this.levelIcons[2] = SpriteSheet.getAnimation(371);
            this.levelIcons[3] = SpriteSheet.getAnimation(372);
            this.levelIconWidth = SpriteSheet.frameWidth(this.levelIcons[0][0]);
            this.levelIconHeight = SpriteSheet.frameHeight(this.levelIcons[0][0]);
            // The flash rectangle starts at the energy bar's own size and is not flashing.
            this.flashWidth = this.energyBarRect.width;
            this.flashHeight = this.energyBarRect.height;
            this.flashing = false;
            this.lifeIcon = SpriteSheet.getAnimation(358);
            this.hudBottom = SpriteSheet.getAnimation(357);
            this.lifeIconWidth = SpriteSheet.frameWidth(this.lifeIcon[0]);
            this.lifeIconHeight = SpriteSheet.frameHeight(this.lifeIcon[0]);
            // Lives are raised to at least 1, so a level always starts with a ship. drawSprites
            // then shows lives - 1 icons, none when lives is 1.
            if (GameData.lives <= 0) {
                GameData.lives = 1;
            }
            // Background sprites are built only for the levels that draw them. Each starts at a
            // random position above the screen with a random frame.
            if (this.level == 0 || this.level == 1) {
                this.enemySpeed = MathUtil.add(LevelScreen.scrollSpeed, MathUtil.toFixed(5));
                this.enemies = new Enemy[5];
                int index = 0;
                while (index < this.enemies.length) {
                    this.enemies[index] = new Enemy();
                    int x = (this.random.nextInt() >>> 1) % Screen.width;
                    int y = (this.random.nextInt() >>> 1) % 20 * -50;
                    int frame = (this.random.nextInt() >>> 1) % Enemy.FRAME_IDS.length;
                    this.enemies[index].start(frame, MathUtil.toFixed(x), MathUtil.toFixed(y), this.enemySpeed);
                    ++index;
                }
            } else if (this.level == 4 || this.level == 7) {
                this.explosionSpeed = MathUtil.add(LevelScreen.scrollSpeed, MathUtil.toFixed(5));
                this.explosions = new Explosion[5];
                int index = 0;
                while (index < this.explosions.length) {
                    this.explosions[index] = new Explosion();
                    int x = (this.random.nextInt() >>> 1) % Screen.width;
                    int y = (this.random.nextInt() >>> 1) % 20 * -50;
                    int frame = (this.random.nextInt() >>> 1) % Explosion.FRAME_IDS.length;
                    this.explosions[index].start(frame, MathUtil.toFixed(x), MathUtil.toFixed(y), this.explosionSpeed);
                    ++index;
                }
            }
            this.spawnPlayer();
            // The first ship of a level starts at power level 0, overriding the 3 that spawnPlayer
            // gives respawned ships.
            this.player.powerLevel = 0;
            this.respawnTimer = 0;
            this.gameOverFrames = SpriteSheet.getAnimation(292);
            // Play begins only after everything above has loaded. An exception leaves the screen
            // unmarked, because markLoaded is skipped.
            this.state = 0;
            this.markLoaded();
            return;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Drops the ship, resets the world and releases images and the map. loadLevel rebuilds all of
     * these.
     */
    public final void releaseResources() {
        this.player = null;
        GameWorld.reset();
        SpriteSheet.releaseImages();
        SpriteSheet.releaseMap();
        this.enemies = null;
        this.explosions = null;
    }

    /**
     * Pointer input is ignored. Play uses keys only.
     */
    @Override
    public final void onPointer(int x, int y) {
    }

    /**
     * Nothing to do: Screen neither ticks a hidden screen nor keeps the keys pressed meanwhile, so
     * the level waits in its state, and onShow stops the ship when play goes on.
     */
    public final void onHide() {
    }
}
