package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of everything that moves in the world. Positions and velocities are fixed point. state is
 * 0 waiting to spawn, 1 alive, 2 playing the end sequence, 3 gone, 4 turning and 5 invincible.
 * Ground enemies and towers hold map y; the rest hold screen y.
 */
public abstract class Entity {

	/**
	 * The type code that GameWorld.createUnit builds this class from; -1 for classes it does not
	 * build.
	 */
	public int typeId = -1;
	public int state;
	public int posX, posY;
	public int velocityX, velocityY;
	/**
	 * Octant of the velocity: 0 up, 2 right, 4 down, 6 left. It keeps its value while the entity
	 * stands still.
	 */
	public int direction = 4;
	/**
	 * Speed given by setAim or setSpeed.
	 */
	public int speed;
	public Behavior behaviour;
	/**
	 * The fire patterns; each one calls runChildren when a shot is due.
	 */
	public Spawner[] children;
	public Entity target;
	public int health;
	public int damage;
	/**
	 * Score for destroying this entity.
	 */
	public int points;
	public int category;
	public int frameDelay;
	public int holdLimit;
	public int halfWidth, halfHeight;
	private int spawnTime;

	public abstract void paint(Graphics g, int offsetX, int offsetY);

	/**
	 * One tick.
	 */
	public abstract void update();

	/**
	 * Enters state 1.
	 */
	public abstract void startFrames();

	/**
	 * Enters state 2, the end sequence.
	 */
	public abstract void startSequence();

	public abstract void loadFrames();

	/**
	 * The current frame's points of the given set, or null.
	 */
	public abstract Hitbox[] getHitboxes(int set);

	/**
	 * The current frame id, -1 when there is none.
	 */
	public abstract short getCurrentFrame();

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void setVelocity(int vx, int vy) {
		velocityX = vx;
		velocityY = vy;
	}

	/**
	 * Places the entity and sends it at speed along angle degrees.
	 */
	public final void setAim(int x, int y, int speed, int angle) {
		setPosition(x, y);
		this.speed = speed;
		setVelocity(Trig.velocityX(speed, angle), Trig.velocityY(speed, angle));
	}

	public final int getSpeed() {
		return speed;
	}

	/**
	 * stat is the health, which is also the score; hit is the damage dealt.
	 */
	public final void setStats(int stat, int hit) {
		health = stat;
		points = stat;
		damage = hit;
	}

	public final void setSpawnTime(int time) {
		spawnTime = time;
	}

	public final int getSpawnTime() {
		return spawnTime;
	}

	/**
	 * The patterns get this entity as their actor.
	 */
	public void setPatterns(Spawner[] patterns) {
		children = patterns;
		if (patterns != null) {
			for (int i = 0; i < patterns.length; i++) {
				patterns[i].actor = this;
			}
		}
	}

	/**
	 * A tower's look is its row (animIndex), so it ignores the stage file's sprite number; bullets
	 * and lasers override this.
	 */
	public void setSprite(int sprite) {
	}

	/**
	 * The behaviour follows the same target.
	 */
	public void setTarget(Entity target) {
		this.target = target;
		if (behaviour != null) {
			behaviour.target = target;
		}
	}

	/**
	 * Dropping to 0 health starts the end sequence.
	 */
	public void takeDamage(int amount) {
		health -= amount;
		if (health <= 0 && state == 1) {
			startSequence();
		}
	}

	/**
	 * Fires every pattern that is due.
	 */
	public void runChildren() {
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].fire();
			}
		}
	}

	/**
	 * Runs the behaviour, moves by the velocity, turns direction to follow it and steps the
	 * patterns.
	 */
	public final void updateMovement() {
		if (behaviour != null) {
			behaviour.update();
		}
		posX = Fixed.add(posX, velocityX);
		posY = Fixed.add(posY, velocityY);
		if (velocityX != 0 || velocityY != 0) {
			direction = (2 + Trig.angleOf(velocityY, velocityX) / 45) % 8;
		}
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				children[i].update();
			}
		}
	}

	/**
	 * Ends the entity once it is more than 100 pixels outside the screen.
	 */
	public void afterUpdate() {
		int x = Fixed.toInt(posX);
		int y = Fixed.toInt(posY);
		if (x < -100 || x > Screen.width + 100 || y < -100 || y > Screen.height + 100) {
			state = 3;
		}
	}

	/**
	 * Where e is on the screen: ground enemies and towers hold map space, shifted by the scroll.
	 */
	static int screenX(Entity e) {
		if (e instanceof GroundEnemy || e instanceof Tower) {
			return Fixed.sub(e.posX, Fixed.fromInt(LevelScreen.scrollX));
		}
		return e.posX;
	}

	static int screenY(Entity e) {
		if (e instanceof GroundEnemy || e instanceof Tower) {
			return Fixed.applyScroll(e.posY, LevelScreen.scrollY);
		}
		return e.posY;
	}

	/**
	 * The points of a frame's point set, or null.
	 */
	public static Hitbox[] hitboxesOf(short frame, int set) {
		return SpriteSheet.getPoints(frame, set);
	}

	/**
	 * A stage file's category code; the codes are used as they are.
	 */
	public static int categoryOf(short code) {
		return code;
	}
}
