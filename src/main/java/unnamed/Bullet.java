/*
 * Drives a projectile that first loops a frame sequence picked by its direction and, once
 * launched, plays one shared sequence a single time before finishing. The state field selects the
 * mode: 1 loops the directional frames and moves the bullet, 2 steps through the shared sequence,
 * and reaching its end sets 3 and drops children and behaviour. setSprite picks the variant, and
 * loadFrames fills both frame tables from SpriteSheet. paint, getCurrentFrame and getHitboxes all
 * read the same state and frameIndex, so the drawn tile and the collision frame always match.
 * copyTo stamps a configured template onto another instance, copying its behaviour and each child
 * Spawner and pointing them at the copy.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Bullet extends Entity {

    /**
     * Selects which SpriteSheet sequences loadFrames uses, and the value 16 also turns on the
     * rising start in update; only values 0 to 43 are mapped in loadFrames.
     */
    private int variant;
    /**
     * Eight frame sequences indexed by direction, so direction must stay within 0 to 7 while state
     * is 1.
     */
    private short[][] frames;
    /**
     * One sequence shared by every variant, played once while state is 2.
     */
    private short[] sequence;
    /**
     * Indexes frames[direction] in state 1 or sequence in state 2; setSprite, startFrames and
     * startSequence reset it to 0, so a switch never starts past the end of a shorter array.
     */
    private int frameIndex;
    /**
     * Number of ticks variant 16 spends rising; with 10, it rises for ten ticks before normal
     * movement begins.
     */
    private int maxRepeats = 10;
    /**
     * Counts rising ticks; only startFrames resets it, so a bullet restarted that way rises again.
     */
    private int repeatCount;
    /**
     * Where a copy starts before its pattern places it; stage files give templates no position.
     */
    private int offsetX, offsetY;

    /**
     * frameIndex is reset before reloading because the new variant's sequences may be shorter than
     * the old ones; state is left as it was.
     */
    public final void setSprite(int i) {
        variant = i;
        frameIndex = 0;
        loadFrames();
    }

    /**
     * Draws only in states 1 and 2, converting the fixed-point position with MathUtil.toPixels and
     * shifting it by RX and RY; any other state, including 3 after the sequence ends, draws
     * nothing.
     */
    public void paint(final Graphics G, final int RX, final int RY) {
        switch (state) {
            case 1:
                // The tile comes from the current direction's sequence, for example variant 10
                // facing direction 3 draws from the frames loaded from sequence 125.
                SpriteSheet.drawTile(G, frames[direction][frameIndex], MathUtil.toPixels(posX) + RX, MathUtil.toPixels(posY) + RY);
                break;
            case 2:
                SpriteSheet.drawTile(G, sequence[frameIndex], MathUtil.toPixels(posX) + RX, MathUtil.toPixels(posY) + RY);
        }
    }

    /**
     * Enters the looping directional mode and also restarts variant 16's rising count.
     */
    public void startFrames() {
        state = 1;
        frameIndex = 0;
        repeatCount = 0;
    }

    /**
     * Switches to the one-shot shared sequence; repeatCount is not touched here.
     */
    public void startSequence() {
        state = 2;
        frameIndex = 0;
    }

    @Override
    public void update() {
        // In state 2 nothing moves: frameIndex climbs to sequence.length - 1, and the update after
        // that sets state 3. With a 4-frame sequence the first three updates show frames 1, 2 and
        // 3, and the fourth sets state 3.
        if (state == 2) {
            if (frameIndex < sequence.length - 1) {
                frameIndex++;
            } else {
                state = 3;
                // Clearing these means launchSequence and copyTo find no children afterwards, and
                // the finished bullet no longer holds its behaviour.
                children = null;
                behaviour = null;
            }
            return;
        }
        // variant 16 rises for a limited number of ticks before updating normally
        if (variant == 16) {
            // Each of the first maxRepeats ticks moves posY by MathUtil.toFixed(-2) and skips
            // updateMovement; with maxRepeats at 10, the eleventh tick is the first to call it.
            if (repeatCount < maxRepeats) {
                repeatCount++;
                posY = MathUtil.add(posY, MathUtil.toFixed(-2));
            } else {
                // After the rise, variant 16 moves like every other variant.
                updateMovement();
            }
        } else {
            updateMovement();
        }
        // Loops the directional animation, so a 3-frame sequence gives 0, 1, 2, 0. It runs after
        // movement, so the modulus uses the direction that movement left, keeping frameIndex
        // inside the slot paint will read.
        frameIndex = ++frameIndex % frames[direction].length;
    }

    /**
     * Fires every child Spawner before switching to the shared sequence; with no children it only
     * starts the sequence.
     */
    public void launchSequence() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].fire();
            }
        }
        startSequence();
    }

    @Override
    public Hitbox[] getHitboxes(int relF) {
        // Hitboxes follow the frame currently shown; outside states 1 and 2 the frame passed on is
        // -1.
        return Entity.hitboxesOf(getCurrentFrame(), relF);
    }

    /**
     * This copies the variant, the stats and the offset position, but not the state, frame index
     * or current posX/posY.
     */
    public final void copyTo(Bullet copy) {
        // setSprite resets the copy's frameIndex and loads its frame tables for the same variant.
        copy.setSprite(variant);
        // Health and damage are copied as they stand now, so a template changed before copying
        // passes on the changed values.
        copy.setStats(health, damage);
        copy.loadFrames();
        copy.setPosition(offsetX, offsetY);
        if (behaviour != null) {
            // copyFor receives the copy, so the new behaviour acts on the copy rather than on this
            // template.
            copy.behaviour = behaviour.copyFor(copy);
        }
        if (children != null) {
            // Each Spawner is copied and repointed at the copy through actor, so firing the copy's
            // children never uses the template; a template without children leaves the copy's
            // patterns as they were.
            Spawner[] copiedSpawners = new Spawner[children.length];
            for (int i = 0; i < copiedSpawners.length; i++) {
                copiedSpawners[i] = children[i].copy();
                copiedSpawners[i].actor = copy;
            }
            copy.setPatterns(copiedSpawners);
        }
    }

    /**
     * Returns the tile that paint would draw, or -1 when neither mode is active.
     */
    public short getCurrentFrame() {
        if (state == 1) {
            return frames[direction][frameIndex];
        }
        if (state == 2) {
            return sequence[frameIndex];
        }
        return -1;
    }

    @Override
    public void loadFrames() {
        // A fresh eight-slot array is built on each call, so no slot survives from the previous
        // variant; a variant outside 0 to 43 leaves all eight null, so state 1 needs a mapped
        // variant.
        frames = new short[8][];
        switch (variant) {
            case 0:
                // Most variants use one sequence for every direction, so the bullet looks the same
                // whichever way it faces.
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(114);
                }
                break;
            case 1:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(115);
                }
                break;
            case 2:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(116);
                }
                break;
            case 3:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(117);
                }
                break;
            case 4:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(118);
                }
                break;
            case 5:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(119);
                }
                break;
            case 6:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(120);
                }
                break;
            case 7:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(121);
                }
                break;
            case 8:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(146);
                }
                break;
            case 9:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(147);
                }
                break;
            case 10:
                // Variants 10, 11, 12 and 31 load a different sequence for each of the eight
                // directions.
                frames[0] = SpriteSheet.getFrameSequence(122);
                frames[1] = SpriteSheet.getFrameSequence(123);
                frames[2] = SpriteSheet.getFrameSequence(124);
                frames[3] = SpriteSheet.getFrameSequence(125);
                frames[4] = SpriteSheet.getFrameSequence(126);
                frames[5] = SpriteSheet.getFrameSequence(127);
                frames[6] = SpriteSheet.getFrameSequence(128);
                frames[7] = SpriteSheet.getFrameSequence(129);
                break;
            case 11:
                frames[0] = SpriteSheet.getFrameSequence(130);
                frames[1] = SpriteSheet.getFrameSequence(131);
                frames[2] = SpriteSheet.getFrameSequence(132);
                frames[3] = SpriteSheet.getFrameSequence(133);
                frames[4] = SpriteSheet.getFrameSequence(134);
                frames[5] = SpriteSheet.getFrameSequence(135);
                frames[6] = SpriteSheet.getFrameSequence(136);
                frames[7] = SpriteSheet.getFrameSequence(137);
                break;
            case 12:
                frames[0] = SpriteSheet.getFrameSequence(138);
                frames[1] = SpriteSheet.getFrameSequence(139);
                frames[2] = SpriteSheet.getFrameSequence(140);
                frames[3] = SpriteSheet.getFrameSequence(141);
                frames[4] = SpriteSheet.getFrameSequence(142);
                frames[5] = SpriteSheet.getFrameSequence(143);
                frames[6] = SpriteSheet.getFrameSequence(144);
                frames[7] = SpriteSheet.getFrameSequence(145);
                break;
            case 13:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(45);
                }
                break;
            case 14:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(50);
                }
                break;
            case 15:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(58);
                }
                break;
            case 16:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(93);
                }
                break;
            case 17:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(92);
                }
                break;
            case 18:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(106);
                }
                break;
            case 19:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(27);
                }
                break;
            case 20:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(28);
                }
                break;
            case 21:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(29);
                }
                break;
            case 22:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(30);
                }
                break;
            case 23:
                // Variants 23, 24, 30, 36 and 37 load four sequences and repeat them, so
                // directions d and d + 4 share one; here directions 0 and 4 both use 64.
                frames[0] = SpriteSheet.getFrameSequence(64);
                frames[1] = SpriteSheet.getFrameSequence(66);
                frames[2] = SpriteSheet.getFrameSequence(68);
                frames[3] = SpriteSheet.getFrameSequence(70);
                frames[4] = SpriteSheet.getFrameSequence(64);
                frames[5] = SpriteSheet.getFrameSequence(66);
                frames[6] = SpriteSheet.getFrameSequence(68);
                frames[7] = SpriteSheet.getFrameSequence(70);
                break;
            case 24:
                frames[0] = SpriteSheet.getFrameSequence(72);
                frames[1] = SpriteSheet.getFrameSequence(74);
                frames[2] = SpriteSheet.getFrameSequence(76);
                frames[3] = SpriteSheet.getFrameSequence(79);
                frames[4] = SpriteSheet.getFrameSequence(72);
                frames[5] = SpriteSheet.getFrameSequence(74);
                frames[6] = SpriteSheet.getFrameSequence(76);
                frames[7] = SpriteSheet.getFrameSequence(79);
                break;
            case 25:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(80);
                }
                break;
            case 26:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(95);
                }
                break;
            case 27:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(96);
                }
                break;
            case 28:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(98);
                }
                break;
            case 29:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(211);
                }
                break;
            case 30:
                frames[0] = SpriteSheet.getFrameSequence(217);
                frames[1] = SpriteSheet.getFrameSequence(216);
                frames[2] = SpriteSheet.getFrameSequence(215);
                frames[3] = SpriteSheet.getFrameSequence(214);
                frames[4] = SpriteSheet.getFrameSequence(217);
                frames[5] = SpriteSheet.getFrameSequence(216);
                frames[6] = SpriteSheet.getFrameSequence(215);
                frames[7] = SpriteSheet.getFrameSequence(214);
                break;
            case 31:
                frames[0] = SpriteSheet.getFrameSequence(233);
                frames[1] = SpriteSheet.getFrameSequence(232);
                frames[2] = SpriteSheet.getFrameSequence(231);
                frames[3] = SpriteSheet.getFrameSequence(229);
                frames[4] = SpriteSheet.getFrameSequence(230);
                frames[5] = SpriteSheet.getFrameSequence(228);
                frames[6] = SpriteSheet.getFrameSequence(227);
                frames[7] = SpriteSheet.getFrameSequence(226);
                break;
            case 32:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(184);
                }
                break;
            case 33:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(186);
                }
                break;
            case 34:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(187);
                }
                break;
            case 35:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(436);
                }
                break;
            case 36:
                frames[0] = SpriteSheet.getFrameSequence(431);
                frames[1] = SpriteSheet.getFrameSequence(432);
                frames[2] = SpriteSheet.getFrameSequence(433);
                frames[3] = SpriteSheet.getFrameSequence(434);
                frames[4] = SpriteSheet.getFrameSequence(431);
                frames[5] = SpriteSheet.getFrameSequence(432);
                frames[6] = SpriteSheet.getFrameSequence(433);
                frames[7] = SpriteSheet.getFrameSequence(434);
                break;
            case 37:
                frames[0] = SpriteSheet.getFrameSequence(427);
                frames[1] = SpriteSheet.getFrameSequence(428);
                frames[2] = SpriteSheet.getFrameSequence(429);
                frames[3] = SpriteSheet.getFrameSequence(430);
                frames[4] = SpriteSheet.getFrameSequence(427);
                frames[5] = SpriteSheet.getFrameSequence(428);
                frames[6] = SpriteSheet.getFrameSequence(429);
                frames[7] = SpriteSheet.getFrameSequence(430);
                break;
            case 38:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(435);
                }
                break;
            case 39:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(458);
                }
                break;
            case 40:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(459);
                }
                break;
            case 41:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(460);
                }
                break;
            case 42:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(475);
                }
                break;
            case 43:
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = SpriteSheet.getFrameSequence(191);
                }
                break;
        }
        // The shared sequence is the same for every variant and is reloaded on each call, even
        // when the variant is not mapped.
        sequence = SpriteSheet.getFrameSequence(189);
    }
}
