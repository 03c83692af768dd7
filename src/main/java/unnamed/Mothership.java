package unnamed;

/**
 * A carrier that launches copies of its units from where it is: one after another, gap + 1 ticks
 * apart, then a pause of interval + 1 ticks before the first again. Its guns ride on it and go
 * down with it.
 */
public class Mothership extends LoopingUnit {
	public MothershipGun[] guns;
	private Unit[] units;
	private int interval;
	private int gap;
	private int timer;
	private int next;

	/**
	 * The frames are loaded at once, since the stage loader places the guns on them.
	 */
	public Mothership(Unit[] units, int interval, int gap) {
		super(492);
		this.units = units;
		this.interval = interval;
		this.gap = gap;
		loadFrames();
	}

	protected void live() {
		super.live();
		if (units.length > 0 && timer++ >= (next == 0 ? interval : gap)) {
			timer = 0;
			launchCopy(units[next]);
			next = (next + 1) % units.length;
		}
	}

	public void startFrames() {
		super.startFrames();
		timer = 0;
		next = 0;
	}

	/**
	 * The body frame also before launch, for placing the guns.
	 */
	public short getCurrentFrame() {
		return state == 0 ? bodyFrame() : super.getCurrentFrame();
	}
}
