package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A pod that circles a Bomber, its owner, and fires the bomber's track patterns. It turns speed
 * degrees a tick from its phase at a fixed radius. It ends quietly when its life is over, and
 * explodes when it is hit or when the bomber goes down; the bomber restarts ended pods.
 */
public class Trail extends Unit {
	private static final int RADIUS = 40;
	/**
	 * Its angle around the owner, in degrees.
	 */
	public int phase;
	private int turn;
	/**
	 * Ticks it lives, counted from start; 0 lives until it is hit.
	 */
	private int life;
	private int start;
	private int age;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	public Trail(Entity target, int speed, int phase) {
		setOwner(target);
		turn = speed;
		this.phase = phase;
		health = 1;
		loadFrames();
	}

	public void setTracks(Spawner[] tracks) {
		setPatterns(tracks);
	}

	public void setDelay(int life, int start) {
		this.life = life;
		this.start = start;
	}

	/**
	 * Starts it at its phase.
	 */
	public void playLoop() {
		state = 1;
		frameIndex = 0;
		age = start;
		setPosition(placeX(), placeY());
	}

	public void restartWith(int phase) {
		this.phase = phase;
		health = 1;
	}

	private int placeX() {
		return Fixed.add(owner.posX, Trig.velocityX(Fixed.fromInt(RADIUS), phase));
	}

	private int placeY() {
		return Fixed.add(owner.posY, Trig.velocityY(Fixed.fromInt(RADIUS), phase));
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void update() {
		switch (state) {
			case 1:
				if (owner.state == 2 || owner.state == 3) {
					startSequence();
					return;
				}
				if (life > 0 && age >= life) {
					state = 3;
					return;
				}
				age++;
				phase = (phase + turn + 360) % 360;
				setVelocity(Fixed.sub(placeX(), posX), Fixed.sub(placeY(), posY));
				updateMovement();
				frameIndex = ++frameIndex % frames.length;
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
		playLoop();
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	/**
	 * Also run by the constructor, since the bomber launches pods without it.
	 */
	public void loadFrames() {
		frames = SpriteSheet.getFrames(494);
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
