/*
 * Each test begins at the first splash screen of a fresh canvas and steps through the menu, help,
 * about, pause and end screens with taps and frames, checking GameCanvas.scene, selectedIndex and
 * the pixels shown. A splash is recognised by comparing the screen's centre with the top-left
 * pixel of its image; text is checked with showsText against SpriteManager.drawText's own
 * rendering.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The screens GameCanvas shows, driven by keys and frames as a player drives them. */
public class ScreensTest extends CanvasTestBase {

	void toMenu() {
		tap(GameCanvas.KEY_0);
		tap(GameCanvas.KEY_0);
		tap(GameCanvas.KEY_0);
		frames(1);
	}

	int colourOf(int image) {
		int[] rgb = new int[1];
		SpriteManager.getImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xffffff;
	}

	int centre() {
		return pixels(screen)[GameCanvas.SCREEN_HEIGHT / 2 * GameCanvas.SCREEN_WIDTH + GameCanvas.SCREEN_WIDTH / 2] & 0xffffff;
	}

	@Test
	public void splashScreensShowInTurnForTwentyFramesEachOrUntilAKey() {
		// Nineteen frames still show splash A; the twentieth frame moves to splash B.
		frames(19);
		assertEquals(GameCanvas.SCENE_INTRO_A, GameCanvas.scene);
		assertEquals(colourOf(5), centre());
		frames(1);
		assertEquals(GameCanvas.SCENE_INTRO_B, GameCanvas.scene);
		frames(1);
		assertEquals(colourOf(0), centre());
		// A key skips straight from B to C without a frame being painted, and C then lasts its own
		// twenty frames.
		tap(GameCanvas.KEY_5);
		assertEquals(GameCanvas.SCENE_INTRO_C, GameCanvas.scene);
		frames(19);
		assertEquals(colourOf(2), centre());
		frames(1);
		assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
	}

	@Test
	public void menuHighlightWrapsBothWaysAndFireOrLeftSoftKeyPicks() {
		toMenu();
		// Three downs reach index 3, a fourth wraps to 0 and an up wraps back to 3; one more up
		// selects entry 2, which the left soft key opens as About.
		for (int i = 0; i < 3; i++)
			tap(GameCanvas.KEY_DOWN);
		frames(1);
		assertEquals(3, canvas.selectedIndex);
		tap(GameCanvas.KEY_DOWN);
		frames(1);
		assertEquals(0, canvas.selectedIndex);
		tap(GameCanvas.KEY_UP);
		frames(1);
		assertEquals(3, canvas.selectedIndex);
		tap(GameCanvas.KEY_UP);
		tap(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.SCENE_ABOUT, GameCanvas.scene);
	}

	boolean arrow(String arrow) {
		// << is drawn right-anchored one pixel left of centre and >> left-anchored one pixel right
		// of it, both 35 px above the bottom edge.
		int x = GameCanvas.SCREEN_WIDTH / 2 + (arrow.equals("<<") ? -1 : 1);
		int anchor = (arrow.equals("<<") ? Graphics.RIGHT : Graphics.LEFT) | Graphics.TOP;
		return showsText(arrow, x, GameCanvas.SCREEN_HEIGHT - 35, anchor, 0xf0f0ff, GameCanvas.smallFont, null);
	}

	@Test
	public void helpTurnsItsThreePagesAndStopsAtEitherEnd() {
		toMenu();
		tap(GameCanvas.KEY_DOWN);
		tap(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.SCENE_HELP, GameCanvas.scene);
		frames(1);
		// Page 0 starts with helpLines[1] and shows only >>; page 1 starts with helpLines[11] and
		// shows both arrows.
		assertTrue(showsCentred(GameCanvas.helpLines[1], 43, 0xf0f0ff, GameCanvas.smallFont));
		assertFalse(arrow("<<"));
		assertTrue(arrow(">>"));
		tap(GameCanvas.KEY_RIGHT);
		frames(1);
		assertTrue(showsCentred(GameCanvas.helpLines[11], 43, 0xf0f0ff, GameCanvas.smallFont));
		assertTrue(arrow("<<"));
		assertTrue(arrow(">>"));
		// A third right press on page 2 is ignored, just as three lefts from page 2 stop at page
		// 0.
		tap(GameCanvas.KEY_RIGHT);
		tap(GameCanvas.KEY_RIGHT);
		frames(1);
		assertEquals(2, canvas.selectedIndex);
		assertTrue(showsCentred(GameCanvas.helpLines[20], 28, 0xf0f0ff, GameCanvas.smallFont));
		assertTrue(arrow("<<"));
		assertFalse(arrow(">>"));
		for (int i = 0; i < 3; i++)
			tap(GameCanvas.KEY_LEFT);
		assertEquals(0, canvas.selectedIndex);
		tap(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
	}

	@Test
	public void aboutShowsThePublisherUntilTheRightSoftKey() {
		toMenu();
		tap(GameCanvas.KEY_DOWN);
		tap(GameCanvas.KEY_DOWN);
		tap(GameCanvas.KEY_FIRE);
		frames(1);
		assertTrue(showsCentred("关        于", 10, 0xf0f0ff, GameCanvas.smallFont));
		// This line sits at 35 + 2 * 19 = 73, the third of the lines spaced 19 px apart from y 35.
		assertTrue(showsCentred("www.publisher.example", 35 + 2 * 19, 0xf0f0ff, GameCanvas.smallFont));
		tap(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.SCENE_ABOUT, GameCanvas.scene);
		tap(GameCanvas.KEY_SOFT_RIGHT);
		assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
	}

	@Test
	public void pauseHoldsPlayUnderItsTextAndHidingThePhonePauses() {
		startGame();
		playIn();
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		frames(3);
		int[] last = pixels(screen);
		short x = game.player.posX;
		tap(GameCanvas.KEY_SOFT_RIGHT);
		frames(1);
		assertTrue(showsText("暂    停", GameCanvas.SCREEN_WIDTH / 2, GameCanvas.SCREEN_HEIGHT / 2,
				Graphics.TOP | Graphics.HCENTER, 0, Font.getDefaultFont(), last));
		int[] now = pixels(screen);
		// band counts the pixels in the rows above the middle, where the pause text starts; all of
		// them must stay as the last frame of play showed them.
		int band = GameCanvas.SCREEN_HEIGHT / 2 * GameCanvas.SCREEN_WIDTH;
		for (int i = 0; i < band; i++)
			assertEquals(last[i], now[i]);
		frames(5);
		assertEquals(GameCanvas.SCENE_PAUSE, GameCanvas.scene);
		assertEquals(x, game.player.posX);
		// Resume with the press alone: any key's release during play ends the walk.
		canvas.keyPressed(GameCanvas.KEY_SOFT_RIGHT);
		frames(1);
		// The right key is still held after resuming, so a single frame walks the player 6 px.
		assertEquals(x + 6, game.player.posX);
		// Hiding the canvas sets SCENE_PAUSE; two frames after showNotify the player has moved
		// only one more 6 px step, and the scene still reads SCENE_PAUSE.
		canvas.hideNotify();
		assertEquals(GameCanvas.SCENE_PAUSE, GameCanvas.scene);
		canvas.showNotify();
		frames(2);
		assertEquals(x + 12, game.player.posX);
		assertEquals(GameCanvas.SCENE_PAUSE, GameCanvas.scene);
	}

	@Test
	public void leftSoftKeyOpensTheMenuWhoseFirstEntryResumesTheSameGame() {
		startGame();
		game.setStage((byte) 2);
		playIn();
		short x = game.player.posX, y = game.player.posY;
		tap(GameCanvas.KEY_SOFT_LEFT);
		assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
		frames(3);
		tap(GameCanvas.KEY_FIRE);
		assertEquals(GameCanvas.SCENE_PLAY, GameCanvas.scene);
		frames(1);
		// The first entry resumes the same Game object, with its stage and the player's position
		// unchanged.
		assertSame(game, canvas.game);
		assertEquals(2, Game.stage);
		assertEquals(x, game.player.posX);
		assertEquals(y, game.player.posY);
	}

	@Test
	public void losingTheLastLifeShowsGameOverAndAKeyLeadsToANewGame() {
		startGame();
		game.setStage((byte) 2);
		playIn();
		Game.lives = 0;
		game.player.velocityX = 0;
		// With no lives and no health, fifteen frames are enough to reach SCENE_GAME_OVER; the new
		// game started from there puts the player back at x 40.
		frames(15);
		assertEquals(GameCanvas.SCENE_GAME_OVER, GameCanvas.scene);
		showsThenANewGameFollows("游戏结束", GameCanvas.KEY_3);
		assertEquals(40, game.player.posX);
	}

	/** The result over 按任意键继续; any key returns to the menu, whose first entry starts anew. */
	void showsThenANewGameFollows(String result, int anyKey) {
		// Both lines are centred in the default font with style 0, the result at y 96 and the
		// prompt at y 111.
		assertTrue(showsCentred(result, 96, 0, Font.getDefaultFont()));
		assertTrue(showsCentred("按任意键继续", 111, 0, Font.getDefaultFont()));
		tap(anyKey);
		assertEquals(GameCanvas.SCENE_MAIN_MENU, GameCanvas.scene);
		frames(1);
		tap(GameCanvas.KEY_FIRE);
		frames(1);
		assertEquals(0, Game.stage);
		assertEquals(6, Game.lives);
	}

	@Test
	public void theFinaleOfTheLastStageShowsTheWinAndAKeyLeadsToANewGame() {
		startAt(4);
		// The boss's parts have all but run out of life; a strike at the rider spends them.
		game.enemies[16].velocityX = 6667;
		game.enemies[17].velocityX = 6667;
		game.enemies[18].velocityX = 6667;
		// Whenever the player is idle, it is placed 30 px left of part 18 on the ledge at y 264,
		// facing right, and it attacks until bossHealth runs out.
		while (game.bossHealth > 0) {
			if (player().state2 == IDLE) {
				place(game.enemies[18].posX - 30, 264);
				player().facingLeft = false;
				tap(GameCanvas.KEY_FIRE);
			}
			frames(1);
		}
		// The win also ends on SCENE_GAME_OVER; the extra frame paints its text before that text
		// is checked.
		until(40, () -> GameCanvas.scene == GameCanvas.SCENE_GAME_OVER);
		frames(1);
		showsThenANewGameFollows("恭喜过关", GameCanvas.KEY_9);
	}
}
