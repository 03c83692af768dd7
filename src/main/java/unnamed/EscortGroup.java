package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A leader with escorts in formation. The escorts are launched with it, each at its own position
 * from the stage file taken as an offset from the leader, and held there for the formation time;
 * then, or as soon as the leader goes down, they break off with their own velocity and behaviour.
 */
public class EscortGroup extends Unit {
	private Unit[] units;
	private int formationTime;
	private int timer;
	private boolean released;
	private int[] offsetX, offsetY;
	// what the escorts get back when they break off
	private int[] keptX, keptY;
	private Behavior[] kept;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	public EscortGroup(Unit[] units, int formationTime) {
		this.units = units;
		this.formationTime = formationTime;
		offsetX = new int[units.length];
		offsetY = new int[units.length];
		for (int i = 0; i < units.length; i++) {
			offsetX[i] = units[i].posX;
			offsetY[i] = units[i].posY;
		}
		keptX = new int[units.length];
		keptY = new int[units.length];
		kept = new Behavior[units.length];
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void update() {
		switch (state) {
			case 1:
				updateMovement();
				frameIndex = ++frameIndex % frames.length;
				if (timer++ >= formationTime) {
					release();
				}
				holdFormation();
				break;
			case 2:
				release();
				if (frameIndex < explosion.length - 1) {
					frameIndex++;
				} else {
					state = 3;
				}
				break;
		}
	}

	private void holdFormation() {
		if (!released) {
			for (int i = 0; i < units.length; i++) {
				units[i].setPosition(Fixed.add(posX, offsetX[i]), Fixed.add(posY, offsetY[i]));
				units[i].setVelocity(0, 0);
			}
		}
	}

	private void release() {
		if (!released) {
			released = true;
			for (int i = 0; i < units.length; i++) {
				units[i].setVelocity(keptX[i], keptY[i]);
				units[i].behaviour = kept[i];
			}
		}
	}

	/**
	 * Launches the escorts with it; until they break off they have no behaviour and no velocity of
	 * their own.
	 */
	public void startFrames() {
		state = 1;
		frameIndex = 0;
		timer = 0;
		for (int i = 0; i < units.length; i++) {
			Unit unit = units[i];
			keptX[i] = unit.velocityX;
			keptY[i] = unit.velocityY;
			kept[i] = unit.behaviour;
			unit.behaviour = null;
			unit.loadFrames();
			unit.startFrames();
			GameWorld.addBoss(unit);
		}
		holdFormation();
	}

	/**
	 * The escorts also break off when it leaves the screen.
	 */
	public void afterUpdate() {
		super.afterUpdate();
		if (state == 3) {
			release();
		}
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public void loadFrames() {
		frames = SpriteSheet.getFrames(493);
		explosion = SpriteSheet.getFrames(190);
	}

	public Hitbox[] getHitboxes(int set) {
		return state == 1 ? Entity.hitboxesOf(frames[frameIndex], set) : null;
	}

	public short getCurrentFrame() {
		switch (state) {
			case 1:
				return frames[frameIndex];
			case 2:
				return explosion[frameIndex];
			default:
				return -1;
		}
	}
}
