package unnamed;

/**
 * Spawns child entities at the parent's location.  Manages spawn timing.
 */
public final class Spawner {
	//------------------------------------------------
	// instance variables

	// spawn control/cyclical state
	private int period;
	private int duration;
	private int tick;
	private int repeats;
	private int repeatCount;
	private int delayTimer = 0;

	private Hitbox[] hitboxes;

	/**
	 * mode follows whichever of setPeriod or setHitboxes ran last.
	 */
	private int mode; // defaults to TIMED, aka 0
	private static final int TIMED = 0;
	private static final int HITBOXES = 1;

	// effect spawning
	private int phase;
	private int speed;
	private int angle, angleStep;
	private int count;
	private int pose;

	private int paused = 0;

	/**
	 * What actor do we spawn around.
	 */
	public Entity actor;

	/**
	 * The weapon we spawn for the actor.
	 */
	public Entity effect;

	/**
	 * kind follows whichever of configure or configureAim ran last.
	 */
	private int kind; // defaults to FIXED, aka 0
	private static final int FIXED = 0;
	private static final int TARGETED = 1;

	//------------------------------------------------
	// system

	// while we are in this state, effects will spawn
	// around the actor when fire() is called.
	private boolean active = false;

	/**
	 * When set, spawned effects are taken from and added to the alternate pools.
	 */
	private boolean playerSide = false;

	//------------------------------------------------
	// methods

	public final void setPeriod(int period) {
		this.period = period;
		this.mode = TIMED;
	}

	public final void setHitboxes(int period, Hitbox hitboxes[]) {
		this.period = period;
		this.hitboxes = hitboxes;
		this.mode = HITBOXES;
	}

	public final void configure(int pose, int speed, int angle, int angleStep, int count, int duration, int repeats) {
		this.pose = pose;
		this.angle = angle;
		this.angleStep = angleStep;
		this.count = count;
		this.speed = speed;
		this.duration = duration;
		this.repeats = repeats;
		this.kind = FIXED;
	}

	public final void configureAim(int pose, int speed, int duration, int repeats) {
		this.pose = pose;
		this.speed = speed;
		this.duration = duration;
		this.repeats = repeats;
		this.count = 1;
		this.kind = TARGETED;
	}

	public final void markPlayerSide() {
		playerSide = true;
	}

	/**
	 * Spawns only when armed by a firing tick. It disarms after one call, even if the actor was
	 * off screen and nothing spawned.
	 */
	public final void fire() {
		if(active) {

			// GroundEnemy and Tower positions are shifted by the level scroll
			int ox, oy;
			// GroundEnemy and Tower positions are in level space. Subtracting the scroll gives screen
			// coordinates: scrollX is whole pixels and is converted, while scrollPos is used as
			// fixed point.
			if((actor instanceof GroundEnemy) || (actor instanceof Tower)) {
				ox = FixedMath.subtract(actor.posX, FixedMath.toFixed(LevelScreen.scrollX));
				oy = FixedMath.subtract(actor.posY, LevelScreen.scrollY);
			} else {
				ox = actor.posX;
				oy = actor.posY;
			}

			// loop through all hitboxes
			if(FixedMath.toInt(ox) > 0 && FixedMath.toInt(ox) < Screen.width
			&& FixedMath.toInt(oy) > 0 && FixedMath.toInt(oy) < Screen.height) {
				// Reached only when the actor's origin is strictly inside the screen. A null
				// hitbox array spawns nothing.
				Hitbox[] hitboxes = actor.getHitboxes(pose);

				if(hitboxes != null) {
					int x, y;
					for (int i = 0; i < hitboxes.length; i++) {
						x = FixedMath.add(ox, FixedMath.toFixed(hitboxes[i].x));
						y = FixedMath.add(oy, FixedMath.toFixed(hitboxes[i].y));
						
						// Each hitbox point may lie up to 10 pixels outside the screen on any
						// side.
						if(FixedMath.toInt(x) >= -10 && FixedMath.toInt(x) <= Screen.width+10
						&& FixedMath.toInt(y) >= -10 && FixedMath.toInt(y) <= Screen.height+10) {
							// count effects are spawned per hitbox. In FIXED mode the c-th one
							// gets angle + angleStep * c; for example, angle 90, angleStep 15
							// and count 3 give 90, 105 and 120.
							for(int c=0; c < count; c++) {
								if(effect instanceof Bullet) {
									// obtain an enemy bullet from the world
									// give it the same attributes as the template "bullet"
									// file.
									Bullet temp;
									// playerSide switches bullets to the player's pool and lasers to
									// the player shot list.
									if(!playerSide) {
										temp = GameWorld.obtainEnemyBullet();
									} else {
										temp = GameWorld.obtainPlayerBullet();
									}
									((Bullet)effect).copyTo(temp);

									// maintain the source of the bullet's current world
									temp.setTarget(this.actor.target);

									if(kind == TARGETED) {
										// TARGETED aims from the spawn origin at the actor's
										// source, with the same scroll shift for GroundEnemy and Tower.
										// configureAim fixes count at 1.
										if((actor.target instanceof GroundEnemy)
										|| (actor.target instanceof Tower)) {
											x = FixedMath.subtract(actor.target.posX, FixedMath.toFixed(LevelScreen.scrollX));
											y = FixedMath.subtract(actor.target.posY, LevelScreen.scrollY);
										} else {
											x = actor.target.posX;
											y = actor.target.posY;
										}

										int arc = Angles.angleOf(
											FixedMath.subtract(y, oy),
											FixedMath.subtract(x, ox)
										);

										temp.setAim(
											FixedMath.add(ox, FixedMath.toFixed(hitboxes[i].x)),
											FixedMath.add(oy, FixedMath.toFixed(hitboxes[i].y)),
											speed,
											arc
										);
									} else {
										temp.setAim(
											FixedMath.add(ox, FixedMath.toFixed(hitboxes[i].x)),
											FixedMath.add(oy, FixedMath.toFixed(hitboxes[i].y)),
											speed, angle + angleStep * c
										);
									}

									temp.setTarget(this.actor.target);
									temp.startFrames();
								} else if(effect instanceof Turret) {
									// obtain a Turret object from the world
									// position it at our location on-screen
									// start the turret object
									Turret temp = ((Turret)effect).duplicate();

									// set the target to our "parent" (really a last-known/current source
									temp.target = actor;

									temp.setOffset(hitboxes[i].x, hitboxes[i].y);
									temp.startFrames();

									if(!playerSide) {
										GameWorld.addEnemyLaser(temp);
									} else {
										GameWorld.addPlayerShot(temp);
									}

								} else {
									// no idea what the spawn actor is
									System.out.println("unknow ballet type "+effect);
								}
							}
						}
					}
				}

			}

			active = false;
		}
	}

	/**
	 * Rearms only after a paused cycle has counted phase up to period. Setting tick to duration
	 * makes the next repeat fire at once.
	 */
	public final void resetPhase() {
		if(phase == period) {
			phase = 0;
			repeatCount = 0;
			tick = duration;
		}
	}

	/**
	 * Runs one cycle: period calls of delay, then repeats firings spaced duration+1 calls apart,
	 * then the delay restarts. For example, period 2, duration 3 and repeats 2 fire on calls 3 and
	 * 7, and call 8 resets the delay. It returns true only on the call that fires.
	 */
	private boolean tickCounter() {
		if(delayTimer < period) {
			delayTimer++;

			if(delayTimer == period) {
				repeatCount = 0;
				tick = duration;
			}

		} else if(repeatCount < repeats) {
			if(tick >= duration) {
				active = true;
				// active is set first because runChildren calls fire() on this same spawner, so it
				// spawns within this call.
				actor.runChildren();

				tick = 0;
				repeatCount++;
				return true;
			} else {
				tick++;
			}
		} else {
			delayTimer = 0;
		}

		return false;
	}

	/**
	 * When paused, the delay is skipped: repeats run first, then phase counts up to period, and
	 * the call never returns true.
	 */
	public final boolean update() {
		// advance the timer; in hitbox mode only while the actor is
		// within 3 pixels of one of the hitbox points.
		// the actor's children fire when a repeat is due.

		if(paused == 0) {
			if(mode == HITBOXES) {
				int hx, hy;

				for (int i = 0; i < hitboxes.length; i++) {
					hx = hitboxes[i].x;
					hy = hitboxes[i].y;

					if(Math.abs(FixedMath.toInt(FixedMath.subtract(actor.posX, hx))) < 3
					&& Math.abs(FixedMath.toInt(FixedMath.subtract(actor.posY, hy))) < 3) {

						return tickCounter();
					}
				}

				// In hitbox mode, no tick happens while the actor is away from every hitbox point.
				return false;
			} else {
				return tickCounter();
			}

		} else {
			if(repeatCount < repeats) {
				if(tick < duration) {
					tick++;
				} else {
					active = true;
					actor.runChildren();

					tick = 0;
					repeatCount++;
				}

			} else if(phase < period) {
				phase++;
			}

			return false;
		}
	}

	/**
	 * The copy shares the effect template and restarts all counters. actor is not set and playerSide
	 * is not copied, so the caller must attach it.
	 */
	public final Spawner copy() {
		// create a duplicate

		// set period
		// set hitboxes
		// set configuration
		// copy ballet -- not clone
		

		Spawner temp = new Spawner();

		if(mode == TIMED) {
			temp.setPeriod(period);
		} else {
			temp.setHitboxes(period, hitboxes);
		}

		if(kind == TARGETED) {
			temp.configureAim(pose, speed, duration, repeats);
		} else {
			temp.configure(pose, speed, angle, angleStep, count, duration, repeats);
		}

		temp.effect = effect;

		return temp;
	}

	public final void stop() {
		paused = 1;
	}

	public final void start() {
		paused = 0;
	}
}
