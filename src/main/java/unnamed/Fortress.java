package unnamed;

/**
 * A flying fortress that carries groups of guns. It opens one group at a time: it flies to that
 * group's point and holds there while the group's guns fire, and once they are all down it moves
 * on to the next point. The fortress itself has no stats and cannot be beaten; it explodes when
 * its last group is down, and the guns still on it go down with it.
 */
public class Fortress extends LoopingUnit {
	private FortressGun[][] guns;
	private Hitbox[] points;
	/**
	 * The open group; guns.length once every group is down.
	 */
	int group;

	/**
	 * The frames are loaded at once, since the stage loader places the guns on them.
	 */
	public Fortress() {
		super(491);
		loadFrames();
	}

	/**
	 * points[j] is where group j is opened, in whole screen pixels.
	 */
	public void setup(int x, int y, int speed, FortressGun[][] guns, Hitbox[] points) {
		setPosition(x, y);
		this.speed = speed;
		this.guns = guns;
		this.points = points;
		for (int j = 0; j < guns.length; j++) {
			for (int n = 0; n < guns[j].length; n++) {
				guns[j][n].group = j;
			}
		}
	}

	protected void live() {
		while (group < guns.length && isDown(guns[group])) {
			group++;
		}
		if (group == guns.length) {
			startSequence();
			return;
		}
		int dx = Fixed.sub(Fixed.fromInt(points[group].x), posX);
		int dy = Fixed.sub(Fixed.fromInt(points[group].y), posY);
		if (Trig.magnitude(dx, dy) > speed) {
			int angle = Trig.angleOf(dy, dx);
			setVelocity(Trig.velocityX(speed, angle), Trig.velocityY(speed, angle));
		} else {
			setVelocity(dx, dy);
		}
		super.live();
	}

	private static boolean isDown(FortressGun[] group) {
		for (int i = 0; i < group.length; i++) {
			if (group[i].state != 2 && group[i].state != 3) {
				return false;
			}
		}
		return true;
	}

	public void startFrames() {
		super.startFrames();
		group = 0;
	}

	/**
	 * Hits and rams end nothing while a group of guns is left.
	 */
	public void startSequence() {
		if (group == guns.length) {
			super.startSequence();
		}
	}

	/**
	 * The body frame also before launch, for placing the guns.
	 */
	public short getCurrentFrame() {
		return state == 0 ? bodyFrame() : super.getCurrentFrame();
	}
}
