package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A homing missile or smoke ball: a size by size ball that turns toward its target while the
 * target is alive, and on a hit shrinks away in a few ticks. The pool reuses flames without
 * loadFrames, so the owner sets place, velocity and target each time.
 */
public final class Flame extends Entity {
	public int size;
	private int endTimer;
	/**
	 * Ticks of the end sequence.
	 */
	private static final int END_TIME = 4;

	/**
	 * Places the flame at (x, y), heading along angle degrees at speed.
	 */
	public final void place(int x, int y, int speed, int angle) {
		setAim(x, y, speed, angle);
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int d = state == 1 ? size : state == 2 ? size * endTimer / END_TIME : 0;
		if (d > 0) {
			g.setClip(0, 0, Screen.width, Screen.height);
			g.setColor(0xFF8020);
			g.fillArc(Fixed.toInt(posX) + offsetX - d / 2, Fixed.toInt(posY) + offsetY - d / 2, d, d, 0, 360);
		}
	}

	/**
	 * In state 1 the velocity turns a quarter of the way toward the target each tick.
	 */
	public final void update() {
		if (state == 1) {
			if (target != null && target.state == 1) {
				int angle = Trig.angleOf(Fixed.sub(screenY(target), posY), Fixed.sub(screenX(target), posX));
				velocityX += (Trig.velocityX(speed, angle) - velocityX) / 4;
				velocityY += (Trig.velocityY(speed, angle) - velocityY) / 4;
			}
			updateMovement();
		} else if (state == 2) {
			if (endTimer > 0) {
				endTimer--;
			} else {
				state = 3;
			}
		}
	}

	public final void startFrames() {
		state = 1;
	}

	public final void startSequence() {
		state = 2;
		endTimer = END_TIME;
	}

	/**
	 * A new flame's size and damage.
	 */
	public final void loadFrames() {
		size = 8;
		damage = 10;
	}

	public final Hitbox[] getHitboxes(int set) {
		return null;
	}

	public final short getCurrentFrame() {
		return -1;
	}
}
