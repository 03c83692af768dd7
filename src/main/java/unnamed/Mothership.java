package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A carrier that launches copies of its units from where it is: one after another, gap + 1 ticks
 * apart, then a pause of interval + 1 ticks before the first again. Its guns ride on it and go
 * down with it.
 */
public class Mothership extends Unit {
	public MothershipGun[] guns;
	private Unit[] units;
	private int interval;
	private int gap;
	private int timer;
	private int next;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	/**
	 * The frames are loaded at once, since the stage loader places the guns on them.
	 */
	public Mothership(Unit[] units, int interval, int gap) {
		this.units = units;
		this.interval = interval;
		this.gap = gap;
		loadFrames();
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
				if (units.length > 0 && timer++ >= (next == 0 ? interval : gap)) {
					timer = 0;
					Unit unit = (Unit) units[next].copy();
					unit.loadFrames();
					unit.setPosition(posX, posY);
					unit.setVelocity(units[next].velocityX, units[next].velocityY);
					unit.startFrames();
					GameWorld.addBoss(unit);
					next = (next + 1) % units.length;
				}
				break;
			case 2:
				if (frameIndex < explosion.length - 1) {
					frameIndex++;
				} else {
					state = 3;
				}
				break;
		}
	}

	public void startFrames() {
		state = 1;
		frameIndex = 0;
		timer = 0;
		next = 0;
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public void loadFrames() {
		frames = SpriteSheet.getFrames(492);
		explosion = SpriteSheet.getFrames(190);
	}

	public Hitbox[] getHitboxes(int set) {
		return state == 1 ? Entity.hitboxesOf(frames[frameIndex], set) : null;
	}

	/**
	 * The body frame also before launch, for placing the guns.
	 */
	public short getCurrentFrame() {
		if (state == 2) {
			return explosion[frameIndex];
		}
		return state == 3 ? -1 : frames[frameIndex];
	}
}
