import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The rules the jobs rest on, each seen through the game as GameCanvas runs it. */
public class RulesTest extends CanvasTestBase {

	/** Frames from placing the player at stage 4's goal until stage 5 opens. */
	int ticksToClearStage4() {
		place(3500, 312);
		return until(40, () -> Game.stage == 4);
	}

	@Test
	public void waitsShareOneCountdownSoTwoRunningTogetherShortenEachOther() {
		startAt(3);
		assertEquals(21, ticksToClearStage4());
		// A new game's title wait still runs into a stage set straight away, and counts down too.
		newCanvas();
		startGame();
		game.setStage((byte) 3);
		assertTrue(game.refreshPending);
		assertEquals(11, ticksToClearStage4());
	}

	/** Waits for the next change of health or energy and returns it as {health, energy}. */
	int[] nextHit() {
		PlayerSprite p = player();
		int health = p.velocityX, energy = p.energy;
		until(200, () -> p.velocityX != health || p.energy != energy);
		return new int[] {p.velocityX - health, p.energy - energy};
	}

	@Test
	public void hitsCostHealthByTheirSourceOrEnergyThroughARaisedShield() {
		startAt(1);
		PlayerSprite.shieldLevel = 2;
		PlayerSprite p = player();
		place(game.enemies[8].posX, 192);
		assertEquals(-(5 - 2), nextHit()[0]);

		// A strike takes 10 life a sword level; at level 2 a walker's 30 goes at once.
		AnimatedSprite walker = game.enemies[0];
		PlayerSprite.powerLevel = 2;
		until(60, () -> p.state2 == IDLE);
		place(walker.posX - 5, 192);
		p.facingLeft = false;
		canvas.keyPressed(GameCanvas.KEY_8);
		until(10, () -> walker.velocityX < 30);
		assertEquals(0, walker.velocityX);
		canvas.keyReleased(GameCanvas.KEY_8);

		fillEnergyAtStage2Wheel();
		PlayerSprite.shieldUnlocked = true;
		while (game.hearts[3].kind == 32) {
			until(20, () -> game.hud.kind == 32);
			tap(GameCanvas.KEY_9);
			frames(1);
		}
		place(game.enemies[8].posX, 192);
		assertEquals("[0, -6]", java.util.Arrays.toString(nextHit()));

		// The stage 5 strips cost 4 - shieldLevel health, and nothing while the lamps sweep.
		startAt(4);
		PlayerSprite.shieldLevel = 2;
		place(300, 336);
		assertEquals(-(4 - 2), nextHit()[0]);
		player().energy = 100;
		tap(GameCanvas.KEY_7);
		int health = player().velocityX;
		until(60, () -> Game.phase == 55);
		assertEquals(health, player().velocityX);
	}

	@Test
	public void theCameraFollowsThePlayerAndStaysWithinTheMap() {
		startAt(0);
		place(6100, 192);
		until(1000, () -> GameState.cameraX == 255 * 24 - GameState.viewWidth);
		frames(5);
		assertEquals(255 * 24 - GameState.viewWidth, GameState.cameraX);
		// Facing left, as walking there leaves the player, the view follows back to the start.
		place(0, 192);
		player().facingLeft = true;
		until(1000, () -> GameState.cameraX == 0);
		frames(5);
		assertEquals(0, GameState.cameraX);
		// Moving in 7 px steps, the view settles with the player 33 to 40 px in from its left edge.
		place(300, 192);
		player().facingLeft = false;
		until(200, () -> 300 - GameState.cameraX < 40);
		frames(5);
		assertTrue(300 - GameState.cameraX >= 33);
		// A player high up pulls the view up to the map's top edge, and no further.
		place(300, 20);
		frames(1);
		assertTrue(GameState.cameraY >= 0);
		until(40, () -> GameState.cameraY == 0);
	}

	@Test
	public void tileBitsMakeFloorsLedgesAndTheGround() {
		startAt(4);
		GameState map = game.gameState;
		// A ledge (0x80) is landed on, and passed from below and from the side.
		assertFalse(map.isSolidAt(3700, 265));
		assertTrue(map.canStandOn(3700, 265));
		assertTrue(map.canMoveTo(3700, 265));
		// The ground (0xC0) is landed on and stops what moves into it.
		assertFalse(map.isSolidAt(100, 340));
		assertFalse(map.canMoveTo(100, 340));
		assertFalse(map.canStandOn(100, 340));
		// Empty cells and cells outside the map let everything through.
		assertTrue(map.isSolidAt(100, 300) && map.canMoveTo(100, 300) && map.canStandOn(100, 300));
		assertTrue(map.isSolidAt(-30, -30) && map.canMoveTo(100, 5000));
		assertEquals(5, GameState.getTileIndex((byte) 0xC5));
		assertEquals(1, GameState.getHazardFlag((byte) 0x45));
		assertEquals(0, GameState.getSolidFlag((byte) 0x45));
	}

	@Test
	public void queuedElementsDrawByLayerAndInQueueOrderWithinALayer() {
		GameCanvas.scene = GameCanvas.SCENE_EMPTY;
		GameState.setCamera(0, 0);
		int anchor = Graphics.TOP | Graphics.LEFT;
		SpriteManager.addSprite(6, 10, 10, 0, 0, 30, 30, anchor, false, 5);
		SpriteManager.addSprite(7, 20, 20, 0, 0, 30, 30, anchor, false, 2);
		SpriteManager.addSprite(8, 30, 30, 0, 0, 30, 30, anchor, false, 5);
		SpriteManager.addSprite(9, 15, 35, 0, 0, 30, 30, anchor, false, 1);
		frames(1);
		int[] rgb = pixels(screen);
		// Layer 5 lies over layer 2 queued after it, and over layer 1 queued last.
		assertEquals(colour(6), rgb[25 * 176 + 25] & 0xffffff);
		assertEquals(colour(7), rgb[45 * 176 + 22] & 0xffffff);
		// Within a layer the later element lies on top.
		assertEquals(colour(8), rgb[35 * 176 + 35] & 0xffffff);
		assertEquals(0, SpriteManager.historyCount);
	}

	@Test
	public void shapesAndTwoToneTextDrawWhereQueuedInAScrolledView() {
		startAt(0);
		GameCanvas.scene = GameCanvas.SCENE_GAME_LOOP;
		GameState.setCamera(500, 100);
		// Shapes given by their bottom edge reach up from it. Two-tone text shows in the view, and
		// an outline of the view drawn after it is whole. The first pass draws all but the text.
		int bottomLeft = Graphics.BOTTOM | Graphics.LEFT;
		int[] under = null;
		for (int pass = 0; pass < 2; pass++) {
			// This scene draws over the last frame, so each pass starts from black.
			screen.getGraphics().fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			SpriteManager.addFilledShape(SpriteManager.ELEM_RECT, 520, 200, 30, 40, true, bottomLeft, 0xff0000, 200);
			SpriteManager.addFilledShape(SpriteManager.ELEM_ROUND_RECT, 560, 200, 30, 40, true, bottomLeft, 0x0000ff, 200);
			if (pass == 1)
				SpriteManager.addText(SpriteManager.ELEM_TEXT, "暂    停", 588, 204, Graphics.TOP | Graphics.HCENTER, 0, 201);
			SpriteManager.addFilledShape(SpriteManager.ELEM_RECT, 500, 100, 175, 207, false, Graphics.TOP | Graphics.LEFT, 0x00ff00, 202);
			frames(1);
			if (pass == 0)
				under = pixels(screen);
		}
		int[] rgb = pixels(screen);
		assertEquals(0xff0000, rgb[80 * 176 + 35] & 0xffffff);
		assertEquals(0x0000ff, rgb[80 * 176 + 75] & 0xffffff);
		assertFalse((rgb[110 * 176 + 35] & 0xffffff) == 0xff0000);
		assertTrue(showsText("暂    停", 88, 104, Graphics.TOP | Graphics.HCENTER, 0, Font.getDefaultFont(), under));
		assertEquals(0x00ff00, rgb[0] & 0xffffff);
		assertEquals(0x00ff00, rgb[207 * 176 + 175] & 0xffffff);
	}

	@Test
	public void aSpriteBoxFollowsTheFrameItShowsThroughEverySequence() {
		startAt(4);
		// A flyer's box grows with the crusher it shows, from 33 folded up to 122 at full length.
		AnimatedSprite flyer = game.flyers[0];
		until(20, () -> flyer.frame == 3);
		assertEquals(122, flyer.height);
		until(20, () -> flyer.frame == 0);
		assertEquals(33, flyer.height);
		// State 10 plays the second sequence of these sets right through, and round again.
		for (int set : new int[] {9, 15}) {
			AnimatedSprite sprite = new AnimatedSprite(game, set, 1000, 200, 70, (byte) 10);
			for (int i = 0; i < 20; i++)
				sprite.update();
			assertEquals(10, sprite.kind);
		}
	}

	int colour(int image) {
		int[] rgb = new int[1];
		SpriteManager.getImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
