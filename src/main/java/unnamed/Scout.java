package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite with one frame sequence per direction and a sequence that is
 * played once before it is done.
 */
public final class Scout
 extends Unit {
	// subclasses MUST set their type id:
	{ typeId = 0; }

	//------------------------------------------------
	// instance vars

	// animation frames
	private short[][] frameTable;
	private short[] loopFrames;

	private int frameIndex;

	//------------------------------------------------
	// geometry

	public final void paint(Graphics g, int xOffset, int yOffset) {

		// State 3 draws nothing.
		switch(state) {
			case 1:
				SpriteSheet.draw(
					g,
					frameTable[direction][frameIndex],
					FixedMath.toInt(posX) + xOffset,
					FixedMath.toInt(posY) + yOffset);
				break;

			case 2:
				SpriteSheet.draw(
					g,
					loopFrames[frameIndex],
					FixedMath.toInt(posX) + xOffset,
					FixedMath.toInt(posY) + yOffset);
				break;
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
		// Every state except 2 only moves. frameIndex is never stepped in state 1, so each
		// direction shows its first frame.
		if (state == 2) {

			// if we haven't reached last frame
			// advance to next frame.  check for end state
			// otherwise
			if(frameIndex < loopFrames.length - 1) {
				frameIndex++;
				return;
			}
			
			// After the last once-frame, state 3 is entered and both arrays are nulled.
			state = 3;
			releaseFrames();

		} else {
			updateMovement();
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
		// load all frames, one sequence per direction
		frameTable = new short[8][];
		frameTable[0] = SpriteSheet.frameSequence(0);
		frameTable[1] = SpriteSheet.frameSequence(1);
		frameTable[2] = SpriteSheet.frameSequence(2);
		frameTable[3] = SpriteSheet.frameSequence(3);
		frameTable[4] = SpriteSheet.frameSequence(4);
		frameTable[5] = SpriteSheet.frameSequence(5);
		frameTable[6] = SpriteSheet.frameSequence(6);
		frameTable[7] = SpriteSheet.frameSequence(7);

		loopFrames = SpriteSheet.frameSequence(190);

		frameIndex = 0;
	}

	private void releaseFrames() {
		frameTable = null;
		loopFrames = null;
	}

	//------------------------------------------------
	// interaction

	public final Hitbox[] getHitboxes(int frameSeq) {
		// Hitboxes only in state 1, from the current direction's frame.
		if(state == 1) {
			return Entity.hitboxesOf(frameTable[direction][frameIndex], frameSeq);
		} else {
			return null;
		}
	}

	public final short getCurrentFrame() {
		// State 2 reads the once-sequence; the other states have no frame.
		if(state == 1) {
			// return the frame set for the current direction
			return frameTable[direction][frameIndex];

		} else if(state == 2) {
			// secondary state requires no directional frames
			return loopFrames[frameIndex];
		}
		return -1;
	}
}
