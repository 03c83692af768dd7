package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A gun on a Mothership, held at the first or second anchor of the ship's frame (point set 7). It
 * fires its patterns, is shot down on its own and goes down with the ship.
 */
public class MothershipGun extends Unit {
	private Mothership ship;
	private int type;
	private int offsetX, offsetY;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	public MothershipGun(boolean firstAnchor, int type, Mothership ship) {
		this.ship = ship;
		this.type = type;
		Hitbox point = Entity.hitboxesOf(ship.getCurrentFrame(), Collision.anchorSetOf(7))[firstAnchor ? 0 : 1];
		offsetX = Fixed.fromInt(point.x);
		offsetY = Fixed.fromInt(point.y);
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void update() {
		switch (state) {
			case 1:
				if (ship.state == 2 || ship.state == 3) {
					startSequence();
					return;
				}
				setPosition(Fixed.add(ship.posX, offsetX), Fixed.add(ship.posY, offsetY));
				// velocity is 0, so this only runs the patterns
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
		state = 1;
		frameIndex = 0;
		setVelocity(0, 0);
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public void loadFrames() {
		frames = SpriteSheet.getFrames(495 + type % 3);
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
