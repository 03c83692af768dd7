/*
 * Moves and animates a body while its BossPart panels work. Once every panel reports done, it
 * restarts them one at a time in the fixed order held by order, each waiting for the previous one
 * to finish. After the last panel finishes, the overlay strip plays once over the still body,
 * every panel's finish is called and state 3 is entered. panels is assigned from outside and must
 * hold at least seven entries, since order reaches index 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MultiPartBoss extends GroundEnemy {

    // ==================== animation data ====================
    private short[] frames;
    private int frameIndex;
    private short[] overlayFrames;
    public BossPart[] panels;
    /**
     * Panel indices in the order startSequence and update restart them.
     */
    private int[] order = {0, 1, 2, 5, 6, 4, 3};
    private int orderIndex;
    /**
     * Turned on only once the last panel in order is done, and never turned off here.
     */
    private boolean overlayVisible = false;

    public MultiPartBoss() {
        loadFrames();
    }

    public final void paint(Graphics g, int camX, int camY) {
        switch (state) {
            case 1:
                SpriteSheet.drawFrame(g, frames[frameIndex],
                        camX + MathUtil.toPixels(posX),
                        camY + MathUtil.toPixels(posY));
                break;
            case 2:
                SpriteSheet.drawFrame(g, frames[0],
                        camX + MathUtil.toPixels(posX),
                        camY + MathUtil.toPixels(posY));
                // frameIndex stays 0 from startSequence until the overlay phase, so the first
                // overlay frame appears on the tick the flag turns on.
                if (overlayVisible) {
                    SpriteSheet.drawFrame(g, overlayFrames[frameIndex],
                            camX + MathUtil.toPixels(posX),
                            camY + MathUtil.toPixels(posY));
                }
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
        orderIndex = 0;
        panels[order[orderIndex]].start();
    }

    public final void releaseResources() {
    }

    public final void loadFrames() {
        frames = SpriteSheet.getFrames(164);
        overlayFrames = SpriteSheet.getFrames(190);
    }

    public final Hitbox[] getHitboxes(int parentId) {
        // The body's points are the places of its parts.
        return Entity.hitboxesOf(frames[0], parentId);
    }

    public final short getCurrentFrame() {
        // The body has no stats and cannot be hit; only its parts can.
        return -1;
    }

    public final void update() {
        switch (state) {
            case 1:
                updateMovement();

                // Velocity is compared in whole pixels, so a body drifting by less than a pixel
                // holds frame 0.
                if (MathUtil.toPixels(velocityX) == 0 && MathUtil.toPixels(velocityY) == 0) {
                    frameIndex = 0;
                } else {
                    frameIndex = ++frameIndex % frames.length;
                }

                // A single panel that isn't done keeps the body in state 1.
                boolean allDone = true;
                for (int i = 0; i < panels.length; i++) {
                    if (!panels[i].isDone()) {
                        allDone = false;
                        break;
                    }
                }
                if (allDone) {
                    startSequence();
                    return;
                }
                break;

            case 2:
                // orderIndex steps one past the last slot, to 7, to mark that every panel has been
                // replayed. From then on the overlay advances.
                if (orderIndex < order.length) {
                    if (panels[order[orderIndex]].isDone()) {
                        if (orderIndex < order.length - 1) {
                            orderIndex++;
                            panels[order[orderIndex]].start();
                        } else {
                            orderIndex++;
                            overlayVisible = true;
                        }
                    }
                } else {
                    // On the overlay's last frame, state 3 is set and each panel's finish is
                    // called.
                    if (frameIndex < overlayFrames.length - 1) {
                        frameIndex++;
                    } else {
                        state = 3;
                        for (int i = 0; i < panels.length; i++) {
                            panels[i].finish();
                        }
                    }
                }
                break;

        }
    }

}
