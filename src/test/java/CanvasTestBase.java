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
		Game.holdFlag = false;
		Game.phase = 56;
		Game.effects.removeAllElements();
		PlayerSprite.canAnimate = true;
		PlayerSprite.fallSpeed = 0;
		SpriteManager.historyCount = 0;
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

	/** Plays until the stage title has gone and the side bars are open. */
	void playIn() {
		frames(70);
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
