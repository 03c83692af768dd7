/*
 * Steers the behaviour's entity toward one hitbox of the owner entity, chosen by a frame set
 * (`facing`) and an index, and then pins it there. Each `update` looks up that hitbox on the
 * owner's current frame and aims at owner position plus hitbox offset. Once the entity reaches
 * that point, it is snapped onto it every update. When the owner is in state 2 or 3, the entity
 * starts its own sequence instead.
 */
package unnamed;

public final class FollowBehaviour
 extends Behavior {
	/**
	 * the entity we chase
	 */
	private Entity owner;

	/**
	 * true once the entity has reached the hitbox it seeks; from then on
	 * it is held at that hitbox of our "owner".
	 */
	private boolean arrived = false;

	/**
	 * What frame set & index we're seeking.
	 */
	public int facing;
	public int index;

	/**
	 * Zero means "not yet set": the first chase step sets it to fixed-point 10. Nothing here
	 * resets it afterwards.
	 */
	private int speed = 0;

	//------------------------------------------------

	public FollowBehaviour(Entity owner, int frame, int index) {
		this.owner = owner;
		this.facing = frame;
		this.index = index;
	}

	public final void setTarget(int frame, int index) {
		this.facing = frame;
		this.index = index;
		// Clearing `arrived` makes the next update steer toward the new hitbox instead of snapping
		// straight onto it.
		arrived = false;
	}

	public final void update() {
		// Only an entity still in state 1 starts its sequence, so a follower that has already
		// begun it is not restarted on later updates.
		if(owner.state == 3
		|| owner.state == 2) {
			// if the target is dead, y'know...
			if(entity.state == 1) entity.startSequence();

		} else {
			// get the hitbox we're seeking
			Hitbox hb = Entity.hitboxesOf(owner.getCurrentFrame(), facing)[index];

			// Once arrived, position is overwritten from the owner each frame, so the entity moves
			// rigidly with the owner instead of steering.
			if(arrived) {
				entity.setVelocity(
					FixedMath.toInt(0),
					FixedMath.toInt(0)
				);

				// update "relative" position
				entity.setPosition(
					FixedMath.add(
						owner.posX,
						FixedMath.toFixed(hb.x)
					),
					FixedMath.add(
						owner.posY,
						FixedMath.toFixed(hb.y)
					)
				);

			} else {
				// find velocity & angle to reach that hitbox

				if(speed == 0) speed = FixedMath.toFixed(10);

				// Arrival is tested on whole pixels after `toInt`, so a sub-pixel gap on both axes
				// already counts as arrived.
				if(FixedMath.toInt(entity.posX) == FixedMath.toInt(
					FixedMath.add(
						owner.posX,
						FixedMath.toFixed(hb.x)
					)
				)
				&& FixedMath.toInt(entity.posY) == FixedMath.toInt(
					FixedMath.add(
						owner.posY,
						FixedMath.toFixed(hb.y)
					)
				)) {
					arrived = true;
					entity.setVelocity(
						FixedMath.toInt(0),
						FixedMath.toInt(0)
					);

				} else {
					// `angleOf` takes the y difference first and the x difference second.
					int arc =
						Angles.angleOf(
							FixedMath.subtract(
								FixedMath.add(
									owner.posY,
									FixedMath.toFixed(hb.y)
								),
								entity.posY
							),
							FixedMath.subtract(
								FixedMath.add(
									owner.posX,
									FixedMath.toFixed(hb.x)
								),
								entity.posX
							)
						);

					entity.setVelocity(
						Angles.xComponent(speed, arc),
						Angles.yComponent(speed, arc)
					);

					// check if we passed our target already
					if((FixedMath.toInt(FixedMath.add(entity.posX, entity.velocityX)) < FixedMath.toInt(
						FixedMath.add(
							owner.posX,
							FixedMath.toFixed(hb.x)
						)
					) && FixedMath.toInt(entity.velocityX) < 0)
					|| (FixedMath.toInt(FixedMath.add(entity.posX, entity.velocityX)) > FixedMath.toInt(
						FixedMath.add(
							owner.posX,
							FixedMath.toFixed(hb.x)
						)
					) && FixedMath.toInt(entity.velocityX) > 0)) {
						// If this step would carry x past the target while moving toward it, x
						// stops and snaps to the target. For example, target 100, position 95 and
						// velocity 8 give 103 > 100 with positive velocity, so x is set to 100.
						entity.setVelocity(FixedMath.toFixed(0), entity.velocityY);
						entity.setPosition(FixedMath.add(owner.posX, FixedMath.toFixed(hb.x)), entity.posY);
					}

					if((FixedMath.toInt(FixedMath.add(entity.posY, entity.velocityY)) < FixedMath.toInt(
						FixedMath.add(
							owner.posY,
							FixedMath.toFixed(hb.y)
						)
					) && FixedMath.toInt(entity.velocityY) < 0)
					|| (FixedMath.toInt(FixedMath.add(entity.posY, entity.velocityY)) > FixedMath.toInt(
						FixedMath.add(
							owner.posY,
							FixedMath.toFixed(hb.y)
						)
					) && FixedMath.toInt(entity.velocityY) > 0)) {
						// The same overshoot clamp for y, checked after the x clamp. Each axis can
						// lock onto the target independently.
						entity.setVelocity(entity.velocityX, FixedMath.toFixed(0));
						entity.setPosition(entity.posX, FixedMath.add(owner.posY, FixedMath.toFixed(hb.y)));
					}
				}
			}
		}
	}

	/**
	 * The copy keeps the owner and hitbox selection but starts with `arrived` false and `speed` 0.
	 */
	public final Behavior copyFor(Entity entity) {
		FollowBehaviour b = new FollowBehaviour(owner, facing, index);
		b.entity = entity;
		return b;
	}
}
