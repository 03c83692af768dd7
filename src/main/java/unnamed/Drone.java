/*
 * A Unit with type code 2. While alive in state 1 it moves each tick and loops one walking
 * sequence. As its end sequence in state 2 it plays another sequence once, then becomes state 3
 * and drops both arrays. loadFrames must run before paint, update or getCurrentFrame, which index
 * those arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Drone extends Unit {
    // the type code copies are made from
    { typeId = 2; }

    /**
     * Filled by loadFrames and nulled after the end sequence; idleFrames is the sequence that
     * state 2 plays once.
     */
    private short[] walkFrames;
    private short[] idleFrames;
    private int frameIndex;

    public Drone() {
        this.frameDelay = 7;
    }

    public final void paint(Graphics g, int offsetX, int offsetY) {
        switch (this.state) {
        case 1:
            SpriteSheet.draw(g, this.walkFrames[this.frameIndex],
                           FixedMath.toPixels(this.posX) + offsetX,
                           FixedMath.toPixels(this.posY) + offsetY);
            break;
        case 2:
            SpriteSheet.draw(g, this.idleFrames[this.frameIndex],
                           FixedMath.toPixels(this.posX) + offsetX,
                           FixedMath.toPixels(this.posY) + offsetY);
            break;
        default:
            break;
        }
    }

    public final void startFrames() {
        this.state = 1;
        this.frameIndex = 0;
    }

    public final void startSequence() {
        this.state = 2;
        this.frameIndex = 0;
    }

    public final void update() {
        switch (this.state) {
        case 1:
            this.updateMovement();
            // The walk advances one frame per tick and wraps at the sequence length.
            this.frameIndex = ++this.frameIndex % this.walkFrames.length;
            break;
        case 2:
            if (this.frameIndex < this.idleFrames.length - 1) {
                this.frameIndex++;
            } else {
                // After the last end frame has been shown for a tick, the drone goes to state 3.
                this.state = 3;
                this.clearFrames();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Stops every fire pattern; nothing happens when no patterns are set.
     */
    public final void releaseAll() {
        if (this.children != null) {
            for (int i = 0; i < this.children.length; i++) {
                this.children[i].stop();
            }
        }
    }

    public final void loadFrames() {
        this.walkFrames = SpriteSheet.loadSequence(51);
        this.idleFrames = SpriteSheet.loadSequence(190);
    }

    private void clearFrames() {
        this.walkFrames = null;
        this.idleFrames = null;
    }

    public final Hitbox[] getHitboxes(int frameIdx) {
        // Every state except 2 takes points from the current walking frame; during the end
        // sequence the drone has none.
        if (this.state != 2) {
            return Entity.hitboxesOf(this.walkFrames[this.frameIndex], frameIdx);
        }
        return null;
    }

    public final short getCurrentFrame() {
        if (this.state != 2) {
            return this.walkFrames[this.frameIndex];
        }
        return this.idleFrames[this.frameIndex];
    }
}
