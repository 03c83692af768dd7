package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A gun on a Fortress, held at one anchor of the fortress's frame. It is shot down on its own, but
 * fires only while its group is open: mode 0 launches copies of a payload unit, the other modes
 * run the gun's fire patterns. It goes down with the fortress.
 */
public class FortressGun extends Unit {
	/**
	 * The point set of the fortress's frame that holds the anchors.
	 */
	public static int anchorSet = 7;
	private Fortress fortress;
	private int type;
	private int anchor;
	/**
	 * Set by Fortress.setup.
	 */
	int group;
	private int offsetX, offsetY;
	private Unit payload;
	private int launchDelay, launchTimer;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	public void configure(Fortress f, int type, int mode, int anchor, int stat) {
		fortress = f;
		this.type = type;
		this.anchor = anchor;
		setStats(stat, 0);
	}

	/**
	 * A copy of payload is launched every delay + 1 ticks while the group is open.
	 */
	public void setPayload(Unit payload, int delay) {
		this.payload = payload;
		launchDelay = delay;
	}

	/**
	 * From now on the gun rides on its anchor.
	 */
	public void attach() {
		Hitbox point = Entity.hitboxesOf(fortress.getCurrentFrame(), anchorSet)[anchor];
		offsetX = Fixed.fromInt(point.x);
		offsetY = Fixed.fromInt(point.y);
		setVelocity(0, 0);
	}

	public void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void update() {
		switch (state) {
			case 1:
				if (fortress.state == 2 || fortress.state == 3) {
					startSequence();
					return;
				}
				setPosition(Fixed.add(fortress.posX, offsetX), Fixed.add(fortress.posY, offsetY));
				if (fortress.group == group) {
					// velocity is 0, so this only runs the patterns
					updateMovement();
					if (payload != null && launchTimer++ >= launchDelay) {
						launchTimer = 0;
						Unit unit = (Unit) payload.copy();
						unit.loadFrames();
						unit.setPosition(posX, posY);
						unit.setVelocity(payload.velocityX, payload.velocityY);
						unit.startFrames();
						GameWorld.addBoss(unit);
					}
				}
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
		launchTimer = 0;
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
