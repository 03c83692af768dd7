package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One part of a MultiPartBoss. It rides on the boss at one of the boss's places, fires its own
 * patterns and is shot down on its own. When its health runs out it explodes and is done; the
 * boss then starts each part again in turn, to explode once more, and finally finishes them all.
 */
public class BossPart extends GroundEnemy {
	/**
	 * The point set of the boss's frame that holds the parts' places.
	 */
	private static final int PLACES = 7;
	private MultiPartBoss boss;
	private int offsetX, offsetY;
	private boolean done;

	/**
	 * type picks both the shared frame set and the place on the boss.
	 */
	public BossPart(MultiPartBoss boss, int type) {
		this.boss = boss;
		setSprites(type, type);
		Hitbox place = boss.getHitboxes(PLACES)[type];
		offsetX = Fixed.fromInt(place.x);
		offsetY = Fixed.fromInt(place.y);
		follow();
	}

	private void follow() {
		setPosition(Fixed.add(boss.posX, offsetX), Fixed.add(boss.posY, offsetY));
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (!done) {
			super.paint(g, offsetX, offsetY);
		}
	}

	public void update() {
		if (state == 1 || state == 2) {
			follow();
		}
		if (state == 2) {
			if (frameIndex < explosion.length - 1) {
				frameIndex++;
			} else {
				done = true;
			}
		} else {
			super.update();
		}
	}

	public void startSequence() {
		super.startSequence();
		done = false;
	}

	/**
	 * Explodes again, unless it has already left.
	 */
	public void start() {
		if (state != 3) {
			startSequence();
		}
	}

	public boolean isDone() {
		return done || state == 3;
	}

	public void finish() {
		state = 3;
	}
}
