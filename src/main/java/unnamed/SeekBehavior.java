package unnamed;

/**
 * Steers the actor toward target while ticksLeft is positive. Mode 1 re-aims the whole velocity
 * every tick; mode 0 adjusts only horizontal speed.
 */
public final class SeekBehavior extends Behavior {

    private int mode;
    public int ticksLeft;
    public int speed = 0;

    public SeekBehavior(int mode, int limit) {
        this.mode = mode;
        this.ticksLeft = limit;
    }

    private void steerTowardTarget() {
        int tx, ty;
        // Boss and Shooter positions are shifted by the level scroll before being compared with
        // the actor.
        if ((target instanceof Boss) || (target instanceof Shooter)) {
            tx = FixedMath.subtract(target.x, FixedMath.fromInt(LevelScreen.scrollX));
            ty = FixedMath.subtract(target.y, LevelScreen.scrollPos);
        } else {
            tx = target.x;
            ty = target.y;
        }

        // Speed is read from the actor on the first steer and then kept; 0 means not yet read.
        if (speed == 0) speed = actor.getSpeed();

        if (mode == 1) {
            int aim = Angles.angleOf(FixedMath.subtract(ty, actor.y),
                    FixedMath.subtract(tx, actor.x));
            int vx = Angles.xComponent(speed, aim);
            int vy = Angles.yComponent(speed, aim);
            actor.setVelocity(vx, vy);
        } else if (mode == 0) {
            // Mode 0 starts from half the speed and keeps vertical velocity unchanged.
            int vx = FixedMath.negate(FixedMath.divide(speed, FixedMath.fromInt(2)));

            // Compared in whole units, so a sub-unit gap counts as aligned and stops horizontal
            // motion.
            if (FixedMath.toInt(tx) < FixedMath.toInt(actor.x)) {
                if (FixedMath.toInt(FixedMath.subtract(actor.x, tx)) <
                        FixedMath.toInt(vx)) {
                    vx = FixedMath.subtract(actor.x, tx);
                }
                vx = FixedMath.multiply(vx, FixedMath.fromInt(-1));
            } else if (FixedMath.toInt(tx) > FixedMath.toInt(actor.x)) {
                if (FixedMath.toInt(FixedMath.subtract(tx, actor.x)) <
                        FixedMath.toInt(vx)) {
                    vx = FixedMath.subtract(tx, actor.x);
                }
            } else {
                vx = FixedMath.fromInt(0);
            }

            actor.setVelocity(vx, actor.velocityY);
        }
    }

    public final void tick() {
        // ticksLeft drops every tick, with or without a live target, so the limit is a lifetime
        // rather than a count of steering ticks.
        if (ticksLeft > 0) {
            if (target != null && target.state == 1) {
                if (mode == 0) {
                    int ty;
                    if (target instanceof Boss || target instanceof Shooter) {
                        ty = FixedMath.subtract(target.y, LevelScreen.scrollPos);
                    } else {
                        ty = target.y;
                    }

                    // Mode 0 steers only while the actor is still moving vertically toward the
                    // target.
                    if ((FixedMath.toInt(ty) > FixedMath.toInt(actor.y) &&
                            FixedMath.toInt(actor.velocityY) > 0) ||
                            (FixedMath.toInt(ty) < FixedMath.toInt(actor.y) &&
                            FixedMath.toInt(actor.velocityY) < 0)) {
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
        // The copy keeps mode and the remaining ticks but not speed, so it reads speed from its
        // new actor.
        SeekBehavior copy = new SeekBehavior(mode, ticksLeft);
        copy.actor = target;
        return copy;
    }
}
