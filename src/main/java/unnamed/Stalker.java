package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite that loops one frame sequence while it moves and plays a second
 * sequence once before it is done.
 */
public final class Stalker
 extends Unit {
	// subclasses MUST set their type id:
	{ typeId = 13; }

	//------------------------------------------------
	// instance vars

	// animation frames
	private short[] primaryFrames;
	private short[] secondaryFrames;

	private int frameIndex;

	//------------------------------------------------
	// geometry

	public final void paint(Graphics g, int xOffset, int yOffset) {

		// States other than 1 and 2, such as 3 after the secondary sequence ends, draw nothing.
		switch(state) {
			case 1:
				SpriteSheet.draw(
					g,
					primaryFrames[frameIndex],
					MathUtil.toInt(posX) + xOffset,
					MathUtil.toInt(posY) + yOffset);
				break;

			case 2:
				SpriteSheet.draw(
					g,
					secondaryFrames[frameIndex],
					MathUtil.toInt(posX) + xOffset,
					MathUtil.toInt(posY) + yOffset);
				break;
		}
	}

	/**
	 * The spawners become this sprite's children, aimed at it and switched to the alternate pools.
	 */
	public final void attachChildren(Spawner spawners[]) {
		children = spawners;
		for(int i=0; i < children.length; i++) {
			children[i].actor = this;
			children[i].markPlayerSide();
		}
	}

	//------------------------------------------------
	// control

	public final void startFrames() {
		state = 1;
		frameIndex  = 0;
	}

	public final void startSequence() {
		state = 2;
		frameIndex = 0;
	}

	public final void update() {
		switch(state) {
			case 1:
				// if we haven't reached last frame
				// advance to next frame.  loop back to start
				// otherwise
				if(behaviour != null) {
					// The behavior runs before the move, so the velocity it sets applies this
					// tick.
					behaviour.update();
				}

				posX = MathUtil.move(posX, velocityX);
				posY = MathUtil.move(posY, velocityY);

				if(children != null) {
					for(int i=0; i < children.length; i++) {
						children[i].update();
					}
				}

				// cycle between all frames.
				frameIndex = ++frameIndex % primaryFrames.length;

				break;

			case 2:
				// if we haven't reached last frame
				// advance to next frame.  check for end state
				// otherwise
				if(frameIndex < secondaryFrames.length - 1) {
					frameIndex++;
					break;
				}
				
				state = 3;

				break;
		}
	}

	public final void runChildren() {
		if(children != null) {
			for(int i=0; i < children.length; i++) {
				children[i].fire();
			}
		}
	}

	//------------------------------------------------
	// memory

	public final void loadFrames() {
		// Must run before state 1 or 2 is drawn or advanced, since those index the arrays
		// directly.
		primaryFrames = SpriteSheet.frameSequence(92);
		secondaryFrames = SpriteSheet.frameSequence(190);
	}

	//------------------------------------------------
	// interaction

	public final Hitbox[] getHitboxes(int frameSeq) {
		// Hitboxes exist only in state 1; null makes a spawner skip spawning.
		if(state == 1) {
			return Entity.hitboxesOf(primaryFrames[frameIndex], frameSeq);
		} else {
			return null;
		}
	}

	public final short getCurrentFrame() {
		switch(state) {
			case 1:
				return primaryFrames[frameIndex];

			case 2:
				return secondaryFrames[frameIndex];

			default:
				// -1 signals no current frame.
				return -1;
		}
	}
}
