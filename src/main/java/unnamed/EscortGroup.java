package unnamed;

/**
 * A leader with escorts in formation. The escorts are launched with it, each at its own position
 * from the stage file taken as an offset from the leader, and held there for the formation time;
 * then, or as soon as the leader goes down, they break off with their own velocity and behaviour.
 */
public class EscortGroup extends LoopingUnit {
	private Unit[] units;
	private int formationTime;
	private int timer;
	private boolean released;
	private int[] offsetX, offsetY;
	// what the escorts get back when they break off
	private int[] keptX, keptY;
	private Behavior[] keptBehaviours;

	public EscortGroup(Unit[] units, int formationTime) {
		super(493);
		this.units = units;
		this.formationTime = formationTime;
		offsetX = new int[units.length];
		offsetY = new int[units.length];
		for (int i = 0; i < units.length; i++) {
			offsetX[i] = units[i].posX;
			offsetY[i] = units[i].posY;
		}
		keptX = new int[units.length];
		keptY = new int[units.length];
		keptBehaviours = new Behavior[units.length];
	}

	/**
	 * Going down, it lets the escorts break off.
	 */
	public void update() {
		if (state == 2) {
			release();
		}
		super.update();
	}

	protected void live() {
		super.live();
		if (timer++ >= formationTime) {
			release();
		}
		holdFormation();
	}

	private void holdFormation() {
		if (!released) {
			for (int i = 0; i < units.length; i++) {
				units[i].setPosition(Fixed.add(posX, offsetX[i]), Fixed.add(posY, offsetY[i]));
				units[i].setVelocity(0, 0);
			}
		}
	}

	private void release() {
		if (!released) {
			released = true;
			for (int i = 0; i < units.length; i++) {
				units[i].setVelocity(keptX[i], keptY[i]);
				units[i].behaviour = keptBehaviours[i];
			}
		}
	}

	/**
	 * Launches the escorts with it; until they break off they have no behaviour and no velocity of
	 * their own.
	 */
	public void startFrames() {
		super.startFrames();
		timer = 0;
		for (int i = 0; i < units.length; i++) {
			Unit unit = units[i];
			keptX[i] = unit.velocityX;
			keptY[i] = unit.velocityY;
			keptBehaviours[i] = unit.behaviour;
			unit.behaviour = null;
			unit.loadFrames();
			unit.startFrames();
			GameWorld.addEnemy(unit);
		}
		holdFormation();
	}

	/**
	 * The escorts also break off when it leaves the screen.
	 */
	public void afterUpdate() {
		super.afterUpdate();
		if (state == 3) {
			release();
		}
	}
}
