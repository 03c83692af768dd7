package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite with one looping frame sequence per direction and a sequence
 * that is played once before it is done.
 */
public final class Wasp
 extends Unit {
	// subclasses MUST set their type id:
	{ typeId = 14; }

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
					xOffset + MathUtil.toInt(posX),
					yOffset + MathUtil.toInt(posY));
				break;

			case 2:
				SpriteSheet.draw(
					g,
					loopFrames[frameIndex],
					xOffset + MathUtil.toInt(posX),
					yOffset + MathUtil.toInt(posY));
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
		switch(state) {
			case 1:
				// Motion is updated before the frame steps. The modulo uses the current
				// direction's sequence length.
				updateMovement();

				// cycle between all frames.
				frameIndex = ++frameIndex % frameTable[direction].length;

				break;

			case 2:
				// if we haven't reached last frame
				// advance to next frame.  check for end state
				// otherwise
				if(frameIndex < loopFrames.length - 1) {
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
		// load all frames, one sequence per direction
		frameTable = new short[8][];
		// Eight sequences indexed by direction 0–7; directions 2 and 3, and 5 and 6, share a
		// sequence.
		frameTable[0] = SpriteSheet.frameSequence(407);
		frameTable[1] = SpriteSheet.frameSequence(405);
		frameTable[2] = SpriteSheet.frameSequence(403);
		frameTable[3] = SpriteSheet.frameSequence(403);
		frameTable[4] = SpriteSheet.frameSequence(404);
		frameTable[5] = SpriteSheet.frameSequence(402);
		frameTable[6] = SpriteSheet.frameSequence(402);
		frameTable[7] = SpriteSheet.frameSequence(406);

		loopFrames = SpriteSheet.frameSequence(190);
	}

	//------------------------------------------------
	// interaction

	public final Hitbox[] getHitboxes(int frameSeq) {
		if(state == 1) {
			// Hitboxes come from the current direction's frame, only in state 1.
			return Entity.hitboxesOf(getCurrentFrame(), frameSeq);
		} else {
			return null;
		}
	}

	public final short getCurrentFrame() {
		switch(state) {
			case 1:
				return frameTable[direction][frameIndex];

			case 2:
				return loopFrames[frameIndex];

			default:
				// -1 signals no current frame.
				return -1;
		}
	}
}
