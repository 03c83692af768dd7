/*
 * Animates a moving enemy. In state 1 it moves and loops its frame strip every tick. startSequence
 * switches to state 2, which plays the overlay strip once, then enters state 3 and drops both
 * strips. The constructor doesn't call loadFrames, so it has to run before startFrames, paint or
 * update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Raider extends Unit {
    // the type code copies are made from
    { typeId = 3; }

    // ==================== animation data ====================
    private short[] frames;
    private short[] overlayFrames;
    // ==================== actual frames ====================
    private int frameIndex;

    public Raider() {
        frameDelay = 5;
    }

    public final void paint(Graphics g, int camX, int camY) {
        switch (state) {
            case 1:
                SpriteSheet.drawFrame(g, frames[frameIndex],
                        camX + MathUtil.toPixels(posX),
                        camY + MathUtil.toPixels(posY));
                break;
            case 2:
                SpriteSheet.drawFrame(g, overlayFrames[frameIndex],
                        camX + MathUtil.toPixels(posX),
                        camY + MathUtil.toPixels(posY));
                break;
        }
    }

    public final void startFrames() {
        state = 1;
        frameIndex = 0;
    }

    public final void startSequence() {
        state = 2;
        frameIndex = 0;
    }

    public final void update() {
        switch (state) {
            case 1:
                updateMovement();
                // Wraps after the last frame; with 4 frames the indices run 0, 1, 2, 3, 0.
                frameIndex = ++frameIndex % frames.length;
                break;

            case 2:
                // Holds on each overlay frame for one tick. On the last one, state 3 is set and
                // both arrays are nulled, so loadFrames must run again before the unit is reused.
                if (frameIndex < overlayFrames.length - 1) {
                    frameIndex++;
                } else {
                    state = 3;
                    unloadFrames();
                }
                break;
        }
    }

    public final void releaseResources() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].stop();
            }
        }
    }

    public final void loadFrames() {
        frames = SpriteSheet.getFrames(48);
        overlayFrames = SpriteSheet.getFrames(190);
    }

    private void unloadFrames() {
        frames = null;
        overlayFrames = null;
    }

    public final Hitbox[] getHitboxes(int parentId) {
        // No hitboxes are given while the overlay plays.
        if (state != 2) {
            return Entity.hitboxesOf(frames[frameIndex], parentId);
        }
        return null;
    }

    public final short getCurrentFrame() {
        if (state == 1) {
            return frames[frameIndex];
        }
        // Any state other than 1 reports the overlay frame.
        return overlayFrames[frameIndex];
    }
}
