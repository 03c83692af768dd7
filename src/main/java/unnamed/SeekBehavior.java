/*
 * Steers its entity toward target for a limited number of ticks. Mode 1 re-aims the whole velocity
 * straight at the target each tick. Mode 0 changes only horizontal velocity, and only while
 * vertical motion is carrying the entity toward the target. GroundEnemy and Tower targets have
 * their positions shifted by the level scroll first. copyFor builds a behavior for another entity
 * with the remaining tick budget.
 */
package unnamed;

public final class SeekBehavior extends Behavior {

    private int mode;
    /**
     * Drops by one on every update while positive, including ticks with no live target. At 0,
     * update does nothing.
     */
    public int ticksLeft;
    /**
     * 0 means not yet read. The first steer stores entity.getSpeed() and keeps it.
     */
    public int speed = 0;

    public SeekBehavior(int mode, int limit) {
        this.mode = mode;
        this.ticksLeft = limit;
    }

    private void steerTowardTarget() {
        int tx, ty;
        // GroundEnemy and Tower positions are shifted by the level scroll before being compared with
        // the actor.
        if ((target instanceof GroundEnemy) || (target instanceof Tower)) {
            tx = FixedMath.subtract(target.posX, FixedMath.fromInt(LevelScreen.scrollX));
            ty = FixedMath.subtract(target.posY, LevelScreen.scrollY);
        } else {
            tx = target.posX;
            ty = target.posY;
        }

        if (speed == 0) speed = entity.getSpeed();

        if (mode == 1) {
            int aim = Angles.angleOf(FixedMath.subtract(ty, entity.posY),
                    FixedMath.subtract(tx, entity.posX));
            int vx = Angles.xComponent(speed, aim);
            int vy = Angles.yComponent(speed, aim);
            entity.setVelocity(vx, vy);
        } else if (mode == 0) {
            // Horizontal speed is half the stored speed, clamped so the entity doesn't overshoot.
            // If the target is 3 pixels away and half-speed is 5, vx becomes the 3-pixel gap,
            // negated when the target lies to the left.
            int vx = FixedMath.divide(speed, FixedMath.fromInt(2));

            if (FixedMath.toInt(tx) < FixedMath.toInt(entity.posX)) {
                if (FixedMath.toInt(FixedMath.subtract(entity.posX, tx)) <
                        FixedMath.toInt(vx)) {
                    vx = FixedMath.subtract(entity.posX, tx);
                }
                vx = FixedMath.multiply(vx, FixedMath.fromInt(-1));
            } else if (FixedMath.toInt(tx) > FixedMath.toInt(entity.posX)) {
                if (FixedMath.toInt(FixedMath.subtract(tx, entity.posX)) <
                        FixedMath.toInt(vx)) {
                    vx = FixedMath.subtract(tx, entity.posX);
                }
            } else {
                // Target in the same whole-pixel column: horizontal motion stops.
                vx = FixedMath.fromInt(0);
            }

            // Vertical velocity is kept as it was.
            entity.setVelocity(vx, entity.velocityY);
        }
    }

    public final void update() {
        if (ticksLeft > 0) {
            if (target != null && target.state == 1) {
                if (mode == 0) {
                    int ty;
                    if (target instanceof GroundEnemy || target instanceof Tower) {
                        ty = FixedMath.subtract(target.posY, LevelScreen.scrollY);
                    } else {
                        ty = target.posY;
                    }

                    // Steers only while vertical velocity points toward the target's row. A level
                    // entity, or one moving away, keeps its velocity.
                    if ((FixedMath.toInt(ty) > FixedMath.toInt(entity.posY) &&
                            FixedMath.toInt(entity.velocityY) > 0) ||
                            (FixedMath.toInt(ty) < FixedMath.toInt(entity.posY) &&
                            FixedMath.toInt(entity.velocityY) < 0)) {
                        steerTowardTarget();
                    }
                } else if (mode == 1) {
                    steerTowardTarget();
                }
            }
            ticksLeft--;
        }
    }

    public final Behavior copyFor(Entity target) {
        // The copy keeps ticksLeft as it is now, but not speed, which is read again from the new
        // entity. The parameter becomes the copy's entity.
        SeekBehavior copy = new SeekBehavior(mode, ticksLeft);
        copy.entity = target;
        return copy;
    }
}
