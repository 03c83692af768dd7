/*
 * An attacker unit whose tick depends on state. In state 1 it moves, blends between five walking
 * pose groups by the pixel sign of velocityX, and runs a timed flame burst. State 2 plays the
 * opening frames once, then drops all frames and becomes state 3. State 5 loops idle frames for
 * holdLimit ticks and then returns to state 1. loadFrames must run before startFrames, paint or
 * update, because they index the arrays it fills. Each skill spends energy and then clones the
 * options units into GameWorld, arms the burst, or launches the three Shots built by setBullets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Creature that walks with the same five-pose transition scheme as Bomber. It can spawn
 * copies of its children, fire a flame burst, or launch three shots, each costing energy.
 */
public final class BasicFighter extends Fighter {

    // ==================== animation data ====================
    private int pose;
    /**
     * Indexed by pose: 0 is the left loop, 1 the standing loop, 2 the right loop, 3 the transition
     * between standing and left, and 4 the transition between standing and right.
     */
    private short[][] poseFrames;
    /**
     * Shown in state 5 modulo its length, because frameIndex there counts up to holdLimit, which
     * can be longer than the sequence.
     */
    private short[] idleFrames;
    /**
     * Played once in state 2; after its last frame the fighter goes to state 3 and clearFrames
     * nulls all three arrays.
     */
    private short[] openingFrames;
    // ==================== actual frames ====================
    private int frameIndex;
    // ==================== embedded entities ====================
    public Unit[] options;
    /**
     * Built once by setBullets and reused: useThirdSkill relaunches only those that are waiting or
     * gone.
     */
    private Shot[] bullets;
    /**
     * Kept so copy() can rebuild an identical set of shots; bombDistance is also the origin offset
     * restored at each launch.
     */
    private int bombRadius;
    private int bombDistance;
    private int bombTurnStep;
    private int bombGrowth;
    private int bombHealth;
    private int bombDamage;
    private int bombSprite;
    private int bombLifetime;
    // ==================== burst ====================
    private int fireCounter;
    /**
     * A volley fires when fireCounter reaches this value, so volleys are fireInterval + 1 ticks
     * apart, 21 with the default.
     */
    private int fireInterval = 20;
    /**
     * These defaults hold until setBurst replaces them; the starting speed comes from
     * MathUtil.randomInt(5).
     */
    private int flameSpeed = MathUtil.randomInt(5), flameAngle = 180;
    private int flameAngleStep = 180;
    private int burstCount = 2;
    private int burstSpeed;
    /**
     * burstTimer starts at 0, below the default limit, so without setBurst the burst is active
     * from the first walking tick; setBurst and copies start it at the limit instead.
     */
    private int burstLimit = 100, burstTimer;

    public BasicFighter() {
        frameDelay = 10;
    }

    /**
     * copy() passes the same values back in this order. Setting burstTimer to the limit keeps the
     * burst idle until useSecondSkill.
     */
    public final void setBurst(int limit, int speed, int angle, int angleStep,
            int count, int interval, int fallSpeed) {
        burstLimit = limit;
        burstTimer = limit;
        flameSpeed = speed;
        flameAngle = angle;
        flameAngleStep = angleStep;
        burstCount = count;
        fireInterval = interval;
        // fallSpeed is in whole pixels; update converts it with MathUtil.toFixed for each flame.
        burstSpeed = fallSpeed;
    }

    public final void setBullets(int radius, int distance, int turnStep, int growth, int health, int damage,
            int sprite, int lifetime) {
        bombRadius = radius;
        bombDistance = distance;
        bombTurnStep = turnStep;
        bombGrowth = growth;
        bombHealth = health;
        bombDamage = damage;
        bombSprite = sprite;
        bombLifetime = lifetime;
        // A fresh array on each call, so a copy never shares shots with its source.
        bullets = new Shot[3];

        for (int idx = 0; idx < bullets.length; idx++) {
            // The three shots start 120 degrees apart, at 90, 210 and 330, and share the same
            // stats.
            bullets[idx] = new Shot(this, radius, 90 + idx * 120, turnStep, growth,
                    health, damage, sprite, bombLifetime);
            bullets[idx].setOrigin(bombDistance, 0);
        }

    }

    public final void paint(Graphics g, int camX, int camY) {
        // Only states 1, 2 and 5 draw; in any other state nothing is painted.
        switch (state) {
            case 1:
                SpriteSheet.drawFrame(g, poseFrames[pose][frameIndex],
                        MathUtil.toPixels(posX) + camX,
                        MathUtil.toPixels(posY) + camY);
                break;

            case 2:
                SpriteSheet.drawFrame(g, openingFrames[frameIndex],
                        MathUtil.toPixels(posX) + camX,
                        MathUtil.toPixels(posY) + camY);
                break;

            case 5:
                SpriteSheet.drawFrame(g, idleFrames[frameIndex % idleFrames.length],
                        MathUtil.toPixels(posX) + camX,
                        MathUtil.toPixels(posY) + camY);
                break;
        }
    }

    /**
     * Leaves pose untouched; leaving state 5 goes through startFrames, which works pose out again
     * from the velocity.
     */
    public final void startInvincible() {
        state = 5;
        frameIndex = 0;
    }

    public final void startFrames() {
        state = 1;
        frameIndex = 0;

        // Any velocity that toPixels maps to 0 counts as standing, so a slow drift still shows the
        // standing loop.
        if (MathUtil.toPixels(velocityX) == 0) {
            pose = 1; // standing
        } else if (MathUtil.toPixels(velocityX) < 0) {
            pose = 0; // moving left
        } else {
            pose = 2; // moving right
        }

        // The half size is taken from the first frame of the chosen pose, so poseFrames must
        // already be filled.
        halfWidth = SpriteSheet.frameWidth(getCurrentFrame()) / 2;
        halfHeight = SpriteSheet.frameHeight(getCurrentFrame()) / 2;
    }

    public final void startSequence() {
        state = 2;
        frameIndex = 0;
    }

    public final void update() {
        switch (state) {
            case 1:
                updateMovement();

                // Same transitions as Bomber: groups 3 and 4 play forward into a moving loop
                // and backward out of it.
                if (MathUtil.toPixels(velocityX) == 0) {
                    // When stopping, a moving loop enters its transition group at the last frame
                    // and plays it backwards to frame 0, then the standing loop starts.
                    if (pose == 0) {
                        pose = 3; // transition to standing from moving left
                        frameIndex = poseFrames[3].length - 1;
                    } else if (pose == 3) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards
                        } else {
                            pose = 1;
                            frameIndex = 0;
                        }
                    } else if (pose == 2) {
                        pose = 4; // transition to standing from moving right
                        frameIndex = poseFrames[4].length - 1;
                    } else if (pose == 4) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards
                        } else {
                            pose = 1;
                            frameIndex = 0;
                        }
                    } else {
                        // Only pose 1 reaches here, so this loops the standing frames.
                        frameIndex = ++frameIndex % poseFrames[pose].length;
                    }
                } else if (MathUtil.toPixels(velocityX) < 0) {
                    // Example of turning from right to left: pose 2 jumps to the last frame of
                    // group 4 and plays it backwards to 0. Group 3 then plays forward from 0, and
                    // at its last frame pose 0 starts looping.
                    if (pose == 2) {
                        pose = 4; // transition when switching from right to left
                        frameIndex = poseFrames[4].length - 1;
                    } else if (pose == 4) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards
                        } else {
                            pose = 3;
                            frameIndex = 0;
                        }
                    } else if (pose == 1) {
                        pose = 3; // transition from standing to left
                        frameIndex = 0;
                    } else if (pose == 3) {
                        if (frameIndex < poseFrames[3].length - 1) {
                            frameIndex++; // Playing forward
                        } else {
                            pose = 0;
                            frameIndex = 0;
                        }
                    } else {
                        // Only pose 0 reaches here.
                        frameIndex = ++frameIndex % poseFrames[0].length;
                    }
                } else {
                    if (pose == 0) {
                        pose = 3; // transition when switching from left to right
                        frameIndex = poseFrames[3].length - 1;
                    } else if (pose == 3) {
                        if (frameIndex > 0) {
                            frameIndex--; // Playing backwards
                        } else {
                            pose = 4;
                            frameIndex = 0;
                        }
                    } else if (pose == 1) {
                        pose = 4; // transition from standing to right
                        frameIndex = 0;
                    } else if (pose == 4) {
                        if (frameIndex < poseFrames[4].length - 1) {
                            frameIndex++; // Playing forward
                        } else {
                            pose = 2;
                            frameIndex = 0;
                        }
                    } else {
                        frameIndex = ++frameIndex % poseFrames[2].length;
                    }
                }

                // The burst runs while burstTimer < burstLimit. A volley fires every fireInterval
                // + 1 ticks: burstCount flames placed at flameAngle plus steps of flameAngleStep,
                // each then given vertical speed burstSpeed.
                if (burstTimer < burstLimit) {
                    // Example with the defaults after useSecondSkill: fireCounter starts at 20, so
                    // volleys fire on ticks 1, 22, 43, 64 and 85. That is five volleys before
                    // burstTimer reaches 100 and the burst stops.
                    burstTimer++;
                    if (fireCounter < fireInterval) {
                        fireCounter++;
                    } else {
                        fireCounter = 0;
                        for (int i = 0; i < burstCount; i++) {
                            Flame f = GameWorld.obtainFlame();
                            // Each flame's angle is flameAngle + flameAngleStep * i; with the
                            // defaults of 180, 180 and two flames, the angles are 180 and 360.
                            f.place(posX, posY, flameSpeed, flameAngle + flameAngleStep * i);
                            f.setVelocity(0, MathUtil.toFixed(burstSpeed));
                            // Each flame is aimed at whatever GameWorld.findVisibleTarget returns
                            // at the moment of firing.
                            f.setTarget(GameWorld.findVisibleTarget());
                            f.startFrames();
                        }
                    }
                }
                break;

            case 2:
                if (frameIndex < openingFrames.length - 1) {
                    frameIndex++;
                } else {
                    state = 3;
                    // The frames are dropped after state 3 is set; paint and getHitboxes ignore
                    // state 3, so they no longer read them.
                    clearFrames();
                }
                break;

            case 5:
                // The fighter keeps moving while in state 5 and goes back to walking after
                // holdLimit + 1 ticks.
                updateMovement();
                if (frameIndex < holdLimit) {
                    frameIndex++;
                } else {
                    startFrames();
                }
                break;

        }
    }

    /**
     * Stops every fire pattern; nothing happens when no patterns are set.
     */
    public final void releaseResources() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].stop();
            }
        }
    }

    /**
     * Calls resetPhase on each fire pattern; nothing happens when there are none.
     */
    public final void resetChildren() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].resetPhase();
            }
        }
    }

    public final void loadFrames() {
        // Slots do not follow the sprite id order: slot 1 is standing, slots 3 and 0 are the left
        // transition and loop, and slots 4 and 2 the right.
        poseFrames = new short[5][];
        poseFrames[1] = SpriteSheet.getFrames(100);
        poseFrames[3] = SpriteSheet.getFrames(101);
        poseFrames[0] = SpriteSheet.getFrames(102);
        poseFrames[4] = SpriteSheet.getFrames(103);
        poseFrames[2] = SpriteSheet.getFrames(104);
        idleFrames = SpriteSheet.getFrames(99);
        openingFrames = SpriteSheet.getFrames(190);
        frameIndex = 0;
    }

    private void clearFrames() {
        poseFrames = null;
        openingFrames = null;
        idleFrames = null;
    }

    /**
     * The points come from the frame being shown, so they follow the animation; states other than
     * 1 and 5 have none.
     */
    public final Hitbox[] getHitboxes(int parentId) {
        if (state == 1) {
            return Entity.hitboxesOf(poseFrames[pose][frameIndex], parentId);
        }
        if (state == 5) {
            return Entity.hitboxesOf(idleFrames[frameIndex % idleFrames.length], parentId);
        }
        return null;
    }

    /**
     * States other than 1 and 5 fall through to the opening frames, which covers state 2.
     */
    public final short getCurrentFrame() {
        if (state == 1) {
            return poseFrames[pose][frameIndex];
        }
        if (state == 5) {
            return idleFrames[frameIndex % idleFrames.length];
        }
        return openingFrames[frameIndex];
    }

    /**
     * All three attacks cut a warning short into walking, and only a walking BasicFighter acts.
     * Costs are 1 energy here, 2 for useSecondSkill and 3 for useThirdSkill.
     */
    public final void useFirstSkill() {
        // A fighter in state 5 is switched to walking first so the skill still acts; in any other
        // state nothing is spent.
        if (state == 5) {
            startFrames();
        }
        if (state == 1) {
            energy--;
            // Each copy starts at its source's position and velocity and joins the player's units;
            // the units in options stay as templates.
            for (int i = 0; i < options.length; i++) {
                Unit src = options[i];
                Unit copy = (Unit) src.copy();
                copy.setVelocity(src.velocityX, src.velocityY);
                copy.setPosition(src.posX, src.posY);
                copy.startFrames();
                copy.loadFrames();
                GameWorld.addPlayerUnit(copy);
            }
        }
    }

    public final void useSecondSkill() {
        if (state == 5) {
            startFrames();
        }
        if (state == 1) {
            energy -= 2;
            // Setting fireCounter to fireInterval makes the first volley fire on the very next
            // walking tick rather than after a full interval.
            burstTimer = 0;
            fireCounter = fireInterval;
        }
    }

    public final void useThirdSkill() {
        if (state == 5) {
            startFrames();
        }
        if (state == 1) {
            energy -= 3;
            for (int i = 0; i < bullets.length; i++) {
                // Shots still in flight are left alone, while the energy is spent either way.
                if (bullets[i].state == 0 || bullets[i].state == 3) {
                    bullets[i].setOrigin(bombDistance, 0);
                    bullets[i].setOwner(this);
                    bullets[i].startFrames();
                    GameWorld.addShot(bullets[i]);
                }
            }
        }
    }

    /**
     * Spawner tables and behavior are copied per instance and pointed at the new BasicFighter. The
     * children array is the same reference in both.
     */
    public final Entity copy() {
        BasicFighter c = new BasicFighter();
        copyPatternsTo(c);
        // options is shared rather than cloned, so both fighters spawn from the same template
        // units.
        c.options = options;
        // Passing the source's values rebuilds the burst with burstTimer at the limit, so the
        // copy's burst stays idle; setBullets gives the copy its own three shots.
        c.setBurst(burstLimit, flameSpeed, flameAngle, flameAngleStep, burstCount, fireInterval, burstSpeed);
        c.setBullets(bombRadius, bombDistance, bombTurnStep, bombGrowth, bombHealth, bombDamage, bombSprite, bombLifetime);
        return c;
    }

}
