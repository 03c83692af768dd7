/*
 * Animates an enemy whose body picks one of five pose groups from its horizontal velocity, passing
 * through transition strips played forward or backward whenever that velocity changes sign or
 * stops. While idle, update also counts ticks to launch or relaunch three orbiting trails and to
 * fire fans of flames. startSequence switches to the attack state. There the overlay strip plays
 * once at each of six random offsets fixed in the constructor, and then the state becomes DYING.
 * createOrbiters reads the track templates, so setCannon has to run before the first idle update,
 * and setBeam supplies the flame parameters.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy that cycles five movement poses, spawns orbiting trails and projectiles on fixed tick
 * periods, and when it goes down plays the explosion once at each of six random offsets before
 * dying.
 */
public final class Bomber extends Unit {

    // ==================== states ====================
    private static final int IDLE = 1;
    /**
     * ATTACK runs the overlay passes. DYING is entered after the last pass, and neither paint nor
     * update has a case for it.
     */
    private static final int ATTACK = 2;
    private static final int DYING = 3;
    // ==================== animation data ====================
    private int poseGroup;
    /**
     * Row of frames: 0 when direction is 0, 7 or 1, otherwise 1. update recomputes it every tick,
     * whatever the state.
     */
    private int side;
    /**
     * Indexed [side][pose][frame]. Pose 1 is used when stopped, 0 when moving left and 2 when
     * moving right. Strip 3 runs forward from pose 1 into pose 0, and strip 4 runs forward from
     * pose 1 into pose 2.
     */
    private short[][][] frames = new short[2][5][];
    private short[] overlayFrames;
    /**
     * Reaches overlayFrames.length for one tick at the end of each pass, and nothing is drawn on
     * that tick.
     */
    private int overlayIndex;
    // ==================== animation state ====================
    private int frameIndex;
    // ==================== orbiters ====================
    private Spawner[] tracks;
    /**
     * Passed to each Trail's constructor. trackDelay goes to setLife.
     */
    private int trackSpeed;
    private int trackDelay;
    /**
     * Null until the first orbiter tick, and afterwards always an array of three trails.
     */
    private Trail[] orbiters;
    // ==================== attack ====================
    private Hitbox[] offsets; // random offsets of the overlay frames
    /**
     * Which random offset the current overlay pass is drawn at, 0 to 5.
     */
    private int offsetIndex;
    // ==================== timer ====================
    private int tickCounter, tickLimit;
    /**
     * Volleys fire on the tick spawnCounter already equals spawnLimit, so spawnLimit + 1 idle
     * ticks separate them.
     */
    private int spawnLimit, spawnCounter;
    private int flameSpeed, flameAngle, flameAngleStep, spawnCount;

    /**
     * rng.nextInt() % 30 keeps the sign, so each offset component lies in -29..29 pixels; for
     * example, nextInt() = -65 gives -5.
     */
    public Bomber() {
        loadFrames();
        offsets = new Hitbox[6];
        int i, ox, oy;
        Random rng = new Random();
        for (i = 0; i < offsets.length; i++) {
            ox = rng.nextInt() % 30;
            oy = rng.nextInt() % 30;
            offsets[i] = new Hitbox(ox, oy);
        }
    }

    /**
     * The counter climbs from 0 to tickLimit before firing, so orbiters update every tickLimit + 1
     * idle ticks; with limit 3 that is every 4th tick. The tracks array is kept only as templates.
     */
    public final void setCannon(int tickLimit, Spawner[] tracks, int trackSpeed, int trackDelay) {
        this.tickLimit = tickLimit;
        this.tracks = tracks;
        this.trackSpeed = trackSpeed;
        this.trackDelay = trackDelay;
    }

    /**
     * Flame i is aimed at flameAngle + i * angleStep.
     */
    public final void setBeam(int spawnLimit, int flameSpeed, int flameAngle, int angleStep, int count) {
        this.spawnLimit = spawnLimit;
        this.flameSpeed = flameSpeed;
        this.flameAngle = flameAngle;
        this.flameAngleStep = angleStep;
        this.spawnCount = count;
    }

    /**
     * Builds three trails around target, with constructor angles 90, 210 and 330, a third of a
     * turn apart. Each trail gets fresh copies of every track template, with the copies' actor
     * pointed at that trail.
     */
    private Trail[] createOrbiters(Entity target) {
        Trail[] trails = new Trail[3];

        for (int i = 0; i < trails.length; i++) {
            trails[i] = new Trail(target, trackSpeed, 90 + i * 120);

            Spawner[] tracksCopy = new Spawner[tracks.length];
            for (int j = 0; j < tracksCopy.length; j++) {
                tracksCopy[j] = tracks[j].copy();
                tracksCopy[j].actor = trails[i];
            }

            trails[i].setTracks(tracksCopy);
            trails[i].setLife(trackDelay, 0);
        }

        return trails;
    }

    /**
     * In ATTACK the body keeps the frame it had when the sequence began, because update stops
     * advancing frameIndex and poseGroup in that state.
     */
    public final void paint(Graphics g, int camX, int camY) {
        switch (state) {
            case IDLE:
                SpriteSheet.drawFrame(g, frames[side][poseGroup][frameIndex],
                        MathUtil.toPixels(posX) + camX,
                        MathUtil.toPixels(posY) + camY);
                break;

            case ATTACK:
                SpriteSheet.drawFrame(g, frames[side][poseGroup][frameIndex],
                        MathUtil.toPixels(posX) + camX,
                        MathUtil.toPixels(posY) + camY);
                // Skipped on the blank tick between passes, when overlayIndex equals the length.
                if (overlayIndex < overlayFrames.length) {
                    SpriteSheet.drawFrame(g, overlayFrames[overlayIndex],
                            camX + MathUtil.toPixels(posX) + offsets[offsetIndex].x,
                            camY + MathUtil.toPixels(posY) + offsets[offsetIndex].y);
                }
                break;
        }
    }

    /**
     * Picks the starting pose straight from velocity, with no transition: stopped gives 1,
     * leftward 0 and rightward 2. side stays 1 until the next update.
     */
    public final void startFrames() {
        state = IDLE;
        frameIndex = 0;

        if (MathUtil.toPixels(velocityX) == 0) {
            poseGroup = 1;
        } else if (MathUtil.toPixels(velocityX) < 0) {
            poseGroup = 0;
        } else {
            poseGroup = 2;
        }

        side = 1;
    }

    public final void startSequence() {
        state = ATTACK;
        offsetIndex = 0;
        overlayIndex = 0;
    }

    public final void update() {
        if ((direction == 0) || (direction == 7) || (direction == 1)) {
            side = 0;
        } else {
            side = 1;
        }

        switch (state) {
            case IDLE:
                updateMovement();

                // Stopped: pose 0 plays strip 3 backward from its last frame into pose 1; for
                // example, a 4-frame strip shows 3, 2, 1, 0 and then pose 1 frame 0. Pose 2 does
                // the same through strip 4. A strip caught mid-transition reverses from its
                // current frame.
                if (MathUtil.toPixels(velocityX) == 0) {
                    if (poseGroup == 0) {
                        poseGroup = 3;
                        frameIndex = frames[side][3].length - 1;
                    } else if (poseGroup == 3) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards from end
                        } else {
                            poseGroup = 1;
                            frameIndex = 0;
                        }
                    } else if (poseGroup == 2) {
                        poseGroup = 4;
                        frameIndex = frames[side][4].length - 1;
                    } else if (poseGroup == 4) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards from end
                        } else {
                            poseGroup = 1;
                            frameIndex = 0;
                        }
                    } else {
                        // Only pose 1 can reach here, and it loops its own strip.
                        frameIndex = ++frameIndex % frames[side][poseGroup].length;
                    }
                } else if (MathUtil.toPixels(velocityX) < 0) {
                    if (poseGroup == 2) {
                        poseGroup = 4;
                        frameIndex = frames[side][4].length - 1;
                    } else if (poseGroup == 4) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards from end
                        } else {
                            poseGroup = 3;
                            frameIndex = 0;
                        }
                    } else if (poseGroup == 1) {
                        poseGroup = 3;
                        frameIndex = 0;
                    } else if (poseGroup == 3) {
                        if (frameIndex < frames[side][3].length - 1) {
                            frameIndex++; // Playing forward
                        } else {
                            poseGroup = 0;
                            frameIndex = 0;
                        }
                    } else {
                        // Pose 0 loops, wrapping to frame 0 after its last frame.
                        frameIndex = ++frameIndex % frames[side][0].length;
                    }
                } else {
                    // Moving right mirrors the left case: pose 0 unwinds strip 3 backward, then
                    // strip 4 plays forward into pose 2.
                    if (poseGroup == 0) {
                        poseGroup = 3;
                        frameIndex = frames[side][3].length - 1;
                    } else if (poseGroup == 3) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards from end
                        } else {
                            poseGroup = 4;
                            frameIndex = 0;
                        }
                    } else if (poseGroup == 1) {
                        poseGroup = 4;
                        frameIndex = 0;
                    } else if (poseGroup == 4) {
                        if (frameIndex < frames[side][4].length - 1) {
                            frameIndex++; // Playing forward
                        } else {
                            poseGroup = 2;
                            frameIndex = 0;
                        }
                    } else {
                        frameIndex = ++frameIndex % frames[side][2].length;
                    }
                }

                // Both timers run only while idle, so the attack sequence freezes orbiter updates
                // and volleys.
                if (tickCounter < tickLimit) {
                    tickCounter++;
                } else {
                    updateOrbiters();
                    tickCounter = 0;
                }

                if (spawnCounter < spawnLimit) {
                    spawnCounter++;
                } else {
                    spawnProjectiles();
                    spawnCounter = 0;
                }
                break;

            case ATTACK:
                // Each pass lasts length + 1 ticks, counting the blank tick. After the pass at
                // offset 5 the state turns to DYING, so a 4-frame overlay takes 6 * 5 = 30 ticks
                // in all.
                if (overlayIndex < overlayFrames.length) {
                    overlayIndex++;
                } else if (offsetIndex < offsets.length - 1) {
                    overlayIndex = 0;
                    offsetIndex++;
                } else {
                    state = DYING;
                }
                break;

        }
    }

    /**
     * A null children array is skipped; otherwise each child's stop is called.
     */
    public final void releaseResources() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].stop();
            }
        }
    }

    /**
     * Fills both sides for all five poses. The constructor calls it, so frames exist before
     * startFrames.
     */
    public final void loadFrames() {
        frames[0][1] = SpriteSheet.getFrames( 464 );
        frames[0][3] = SpriteSheet.getFrames( 465 );
        frames[0][0] = SpriteSheet.getFrames( 466 );
        frames[0][4] = SpriteSheet.getFrames( 467 );
        frames[0][2] = SpriteSheet.getFrames( 468 );
        frames[1][1] = SpriteSheet.getFrames( 469 );
        frames[1][3] = SpriteSheet.getFrames( 470 );
        frames[1][0] = SpriteSheet.getFrames( 471 );
        frames[1][4] = SpriteSheet.getFrames( 472 );
        frames[1][2] = SpriteSheet.getFrames( 473 );
        overlayFrames = SpriteSheet.getFrames(   190 );
        frameIndex = 0;
    }

    /**
     * Hitboxes come from the current body frame while idle. In every other state null is returned.
     */
    public final Hitbox[] getHitboxes(int parentId) {
        if (state == IDLE) {
            return Entity.hitboxesOf(frames[side][poseGroup][frameIndex], parentId);
        }
        return null;
    }

    /**
     * Outside IDLE, DYING included, the overlay frame is reported. In DYING, overlayIndex is left
     * at the length, so -1 comes back.
     */
    public final short getCurrentFrame() {
        if (state == IDLE) {
            return frames[side][poseGroup][frameIndex];
        }
        // The overlay is blank for one tick between passes, as in paint.
        return overlayIndex < overlayFrames.length ? overlayFrames[overlayIndex] : -1;
    }

    /**
     * The first call creates and launches all three trails. Later calls find the first trail in
     * state 1, then restart and relaunch every trail in state 3 relative to it. If no trail is in
     * state 1, a fresh set of three replaces the array. For example, with trail 1 at phase 200,
     * trail 2 restarts at 320 and trail 0 at (200 + 240) % 360 = 80.
     */
    private void updateOrbiters() {
        if (orbiters == null) {
            orbiters = createOrbiters(this);
            for (int i = 0; i < orbiters.length; i++) {
                orbiters[i].playLoop();
                GameWorld.addTrail(orbiters[i]);
            }
            return;
        }

        boolean rebuild = true;
        for (int i = 0; i < orbiters.length; i++) {
            if (orbiters[i].state != 1) {
                continue;
            }

            // restart finished orbiters spaced 120 degrees apart from the first running one
            int j = i + 1;
            int checkpoint = orbiters[i].phase;
            // j walks the other two indices in ring order after i, and h counts the steps, so each
            // trail gets its own multiple of 120.
            for (int h = 1; j % orbiters.length != i; h++) {
                if (orbiters[j % orbiters.length].state == 3) {
                    orbiters[j % orbiters.length].restartWith((checkpoint + h * 120) % 360);
                    orbiters[j % orbiters.length].playLoop();
                    GameWorld.addTrail(orbiters[j % orbiters.length]);
                }
                j++;
            }
            // Only the first trail in state 1 anchors the restarts.
            rebuild = false;
            break;
        }

        if (rebuild) {
            orbiters = createOrbiters(this);
            for (int i = 0; i < orbiters.length; i++) {
                orbiters[i].playLoop();
                GameWorld.addTrail(orbiters[i]);
            }
        }
    }

    /**
     * Places spawnCount flames at flameSpeed along flameAngle plus steps of flameAngleStep, each
     * homing on a random unit of the player's side.
     */
    private void spawnProjectiles() {
        for (int i = 0; i < spawnCount; i++) {
            Flame flame = GameWorld.obtainSmoke();
            // With angle 180, step 30 and count 3, flames head at 180, 210 and 240.
            flame.place(posX, posY, flameSpeed, flameAngle + flameAngleStep * i);
            flame.setTarget(GameWorld.pickRandomPlayerUnit());
            flame.startFrames();
        }
    }
}
