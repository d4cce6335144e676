import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's device once, then gives each test a new GameCanvas as GameMIDlet makes
 * it, driven on the test's thread: keys through keyPressed/keyReleased, frames through paint.
 */
public abstract class CanvasTestBase {
	static Image screen;
	GameCanvas canvas;
	Game game;

	@Before
	public void newCanvas() {
		if (screen == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "IdleMIDlet"});
			screen = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		}
		// The game keeps its state in statics; a new game begins from what a fresh start has.
		GameCanvas.scene = GameCanvas.SCENE_INTRO_A;
		GameCanvas.exitRequested = false;
		Game.paused = false;
		Game.hitBlink = false;
		Game.blinkPhase = true;
		Game.phase = 56;
		Game.effects.removeAllElements();
		PlayerSprite.canAnimate = true;
		PlayerSprite.fallSpeed = 0;
		SpriteManager.historyCount = 0;
		// Enemy bounds are drawn from Game.rng; a fixed seed makes every run the same.
		Game.rng = new Random(1);
		canvas = new GameCanvas();
		game = canvas.game;
	}

	/** Paints n frames, each with a fresh Graphics as the emulator hands one to every paint. */
	void frames(int n) {
		for (int i = 0; i < n; i++)
			canvas.paint(screen.getGraphics());
	}

	void tap(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/** Skips the three splash screens and picks the first menu entry. */
	void startGame() {
		tap(GameCanvas.KEY_0);
		tap(GameCanvas.KEY_0);
		tap(GameCanvas.KEY_0);
		frames(1);
		tap(GameCanvas.KEY_FIRE);
	}

	/** Paints frames until the condition holds; fails after max frames. */
	int until(int max, BooleanSupplier done) {
		int n = 0;
		while (!done.getAsBoolean()) {
			assertTrue("still waiting after " + max + " frames", n++ < max);
			frames(1);
		}
		return n;
	}

	/** Places the player to save walking there. */
	void place(int x, int y) {
		game.player.posX = (short) x;
		game.player.posY = (short) y;
	}

	/** Plays until the stage title has gone and the side bars are open. */
	void playIn() {
		frames(70);
	}

	static final int IDLE = 9, DYING = 7;

	PlayerSprite player() {
		return game.player;
	}

	/** Fills the energy at stage 2's wheel and steps back to the quiet start of the stage. */
	void fillEnergyAtStage2Wheel() {
		place(1290, 192);
		frames(2);
		assertEquals(100, player().energy);
		place(60, 192);
		player().facingLeft = false;
		frames(2);
	}

	/** Starts the game at a stage, as a full run reaches it. */
	void startAt(int stage) {
		startGame();
		game.setStage((byte) stage);
		playIn();
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[GameCanvas.SCREEN_WIDTH * GameCanvas.SCREEN_HEIGHT];
		image.getRGB(rgb, 0, GameCanvas.SCREEN_WIDTH, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		return rgb;
	}

	/** Text as SpriteManager.drawText draws it over the given pixels, or over black for null. */
	int[] drawnText(String text, int x, int y, int anchor, int style, Font font, int[] under) {
		Image ref = Image.createImage(GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		Graphics g = ref.getGraphics();
		if (under == null)
			g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		else
			g.drawRGB(under, 0, GameCanvas.SCREEN_WIDTH, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT, false);
		g.setFont(font);
		SpriteManager.drawText(g, text, x, y, anchor, style);
		return pixels(ref);
	}

	/** Whether every pixel the text touches shows it as drawn over the given pixels. */
	boolean showsText(String text, int x, int y, int anchor, int style, Font font, int[] under) {
		int[] touched = drawnText(text, x, y, anchor, style, font, null);
		int[] want = drawnText(text, x, y, anchor, style, font, under);
		int[] got = pixels(screen);
		int inked = 0;
		for (int i = 0; i < got.length; i++) {
			if ((touched[i] & 0xffffff) != 0) {
				inked++;
				if (got[i] != want[i])
					return false;
			}
		}
		return inked > 0;
	}

	boolean showsCentred(String text, int y, int style, Font font) {
		return showsText(text, GameCanvas.SCREEN_WIDTH / 2, y, Graphics.TOP | Graphics.HCENTER, style, font, null);
	}
}
