package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit that loops one frame sequence while alive and plays the explosion once before it is
 * gone. The unit types known only by name are nothing more; the carriers, guns, segments and pods
 * of the stage records add their own moves on top.
 */
public abstract class LoopingUnit extends Unit {
	/**
	 * The sequence looped in state 1.
	 */
	protected int sequence;
	private short[] frames;
	private short[] explosion;
	private int frameIndex;

	protected LoopingUnit(int typeId, int sequence) {
		this.typeId = typeId;
		this.sequence = sequence;
	}

	protected LoopingUnit(int sequence) {
		this.sequence = sequence;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		if (state == 1 || state == 2) {
			SpriteSheet.draw(g, getCurrentFrame(), Fixed.toInt(posX) + offsetX, Fixed.toInt(posY) + offsetY);
		}
	}

	public void startFrames() {
		state = 1;
		frameIndex = 0;
	}

	public void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public void update() {
		switch (state) {
			case 1:
				live();
				break;
			case 2:
				explode();
				break;
		}
	}

	/**
	 * A tick alive: it moves, runs its patterns and steps the loop. Carriers, guns, segments and
	 * pods put their own moves around this.
	 */
	protected void live() {
		updateMovement();
		loop();
	}

	/**
	 * The next frame of the loop.
	 */
	protected final void loop() {
		frameIndex = ++frameIndex % frames.length;
	}

	/**
	 * The next frame of the explosion; after the last one the unit is gone.
	 */
	private void explode() {
		if (frameIndex < explosion.length - 1) {
			frameIndex++;
		} else {
			state = 3;
		}
	}

	public final void loadFrames() {
		frames = SpriteSheet.getFrames(sequence);
		explosion = SpriteSheet.getFrames(190);
	}

	public final Hitbox[] getHitboxes(int set) {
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

	/**
	 * Launches a copy of the template at this unit, with the template's velocity.
	 */
	protected final void launchCopy(Unit template) {
		Unit unit = (Unit) template.copy();
		unit.loadFrames();
		unit.setPosition(posX, posY);
		unit.setVelocity(template.velocityX, template.velocityY);
		unit.startFrames();
		GameWorld.addEnemy(unit);
	}

	/**
	 * The loop's frame also before launch, for carriers whose guns are placed on it.
	 */
	protected final short bodyFrame() {
		return frames[frameIndex];
	}
}
