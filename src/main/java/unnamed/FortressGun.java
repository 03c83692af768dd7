package unnamed;

/**
 * A gun on a Fortress, held at one anchor of the fortress's frame. It is shot down on its own, but
 * fires only while its group is open: mode 0 launches copies of a payload unit, the other modes
 * run the gun's fire patterns. It goes down with the fortress.
 */
public class FortressGun extends LoopingUnit {
	/**
	 * The point set of the fortress's frame that holds the anchors.
	 */
	public static int anchorSet = 7;
	private Fortress fortress;
	private int anchor;
	/**
	 * Set by Fortress.setup.
	 */
	int group;
	private int offsetX, offsetY;
	private Unit payload;
	private int launchDelay, launchTimer;

	public FortressGun() {
		super(495);
	}

	public void configure(Fortress f, int type, int mode, int anchor, int stat) {
		fortress = f;
		sequence = 495 + type % 3;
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

	protected void live() {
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
				launchCopy(payload);
			}
		}
		loop();
	}

	public void startFrames() {
		super.startFrames();
		launchTimer = 0;
	}
}
