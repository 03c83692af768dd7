package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy on the ground. It holds map y, so its screen position is posX less LevelScreen.scrollX
 * and posY less LevelScreen.scrollY. It is launched when the map scrolls to it, stands for its
 * delay while the map carries it, then moves and fires. Its frames come from shared sets that
 * initFrames loads once a level: the first sprite shows while it stands, the second once it
 * moves.
 */
public class GroundEnemy extends Unit {
	/**
	 * Sequence id of shared set 0; the other sets follow it.
	 */
	private static final int FIRST_SET = 476;
	private static final int SET_COUNT = 8;
	static short[][] sets;
	static short[] explosion;

	private int standSet, moveSet;
	private int delay;
	private int timer;
	int frameIndex;

	/**
	 * Must run before any ground enemy is drawn or updated.
	 */
	public static void initFrames() {
		sets = new short[SET_COUNT][];
		for (int i = 0; i < SET_COUNT; i++) {
			sets[i] = SpriteSheet.getFrames(FIRST_SET + i);
		}
		explosion = SpriteSheet.getFrames(190);
	}

	/**
	 * Shared set numbers, taken modulo the number of sets.
	 */
	public void setSprites(int standing, int moving) {
		standSet = Math.abs(standing) % SET_COUNT;
		moveSet = Math.abs(moving) % SET_COUNT;
	}

	/**
	 * Ticks it stands after its launch, neither moving nor firing.
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	private short[] frames() {
		return timer < delay ? sets[standSet] : sets[moveSet];
	}

	/**
	 * Draws nothing outside states 1 and 2, since GameWorld paints ground enemies in every state.
	 */
	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void update() {
		switch (state) {
			case 1:
				if (timer < delay) {
					timer++;
				} else {
					updateMovement();
				}
				frameIndex = ++frameIndex % frames().length;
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
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	/**
	 * The frames are shared; see initFrames.
	 */
	public void loadFrames() {
	}

	public Hitbox[] getHitboxes(int set) {
		return state == 1 ? Entity.hitboxesOf(getCurrentFrame(), set) : null;
	}

	public short getCurrentFrame() {
		switch (state) {
			case 1:
				return frames()[frameIndex];
			case 2:
				return explosion[frameIndex];
			default:
				return -1;
		}
	}

	/**
	 * Ends it once it is more than 100 pixels outside the screen, in map space.
	 */
	public void afterUpdate() {
		int x = Fixed.toInt(posX) - LevelScreen.scrollX;
		int y = Fixed.toInt(Fixed.applyScroll(posY, LevelScreen.scrollY));
		if (x < -100 || x > Screen.width + 100 || y < -100 || y > Screen.height + 100) {
			state = 3;
		}
	}
}
