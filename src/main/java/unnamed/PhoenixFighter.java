/*
 * Drives a fighter through numbered states: 1 plays movement-driven pose animation, 2 plays a
 * once-sequence and then becomes 3 and drops its frames, 4 plays a turn between facings 1 and 0,
 * and 5 holds an idle loop before returning to 1. Three skills act only in state 1 and cost 1, 2
 * and 3 energy. The first launches a bullet copied from `bulletTemplate`. The second fills wingman
 * slots with `wingmanTemplate` copies that follow this fighter through `FollowBehaviour`. The
 * third turns to facing 0, which emits spark bursts until `spawnCounter` passes `spawnLimit` and
 * then turns back. `loadFrames` must run before painting or updating, since every state reads the
 * frame arrays.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PhoenixFighter
 extends Fighter {
	{ typeId = 9; }

	//------------------------------------------------
	// instance vars

	// the current pose, which (unlike frame index) is determined by
	// movement of the entity, not just animation playback.
	// pose 1 is neutral, 0 and 2 follow a negative or positive x velocity,
	// 3 and 4 are the transitions into 0 and 2.
	private int pose;

	/**
	 * Indexes the first dimension of `poseFrames` (0 or 1); `nextFacing` holds the goal while a
	 * state-4 turn plays.
	 */
	private int facing;
	private int nextFacing;

	private short[][][] poseFrames;
	private short[] turnFrames;
	private short[] idleFrames;
	private short[] walkFrames;
	private int frameIndex;

	/**
	 * While facing 0, `spawnTimer` climbs to 20 and the following update fires a burst and resets
	 * it, so bursts come every 21 updates.
	 */
	private int spawnInterval = 20;
	private int spawnTimer;

	/**
	 * Row 0 spawns with direction true and row 1 with false; each value is one spark's offset, so
	 * a burst has four sparks.
	 */
	private int[][] spawnOffsets = {
		{ 40, 50 },
		{ 40, 50 },
	};

	public Unit wingmanTemplate;
	public Bullet bulletTemplate;

	/**
	 * Wingmen from the second skill, kept so that list position matches each wingman's
	 * `FollowBehaviour.index`.
	 */
	private Vector actors = new Vector();

	private int spawnMode;
	private int spawnLimit;
	private int spawnCounter;

	//------------------------------------------------
	// geometry

	public final void setSpawnParams(int limit, int mode) {
		spawnLimit = limit;
		spawnMode = mode;
	}

	/**
	 * States 0 and 3 draw nothing.
	 */
	public final void paint(Graphics g, int xOffset, int yOffset) {
		switch(state) {
			case 1:
				SpriteSheet.draw(
					g,
					poseFrames[facing][pose][frameIndex],
					MathUtil.toInt(posX) + xOffset,
					MathUtil.toInt(posY) + yOffset
				);
				break;

			case 2:
				SpriteSheet.draw(
					g,
					walkFrames[frameIndex],
					MathUtil.toInt(posX) + xOffset,
					MathUtil.toInt(posY) + yOffset);
				break;

			case 4:
				SpriteSheet.draw(
					g,
					turnFrames[frameIndex],
					MathUtil.toInt(posX) + xOffset,
					MathUtil.toInt(posY) + yOffset);
				break;

			case 5:
				SpriteSheet.draw(
					g,
					idleFrames[frameIndex % idleFrames.length],
					MathUtil.toInt(posX) + xOffset,
					MathUtil.toInt(posY) + yOffset);
				break;
		}
	}

	/**
	 * Only a 1→0 or 0→1 change starts a turn. 1→0 plays `turnFrames` forward from 0, and 0→1 plays
	 * them backward from the last frame. Pose falls back to neutral on any change.
	 */
	private void setFacing(int d) {
		nextFacing = d;

		if(nextFacing != facing) {
			pose = 1;
			if(nextFacing == 0 && facing == 1) {
				frameIndex = 0;
				state = 4;
			} else if(nextFacing == 1 && facing == 0) {
				frameIndex = turnFrames.length -1;
				state = 4;
			}
		}
	}

	//------------------------------------------------
	// control

	public final void startInvincible() {
		state = 5;
		frameIndex = 0;
	}

	/**
	 * Always resets to facing 1 and picks the pose from the sign of x velocity. Half sizes come
	 * from the new current frame, so frames must already be loaded.
	 */
	public final void startFrames() {
		state = 1;
		facing = 1;
		nextFacing = facing;
		frameIndex = 0;

		if(MathUtil.toInt(velocityX) == 0) {
			pose = 1;
		} else if(MathUtil.toInt(velocityX) < 0) {
			pose = 0;
		} else {
			pose = 2;
		}

		halfWidth = SpriteSheet.frameWidth(getCurrentFrame()) / 2;
		halfHeight = SpriteSheet.frameHeight(getCurrentFrame()) / 2;
	}

	public final void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public final void update() {
		switch(state) {
			case 1:
				// if we haven't reached last frame
				// advance to next frame.  loop back to start
				// otherwise
				updateMovement();

				// Stopped: a moving pose plays its transition backward to frame 0 and then becomes
				// neutral pose 1, which loops. For example, pose 0 jumps to the last frame of pose
				// 3 and counts down to 0.
				if(MathUtil.toInt(velocityX) == 0) {
					if(pose == 0) {
						pose = 3;
						frameIndex = poseFrames[facing][3].length -1;
					} else if(pose == 3) {
						if(frameIndex > 0) {
							frameIndex--;
						} else {
							pose = 1;
							frameIndex = 0;
						}
					} else if(pose == 2) {
						pose = 4;
						frameIndex = poseFrames[facing][4].length -1;
					} else if(pose == 4) {
						if(frameIndex > 0) {
							frameIndex--;
						} else {
							pose = 1;
							frameIndex = 0;
						}
					} else {
						frameIndex = ++frameIndex % poseFrames[facing][pose].length;
					}
				} else if(MathUtil.toInt(velocityX) < 0) {
					// Moving left from pose 2 unwinds pose 4 backward, then enters pose 3 at frame
					// 0. From neutral it plays pose 3 forward, then loops pose 0.
					if(pose == 2) {
						pose = 4;
						frameIndex = poseFrames[facing][4].length -1;
					} else if(pose == 4) {
						if(frameIndex > 0) {
							frameIndex--;
						} else {
							pose = 3;
							frameIndex = 0;
						}
					} else if(pose == 1) {
						pose = 3;
						frameIndex = 0;
					} else if(pose == 3) {
						if(frameIndex < poseFrames[facing][3].length -1) {
							frameIndex++;
						} else {
							pose = 0;
							frameIndex = 0;
						}
					} else {
						frameIndex = ++frameIndex % poseFrames[facing][0].length;
					}
				} else {
					// Moving right mirrors the left case: pose 3 unwinds, then pose 4 plays
					// forward into looping pose 2.
					if(pose == 0) {
						pose = 3;
						frameIndex = poseFrames[facing][3].length -1;
					} else if(pose == 3) {
						if(frameIndex > 0) {
							frameIndex--;
						} else {
							pose = 4;
							frameIndex = 0;
						}
					} else if(pose == 1) {
						pose = 4;
						frameIndex = 0;
					} else if(pose == 4) {
						if(frameIndex < poseFrames[facing][4].length -1) {
							frameIndex++;
						} else {
							pose = 2;
							frameIndex = 0;
						}
					} else {
						frameIndex = ++frameIndex % poseFrames[facing][2].length;
					}
				}

				// Facing 0 is entered only through `useThirdSkill`.
				if(facing == 0) {

					if(spawnTimer < spawnInterval) {
						spawnTimer++;
					} else {
						boolean direction;
						SwingArc arc;

						for(int j=0; j < spawnOffsets.length; j++) {
							if(j == 0) {
								direction = true;
							} else {
								direction = false;
							}

							for(int k=0; k < spawnOffsets[j].length; k++) {
								// Each spark comes from the `GameWorld` pool and starts at this
								// fighter's position with its row's direction and the shared
								// `spawnMode`.
								arc = GameWorld.obtainSpark();

								arc.start(
									posX,
									posY,
									spawnOffsets[j][k],
									spawnMode,
									direction,
									true);

								arc.startFrames();
							}	
						}
						spawnTimer = 0;
					}

					// With `spawnLimit` 30, thirty updates increment the counter and the 31st
					// starts the turn back. The turn moves to state 4, so this branch stops
					// running.
					if(spawnCounter < spawnLimit) {
						spawnCounter++;
					} else {
						setFacing(1);
					}
				}

				break;

			case 2:

				// if we haven't reached last frame
				// advance to next frame.  check for end state
				// otherwise
				if(frameIndex < walkFrames.length - 1) {
					frameIndex++;
					break;
				}
				
				// The end of the once-sequence; frames are released only here, and state 3 paints
				// nothing and has no frame.
				state = 3;
				releaseFrames();
				break;

			case 4:
				// On the turn's last frame the facing switches and state returns to 1. Half sizes
				// are recomputed because the new facing uses another frame set.
				if(nextFacing == 0 && facing == 1) {
					if(frameIndex < turnFrames.length -1) {
						frameIndex++;
					} else {
						frameIndex = 0;
						facing = nextFacing;
						state = 1;
						halfWidth = SpriteSheet.frameWidth(getCurrentFrame()) / 2;
						halfHeight = SpriteSheet.frameHeight(getCurrentFrame()) / 2;
					}
				} else if(nextFacing == 1 && facing == 0) {
					if(frameIndex > 0) {
						frameIndex--;
					} else {
						frameIndex = 0;
						facing = nextFacing;
						state = 1;
						halfWidth = SpriteSheet.frameWidth(getCurrentFrame()) / 2;
						halfHeight = SpriteSheet.frameHeight(getCurrentFrame()) / 2;
					}
				}

				break;

			case 5:
				updateMovement();

				// `holdLimit` is inherited; when the hold runs out, `startFrames` restores normal
				// play facing 1.
				if(frameIndex < holdLimit) {
					frameIndex++;
				} else {
					startFrames();
				}

				break;
		}
	}

	public final void runChildren() {
		if(children != null) {
			// The target is refreshed before the children fire, so spawners that read
			// `actor.target` use the current one.
			setTarget(GameWorld.findVisibleTarget());

			for(int i=0; i < children.length; i++) {
				children[i].fire();
			}
		}
	}

	public final void resetChildren() {
		if(children != null) {
			setTarget(GameWorld.findVisibleTarget());

			for(int i=0; i < children.length; i++) {
				children[i].resetPhase();
			}
		}
	}

	//------------------------------------------------
	// memory

	public final void loadFrames() {
		// load all frames
		poseFrames = new short[2][5][];

		// `poseFrames` is indexed `[facing][pose]`: this block fills facing 1 and the next block
		// fills facing 0.
		poseFrames[1][1] = SpriteSheet.frameSequence(82);
		poseFrames[1][3] = SpriteSheet.frameSequence(84);
		poseFrames[1][0] = SpriteSheet.frameSequence(85);
		poseFrames[1][4] = SpriteSheet.frameSequence(86);
		poseFrames[1][2] = SpriteSheet.frameSequence(87);

		poseFrames[0][1] = SpriteSheet.frameSequence(94);
		poseFrames[0][3] = SpriteSheet.frameSequence(88);
		poseFrames[0][0] = SpriteSheet.frameSequence(89);
		poseFrames[0][4] = SpriteSheet.frameSequence(90);
		poseFrames[0][2] = SpriteSheet.frameSequence(91);

		turnFrames = SpriteSheet.frameSequence(83);
		idleFrames = SpriteSheet.frameSequence(81);
		walkFrames = SpriteSheet.frameSequence(190);

		frameIndex = 0;
	}

	private void releaseFrames() {
		poseFrames = null;
		walkFrames = null;
		turnFrames = null;
		idleFrames = null;
	}

	//------------------------------------------------
	// interaction

	public final Hitbox[] getHitboxes(int frameSeq) {
		// Only states 1 and 5 expose hitboxes; turning and the once-sequence return null.
		if(state == 1) {
			// player entities will be facing left or right
			return Entity.hitboxesOf(poseFrames[facing][pose][frameIndex], frameSeq);
		} else if(state == 5) {
			return Entity.hitboxesOf(idleFrames[frameIndex % idleFrames.length], frameSeq);
		} else {
			return null;
		}
	}

	public final short getCurrentFrame() {
		if(state == 1) {
			// player entities will be facing left or right
			return poseFrames[facing][pose][frameIndex];
		} else if(state == 5) {
			return idleFrames[frameIndex % idleFrames.length];
		} else if(state == 2) {
			// secondary state requires no directional frames
			return walkFrames[frameIndex];
		} else if(state == 4) {
			// fourth state requires no directional frames
			return turnFrames[frameIndex];
		} else {
			// States with no frame, such as 0 and 3, report -1.
			return -1;
		}
	}

	// power 1
	public final void useFirstSkill() {
		// Using a skill ends the state-5 hold early by returning to state 1.
		if(state == 5) startFrames();

		if(state == 1) {
			energy--;

			Bullet bullet = GameWorld.obtainPlayerBullet();
			// The bullet takes bulletTemplate's attributes and velocity and starts at the
			// player's position.
			bulletTemplate.copyTo(bullet);
			bullet.setPosition(posX, posY);
			bullet.setVelocity(bulletTemplate.velocityX, bulletTemplate.velocityY);

			bullet.startFrames();
			GameWorld.endEnemyBullets();
		}
	}

	// power 2
	public final void useSecondSkill() {
		if(state == 5) startFrames();

		if(state == 1) {
			energy -= 2;

			// drop actors that are no longer active from "actors"

			Unit temp;
			int nextMax;
			FollowBehaviour seek;
			int left, right;
			left = 0;
			right = 0;

			// Wingmen no longer in state 1 are dropped, and `i--` keeps the following element from
			// being skipped after the shift. Survivors are tallied by slot parity: even indices
			// count as right, odd as left.
			for(int i=0; i < actors.size(); i++) {
				temp = (Unit) actors.elementAt(i);

				if(temp.state != 1) {
					actors.removeElement(temp);
					i--;

				} else {
					seek = (FollowBehaviour) temp.behaviour;
					if(seek.index % 2 == 0) right++;
					else left++;
				}
			}

			// Equal sides give (left + 1) * 2, for example 0 and 0 give 2. Unequal sides give max
			// * 2, for example 1 and 0 give 2.
			if(left == right) {
				nextMax = (left + 1) * 2;
			} else {
				nextMax = Math.max(left, right) * 2;
			}

			// With fewer than two survivors, left + right is at most 1, so `nextMax` here is
			// always 2.
			if(actors.size() < 2) {
				for(int i=0, c=0; i < nextMax; i++) {
					if(i >= actors.size()) {
						temp = (Unit) wingmanTemplate.copy();

						// set the owner/parent of the actor
						temp.setOwner(this);

						// Even slots launch moving left and odd slots moving right, each also
						// moving in +y.
						if(i % 2 == 0) {
							temp.setVelocity(MathUtil.toFixed(-10), MathUtil.toFixed(10));
						} else {
							temp.setVelocity(MathUtil.toFixed(10), MathUtil.toFixed(10));
						}

						temp.setPosition(posX, posY);
						temp.startFrames();
						temp.loadFrames();

						// Each wingman seeks hitbox `i` of frame set 20 on this fighter.
						seek = new FollowBehaviour(this, 20, i);
						seek.entity = temp;
						temp.behaviour = seek;

						GameWorld.addPlayerUnit(temp);

						actors.insertElementAt(temp, i);

					} else if(i < actors.size()) {

						temp = (Unit) actors.elementAt(i);
						seek = (FollowBehaviour) temp.behaviour;

						// A survivor in the wrong slot is retargeted when the parity matches.
						// Otherwise a new wingman is inserted at `i`, pushing the survivor to `i +
						// 1`. Example: a lone odd-index survivor at position 0 gets a new even
						// wingman before it and then sits correctly at slot 1.
						if(seek.index != i) {
							if(seek.index % 2 == i % 2) {
								seek.setTarget(seek.facing, i);
							} else {
								temp = (Unit) wingmanTemplate.copy();

								// set the owner/parent of the actor
								temp.setOwner(this);

								if(i % 2 == 0) {
									temp.setVelocity(MathUtil.toFixed(-10), MathUtil.toFixed(10));
								} else {
									temp.setVelocity(MathUtil.toFixed(10), MathUtil.toFixed(10));
								}

								temp.setPosition(posX, posY);
								temp.startFrames();
								temp.loadFrames();

								seek = new FollowBehaviour(this, 20, i);
								seek.entity = temp;
								temp.behaviour = seek;

								GameWorld.addPlayerUnit(temp);

								actors.insertElementAt(temp, i);
							}
						}
					}
				}
			}
		}
	}

	// power 3
	public final void useThirdSkill() {
		if(state == 5) startFrames();

		if(state == 1) {
			energy -= 3;
			// Resetting the counter gives a full `spawnLimit` updates of bursts before the fighter
			// turns back.
			spawnCounter = 0;

			setFacing(0);
		}
	}

	/**
	 * The copy gets fresh child spawners pointed at itself and shares bulletTemplate and wingmanTemplate.
	 * Frames and state are not copied.
	 */
	public final Entity copy() {
		// The copy starts with an empty `actors` list and zeroed timers, and it carries over the
		// spawn limit and mode.
		PhoenixFighter copy = new PhoenixFighter();
		copyPatternsTo(copy);
		copy.bulletTemplate = bulletTemplate;
		copy.wingmanTemplate = wingmanTemplate;
		copy.setSpawnParams(spawnLimit, spawnMode);

		return copy;
	}
}
