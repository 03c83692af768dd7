/*
 * Holds the whole play field as static lists: enemies, player units, both sides' bullets and
 * beams, flames, arcs, pickups, ground bosses, towers and queued stage messages. Pooled kinds also
 * have a free list that recycles objects. Each frame the game calls the update methods, which
 * advance every list and test hits between opposing lists, then the draw methods paint them.
 * Entities leave their list on state 3, and pooled ones go back to their free list. loadStage and
 * loadFighters parse binary records in fixed field order and scale layout coordinates to the
 * screen. destroyUnit turns kills into pickups, driven by two shared countdowns.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so one play field exists at a time and its contents outlive any screen
 * object that drives it.
 */
public final class GameWorld {

    // Bullet pools
    private static Vector enemyBullets = new Vector();
    /**
     * Bullets that reach state 3 in enemyBullets are parked here, and obtainEnemyBullet hands them
     * out again before it makes a new Bullet.
     */
    private static Vector freeEnemyBullets = new Vector();
    private static Vector playerBullets = new Vector();
    private static Vector freePlayerBullets = new Vector();

    // Active game entities
    private static Vector enemies = new Vector();
    /**
     * Entities on the player's side. enemyBullets, smokes, effects and enemyLasers are tested
     * against this list, and its members collide with enemies and bosses.
     */
    private static Vector playerUnits = new Vector();
    /**
     * Player arcs, tested against the enemy-side lists. The effects list holds enemy arcs that are
     * tested only against playerUnits.
     */
    private static Vector sparks = new Vector();
    private static Vector freeSparks = new Vector();
    private static Vector effects = new Vector();
    private static Vector freeEffects = new Vector();
    /**
     * Player flames hit enemies, enemy bullets, bosses and towers. The smokes list uses the same
     * Flame type but hits only playerUnits.
     */
    private static Vector flames = new Vector();
    private static Vector freeFlames = new Vector();
    private static Vector smokes = new Vector();
    private static Vector freeSmokes = new Vector();
    /**
     * Pickups on the field. They are spawned by destroyUnit through obtainBubble and collected in
     * updatePickups.
     */
    private static Vector bubbles = new Vector();
    private static Vector freeBubbles = new Vector();
    /**
     * Holds GroundEnemy objects, including a MultiPartBoss and its BossPart panels. Every loop
     * over this list casts its entries to GroundEnemy.
     */
    private static Vector bosses = new Vector();
    private static Vector towers = new Vector();
    /**
     * Player beams. updatePlayerShots drops each one as soon as its state is not 1, and it is
     * never recycled.
     */
    private static Vector playerShots = new Vector();
    private static Vector enemyLasers = new Vector();

    /**
     * Stage messages in load order. Only the first element is ever drawn, paged or skipped.
     */
    private static Vector messages = new Vector();
    /**
     * Templates keyed by the ship name read in loadFighters. reset does not clear this table, so
     * templates stay across stages.
     */
    private static Hashtable shipTemplates = new Hashtable();
    /**
     * Maps a record id, turned into a String, to the entity built from that record, so later type
     * 4 behaviours can look their target up. A repeated id replaces the earlier entry.
     */
    private static Hashtable idTable = new Hashtable();

    public static Random random = new Random();

    /**
     * Counts destroyUnit calls down to the next kind 3 pickup. It is restored to 100 after each
     * drop and by reset.
     */
    private static int bossShotCooldown = 100;
    /**
     * Counts destroyUnit calls down to the next kind 2 pickup. With a start of 60, the first drop
     * comes on the 61st destruction.
     */
    private static int bubbleCooldown = 60;

    /**
     * Set only by a kind 6 stage record. Once it reports defeat, updateGroundLayer ends every
     * tower and clears this field.
     */
    private static BossGroup bossGroup;

    /**
     * The free lists are emptied too, so pooled objects are dropped rather than kept for the next
     * stage. Only shipTemplates and random survive.
     */
    public static void reset() {
        enemyBullets.removeAllElements();
        freeEnemyBullets.removeAllElements();
        playerBullets.removeAllElements();
        freePlayerBullets.removeAllElements();
        enemies.removeAllElements();
        playerUnits.removeAllElements();
        sparks.removeAllElements();
        freeSparks.removeAllElements();
        effects.removeAllElements();
        freeEffects.removeAllElements();
        flames.removeAllElements();
        freeFlames.removeAllElements();
        smokes.removeAllElements();
        freeSmokes.removeAllElements();
        bubbles.removeAllElements();
        freeBubbles.removeAllElements();
        bosses.removeAllElements();
        towers.removeAllElements();
        playerShots.removeAllElements();
        enemyLasers.removeAllElements();
        messages.removeAllElements();
        idTable.clear();
        bossShotCooldown = 100;
        bubbleCooldown = 60;
        bossGroup = null;
    }

    // -------------------------------------------------------------------------
    // Message system
    // -------------------------------------------------------------------------

    public static void drawDialog(Graphics g) {
        // Only the front message is painted. Later ones wait until nextDialogPage or skipDialog
        // removes the front.
        if (!messages.isEmpty()) {
            StageMessage msg = (StageMessage) messages.firstElement();
            msg.paint(g);
        }
    }

    /**
     * Returns true when the front message's lifetime lies between 0 and level inclusive, or equals
     * level. With lifetime 5, level 7 gives true and level 3 gives false. An empty queue gives
     * false.
     */
    public static boolean hasDialogAt(int level) {
        if (!messages.isEmpty()) {
            StageMessage msg = (StageMessage) messages.firstElement();
            if ((msg.lifetime < 0 || msg.lifetime > level) && msg.lifetime != level) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static void nextDialogPage() {
        if (!messages.isEmpty()) {
            StageMessage msg = (StageMessage) messages.firstElement();
            // A true result from nextPage removes the front message, so the next queued message
            // becomes the one drawn.
            if (msg.nextPage()) {
                messages.removeElement(msg);
            }
        }
    }

    public static void skipDialog() {
        if (!messages.isEmpty()) {
            StageMessage msg = (StageMessage) messages.firstElement();
            // The front message's lifetime is the group key. Consecutive messages from the front
            // that share it are all removed, so lifetimes 3, 3, 5 lose the first two and stop at
            // the 5.
            int level = msg.lifetime;
            while (!messages.isEmpty()) {
                StageMessage next = (StageMessage) messages.firstElement();
                if (next.lifetime != level) {
                    break;
                }
                messages.removeElement(next);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Player weapon systems
    // -------------------------------------------------------------------------

    public static void addPlayerShot(Turret shot) {
        // Appended without a duplicate check. updatePlayerShots removes the entry once its state
        // leaves 1.
        playerShots.addElement(shot);
    }

    public static void addEnemyLaser(Turret laser) {
        enemyLasers.addElement(laser);
    }

    /**
     * Enemy lasers are drawn first, so the player's lasers paint over them.
     */
    public static void drawPlayerShots(Graphics g, int camX, int camY) {
        int i;
        Turret shot;
        // Enemy beams go first so player beams are painted on top of them.
        for (i = 0; i < enemyLasers.size(); i++) {
            shot = (Turret) enemyLasers.elementAt(i);
            shot.paint(g, camX, camY);
        }
        for (i = 0; i < playerShots.size(); i++) {
            shot = (Turret) playerShots.elementAt(i);
            shot.paint(g, camX, camY);
        }
    }

    /**
     * Enemy lasers are tested against playerUnits, not enemies.
     */
    public static void updateEnemyLasers() {
        int i, j;
        Turret shot;
        Entity target;
        Unit enemy;
        // Only beams in state 1 act. Any other state removes the beam, and i is stepped back so
        // the element that shifts into slot i is not skipped.
        for (i = 0; i < enemyLasers.size(); i++) {
            shot = (Turret) enemyLasers.elementAt(i);
            if (shot.state == 1) {
                shot.update();
                target = null;
                // Among the player units the beam touches, the one with the largest integer posY
                // is chosen. The strict comparison keeps the first unit found on a tie.
                for (j = 0; j < playerUnits.size(); j++) {
                    enemy = (Unit) playerUnits.elementAt(j);
                    if (enemy.state != 1 || shot.checkHit(enemy, 0) == -1) {
                        continue;
                    }
                    if (target == null || Fixed.toInt(target.posY) < Fixed.toInt(enemy.posY)) {
                        target = enemy;
                    }
                }
                // A beam damages only one target per frame. If that target survives, the beam
                // keeps firing and shotOffset records the hit result. If the target drops to 0 or
                // below, firing and shotOffset keep their previous values.
                if (target != null) {
                    target.takeDamage(shot.damage);
                    if (target.health > 0) {
                        shot.firing = true;
                        shot.shotOffset = shot.checkHit(target, 0);
                    }
                } else {
                    // With nothing in reach, the beam stops firing but stays in the list.
                    shot.firing = false;
                }
            } else {
                enemyLasers.removeElement(shot);
                i--;
            }
        }
    }

    /**
     * Each active player beam chooses one target per frame from enemies, enemy bullets that have
     * health, bosses and towers, preferring the largest screen y. It then damages that target.
     * Tower kills are scored here, because updateGroundLayer removes dead towers without calling
     * destroyUnit.
     */
    public static void updatePlayerShots() {
        int i, j, hitBullet;
        Turret shot;
        Entity target;
        Unit enemy;
        Bullet bullet;
        GroundEnemy boss;
        Tower tower;

        for (i = 0; i < playerShots.size(); i++) {
            shot = (Turret) playerShots.elementAt(i);
            if (shot.state == 1) {
                shot.update();
                target = null;
                // Enemies are compared by their raw integer posY, which is already a screen
                // coordinate for these units.
                for (j = 0; j < enemies.size(); j++) {
                    enemy = (Unit) enemies.elementAt(j);
                    if (enemy.state != 1 || shot.checkHit(enemy, 0) == -1) {
                        continue;
                    }
                    if (target == null || Fixed.toInt(target.posY) < Fixed.toInt(enemy.posY)) {
                        target = enemy;
                    }
                }
                // Enemy bullets with health can become the target. Bullets without health are
                // tested with checkHit mode 3 and are ended at once on a hit, even when another
                // target is chosen for the damage.
                for (j = 0; j < enemyBullets.size(); j++) {
                    bullet = (Bullet) enemyBullets.elementAt(j);
                    if (bullet.state == 1 && bullet.health > 0) {
                        hitBullet = shot.checkHit(bullet, 0);
                        if (hitBullet != -1) {
                            if (target == null
                                    || Fixed.toInt(target.posY) < Fixed.toInt(bullet.posY)) {
                                target = bullet;
                            }
                        }
                    } else if (bullet.state == 1) {
                        hitBullet = shot.checkHit(bullet, 3);
                        if (hitBullet != -1) {
                            bullet.startSequence();
                        }
                    }
                }
                // Bosses keep their y in map coordinates, so their y goes through applyScroll with
                // LevelScreen.scrollY before being compared with the current target's y.
                for (j = 0; j < bosses.size(); j++) {
                    boss = (GroundEnemy) bosses.elementAt(j);
                    if (boss.state != 1 || shot.checkHit(boss, 0) == -1) {
                        continue;
                    }
                    // The boss replaces the target if there is none, if the target is a
                    // GroundEnemy whose scrolled y is smaller, or if the target's raw posY is
                    // smaller than the boss's scrolled y.
                    if (target == null
                            || (target instanceof GroundEnemy
                                    && Fixed.toInt(Fixed.applyScroll(target.posY,
                                            LevelScreen.scrollY)) < Fixed
                                                    .toInt(Fixed.applyScroll(boss.posY,
                                                            LevelScreen.scrollY)))
                            || Fixed.toInt(target.posY) < Fixed.toInt(
                                    Fixed.applyScroll(boss.posY, LevelScreen.scrollY))) {
                        target = boss;
                    }
                }
                for (j = 0; j < towers.size(); j++) {
                    tower = (Tower) towers.elementAt(j);
                    if (tower.state != 1 || shot.checkHit(tower, 0) == -1) {
                        continue;
                    }
                    // Same rule as for bosses, except that a target which is a GroundEnemy or a
                    // Tower has its y scrolled before the comparison.
                    if (target == null
                            || ((target instanceof GroundEnemy
                                    || target instanceof Tower)
                                    && Fixed.toInt(Fixed.applyScroll(target.posY,
                                            LevelScreen.scrollY)) < Fixed
                                                    .toInt(Fixed.applyScroll(tower.posY,
                                                            LevelScreen.scrollY)))
                            || Fixed.toInt(target.posY) < Fixed.toInt(
                                    Fixed.applyScroll(tower.posY, LevelScreen.scrollY))) {
                        target = tower;
                    }
                }
                if (target != null) {
                    target.takeDamage(shot.damage);
                    // A tower killed by the beam drops its pickups and points here. Other kinds
                    // are handled when spawnEnemies or updateGroundUnits sees them reach state 3
                    // with no health left.
                    if (target instanceof Tower && target.health <= 0) {
                        destroyUnit(target);
                        Stats.score += target.points;
                    }
                    if (target.health > 0) {
                        shot.firing = true;
                        shot.shotOffset = shot.checkHit(target, 0);
                    }
                } else {
                    shot.firing = false;
                }
            } else {
                playerShots.removeElement(shot);
                i--;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Visual effects
    // -------------------------------------------------------------------------

    public static Flame obtainFlame() {
        // Recycled flames are returned without loadFrames(). Only new ones are loaded, so callers
        // must set every field they rely on.
        if (!freeFlames.isEmpty()) {
            // The oldest parked flame is reused first, because firstElement takes from the front
            // and recycling appends at the back.
            Flame f = (Flame) freeFlames.firstElement();
            freeFlames.removeElement(f);
            flames.addElement(f);
            return f;
        }
        Flame f = new Flame();
        f.loadFrames();
        flames.addElement(f);
        return f;
    }

    /**
     * Works like obtainFlame, but draws from and adds to the smoke lists, which hit only player
     * units.
     */
    public static Flame obtainSmoke() {
        if (!freeSmokes.isEmpty()) {
            Flame f = (Flame) freeSmokes.firstElement();
            freeSmokes.removeElement(f);
            smokes.addElement(f);
            return f;
        }
        Flame f = new Flame();
        f.loadFrames();
        smokes.addElement(f);
        return f;
    }

    /**
     * Smokes are painted after flames, so they appear on top.
     */
    public static void drawFlames(Graphics g, int camX, int camY) {
        int i;
        Flame f;
        for (i = 0; i < flames.size(); i++) {
            f = (Flame) flames.elementAt(i);
            f.paint(g, camX, camY);
        }
        for (i = 0; i < smokes.size(); i++) {
            f = (Flame) smokes.elementAt(i);
            f.paint(g, camX, camY);
        }
    }

    /**
     * Each flame is updated before its state is checked. Flames in state 1 that sit strictly
     * inside the screen are tested against the enemy-side lists, then given afterUpdate. Flames in
     * state 3 move to the free list. Any other state stays in the list untouched.
     */
    public static void updateFlames() {
        int i, j;
        Flame f;
        Unit enemy;
        Bullet bullet;
        GroundEnemy boss;
        Tower tower;

        for (i = 0; i < flames.size(); i++) {
            f = (Flame) flames.elementAt(i);
            f.update();
            if (f.state == 1) {
                // The bounds are strict, so a flame exactly on x 0 or y 0, or at the width or
                // height, makes no hit tests that frame.
                if (Fixed.toInt(f.posX) > 0 && Fixed.toInt(f.posX) < Screen.width && Fixed.toInt(f.posY) > 0
                        && Fixed.toInt(f.posY) < Screen.height) {
                    for (j = 0; j < enemies.size(); j++) {
                        enemy = (Unit) enemies.elementAt(j);
                        if (enemy.state == 1)
                            flameHitsUnit(f, enemy);
                    }
                    for (j = 0; j < enemyBullets.size(); j++) {
                        bullet = (Bullet) enemyBullets.elementAt(j);
                        if (bullet.state == 1)
                            flameHitsUnit(f, bullet);
                    }
                    for (j = 0; j < bosses.size(); j++) {
                        boss = (GroundEnemy) bosses.elementAt(j);
                        if (boss.state == 1)
                            flameHitsUnit(f, boss);
                    }
                    for (j = 0; j < towers.size(); j++) {
                        tower = (Tower) towers.elementAt(j);
                        if (tower.state == 1)
                            flameHitsUnit(f, tower);
                    }
                }
                // afterUpdate runs after the hit tests, so a flame that flameHitsUnit has just
                // ended still gets its afterUpdate this frame.
                f.afterUpdate();
            } else if (f.state == 3) {
                flames.removeElement(f);
                i--;
                freeFlames.addElement(f);
            }
        }
        // Smokes follow the same cycle, but they are tested only against player units.
        for (i = 0; i < smokes.size(); i++) {
            f = (Flame) smokes.elementAt(i);
            f.update();
            if (f.state == 1) {
                if (Fixed.toInt(f.posX) > 0 && Fixed.toInt(f.posX) < Screen.width && Fixed.toInt(f.posY) > 0
                        && Fixed.toInt(f.posY) < Screen.height) {
                    for (j = 0; j < playerUnits.size(); j++) {
                        Unit unit = (Unit) playerUnits.elementAt(j);
                        if (unit.state == 1)
                            flameHitsUnit(f, unit);
                    }
                }
                f.afterUpdate();
            } else if (f.state == 3) {
                smokes.removeElement(f);
                i--;
                freeSmokes.addElement(f);
            }
        }
    }

    /**
     * Spark objects never get loadFrames() here, whether new or recycled.
     */
    public static SwingArc obtainSpark() {
        // A new SwingArc is returned without any setup, so the caller must set its positions,
        // damage and state.
        if (!freeSparks.isEmpty()) {
            SwingArc s = (SwingArc) freeSparks.firstElement();
            freeSparks.removeElement(s);
            sparks.addElement(s);
            return s;
        }
        SwingArc s = new SwingArc();
        sparks.addElement(s);
        return s;
    }

    /**
     * The enemy-side counterpart of obtainSpark, drawing from the effects pool.
     */
    public static SwingArc obtainEffect() {
        if (!freeEffects.isEmpty()) {
            SwingArc e = (SwingArc) freeEffects.firstElement();
            freeEffects.removeElement(e);
            effects.addElement(e);
            return e;
        }
        SwingArc e = new SwingArc();
        effects.addElement(e);
        return e;
    }

    /**
     * Player sparks are painted first and enemy effects over them.
     */
    public static void drawEffects(Graphics g, int camX, int camY) {
        int i;
        SwingArc s;
        for (i = 0; i < sparks.size(); i++) {
            s = (SwingArc) sparks.elementAt(i);
            s.paint(g, camX, camY);
        }
        for (i = 0; i < effects.size(); i++) {
            s = (SwingArc) effects.elementAt(i);
            s.paint(g, camX, camY);
        }
    }

    /**
     * Unlike flames, an arc is recycled as soon as its state is anything other than 1, not only at
     * state 3.
     */
    public static void updateEffects() {
        int i, j;
        SwingArc s, e;
        Unit unit;
        Bullet bullet;
        GroundEnemy boss;
        Tower tower;

        for (i = 0; i < sparks.size(); i++) {
            s = (SwingArc) sparks.elementAt(i);
            s.update();
            if (s.state == 1) {
                // The on-screen test uses the arc's end point, not its start.
                if (Fixed.toInt(s.endX) > 0 && Fixed.toInt(s.endX) < Screen.width && Fixed.toInt(s.endY) > 0
                        && Fixed.toInt(s.endY) < Screen.height) {
                    for (j = 0; j < enemies.size(); j++) {
                        unit = (Unit) enemies.elementAt(j);
                        if (unit.state == 1)
                            sparkHitsUnit(s, unit);
                    }
                    // Arcs hit enemy bullets whether or not those bullets have health.
                    for (j = 0; j < enemyBullets.size(); j++) {
                        bullet = (Bullet) enemyBullets.elementAt(j);
                        if (bullet.state == 1)
                            sparkHitsUnit(s, bullet);
                    }
                    for (j = 0; j < bosses.size(); j++) {
                        boss = (GroundEnemy) bosses.elementAt(j);
                        if (boss.state == 1)
                            sparkHitsUnit(s, boss);
                    }
                    for (j = 0; j < towers.size(); j++) {
                        tower = (Tower) towers.elementAt(j);
                        if (tower.state == 1)
                            sparkHitsUnit(s, tower);
                    }
                }
                s.afterUpdate();
            } else {
                sparks.removeElement(s);
                i--;
                freeSparks.addElement(s);
            }
        }
        for (i = 0; i < effects.size(); i++) {
            e = (SwingArc) effects.elementAt(i);
            e.update();
            if (e.state == 1) {
                if (Fixed.toInt(e.endX) > 0 && Fixed.toInt(e.endX) < Screen.width && Fixed.toInt(e.endY) > 0
                        && Fixed.toInt(e.endY) < Screen.height) {
                    // Enemy arcs are tested only against player units.
                    for (j = 0; j < playerUnits.size(); j++) {
                        unit = (Unit) playerUnits.elementAt(j);
                        if (unit.state == 1)
                            sparkHitsUnit(e, unit);
                    }
                }
                e.afterUpdate();
            } else {
                effects.removeElement(e);
                i--;
                freeEffects.addElement(e);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Bullet system
    // -------------------------------------------------------------------------

    public static Bullet obtainEnemyBullet() {
        // Enemy and player bullets come from separate pools, so a recycled bullet never changes
        // sides.
        return obtainFromPool(enemyBullets, freeEnemyBullets);
    }

    public static Bullet obtainPlayerBullet() {
        return obtainFromPool(playerBullets, freePlayerBullets);
    }

    /**
     * A recycled bullet keeps whatever fields it last had, and a new one gets no loadFrames, so
     * callers must set up every field they use.
     */
    private static Bullet obtainFromPool(Vector active, Vector free) {
        if (!free.isEmpty()) {
            Bullet b = (Bullet) free.firstElement();
            free.removeElement(b);
            active.addElement(b);
            return b;
        }
        Bullet b = new Bullet();
        active.addElement(b);
        return b;
    }

    /**
     * Both bullet lists are painted here, enemy bullets first, skipping bullets that have not
     * started (state 0) and finished ones (state 3).
     */
    public static void drawEnemyShots(Graphics g, int camX, int camY) {
        int i;
        Bullet b;
        for (i = 0; i < enemyBullets.size(); i++) {
            b = (Bullet) enemyBullets.elementAt(i);
            if (b.state != 0 && b.state != 3)
                b.paint(g, camX, camY);
        }
        for (i = 0; i < playerBullets.size(); i++) {
            b = (Bullet) playerBullets.elementAt(i);
            if (b.state != 0 && b.state != 3)
                b.paint(g, camX, camY);
        }
    }

    public static void updateEnemyShots() {
        int i, j;
        Bullet b;
        Unit unit;
        Entity other;

        for (i = 0; i < enemyBullets.size(); i++) {
            b = (Bullet) enemyBullets.elementAt(i);
            b.update();
            // A bullet is updated first. If that update brings it to state 3, it is recycled
            // before any hit test, so it never hits in its final frame.
            if (b.state == 3) {
                enemyBullets.removeElement(b);
                i--;
                freeEnemyBullets.addElement(b);
            } else if (b.state == 1) {
                // Only bullets strictly inside the screen bounds are tested. afterUpdate still
                // runs for active bullets that are off screen.
                if (Fixed.toInt(b.posX) > 0 && Fixed.toInt(b.posX) < Screen.width && Fixed.toInt(b.posY) > 0
                        && Fixed.toInt(b.posY) < Screen.height) {
                    // enemyBullets with health collide with playerUnits and trade health. Those
                    // without health deal damage as a shot.
                    for (j = 0; j < playerUnits.size(); j++) {
                        unit = (Unit) playerUnits.elementAt(j);
                        if (unit.state == 1) {
                            if (b.health > 0) {
                                unitsCollide(b, unit);
                            } else {
                                unitHitsUnit(b, unit);
                            }
                        }
                    }
                }
                b.afterUpdate();
            }
        }
        for (i = 0; i < playerBullets.size(); i++) {
            b = (Bullet) playerBullets.elementAt(i);
            b.update();
            if (b.state == 3) {
                playerBullets.removeElement(b);
                i--;
                freePlayerBullets.addElement(b);
            } else if (b.state == 1) {
                if (Fixed.toInt(b.posX) > 0 && Fixed.toInt(b.posX) < Screen.width && Fixed.toInt(b.posY) > 0
                        && Fixed.toInt(b.posY) < Screen.height) {
                    // playerBullets are tested against enemyBullets that still have health,
                    // then against enemies, bosses and towers.
                    for (j = 0; j < enemyBullets.size(); j++) {
                        other = (Bullet) enemyBullets.elementAt(j);
                        if (other.state == 1 && other.health > 0) {
                            unitHitsUnit(b, other);
                        }
                    }
                    for (j = 0; j < enemies.size(); j++) {
                        unit = (Unit) enemies.elementAt(j);
                        if (unit.state == 1)
                            unitHitsUnit(b, unit);
                    }
                    for (j = 0; j < bosses.size(); j++) {
                        GroundEnemy boss = (GroundEnemy) bosses.elementAt(j);
                        if (boss.state == 1)
                            unitHitsUnit(b, boss);
                    }
                    for (j = 0; j < towers.size(); j++) {
                        Tower tower = (Tower) towers.elementAt(j);
                        if (tower.state == 1)
                            unitHitsUnit(b, tower);
                    }
                }
                b.afterUpdate();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Stage loading
    // -------------------------------------------------------------------------

    public static Unit createUnit(int type) {
        // Maps stage type codes 0 to 15 to the small unit classes. Any other code gives null.
        switch (type) {
            case 0:
                return new Scout();
            case 1:
                return new PhantomFighter();
            case 2:
                return new Drone();
            case 3:
                return new Raider();
            case 4:
                return new Interceptor();
            case 5:
                return new Striker();
            case 6:
                return new Hunter();
            case 7:
                return new Gunner();
            case 8:
                return new ShieldFighter();
            case 9:
                return new PhoenixFighter();
            case 10:
                return new BasicFighter();
            case 11:
                return new Lancer();
            case 12:
                return new Sentinel();
            case 13:
                return new Stalker();
            case 14:
                return new Wasp();
            case 15:
                return new Hornet();
            default:
                return null;
        }
    }

    /**
     * Reads one unit record: a discarded id, type, x, y, speed as text, angle, stat and spawn
     * time, followed by an optional behaviour and optional patterns. Unlike readTaggedUnit, there
     * is no drop block and the unit is not registered in idTable.
     */
    private static Unit readUnit(DataInputStream stream) throws Exception {
        stream.readShort();
        short type = stream.readShort();
        short posX = stream.readShort();
        short posY = stream.readShort();
        // Speeds are stored as UTF text and turned into a fixed-point value by Fixed.parse.
        int speed = Fixed.parse(stream.readUTF());
        short angle = stream.readShort();
        short stat = stream.readShort();
        short spawnTime = stream.readShort();
        Unit unit = createUnit(type);
        // Both coordinates are scaled from the layout to the screen, so these units live in screen
        // coordinates.
        unit.setAim(toScreenX(Fixed.fromInt(posX)), toScreenY(Fixed.fromInt(posY)), speed, angle);
        // The second stat is always 0 for units read this way.
        unit.setStats(stat, 0);
        unit.setSpawnTime(spawnTime);
        unit.behaviour = readBehaviour(stream, unit);
        unit.setPatterns(readOptionalPatterns(stream, unit));
        return unit;
    }

    // Like readUnit, but registers the unit under its id and reads its drop.
    private static Unit readTaggedUnit(DataInputStream stream) throws Exception {
        short id = stream.readShort();
        short type = stream.readShort();
        short posX = stream.readShort();
        short posY = stream.readShort();
        int speed = Fixed.parse(stream.readUTF());
        short angle = stream.readShort();
        short stat = stream.readShort();
        short spawnTime = stream.readShort();
        Unit unit = createUnit(type);
        // The unit is registered before its behaviour is read, so a type 4 behaviour later in this
        // same record can already find this unit by its id.
        idTable.put(String.valueOf(id), unit);
        unit.setAim(toScreenX(Fixed.fromInt(posX)), toScreenY(Fixed.fromInt(posY)), speed, angle);
        unit.setStats(stat, 0);
        unit.setSpawnTime(spawnTime);
        unit.behaviour = readBehaviour(stream, unit);
        unit.setPatterns(readOptionalPatterns(stream, unit));
        // The returned Pickup is not kept. The call only moves the stream past the drop fields.
        readDrop(stream);
        return unit;
    }

    /**
     * Reads a tower record: id, type, x, y, category, stat and sprite, then optional patterns, a
     * drop and an optional spawn block. Only x is scaled, so the tower's y stays in map
     * coordinates.
     */
    private static Tower readTower(DataInputStream stream) throws Exception {
        short id = stream.readShort();
        short type = stream.readShort();
        short posX = stream.readShort();
        short posY = stream.readShort();
        short category = stream.readShort();
        short stat = stream.readShort();
        short sprite = stream.readShort();
        Tower tower = new Tower();
        idTable.put(String.valueOf(id), tower);
        // The type code is stored as animIndex. isBattleActive ignores towers whose animIndex is
        // 5.
        tower.animIndex = type;
        tower.setPosition(toScreenX(Fixed.fromInt(posX)), Fixed.fromInt(posY));
        tower.category = Entity.categoryOf(category);
        tower.setStats(stat, 0);
        tower.setSprite(sprite);
        tower.setPatterns(readOptionalPatterns(stream, tower));
        readDrop(stream);
        // When the flag is set, the block holds a count, that many tagged units, then two shorts.
        // Java evaluates arguments left to right, so the first short becomes setSpawns' second
        // argument.
        if (stream.readBoolean()) {
            short spawnCount = stream.readShort();
            Unit[] spawns = new Unit[spawnCount];
            for (int i = 0; i < spawnCount; i++) {
                spawns[i] = readTaggedUnit(stream);
            }
            tower.setSpawns(spawns, stream.readShort(), stream.readShort());
        }
        return tower;
    }

    /**
     * Per ship, the stream holds a name, a level count, one pattern list per level, then a block
     * whose layout depends on the name. Any exception stops parsing and is printed. Ships already
     * read stay in shipTemplates, and the stream is closed in every case.
     */
    public static void loadFighters(InputStream stream) {
        try {
            DataInputStream in = new DataInputStream(stream);
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String name = in.readUTF();
                System.out.println(new StringBuffer().append("name:").append(name).toString());
                Fighter fighter;
                // Three fixed names pick the special fighter classes. Every other name gets a
                // BasicFighter and the BasicFighter block layout.
                if (name.equals("\u5e7b\u5f71\u6218\u673a")) {
                    fighter = new PhantomFighter();
                } else if (name.equals("\u795e\u76fe\u6218\u673a")) {
                    fighter = new ShieldFighter();
                } else if (name.equals("\u51e4\u51f0\u6218\u673a")) {
                    fighter = new PhoenixFighter();
                } else {
                    fighter = new BasicFighter();
                }
                // The template is stored before its data is read, so a failure partway leaves a
                // half-configured fighter in the table.
                shipTemplates.put(name, fighter);
                int levelCount = in.readInt();
                Spawner[][] levels = new Spawner[levelCount][];
                for (int j = 0; j < levelCount; j++) {
                    // Each level's patterns use the no-flag layout of readPatterns. The null
                    // levels[j] passed in is ignored.
                    levels[j] = readPatterns(in, fighter, levels[j]);
                }
                fighter.setChildTemplates(levels);
                if (name.equals("\u5e7b\u5f71\u6218\u673a")) {
                    short specialTime = in.readShort();
                    // specialSpeed is a static field on PhantomFighter, so whichever record of
                    // that name is read last sets it for every copy.
                    PhantomFighter.specialSpeed = Fixed.parse(in.readUTF());
                    ((PhantomFighter) fighter).specialTime = specialTime;
                    short sprite = in.readShort();
                    short category = in.readShort();
                    short length = in.readShort();
                    short duration = in.readShort();
                    short laserParam = in.readShort();
                    // The laser is built from four shorts (sprite, category, length, duration).
                    // The fifth short is passed to setLaser alongside it.
                    Turret laser = new Turret();
                    laser.setSprite(sprite);
                    laser.category = category;
                    laser.setLength(length);
                    laser.duration = duration;
                    ((PhantomFighter) fighter).setLaser(laser, laserParam);
                    short specialDelay = in.readShort();
                    ((PhantomFighter) fighter).specialDelay = specialDelay;
                } else if (name.equals("\u795e\u76fe\u6218\u673a")) {
                    short shieldTime = in.readShort();
                    ((ShieldFighter) fighter).shieldTime = shieldTime;
                    // The guard count is a 4-byte int here, while most other counts in these
                    // records are shorts.
                    int guardCount = in.readInt();
                    Unit[] guards = new Unit[guardCount];
                    for (int j = 0; j < guardCount; j++) {
                        guards[j] = readUnit(in);
                    }
                    ((ShieldFighter) fighter).guards = guards;
                    // Shield patterns have no presence flag in front, so the block must always be
                    // present.
                    Spawner[] shieldPatterns = readPatterns(in, fighter, null);
                    short shieldParam = in.readShort();
                    ((ShieldFighter) fighter).setShieldPatterns(shieldPatterns, shieldParam);
                } else if (name.equals("\u51e4\u51f0\u6218\u673a")) {
                    int speed = Fixed.parse(in.readUTF());
                    short sprite = in.readShort();
                    short stat = in.readShort();
                    short stat2 = in.readShort();
                    Bullet bullet = new Bullet();
                    bullet.setSprite(sprite);
                    bullet.setStats(stat, stat2);
                    // The bullet's velocity comes from the parsed speed at angle 270.
                    bullet.setVelocity(Trig.velocityX(speed, 270), Trig.velocityY(speed, 270));
                    ((PhoenixFighter) fighter).bulletTemplate = bullet;
                    ((PhoenixFighter) fighter).wingmanTemplate = readUnit(in);
                    short wingA = in.readShort();
                    short wingB = in.readShort();
                    ((PhoenixFighter) fighter).setSpawnParams(wingA, wingB);
                } else {
                    int optionCount = in.readInt();
                    Unit[] options = new Unit[optionCount];
                    for (int j = 0; j < optionCount; j++) {
                        options[j] = readUnit(in);
                    }
                    ((BasicFighter) fighter).options = options;
                    short missileA = in.readShort();
                    int missileSpeed = Fixed.parse(in.readUTF());
                    short missileB = in.readShort();
                    short missileC = in.readShort();
                    short missileD = in.readShort();
                    short missileE = in.readShort();
                    short missileF = in.readShort();
                    ((BasicFighter) fighter).setBurst(missileA, missileSpeed, missileB, missileC, missileD,
                            missileE, missileF);
                    // The first two shorts of the bomb block reach setBullets in swapped order:
                    // bombB, then bombA.
                    short bombA = in.readShort();
                    short bombB = in.readShort();
                    short bombC = in.readShort();
                    int bombSpeed = Fixed.parse(in.readUTF());
                    short bombD = in.readShort();
                    short bombE = in.readShort();
                    short bombF = in.readShort();
                    short bombG = in.readShort();
                    ((BasicFighter) fighter)
                            .setBullets(bombB, bombA, bombC, bombSpeed, bombD, bombE, bombF, bombG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a stage file: a header, the placed objects, then the messages. Every field is read in
     * stream order, so the order of reads here is the file format. Objects are appended to the
     * lists, and only reset() empties them. Any exception ends loading and keeps what was read
     * so far. The stream is closed in every case.
     */
    public static void loadStage(InputStream stream) {
        System.out.println("loadStage");
        try {
            DataInputStream in = new DataInputStream(stream);
            System.out.println("start load enemy");
            // The first short of the header is read and discarded.
            in.readShort();
            String speedText = in.readUTF();
            System.out.println(new StringBuffer().append("mapSpeed:").append(speedText).toString());
            LevelScreen.scrollSpeed = Fixed.parse(speedText);
            System.out.println(new StringBuffer().append("mapSpeed_FP:").append(Fixed.format(LevelScreen.scrollSpeed))
                    .toString());
            // The starting scroll is measured from the bottom of the map. For example, a map 2000
            // high, a screen 320 high and a stored 0 give y 1680, which is then turned into fixed
            // point.
            LevelScreen.scrollY = Fixed.fromInt(LevelScreen.mapHeight - Screen.height - in.readShort());
            System.out.println(new StringBuffer().append("mapY_FP:").append(Fixed.format(LevelScreen.scrollY))
                    .toString());
            // The fourth header field is skipped, and the fifth becomes the wrap height for
            // scrolling.
            in.readShort();
            LevelScreen.scrollWrapY = in.readShort();
            System.out.println(new StringBuffer().append("cycleY:").append(LevelScreen.scrollWrapY).toString());
            int count = in.readInt();
            // Stats are reset and idTable is emptied before any record, so ids from an earlier
            // stage cannot be matched.
            Stats.resetStats();
            idTable.clear();
            for (int i = 0; i < count; i++) {
                // The integer steps give progress 0 to 9 over the object records. For example,
                // count 50 and i 49 give 4900 / 50 = 98, then / 10 = 9. A count of 0 never enters
                // the loop, so the division is never reached.
                LoadingScreen.setProgress(i * 100 / count / 10);
                // The byte selects the record layout. An unknown kind reads nothing more, so its
                // bytes are then read as the next record.
                byte kind = in.readByte();
                if (kind == 0) {
                    Unit unit = readTaggedUnit(in);
                    enemies.addElement(unit);
                } else if (kind == 1) {
                    // Kind 1 is a ground enemy. Its x is scaled but its y is kept in map units. It
                    // goes into bosses and launches when the scroll reaches it in
                    // updateGroundUnits.
                    short id = in.readShort();
                    short spriteA = in.readShort();
                    short spriteB = in.readShort();
                    short posX = in.readShort();
                    short posY = in.readShort();
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short stat = in.readShort();
                    short delay = in.readShort();
                    GroundEnemy ground = new GroundEnemy();
                    idTable.put(String.valueOf(id), ground);
                    ground.setSprites(spriteA, spriteB);
                    ground.setAim(toScreenX(Fixed.fromInt(posX)), Fixed.fromInt(posY), speed, angle);
                    ground.setStats(stat, 0);
                    ground.setDelay(delay);
                    ground.behaviour = readBehaviour(in, ground);
                    ground.setPatterns(readOptionalPatterns(in, ground));
                    readDrop(in);
                    bosses.addElement(ground);
                } else if (kind == 2) {
                    towers.addElement(readTower(in));
                } else if (kind == 3) {
                    // Kind 3 is a multi-part boss. The boss goes into bosses before its parts.
                    // Each part then reads a type, a stat and optional patterns, shares the boss's
                    // delay, and is added to bosses too.
                    short posX = in.readShort();
                    short posY = in.readShort();
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short delay = in.readShort();
                    MultiPartBoss boss = new MultiPartBoss();
                    boss.setAim(toScreenX(Fixed.fromInt(posX)), Fixed.fromInt(posY), speed, angle);
                    boss.setDelay(delay);
                    bosses.addElement(boss);
                    boss.behaviour = readBehaviour(in, boss);
                    int partCount = in.readInt();
                    BossPart[] parts = new BossPart[partCount];
                    for (int j = 0; j < partCount; j++) {
                        short partType = in.readShort();
                        short partStat = in.readShort();
                        parts[j] = new BossPart(boss, partType);
                        parts[j].setDelay(delay);
                        bosses.addElement(parts[j]);
                        parts[j].setStats(partStat, 0);
                        parts[j].setPatterns(readOptionalPatterns(in, parts[j]));
                    }
                    boss.panels = parts;
                } else if (kind == 4) {
                    Fortress fortress = new Fortress();
                    // Kind 4 is a fortress. The record gives x, y, speed and spawn time, then
                    // groups of guns, each group ending with a point.
                    int posX = Fixed.fromInt(in.readShort());
                    int posY = Fixed.fromInt(in.readShort());
                    int speed = Fixed.parse(in.readUTF());
                    short spawnTime = in.readShort();
                    int screenX = toScreenX(posX);
                    int screenY = toScreenY(posY);
                    // Added to enemies before its guns, so within a frame spawnEnemies updates
                    // the fortress ahead of them.
                    enemies.addElement(fortress);
                    short groupCount = in.readShort();
                    FortressGun[][] guns = new FortressGun[groupCount][];
                    Hitbox[] points = new Hitbox[groupCount];
                    for (int j = 0; j < groupCount; j++) {
                        short gunCount = in.readShort();
                        guns[j] = new FortressGun[gunCount];
                        for (int n = 0; n < gunCount; n++) {
                            guns[j][n] = new FortressGun();
                            short gunType = in.readShort();
                            short gunMode = in.readShort();
                            short gunStat = in.readShort();
                            short anchorIndex = in.readShort();
                            guns[j][n].configure(fortress, gunType, gunMode, anchorIndex, gunStat);
                            // A gun with a nonzero mode reads optional patterns. Mode 0 reads a
                            // short and a tagged unit as its payload instead.
                            if (gunMode != 0) {
                                guns[j][n].setPatterns(readOptionalPatterns(in, guns[j][n]));
                            } else {
                                short payloadParam = in.readShort();
                                Unit payload = readTaggedUnit(in);
                                guns[j][n].setPayload(payload, payloadParam);
                            }
                            int anchorSet = FortressGun.anchorSet;
                            // The gun's anchor is taken from hitbox set FortressGun.anchorSet of
                            // the fortress's current frame. It is placed at the fortress screen
                            // position plus that anchor, so a fortress at x 100 with anchor x 12
                            // puts the gun at x 112. Every gun gets speed 10 at angle 90.
                            Hitbox anchor = Entity.hitboxesOf(fortress.getCurrentFrame(), anchorSet)[anchorIndex];
                            guns[j][n].setAim(Fixed.add(screenX, Fixed.fromInt(anchor.x)),
                                    Fixed.add(screenY, Fixed.fromInt(anchor.y)), Fixed.fromInt(10), 90);
                            guns[j][n].setSpawnTime(spawnTime);
                            guns[j][n].attach();
                            enemies.addElement(guns[j][n]);
                        }
                        // Each group's point is scaled to the screen and stored as integer pixels.
                        short pointX = in.readShort();
                        short pointY = in.readShort();
                        int x = Fixed.toInt(toScreenX(Fixed.fromInt(pointX)));
                        int y = Fixed.toInt(toScreenY(Fixed.fromInt(pointY)));
                        points[j] = new Hitbox(x, y);
                    }
                    // setup runs only after every gun exists, because it receives the full gun and
                    // point arrays.
                    fortress.setup(screenX, screenY, speed, guns, points);
                    fortress.setSpawnTime(spawnTime);
                } else if (kind == 5) {
                    // Kind 5 is a mothership. Its carried units are read before the ship itself is
                    // built, since the constructor takes them.
                    int posX = Fixed.fromInt(in.readShort());
                    int posY = Fixed.fromInt(in.readShort());
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short stat = in.readShort();
                    short spawnTime = in.readShort();
                    int screenX = toScreenX(posX);
                    int screenY = toScreenY(posY);
                    short unitCount = in.readShort();
                    Unit[] units = new Unit[unitCount];
                    for (int j = 0; j < unitCount; j++) {
                        units[j] = readTaggedUnit(in);
                    }
                    short shipA = in.readShort();
                    short shipB = in.readShort();
                    Mothership ship = new Mothership(units, shipA, shipB);
                    enemies.addElement(ship);
                    ship.setSpawnTime(spawnTime);
                    ship.setAim(screenX, screenY, speed, angle);
                    ship.setStats(stat, 0);
                    ship.behaviour = readBehaviour(in, ship);
                    short gunCount = in.readShort();
                    MothershipGun[] guns = new MothershipGun[gunCount];
                    for (int j = 0; j < gunCount; j++) {
                        short gunType = in.readShort();
                        // The flag chooses anchor 0 or anchor 1 of hitbox set
                        // Collision.anchorSetOf(7) on the ship's current frame. Both choices give
                        // speed 10 at angle 90.
                        boolean firstAnchor = in.readBoolean();
                        guns[j] = new MothershipGun(firstAnchor, gunType, ship);
                        if (firstAnchor) {
                            Hitbox anchor = Entity.hitboxesOf(ship.getCurrentFrame(), Collision.anchorSetOf(7))[0];
                            guns[j].setAim(Fixed.add(screenX, Fixed.fromInt(anchor.x)),
                                    Fixed.add(screenY, Fixed.fromInt(anchor.y)), Fixed.fromInt(10), 90);
                        } else {
                            Hitbox anchor = Entity.hitboxesOf(ship.getCurrentFrame(), Collision.anchorSetOf(7))[1];
                            guns[j].setAim(Fixed.add(screenX, Fixed.fromInt(anchor.x)),
                                    Fixed.add(screenY, Fixed.fromInt(anchor.y)), Fixed.fromInt(10), 90);
                        }
                        // Guns go into enemies after the ship, so spawnEnemies updates the ship
                        // ahead of its guns.
                        enemies.addElement(guns[j]);
                        guns[j].setPatterns(readOptionalPatterns(in, guns[j]));
                        guns[j].setSpawnTime(spawnTime);
                    }
                    ship.guns = guns;
                } else if (kind == 6) {
                    // Kind 6 is a boss group: waves of towers, each wave headed by a fixed-point
                    // trigger value. Every tower is also added to towers, and the group replaces
                    // any earlier bossGroup.
                    short waveCount = in.readShort();
                    int[] triggers = new int[waveCount];
                    Tower[][] waves = new Tower[waveCount][];
                    for (int j = 0; j < waveCount; j++) {
                        triggers[j] = Fixed.fromInt(in.readShort());
                        short towerCount = in.readShort();
                        waves[j] = new Tower[towerCount];
                        for (int n = 0; n < towerCount; n++) {
                            waves[j][n] = readTower(in);
                            towers.addElement(waves[j][n]);
                        }
                    }
                    GameWorld.bossGroup = new BossGroup(triggers, waves);
                } else if (kind == 7) {
                    // Kind 7 is a segmented enemy. The head is added first, then each segment with
                    // its type, stat, spawn time and optional patterns, in stream order.
                    int posX = Fixed.fromInt(in.readShort());
                    int posY = Fixed.fromInt(in.readShort());
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short spawnTime = in.readShort();
                    int screenX = toScreenX(posX);
                    int screenY = toScreenY(posY);
                    SegmentedEnemy chain = new SegmentedEnemy();
                    enemies.addElement(chain);
                    chain.setAim(screenX, screenY, speed, angle);
                    chain.setSpawnTime(spawnTime);
                    chain.behaviour = readBehaviour(in, chain);
                    short segmentCount = in.readShort();
                    Segment[] segments = new Segment[segmentCount];
                    for (int j = 0; j < segments.length; j++) {
                        short segmentType = in.readShort();
                        short segmentStat = in.readShort();
                        segments[j] = new Segment(chain, segmentType);
                        segments[j].setSpawnTime(spawnTime);
                        segments[j].setStats(segmentStat, 0);
                        segments[j].setPatterns(readOptionalPatterns(in, segments[j]));
                        enemies.addElement(segments[j]);
                    }
                    chain.segments = segments;
                } else if (kind == 8) {
                    // Kind 8 is an escort group. Its units come before its own position. Here the
                    // patterns are read before the behaviour, the reverse of most other kinds.
                    short groupParam = in.readShort();
                    short unitCount = in.readShort();
                    Unit[] units = new Unit[unitCount];
                    for (int j = 0; j < unitCount; j++) {
                        units[j] = readTaggedUnit(in);
                    }
                    EscortGroup group = new EscortGroup(units, groupParam);
                    int posX = Fixed.fromInt(in.readShort());
                    int posY = Fixed.fromInt(in.readShort());
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short stat = in.readShort();
                    short spawnTime = in.readShort();
                    group.setAim(toScreenX(posX), toScreenY(posY), speed, angle);
                    group.setStats(stat, 0);
                    group.setSpawnTime(spawnTime);
                    group.setPatterns(readOptionalPatterns(in, group));
                    group.behaviour = readBehaviour(in, group);
                    enemies.addElement(group);
                } else if (kind == 9) {
                    // Kind 9 is a gunship. The record holds the base fields, a behaviour,
                    // patterns, a bullet template, escorts, then movement values.
                    int posX = Fixed.fromInt(in.readShort());
                    int posY = Fixed.fromInt(in.readShort());
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short stat = in.readShort();
                    short spawnTime = in.readShort();
                    int screenX = toScreenX(posX);
                    int screenY = toScreenY(posY);
                    Gunship gunship = new Gunship();
                    gunship.setAim(screenX, screenY, speed, angle);
                    gunship.setStats(stat, 0);
                    gunship.setSpawnTime(spawnTime);
                    gunship.behaviour = readBehaviour(in, gunship);
                    gunship.setPatterns(readOptionalPatterns(in, gunship));
                    short bulletParam = in.readShort();
                    int bulletSpeed = Fixed.parse(in.readUTF());
                    short bulletSprite = in.readShort();
                    short bulletStat = in.readShort();
                    short bulletStat2 = in.readShort();
                    Bullet bullet = new Bullet();
                    bullet.setSprite(bulletSprite);
                    bullet.setStats(bulletStat, bulletStat2);
                    // The template bullet moves at angle 90 with its own parsed speed, and it may
                    // carry its own behaviour and patterns.
                    bullet.setVelocity(Trig.velocityX(bulletSpeed, 90), Trig.velocityY(bulletSpeed, 90));
                    bullet.behaviour = readBehaviour(in, bullet);
                    bullet.setPatterns(readOptionalPatterns(in, bullet));
                    gunship.setBullet(bullet, bulletParam);
                    short escortParam = in.readShort();
                    short escortCount = in.readShort();
                    Unit[] escorts = new Unit[escortCount];
                    for (int j = 0; j < escorts.length; j++) {
                        escorts[j] = readTaggedUnit(in);
                    }
                    gunship.setEscorts(escorts, escortParam);
                    short movementParam = in.readShort();
                    // movementParam is read first but passed third. Left-to-right evaluation puts
                    // the next three shorts into the first, second and fourth parameters.
                    gunship.setMovement(in.readShort(), in.readShort(), movementParam, in.readShort());
                    enemies.addElement(gunship);
                } else if (kind == 10) {
                    // Kind 10 is a bomber, with a cannon and a beam block after its base fields.
                    int posX = Fixed.fromInt(in.readShort());
                    int posY = Fixed.fromInt(in.readShort());
                    int speed = Fixed.parse(in.readUTF());
                    short angle = in.readShort();
                    short stat = in.readShort();
                    short spawnTime = in.readShort();
                    int screenX = toScreenX(posX);
                    int screenY = toScreenY(posY);
                    Bomber bomber = new Bomber();
                    bomber.setAim(screenX, screenY, speed, angle);
                    bomber.setStats(stat, 0);
                    bomber.setSpawnTime(spawnTime);
                    bomber.behaviour = readBehaviour(in, bomber);
                    bomber.setPatterns(readOptionalPatterns(in, bomber));
                    // Arguments are read left to right: a short, optional patterns with a null
                    // owner, then two shorts. With a null owner, the instanceof checks fail, so
                    // the pattern points' y values are scaled.
                    bomber.setCannon(in.readShort(), readOptionalPatterns(in, null), in.readShort(), in.readShort());
                    bomber.setBeam(in.readShort(), Fixed.parse(in.readUTF()), in.readShort(), in.readShort(),
                            in.readShort());
                    enemies.addElement(bomber);
                }
            }
            // Messages follow all object records. A failure earlier in the stream therefore leaves
            // the stage with no messages.
            int messageCount = in.readInt();
            for (int i = 0; i < messageCount; i++) {
                short trigger = in.readShort();
                String text = in.readUTF();
                boolean firstStyle = in.readBoolean();
                short param = in.readShort();
                // The flag chooses style 0 or 1 as the second constructor argument. Both paths
                // call prepare before queueing.
                if (firstStyle) {
                    StageMessage message = new StageMessage(trigger, 0, text, param);
                    message.prepare();
                    messages.addElement(message);
                } else {
                    StageMessage message = new StageMessage(trigger, 1, text, param);
                    message.prepare();
                    messages.addElement(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A leading flag says whether a behaviour exists. Types 0 to 4 pick path, wait, orbit, seek or
     * follow, and each returned behaviour has its entity set to owner. An unknown type reads
     * nothing further and gives null.
     */
    private static Behavior readBehaviour(DataInputStream stream, Entity owner) throws IOException {
        if (stream.readBoolean()) {
            short type = stream.readShort();
            if (type == 0) {
                short pathParam = stream.readShort();
                int pointCount = stream.readInt();
                Hitbox[] points = new Hitbox[pointCount];
                for (int i = 0; i < pointCount; i++) {
                    short pointX = stream.readShort();
                    // pointY is held in an int so it can take the scaled value when the owner
                    // lives in screen coordinates.
                    int pointY = stream.readShort();
                    short wait = stream.readShort();
                    // Path points are stored as integer screen pixels, not fixed point.
                    int x = Fixed.toInt(toScreenX(Fixed.fromInt(pointX)));
                    // Ground enemies and towers keep map coordinates on the y axis
                    if (!(owner instanceof Tower) && !(owner instanceof GroundEnemy)) {
                        pointY = Fixed.toInt(toScreenY(Fixed.fromInt(pointY)));
                    }
                    // The third value is the wait at that point.
                    points[i] = new Hitbox(x, pointY, wait);
                }
                PathBehaviour path = new PathBehaviour(points, pathParam);
                path.entity = owner;
                return path;
            }
            if (type == 1) {
                short waitParam = stream.readShort();
                WaitBehaviour wait = new WaitBehaviour(waitParam);
                wait.entity = owner;
                return wait;
            }
            if (type == 2) {
                short centerX = stream.readShort();
                short centerY = stream.readShort();
                short radius = stream.readShort();
                short orbitA = stream.readShort();
                short orbitB = stream.readShort();
                short orbitC = stream.readShort();
                int x = Fixed.toInt(toScreenX(Fixed.fromInt(centerX)));
                int y = Fixed.toInt(toScreenY(Fixed.fromInt(centerY)));
                // The radius is scaled with the width factor, so it matches horizontal distances
                // on screen.
                int screenRadius = Fixed.toInt(toScreenX(Fixed.fromInt(radius)));
                OrbitBehaviour orbit = new OrbitBehaviour(new Hitbox(x, y), screenRadius, orbitA, orbitB, orbitC);
                orbit.entity = owner;
                return orbit;
            }
            if (type == 3) {
                short swayA = stream.readShort();
                short swayB = stream.readShort();
                SeekBehavior sway = new SeekBehavior(swayA, swayB);
                sway.entity = owner;
                return sway;
            }
            if (type == 4) {
                short targetId = stream.readShort();
                short followA = stream.readShort();
                short followB = stream.readShort();
                // A missing id gives null from Hashtable.get, so the followed entity has to appear
                // earlier in the stream.
                Entity target = (Entity) idTable.get(String.valueOf(targetId));
                FollowBehaviour follow = new FollowBehaviour(target, followA, followB);
                follow.entity = owner;
                return follow;
            }
            return null;
        }
        return null;
    }

    // The third argument is not used.
    private static Spawner[] readPatterns(DataInputStream stream, Entity owner, Spawner[] previous)
            throws IOException {
        // Each pattern holds a type, speed text, two shorts, an aim-or-spread block, a
        // period-or-positions block, then a bullet-or-laser effect, all read in that order.
        int count = stream.readInt();
        Spawner[] patterns = new Spawner[count];
        for (int i = 0; i < count; i++) {
            patterns[i] = new Spawner();
            short type = stream.readShort();
            int speed = Fixed.parse(stream.readUTF());
            short paramA = stream.readShort();
            short paramB = stream.readShort();
            // A false flag means three spread shorts follow and configure is used. A true flag
            // uses configureAim with no extra fields.
            if (!stream.readBoolean()) {
                short spreadA = stream.readShort();
                short spreadB = stream.readShort();
                short spreadC = stream.readShort();
                patterns[i].configure(type, speed, spreadA, spreadB, spreadC, paramA, paramB);
            } else {
                patterns[i].configureAim(type, speed, paramA, paramB);
            }
            // A true flag gives a single period value. Otherwise a parameter and a list of
            // positions follow, scaled like path points, with y left in map units for towers and
            // ground enemies.
            if (stream.readBoolean()) {
                short direction = stream.readShort();
                patterns[i].setPeriod(direction);
            } else {
                short positionParam = stream.readShort();
                short pointCount = stream.readShort();
                Hitbox[] points = new Hitbox[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    int x = Fixed.fromInt(stream.readShort());
                    int y = Fixed.fromInt(stream.readShort());
                    int screenX = toScreenX(x);
                    if (!(owner instanceof Tower) && !(owner instanceof GroundEnemy)) {
                        y = toScreenY(y);
                    }
                    points[j] = new Hitbox(screenX, y);
                }
                patterns[i].setHitboxes(positionParam, points);
            }
            patterns[i].actor = owner;
            // A bullet effect reads its own behaviour and optional patterns, so the parsing can
            // nest to any depth. Otherwise a laser is built from four shorts.
            if (stream.readBoolean()) {
                Bullet bullet = new Bullet();
                short sprite = stream.readShort();
                short stat = stream.readShort();
                short stat2 = stream.readShort();
                bullet.setSprite(sprite);
                bullet.setStats(stat, stat2);
                bullet.behaviour = readBehaviour(stream, bullet);
                bullet.setPatterns(readOptionalPatterns(stream, bullet));
                patterns[i].effect = bullet;
            } else {
                short sprite = stream.readShort();
                short category = stream.readShort();
                short length = stream.readShort();
                short duration = stream.readShort();
                Turret laser = new Turret();
                laser.setSprite(sprite);
                laser.category = category;
                laser.setLength(length);
                laser.duration = duration;
                patterns[i].effect = laser;
            }
        }
        return patterns;
    }

    /**
     * Reads an optional drop: a kind, then a speed text that is parsed and thrown away.
     */
    private static Pickup readDrop(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            short kind = stream.readShort();
            Fixed.parse(stream.readUTF());
            Pickup drop = new Pickup();
            drop.kind = kind;
            return drop;
        }
        return null;
    }

    /**
     * Same per-pattern layout as readPatterns, but behind a presence flag. A false flag consumes
     * one byte and gives null.
     */
    private static Spawner[] readOptionalPatterns(DataInputStream stream, Entity owner) throws IOException {
        if (stream.readBoolean()) {
            int count = stream.readInt();
            Spawner[] patterns = new Spawner[count];
            for (int i = 0; i < count; i++) {
                patterns[i] = new Spawner();
                short type = stream.readShort();
                int speed = Fixed.parse(stream.readUTF());
                short paramA = stream.readShort();
                short paramB = stream.readShort();
                if (!stream.readBoolean()) {
                    short spreadA = stream.readShort();
                    short spreadB = stream.readShort();
                    short spreadC = stream.readShort();
                    patterns[i].configure(type, speed, spreadA, spreadB, spreadC, paramA, paramB);
                } else {
                    patterns[i].configureAim(type, speed, paramA, paramB);
                }
                if (stream.readBoolean()) {
                    short direction = stream.readShort();
                    patterns[i].setPeriod(direction);
                } else {
                    short positionParam = stream.readShort();
                    short pointCount = stream.readShort();
                    Hitbox[] points = new Hitbox[pointCount];
                    for (int j = 0; j < pointCount; j++) {
                        int x = Fixed.fromInt(stream.readShort());
                        int y = Fixed.fromInt(stream.readShort());
                        int screenX = toScreenX(x);
                        if (!(owner instanceof Tower) && !(owner instanceof GroundEnemy)) {
                            y = toScreenY(y);
                        }
                        points[j] = new Hitbox(screenX, y);
                    }
                    patterns[i].setHitboxes(positionParam, points);
                }
                patterns[i].actor = owner;
                if (stream.readBoolean()) {
                    Bullet bullet = new Bullet();
                    short sprite = stream.readShort();
                    short stat = stream.readShort();
                    short stat2 = stream.readShort();
                    bullet.setSprite(sprite);
                    bullet.setStats(stat, stat2);
                    bullet.behaviour = readBehaviour(stream, bullet);
                    bullet.setPatterns(readOptionalPatterns(stream, bullet));
                    patterns[i].effect = bullet;
                } else {
                    short sprite = stream.readShort();
                    short category = stream.readShort();
                    short length = stream.readShort();
                    short duration = stream.readShort();
                    Turret laser = new Turret();
                    laser.setSprite(sprite);
                    laser.category = category;
                    laser.setLength(length);
                    laser.duration = duration;
                    patterns[i].effect = laser;
                }
            }
            return patterns;
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Collisions
    // -------------------------------------------------------------------------

    private static void bubbleHitsShip(Pickup b, Fighter ship) {
        // On overlap, kind 0 adds 200 energy, kind 1 only counts a coin, kind 2 powers the ship
        // up, and kind 3 adds 2400 energy and counts as six energy pickups. Each kind ends with
        // collect, and any other kind does nothing.
        if (Collision.overlaps(Fixed.toInt(b.posX), Fixed.toInt(b.posY), b.getCurrentFrame(), 0, Fixed.toInt(ship.posX),
                Fixed.toInt(ship.posY), ship.getCurrentFrame(), 0)) {
            if (b.kind == 0) {
                ship.addEnergy(200);
                Stats.energyPickups++;
                b.collect();
                return;
            }
            if (b.kind == 1) {
                Stats.coinPickups++;
                b.collect();
                return;
            }
            if (b.kind == 2) {
                ship.powerUp();
                Stats.powerUps++;
                b.collect();
                return;
            }
            if (b.kind == 3) {
                ship.addEnergy(2400);
                Stats.energyPickups += 6;
                b.collect();
            }
        }
    }

    /**
     * The flame hits as a square of side size centred on its position. A flame at 100, 50 with
     * size 16 tests the box 92, 42, 16, 16 against hitbox set 0 of the target's frame.
     */
    private static void flameHitsUnit(Flame flame, Entity target) {
        int tx;
        int ty;
        // Ground enemies and towers are placed in map coordinates
        if (!(target instanceof GroundEnemy) && !(target instanceof Tower)) {
            tx = Fixed.toInt(target.posX);
            ty = Fixed.toInt(target.posY);
        } else {
            // scrollX is subtracted as a plain integer, while y goes through applyScroll in fixed
            // point and is then turned into an integer.
            tx = Fixed.toInt(target.posX) - LevelScreen.scrollX;
            ty = Fixed.toInt(Fixed.applyScroll(target.posY, LevelScreen.scrollY));
        }
        if (Collision.overlaps(Fixed.toInt(flame.posX) - flame.size / 2, Fixed.toInt(flame.posY) - flame.size / 2,
                flame.size, flame.size, target.getCurrentFrame(), tx, ty, 0)) {
            target.takeDamage(flame.damage);
            // Each hit ends the flame's sequence, but the caller's loops keep testing it against
            // the remaining targets in the same frame.
            flame.startSequence();
            if (target instanceof Tower && target.health <= 0) {
                destroyUnit(target);
                Stats.score += target.points;
            }
        }
    }

    /**
     * The spark tests the segment from its position to its end point. It is not ended on a hit, so
     * it keeps dealing damage every frame it overlaps.
     */
    private static void sparkHitsUnit(SwingArc spark, Entity target) {
        int tx;
        int ty;
        if (!(target instanceof GroundEnemy) && !(target instanceof Tower)) {
            tx = Fixed.toInt(target.posX);
            ty = Fixed.toInt(target.posY);
        } else {
            tx = Fixed.toInt(target.posX) - LevelScreen.scrollX;
            ty = Fixed.toInt(Fixed.applyScroll(target.posY, LevelScreen.scrollY));
        }
        if (Collision.lineOverlaps(Fixed.toInt(spark.posX), Fixed.toInt(spark.posY), Fixed.toInt(spark.endX),
                Fixed.toInt(spark.endY), target.getCurrentFrame(), tx, ty, 0)) {
            target.takeDamage(spark.damage);
            if (target instanceof Tower && target.health <= 0) {
                destroyUnit(target);
                Stats.score += target.points;
            }
        }
    }

    /**
     * Two bodies trade health. Equal health ends both. Otherwise the weaker one ends and the
     * stronger takes damage equal to the weaker's health, so 30 against 50 leaves the second at 20
     * and ends the first.
     */
    private static void unitsCollide(Entity first, Entity second) {
        int firstX;
        int firstY;
        if (!(first instanceof GroundEnemy) && !(first instanceof Tower)) {
            firstX = Fixed.toInt(first.posX);
            firstY = Fixed.toInt(first.posY);
        } else {
            firstX = Fixed.toInt(first.posX) - LevelScreen.scrollX;
            firstY = Fixed.toInt(Fixed.applyScroll(first.posY, LevelScreen.scrollY));
        }
        int secondX;
        int secondY;
        if (!(second instanceof GroundEnemy) && !(second instanceof Tower)) {
            secondX = Fixed.toInt(second.posX);
            secondY = Fixed.toInt(second.posY);
        } else {
            secondX = Fixed.toInt(second.posX) - LevelScreen.scrollX;
            secondY = Fixed.toInt(Fixed.applyScroll(second.posY, LevelScreen.scrollY));
        }
        if (Collision.overlaps(firstX, firstY, first.getCurrentFrame(), 0, secondX, secondY, second.getCurrentFrame(), 0)) {
            if (first.health == second.health) {
                first.startSequence();
                second.startSequence();
            } else if (first.health < second.health) {
                second.takeDamage(first.health);
                first.startSequence();
            } else {
                first.takeDamage(second.health);
                second.startSequence();
            }
        }
        // The tower checks run even without an overlap, so a tower already at 0 health is also
        // destroyed here.
        if (first instanceof Tower && first.health <= 0) {
            destroyUnit(first);
            Stats.score += first.points;
        }
        if (second instanceof Tower && second.health <= 0) {
            destroyUnit(second);
            Stats.score += second.points;
        }
    }

    /**
     * The shot uses hitbox set 3 and the target set 0. Only the target takes damage, and the shot
     * starts its end sequence.
     */
    private static void unitHitsUnit(Entity shot, Entity target) {
        int shotX;
        int shotY;
        if (!(shot instanceof GroundEnemy) && !(shot instanceof Tower)) {
            shotX = Fixed.toInt(shot.posX);
            shotY = Fixed.toInt(shot.posY);
        } else {
            shotX = Fixed.toInt(shot.posX) - LevelScreen.scrollX;
            shotY = Fixed.toInt(Fixed.applyScroll(shot.posY, LevelScreen.scrollY));
        }
        int targetX;
        int targetY;
        if (!(target instanceof GroundEnemy) && !(target instanceof Tower)) {
            targetX = Fixed.toInt(target.posX);
            targetY = Fixed.toInt(target.posY);
        } else {
            targetX = Fixed.toInt(target.posX) - LevelScreen.scrollX;
            targetY = Fixed.toInt(Fixed.applyScroll(target.posY, LevelScreen.scrollY));
        }
        if (Collision.overlaps(shotX, shotY, shot.getCurrentFrame(), 3, targetX, targetY, target.getCurrentFrame(), 0)) {
            target.takeDamage(shot.damage);
            shot.startSequence();
            if (target instanceof Tower && target.health <= 0) {
                destroyUnit(target);
                Stats.score += target.points;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Unit management
    // -------------------------------------------------------------------------

    public static void addPlayerUnit(Unit e) {
        // Adds to playerUnits, the list that enemyBullets, smokes and effects are tested against.
        // A unit on the player's side shoots from the player's pools, like the ship.
        for (int i = 0; e.children != null && i < e.children.length; i++) {
            // The null check on children comes before the index check, so a unit without children
            // skips the loop.
            e.children[i].markPlayerSide();
        }
        playerUnits.addElement(e);
    }

    public static void addEnemy(Unit e) {
        enemies.addElement(e);
    }

    /**
     * A bomber's orbiting trail flies with the enemies.
     */
    public static void addTrail(Trail trail) {
        // Appended to enemies, so it is updated, drawn and collided like any enemy.
        enemies.addElement(trail);
    }

    /**
     * A fighter's orbiting bomb flies with the player's units.
     */
    public static void addShot(Shot shot) {
        playerUnits.addElement(shot);
    }

    /**
     * Each enemy is launched once scrollPos reaches its spawn time. From then on it gets the
     * target and an update every frame, and it leaves the list on state 3.
     */
    public static void spawnEnemies(int scrollPos, Entity target) {
        int i;
        Unit unit;
        for (i = 0; i < enemies.size(); i++) {
            unit = (Unit) enemies.elementAt(i);
            if (unit.state == 0) {
                // Spawn time is compared with the raw scrollPos argument. possibleScore adds points
                // at launch; score adds them only on a kill.
                if (scrollPos >= unit.getSpawnTime()) {
                    // Frames are loaded at launch, not at load time, so units waiting in state 0
                    // hold no frames.
                    unit.loadFrames();
                    unit.startFrames();
                    Stats.possibleScore += unit.points;
                }
            }
            // A unit launched above is updated in the same frame.
            if (unit.state != 0) {
                unit.setTarget(target);
                unit.update();
                if (unit.state != 0 && unit.state != 3) {
                    unit.afterUpdate();
                }
                if (unit.state == 3) {
                    // Only a unit that ends with no health gives pickups and score. One that
                    // leaves in any other way is just removed.
                    if (unit.health <= 0) {
                        destroyUnit(unit);
                        Stats.score += unit.points;
                    }
                    enemies.removeElement(unit);
                    i--;
                }
            }
        }
    }

    /**
     * Player units have no spawn time, and no drops or score when they end. They collide with
     * active enemies and bosses, but not with towers.
     */
    public static void updatePlayerUnits() {
        int i, j;
        Unit unit;
        for (i = 0; i < playerUnits.size(); i++) {
            unit = (Unit) playerUnits.elementAt(i);
            unit.update();
            if (unit.state != 0 && unit.state != 3) {
                for (j = 0; j < enemies.size(); j++) {
                    Unit enemy = (Unit) enemies.elementAt(j);
                    if (enemy.state == 1)
                        unitsCollide(unit, enemy);
                }
                for (j = 0; j < bosses.size(); j++) {
                    GroundEnemy boss = (GroundEnemy) bosses.elementAt(j);
                    if (boss.state == 1)
                        unitsCollide(unit, boss);
                }
                unit.afterUpdate();
            }
            if (unit.state == 3) {
                playerUnits.removeElement(unit);
                i--;
            }
        }
    }

    /**
     * Enemies are painted first, then player units, skipping state 0 and state 3 in both lists.
     */
    public static void drawUnits(Graphics g, int camX, int camY) {
        int i;
        Entity unit;
        for (i = 0; i < enemies.size(); i++) {
            unit = (Entity) enemies.elementAt(i);
            if (unit.state != 0 && unit.state != 3) {
                unit.paint(g, camX, camY);
            }
        }
        for (i = 0; i < playerUnits.size(); i++) {
            unit = (Entity) playerUnits.elementAt(i);
            if (unit.state != 0 && unit.state != 3) {
                unit.paint(g, camX, camY);
            }
        }
    }

    /**
     * Any entry in enemies or bosses counts, whatever its state, including units that have not
     * launched yet. A tower counts only when it is not in state 2 or 3 and its animIndex is not 5.
     */
    public static boolean isBattleActive() {
        int i;

        if (!enemies.isEmpty()) {
            return true;
        }
        if (!bosses.isEmpty()) {
            return true;
        }
        if (!towers.isEmpty()) {
            Tower tower;
            for (i = 0; i < towers.size(); i++) {
                tower = (Tower) towers.elementAt(i);
                if (tower.state == 3 || tower.state == 2
                        || tower.animIndex == 5) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first active entity strictly inside the screen, looking at enemies, then bosses,
     * then towers. Ground enemies and towers are moved from map to screen coordinates first.
     */
    public static Entity findVisibleTarget() {
        int i, bx, by;
        Entity unit;

        for (i = 0; i < enemies.size(); i++) {
            unit = (Entity) enemies.elementAt(i);
            if (unit.state != 1)
                continue;
            if (unit instanceof GroundEnemy || unit instanceof Tower) {
                bx = Fixed.toInt(unit.posX) - LevelScreen.scrollX;
                by = Fixed.toInt(Fixed.applyScroll(unit.posY, LevelScreen.scrollY));
            } else {
                bx = Fixed.toInt(unit.posX);
                by = Fixed.toInt(unit.posY);
            }
            if (bx > 0 && bx < Screen.width && by > 0 && by < Screen.height) {
                return unit;
            }
        }
        for (i = 0; i < bosses.size(); i++) {
            unit = (Entity) bosses.elementAt(i);
            if (unit.state != 1)
                continue;
            if (unit instanceof GroundEnemy || unit instanceof Tower) {
                bx = Fixed.toInt(unit.posX) - LevelScreen.scrollX;
                by = Fixed.toInt(Fixed.applyScroll(unit.posY, LevelScreen.scrollY));
            } else {
                bx = Fixed.toInt(unit.posX);
                by = Fixed.toInt(unit.posY);
            }
            if (bx > 0 && bx < Screen.width && by > 0 && by < Screen.height) {
                return unit;
            }
        }
        for (i = 0; i < towers.size(); i++) {
            unit = (Entity) towers.elementAt(i);
            if (unit.state != 1)
                continue;
            if (unit instanceof GroundEnemy || unit instanceof Tower) {
                bx = Fixed.toInt(unit.posX) - LevelScreen.scrollX;
                by = Fixed.toInt(Fixed.applyScroll(unit.posY, LevelScreen.scrollY));
            } else {
                bx = Fixed.toInt(unit.posX);
                by = Fixed.toInt(unit.posY);
            }
            if (bx > 0 && bx < Screen.width && by > 0 && by < Screen.height) {
                return unit;
            }
        }
        return null;
    }

    public static Entity pickRandomPlayerUnit() {
        int idx;
        if (!playerUnits.isEmpty()) {
            // The unsigned shift clears the sign bit, so the value is never negative before the
            // modulo.
            idx = (random.nextInt() >>> 1) % playerUnits.size();
            return (Entity) playerUnits.elementAt(idx);
        }
        return null;
    }

    public static Fighter getShipTemplate(String id) {
        Fighter template = (Fighter) shipTemplates.get(id);
        // The caller receives the result of copy(), not the stored template. An unknown id finds
        // no template in the table.
        return (Fighter) template.copy();
    }

    // -------------------------------------------------------------------------
    // Boss and tower management
    // -------------------------------------------------------------------------

    public static void endEnemyBullets() {
        // Starts the end sequence of every bullet in enemyBullets; the bosses list is not touched.
        int i;
        Bullet unit;
        for (i = 0; i < enemyBullets.size(); i++) {
            unit = (Bullet) enemyBullets.elementAt(i);
            unit.startSequence();
        }
    }

    /**
     * Called once the boss group reports defeat, so every tower starts its end sequence together.
     */
    private static void endAllTowers() {
        int i;
        Tower tower;
        for (i = 0; i < towers.size(); i++) {
            tower = (Tower) towers.elementAt(i);
            tower.startSequence();
        }
    }

    /**
     * A boss launches once scrollPos minus 10 reaches its map y. With scrollPos 500, a boss at y
     * 495 launches, since 490 <= 495. Launching adds its points to possibleScore.
     */
    public static void updateGroundUnits(int scrollPos, Fighter player) {
        int i;
        GroundEnemy boss;
        for (i = 0; i < bosses.size(); i++) {
            boss = (GroundEnemy) bosses.elementAt(i);
            if (boss.state == 0) {
                if (scrollPos - 10 <= Fixed.toInt(boss.posY)) {
                    boss.startFrames();
                    Stats.possibleScore += boss.points;
                }
            }
            if (boss.state != 0) {
                boss.setTarget(player);
                boss.update();
                if (boss.state != 0 && boss.state != 3) {
                    boss.afterUpdate();
                }
                if (boss.state == 3) {
                    if (boss.health <= 0) {
                        destroyUnit(boss);
                        Stats.score += boss.points;
                    }
                    bosses.removeElement(boss);
                    i--;
                }
            }
        }
    }

    /**
     * Every boss is painted, in any state, so each boss decides for itself what to show.
     */
    public static void drawGroundUnits(Graphics g, int camX, int camY) {
        int i;
        GroundEnemy boss;
        for (i = 0; i < bosses.size(); i++) {
            boss = (GroundEnemy) bosses.elementAt(i);
            boss.paint(g, camX, camY);
        }
    }

    /**
     * The boss group is checked before the loop, so towers ended here start their sequence this
     * very frame. Towers in state 3 are removed without destroyUnit, because their kill rewards
     * are given where the hit lands.
     */
    public static void updateGroundLayer(int scrollPos, Fighter player) {
        int i;
        Tower tower;
        if (bossGroup != null && bossGroup.isDefeated()) {
            endAllTowers();
            bossGroup = null;
        }
        for (i = 0; i < towers.size(); i++) {
            tower = (Tower) towers.elementAt(i);
            if (tower.state == 0) {
                // Same launch rule as bosses: within 10 of the scroll position.
                if (scrollPos - 10 <= Fixed.toInt(tower.posY)) {
                    tower.startFrames();
                    Stats.possibleScore += tower.points;
                }
            }
            if (tower.state != 0) {
                tower.setTarget(player);
                tower.update();
                if (tower.state != 0 && tower.state != 3) {
                    tower.afterUpdate();
                }
                if (tower.state == 3) {
                    towers.removeElement(tower);
                    i--;
                }
            }
        }
    }

    /**
     * Towers are painted in any state.
     */
    public static void drawGroundLayer(Graphics g, int camX, int camY) {
        int i;
        Tower tower;
        for (i = 0; i < towers.size(); i++) {
            tower = (Tower) towers.elementAt(i);
            tower.paint(g, camX, camY);
        }
    }

    // -------------------------------------------------------------------------
    // Bubble / collectible system
    // -------------------------------------------------------------------------

    public static void drawItems(Graphics g, int camX, int camY) {
        int i;
        Pickup b;
        for (i = 0; i < bubbles.size(); i++) {
            b = (Pickup) bubbles.elementAt(i);
            b.paint(g, camX, camY);
        }
    }

    /**
     * Each pickup is updated and afterUpdated every frame. In states 1 and 2 it can be collected
     * while the player is in state 1 or 5. State 3 returns it to the pool.
     */
    public static void updatePickups(Fighter player) {
        int i;
        Pickup b;
        for (i = 0; i < bubbles.size(); i++) {
            b = (Pickup) bubbles.elementAt(i);
            b.update();
            b.afterUpdate();
            if (b.state == 1 || b.state == 2) {
                if (player.state == 1 || player.state == 5) {
                    bubbleHitsShip(b, player);
                }
            } else if (b.state == 3) {
                bubbles.removeElement(b);
                i--;
                freeBubbles.addElement(b);
            }
        }
    }

    private static void destroyUnit(Entity unit) {
        int bx, by;
        int gemCount, sparkCount;
        int vx, vy, speed;
        Pickup b;

        // Ground enemies and towers are moved from map to screen coordinates, so the pickups
        // appear where the unit is drawn.
        if (unit instanceof GroundEnemy || unit instanceof Tower) {
            bx = Fixed.toInt(unit.posX) - LevelScreen.scrollX;
            by = Fixed.toInt(Fixed.applyScroll(unit.posY, LevelScreen.scrollY));
        } else {
            bx = Fixed.toInt(unit.posX);
            by = Fixed.toInt(unit.posY);
        }

        // One coin is given per full 100 points, plus one more when a roll from 0 to 99 is at most
        // the remainder. At 250 points that is 2 coins and a 51 in 100 chance of a third. An exact
        // multiple of 100 still has a 1 in 100 chance.
        gemCount = unit.points / 100;
        int remainder = unit.points % 100;
        if ((random.nextInt() >>> 1) % 100 <= remainder) {
            gemCount++;
        }
        for (int k = 0; k < gemCount; k++) {
            // The signed remainder runs from -4 to 4, so each coin starts up to 12 pixels from the
            // centre on each axis.
            vx = random.nextInt() % 5 * 3;
            vy = random.nextInt() % 5 * 3;
            // Coins rise straight up at 2 to 4 pixels per update.
            speed = (random.nextInt() >>> 1) % 3 + 2;
            b = obtainBubble();
            b.kind = 1;
            b.setPosition(Fixed.fromInt(bx + vx), Fixed.fromInt(by + vy));
            b.setVelocity(Fixed.fromInt(0), Fixed.fromInt(-speed));
            b.startFrames();
            Stats.coinDrops++;
        }

        // There are between 1 and 3 energy tries: points / 200, raised to 1 below 200 points and
        // capped at 3. Each try has a 1 in 3 chance to drop an energy pickup moving at speed 3 in
        // a random direction.
        sparkCount = unit.points / 200;
        if (unit.points < 200) {
            sparkCount = 1;
        }
        if (sparkCount > 3) {
            sparkCount = 3;
        }
        for (int k = 0; k < sparkCount; k++) {
            if ((random.nextInt() >>> 1) % 3 == 0) {
                vx = (random.nextInt() >>> 1) % 360;
                b = obtainBubble();
                b.kind = 0;
                b.setAim(Fixed.fromInt(bx), Fixed.fromInt(by), Fixed.fromInt(3), vx);
                b.startFrames();
                Stats.energyDrops++;
            }
        }

        // All destroyed units share this counter, and only this method and reset() reset it.
        // Starting from 100 it reaches 0 after 100 destructions, so the kind 3 bubble appears on
        // the 101st destruction and then on every 101st.
        if (bossShotCooldown == 0) {
            vx = (random.nextInt() >>> 1) % 360;
            b = obtainBubble();
            b.kind = 3;
            b.setAim(Fixed.fromInt(bx), Fixed.fromInt(by), Fixed.fromInt(3), vx);
            b.startFrames();
            bossShotCooldown = 100;
            Stats.energyDrops++;
        } else if (bossShotCooldown > 0) {
            bossShotCooldown--;
        }

        // Kind 2 uses the same countdown scheme starting at 60, so it drops on the 61st
        // destruction and on every 61st after that.
        if (bubbleCooldown == 0) {
            vx = (random.nextInt() >>> 1) % 360;
            b = obtainBubble();
            b.kind = 2;
            b.setAim(Fixed.fromInt(bx), Fixed.fromInt(by), Fixed.fromInt(3), vx);
            b.startFrames();
            bubbleCooldown = 60;
            Stats.powerUpDrops++;
            return;
        } else if (bubbleCooldown > 0) {
            bubbleCooldown--;
        }
    }

    /**
     * Like obtainFlame: only a newly made pickup gets loadFrames().
     */
    private static Pickup obtainBubble() {
        // Like obtainFlame, this takes the oldest parked pickup first.
        if (!freeBubbles.isEmpty()) {
            Pickup b = (Pickup) freeBubbles.firstElement();
            freeBubbles.removeElement(b);
            bubbles.addElement(b);
            return b;
        }
        Pickup b = new Pickup();
        b.loadFrames();
        bubbles.addElement(b);
        return b;
    }

    // Scales a layout x coordinate (176 wide) to the 240 wide screen.
    private static int toScreenX(int val) {
        // Computes width * (val / 176) in fixed point. A layout x of 88 gives half the screen
        // width. Dividing first keeps the intermediate value small.
        return Fixed.mul(Fixed.fromInt(Screen.width), Fixed.div(val, Fixed.fromInt(176)));
    }

    // Scales a layout y coordinate (220 high) to the 320 high screen.
    private static int toScreenY(int val) {
        // Computes height * (val / 220) in fixed point, so a layout y of 110 lands halfway down
        // the screen.
        return Fixed.mul(Fixed.fromInt(Screen.height), Fixed.div(val, Fixed.fromInt(220)));
    }
}
