package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A laser beam fixed to a point of the entity that fires it (target). Category 0 beams go up the
 * screen, the others down. While the beam hits something, firing is set and shotOffset is the
 * distance to what it hits, so the beam is drawn only that far. It lasts duration ticks and ends
 * with the entity that fires it.
 */
public final class Turret extends Entity {
	public int duration;
	public boolean firing;
	public int shotOffset;
	private int sprite;
	private int length;
	private int offsetX, offsetY;
	private int timer;
	private static final int WIDTH = 6;
	private static final int[] COLORS = { 0x40C0FF, 0xFF4040, 0x40FF40, 0xFFFF40 };

	public Turret() {
		damage = 1;
	}

	public final void setSprite(int sprite) {
		this.sprite = sprite;
	}

	public final void setLength(int length) {
		this.length = length;
	}

	/**
	 * A new beam with this one's look, length, duration, side and damage.
	 */
	public final Turret duplicate() {
		Turret copy = new Turret();
		copy.sprite = sprite;
		copy.length = length;
		copy.duration = duration;
		copy.category = category;
		copy.damage = damage;
		return copy;
	}

	/**
	 * The beam starts this many pixels from the firing entity's origin.
	 */
	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final void paint(Graphics g, int x, int y) {
		if (state != 1) {
			return;
		}
		int reach = firing ? shotOffset : length;
		int left = Fixed.toInt(posX) + x - WIDTH / 2;
		int top = Fixed.toInt(posY) + y;
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(COLORS[sprite % COLORS.length]);
		g.fillRect(left, category == 0 ? top - reach : top, WIDTH, reach);
		g.setColor(0xFFFFFF);
		g.fillRect(left + WIDTH / 3, category == 0 ? top - reach : top, WIDTH / 3, reach);
	}

	/**
	 * Follows the firing entity and counts down the duration.
	 */
	public final void update() {
		if (state != 1) {
			return;
		}
		if (target == null || target.state == 2 || target.state == 3 || timer >= duration) {
			state = 3;
			return;
		}
		timer++;
		setPosition(Fixed.add(screenX(target), Fixed.fromInt(offsetX)), Fixed.add(screenY(target), Fixed.fromInt(offsetY)));
	}

	/**
	 * The distance from the beam's start to e when the beam meets e's boxes of the given mode,
	 * otherwise -1.
	 */
	public final int checkHit(Entity e, int mode) {
		int x = Fixed.toInt(posX);
		int y = Fixed.toInt(posY);
		int ex = Fixed.toInt(screenX(e));
		int ey = Fixed.toInt(screenY(e));
		int top = category == 0 ? y - length : y;
		if (!Collision.overlaps(x - WIDTH / 2, top, WIDTH, length, e.getCurrentFrame(), ex, ey, mode)) {
			return -1;
		}
		return Math.abs(y - ey);
	}

	public final void startFrames() {
		state = 1;
		timer = 0;
		firing = false;
		if (target != null) {
			setPosition(Fixed.add(screenX(target), Fixed.fromInt(offsetX)), Fixed.add(screenY(target), Fixed.fromInt(offsetY)));
		}
	}

	public final void startSequence() {
		state = 3;
	}

	public final void loadFrames() {
	}

	public final Hitbox[] getHitboxes(int set) {
		return null;
	}

	public final short getCurrentFrame() {
		return -1;
	}
}
