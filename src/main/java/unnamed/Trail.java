package unnamed;

/**
 * A pod that circles a Bomber, its owner, and fires the bomber's track patterns. From its phase
 * it turns by turn degrees a tick, at a fixed radius. It ends quietly when its life is over, and
 * explodes when it is hit or when the bomber goes down; the bomber restarts ended pods.
 */
public class Trail extends LoopingUnit {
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

	/**
	 * The frames are loaded at once, since the bomber launches pods without loadFrames.
	 */
	public Trail(Entity owner, int turn, int phase) {
		super(494);
		setOwner(owner);
		this.turn = turn;
		this.phase = phase;
		health = 1;
		loadFrames();
	}

	public void setTracks(Spawner[] tracks) {
		setPatterns(tracks);
	}

	public void setLife(int life, int start) {
		this.life = life;
		this.start = start;
	}

	/**
	 * Starts it at its phase.
	 */
	public void playLoop() {
		super.startFrames();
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

	protected void live() {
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
		super.live();
	}

	public void startFrames() {
		playLoop();
	}
}
