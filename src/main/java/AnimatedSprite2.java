/**
 * Plays short sprite animations from fixed byte tables and queues the current frame with
 * SpriteManager. The constructor picks an image id and three tables by preset number: rects give
 * each frame's {x, y, width, height} in the image, index rows list which rect each step of an
 * animation shows, and offset rows give per-step position offsets from baseX/baseY. update
 * dispatches on kind, which setState sets, and most branches call advanceFrame with an animation
 * row. advanceFrame writes posX, posY and the source rect, which render then passes to drawFrame.
 * Kinds 29 and 30 count steps in frames and change state once their row is used up.
 */
public class AnimatedSprite2 extends Actor {
	/**
	 * Image id handed to SpriteManager.addSprite; set only by the constructor's preset switch.
	 */
	byte imageId;
	/**
	 * Row r is the step sequence for animation r; each entry is a row number in frameRects.
	 */
	byte frameIndices[][];
	/**
	 * Each row is {x, y, width, height}: the first two become offsetX/offsetY, the source corner
	 * in the image, and the last two the drawn size.
	 */
	byte frameRects[][];
	/**
	 * Row r holds 3 * frameIndices[r].length values: a facing-left x block, a facing-right x
	 * block, then a y block, each indexed by frame.
	 */
	byte frameOffsets[][];
	byte state3;
	/**
	 * Passed as the last argument of every addSprite call this class makes.
	 */
	byte layer2 = 2;
	/**
	 * Source corner of the current frame in the image; these stay 0 until advanceFrame first runs.
	 */
	int offsetX, offsetY;
	/**
	 * Anchor that advanceFrame adds the offset table values to; kind 29 zeroes it once its
	 * animation ends.
	 */
	short baseX, baseY;
	short originX, originY;
	
	/**
	 * When false, advanceFrame stops on the last step instead of wrapping to step 0.
	 */
	boolean looping;
	boolean movingUp;
	
	/**
	 * Preset 1 rects: widths 24, 10 and 4 sit side by side at x 0, 24 and 34 of the image.
	 */
	static final byte[][] animTable01 = new byte[][] {
		{0, 0, 24, 24},
		{24, 0, 10, 24},
		{34, 0, 4, 24}
	};
	
	static final byte[][] animTable02 = new byte[][] {
		{0},
		{},
		{},
		{},
		{0, 1, 1, 2, 2, 1, 1, 0}
	};
	
	/**
	 * Row 4 has 24 entries for the 8 steps of index row 4: facing left, step 2 reads entry 2 (x +
	 * 7), facing right it reads entry 8 + 2 = 10 (also 7), and y reads entry 18, which is 0.
	 */
	static final byte[][] animTable03 = new byte[][] {
		{0, 0, 0},
		{},
		{},
		{},
		{0, 7, 7, 10, 10, 7, 7, 0, 0, 7, 7, 10, 10, 7, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0}
	};
	
	static final byte[][] animTable04 = new byte[][] {
		{19, 20, 13, 14},
		{32, 20, 14, 14}
	};
	
	static final byte[][] animTable05 = new byte[][] {
		{0, 1}
	};
	
	static final byte[][] animTable06 = new byte[][] {
		{0, 0, 0, 0, 0, 0}
	};
	
	static final byte[][] animTable07 = new byte[][] {
		{13, 7, 10, 10},
		{0, 17, 12, 9},
		{12, 17, 12, 7}
	};
	
	static final byte[][] animTable08 = new byte[][] {
		{0},
		{1},
		{2}
	};
	
	static final byte[][] animTable09 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0},
		{0, 0, 0}
	};

	static final byte[][] animTable10 = new byte[][] {
		{0, 0, 24, 24},
		{24, 0, 24, 24},
		{48, 0, 24, 24}
	};
	
	static final byte[][] animTable11 = new byte[][] {
		{0},
		{1},
		{2}
	};
	
	static final byte[][] animTable12 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0},
		{0, 0, 0}
	};
	
	static final byte[][] animTable13 = new byte[][] {
		{0, 0, 18, 35},
		{18, 0, 18, 35}
	};
	
	static final byte[][] animTable14 = new byte[][] {
		{0},
		{1}
	};
	
	static final byte[][] animTable15 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0}
	};
	
	static final byte[][] animTable16 = new byte[][] {
		{0, 26, 12, 7},
		{13, 24, 10, 10}
	};
	
	static final byte[][] animTable17 = new byte[][] {
		{0},
		{1}
	};
	
	static final byte[][] animTable18 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0}
	};
	
	static final byte[][] animTable19 = new byte[][] {
		{0, 0, 12, 9},
		{12, 0, 12, 7},
		{0, 9, 12, 7}
	};
	
	static final byte[][] animTable20 = new byte[][] {
		{0},
		{1},
		{2}
	};
	
	static final byte[][] animTable21 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0},
		{0, 0, 0}
	};
	
	static final byte[][] animTable22 = new byte[][] {
	};
	
	static final byte[][] animTable23 = new byte[][] {
	};
	
	static final byte[][] animTable24 = new byte[][] {
	};
	
	static final byte[][] animTable25 = new byte[][] {
	};
	
	static final byte[][] animTable26 = new byte[][] {
	};
	
	static final byte[][] animTable27 = new byte[][] {
	};
	
	static final byte[][] animTable28 = new byte[][] {
		{0, 0, 24, 15},
		{0, 15, 19, 13},
		{0, 28, 14, 17},
		{24, 0, 19, 20},
		{19, 20, 24, 25}
	};
	
	static final byte[][] animTable29 = new byte[][] {
		{0, 1, 2},
		{},
		{},
		{2, 3, 4, 4}
	};
	
	static final byte[][] animTable30 = new byte[][] {
		{0, 1, 1, 0, 4, 4, 0, 2, 1},
		{},
		{},
		{0, 1, 3, 0, 0, -6, -8, 0, 0, 2, 5, 0}
	};
	
	static final byte[][] animTable31 = new byte[][] {
		{0, 0, 14, 58},
		{0, 10, 14, 48},
		{0, 20, 14, 38},
		{0, 30, 14, 28},
		{0, 40, 14, 18}
	};
	
	static final byte[][] animTable32 = new byte[][] {
		{4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0},
		{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4}
	};
	
	/**
	 * Each row is 45 values, three blocks of 15 that match the 15 steps of the same row in
	 * animTable32.
	 */
	static final byte[][] animTable33 = new byte[][] {
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		-40, -40, -40, -30, -30, -30, -20, -20, -20, -10, -10, -10, 0, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0,
		-10, -10, -10, -20, -20, -20, -30, -30, -30, -40, -40, -40}
	};
	
	
	static final byte[][] animTable34 = new byte[][] {
		{0, 0, 14, 48},
		{14, 0, 8, 48}
	};
	
	static final byte[][] animTable35 = new byte[][] {
		{1, 0},
		{0, 1}
	};
	
	static final byte[][] animTable36 = new byte[][] {
		{6, 0, 0, 0, 0, 0},
		{0, 6, 0, 0, 0, 0}
	};
	
	static final byte[][] animTable37 = new byte[][] {
		{0, 0, 10, 10},
		{0, 10, 10, 10}
	};
	
	static final byte[][] animTable38 = new byte[][] {
		{0},
		{1},
		{0, 0, 0, 0, 0},
		{1, 1, 1, 1, 1}
	};
	
	static final byte[][] animTable39 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0},
		{0, 4, 14, 24, 28, 0, -4, -14, -24, -28, 0, -12, -24, -12, 2},
		{0, 4, 14, 24, 28, 0, -4, -14, -24, -28, 0, -12, -24, -12, 2}
	};
	
	static final byte[][] animTable40 = new byte[][] {
		{98, 18, 7, 7}
	};
	
	static final byte[][] animTable41 = new byte[][] {
		{0}
	};
	
	static final byte[][] animTable42 = new byte[][] {
		{0, 0, 0}
	};
	
	static final byte[][] animTable43 = new byte[][] {
		{0, 0, 9, 9},
		{9, 0, 43, 9},
		{0, 9, 52, 10}
	};
	
	static final byte[][] animTable44 = new byte[][] {
		{0},
		{1},
		{2}
	};
	
	static final byte[][] animTable45 = new byte[][] {
		{2, -2, 0},
		{-7, 7, 0},
		{-50, 50, 0}
	};
	
	static final byte[][] animTable46 = new byte[][] {
		{0, 0, 29, 19}
	};
	
	static final byte[][] animTable47 = new byte[][] {
		{0}
	};
	
	static final byte[][] animTable48 = new byte[][] {
		{20, -20, 0}
	};
	
	static final byte[][] animTable49 = new byte[][] {
		{0, 0, 24, 11}
	};
	
	static final byte[][] animTable50 = new byte[][] {
		{0}
	};
	
	static final byte[][] animTable51 = new byte[][] {
		{20, -20, 0}
	};
	
	static final byte[][] animTable52 = new byte[][] {
		{0, 0, 22, 18},
		{0, 18, 22, 22}
	};
	
	static final byte[][] animTable53 = new byte[][] {
		{0},
		{1}
	};
	
	static final byte[][] animTable54 = new byte[][] {
		{0, 0, 0},
		{0, 0, 0}
	};
	
	static final byte[][] animTable55 = new byte[][] {
	};
	
	static final byte[][] animTable56 = new byte[][] {
	};
	
	static final byte[][] animTable57 = new byte[][] {
	};
	
	/**
	 * Sets base, origin and current position all to (x, y), so the first advanceFrame offsets from
	 * the spawn point.
	 */
	public AnimatedSprite2(int preset, int x, int y, boolean loop, boolean flip) {
		baseX = (short)x;
		baseY = (short)y;
		originX = (short)x;
		originY = (short)y;
		posX = (short)x;
		posY = (short)y;
		looping = loop;
		// flip is stored in facingLeft, which later picks the x column in advanceFrame and the draw
		// flip.
		facingLeft = flip;
		// frame is the step within the current animation row; it is 0 here and after every
		// setState.
		frame = 0;
		switch (preset) {
		    default:{
			break;
		    }
		    case 1: {
			imageId = 21;
			frameIndices = animTable02;
			frameRects = animTable01;
			frameOffsets = animTable03;
			break;
		    }
		    case 2: {
			imageId = 12;
			frameIndices = animTable05;
			frameRects = animTable04;
			frameOffsets = animTable06;
			break;
		    }
		    case 3: {
			imageId = 46;
			frameIndices = animTable08;
			frameRects = animTable07;
			frameOffsets = animTable09;
			break;
		    }
		    case 4: {
			imageId = 24;
			frameIndices = animTable11;
			frameRects = animTable10;
			frameOffsets = animTable12;
			break;
		    }
		    case 5: {
			imageId = 25;
			frameIndices = animTable14;
			frameRects = animTable13;
			frameOffsets = animTable15;
			break;
		    }
		    case 6: {
			imageId = 46;
			frameIndices = animTable17;
			frameRects = animTable16;
			frameOffsets = animTable18;
			break;
		    }
		    case 7: {
			imageId = 46;
			frameIndices = animTable20;
			frameRects = animTable19;
			frameOffsets = animTable21;
			break;
		    }
		    case 8: {
			imageId = 28;
			frameIndices = animTable23;
			frameRects = animTable22;
			frameOffsets = animTable24;
			break;
		    }
		    case 9: {
			imageId = 29;
			frameIndices = animTable26;
			frameRects = animTable25;
			frameOffsets = animTable27;
			break;
		    }
		    case 10: {
			imageId = 30;
			frameIndices = animTable29;
			frameRects = animTable28;
			frameOffsets = animTable30;
			break;
		    }
		    case 11: {
			imageId = 31;
			frameIndices = animTable32;
			frameRects = animTable31;
			frameOffsets = animTable33;
			break;
		    }
		    case 12: {
			imageId = 32;
			frameIndices = animTable35;
			frameRects = animTable34;
			frameOffsets = animTable36;
			break;
		    }
		    case 13: {
			imageId = 33;
			frameIndices = animTable38;
			frameRects = animTable37;
			frameOffsets = animTable39;
			break;
		    }
		    case 14: {
			imageId = 34;
			frameIndices = animTable41;
			frameRects = animTable40;
			frameOffsets = animTable42;
			break;
		    }
		    case 15: {
			imageId = 36;
			frameIndices = animTable44;
			frameRects = animTable43;
			frameOffsets = animTable45;
			break;
		    }
		    case 16: {
			imageId = 37;
			frameIndices = animTable47;
			frameRects = animTable46;
			frameOffsets = animTable48;
			break;
		    }
		    case 17: {
			imageId = 38;
			frameIndices = animTable50;
			frameRects = animTable49;
			frameOffsets = animTable51;
			break;
		    }
		    case 18: {
			imageId = 43;
			frameIndices = animTable53;
			frameRects = animTable52;
			frameOffsets = animTable54;
			break;
		    }
		}
		// Initial size comes from the rect named by row 0's first step. For preset 2,
		// frameIndices[0][0] is 0 and animTable04[0] is {19, 20, 13, 14}, giving 13 by 14. This
		// lookup needs the preset to have set tables with a non-empty row 0.
		width = (short) frameRects[frameIndices[0][0]][2];
		height = (short) frameRects[frameIndices[0][0]][3];
	}
	/**
	 * Kinds 7 and 32 queue nothing, so the sprite is not drawn in those states.
	 */
	public void render() {
            if( kind == 7 || kind == 32){
                return;
            }
            drawFrame();
	}
	public void update() {
		// kind chooses the animation row: kind 27 plays row 0, 26 row 1 and 28 row 2 on every
		// call; kinds not listed do nothing.
		switch (kind) {
			default: {
				break;
			}
                        // The first call spawns an effect at the current position and bumps
                        // frames, so the effect happens once; a later call moves to kind 32.
                        // active is cleared on both paths, after setState has set it to true.
                        case 7: {
                            if (frames == 0) {
                                Game.addEffect(posX, posY, 0, 0);
                                frames++;
                            } else {
                                setState((byte) 32);
                            }
                            active = false;
                            break;
                        }
			case 26: {
                            advanceFrame(1);
                            break;
			}
			case 27: {
                            advanceFrame(0);
                            break;
			}
			case 28: {
                            advanceFrame(2);
                            break;
			}
			case 29: {
                            advanceFrame(3);
                            // frames counts calls, not the shown step, so with a 4-step row the
                            // else runs on the fifth call; without looping, that call redraws the
                            // last step once more before the state changes.
                            if (frames < frameIndices[3].length) {
                                frames++;
                            } else {
                                // Clearing the anchor means any later advanceFrame offsets from
                                // (0, 0) rather than from the spawn point.
                                baseX = 0;
                                baseY = 0;
                                setState((byte) 32);
                            }
                            break;
			}
			case 30: {
                            advanceFrame(4);
                            if (frames < frameIndices[4].length) {
                                frames++;
                            } else {
                                // Hands over to kind 27, which plays row 0 from step 0 because
                                // setState resets frame and frames.
                                setState((byte) 27);
                            }
                            break;
			}
			case 32: {
                            active = false;
                            break;
			}
		}
	}
	/**
	 * Resets both counters so the next update starts the new kind's row at step 0; kind and state3
	 * get the same value.
	 */
	public void setState(byte newState) {
		frame = 0;
		state3 = newState;
		active = true;
		frames = 0;
		kind = newState;
	}
	
	
	
	// Each offsets row holds the x values, the mirrored x values and the y values, one per frame.
	private void advanceFrame(int frameIndex) {
		if (facingLeft) {
			// Facing left reads the first block, indexed directly by frame.
			posX = (short)(baseX + frameOffsets[frameIndex][frame]);
		} else {
			// Facing right skips the first block; with 8 steps, step 2 reads entry 10.
			posX = (short)(baseX + frameOffsets[frameIndex][frame + frameIndices[frameIndex].length]);
		}
		// The y block starts after both x blocks, at 2 * length + frame.
		posY = (short)(baseY + frameOffsets[frameIndex][frame + frameIndices[frameIndex].length + frameIndices[frameIndex].length]);
		// The step's rect row supplies the source corner and size, so width and height can change
		// on every step.
		offsetX = frameRects[frameIndices[frameIndex][frame]][0];
		offsetY = frameRects[frameIndices[frameIndex][frame]][1];
		width = (short) frameRects[frameIndices[frameIndex][frame]][2];
		height = (short) frameRects[frameIndices[frameIndex][frame]][3];
		// Advances until the last step. At the end, frame wraps to 0 only when looping; otherwise
		// it stays on the last step and repeats it each call.
		if (frame < (frameIndices[frameIndex].length - 1)) {
			frame++;
		} else {
			if (looping) {
				frame = 0;
			}
		}
	}
	
	private void drawFrame() {
		drawSprite(imageId, posX, posY, offsetX, offsetY, width, height, facingLeft);
	}
	
	private void drawSprite(int imageId, int x, int y, int imgX, int imgY, int imgWidth, int imgHeight, boolean flip) {
		// The value 36 is passed unchanged; flip is facingLeft, supplied by drawFrame.
		SpriteManager.addSprite(imageId, x, y, imgX, imgY, imgWidth, imgHeight, 36, flip, layer2);
	}
}
