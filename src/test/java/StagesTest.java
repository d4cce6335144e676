import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The five stages' scripts, played through GameCanvas; the player is placed to save walking. */
public class StagesTest extends CanvasTestBase {

	boolean title(String line, int y) {
		return showsText(line, GameCanvas.SCREEN_WIDTH / 2, y, Graphics.TOP | Graphics.LEFT, 0xf0f0ff, Font.getDefaultFont(), null);
	}

	/** The stage title stands on the closed side bars, which then open. */
	void opens(int stage) {
		until(2, () -> title("第 " + (stage + 1) + " 关", 74));
		assertEquals(Game.stage, stage);
		assertTrue(title("盾 " + (PlayerSprite.shieldLevel + 1) + " 级", 94));
		assertTrue(title("剑 " + (PlayerSprite.powerLevel + 1) + " 级", 114));
		assertTrue(title("生命" + (Game.lives + 1) + " 条", 134));
		assertTrue(game.barLen >= GameState.viewWidth / 2);
		until(70, () -> game.barLen == 0 && !game.refreshPending);
	}

	/** Reaching the goal closes the bars and opens the next stage. */
	void clears(int stage) {
		until(60, () -> game.goalC.kind == 26);
		frames(5);
		assertTrue(Game.paused);
		int bars = game.barLen;
		frames(1);
		assertEquals(bars + 4, game.barLen);
		until(40, () -> Game.stage == stage + 1);
		opens(stage + 1);
	}

	/** Attacks, standing beside the target, whenever the player is idle. */
	void strike(Actor target, int key) {
		PlayerSprite p = player();
		if (p.state2 == IDLE) {
			place(target.posX - 30, p.posY);
			p.facingLeft = false;
			canvas.keyReleased(key);
			canvas.keyPressed(key);
		}
	}

	/** Strikes the target whenever the player is idle, until done. */
	void strikeUntil(Actor target, int key, int max, BooleanSupplier done) {
		for (int n = 0; !done.getAsBoolean(); n++) {
			assertTrue(n < max);
			strike(target, key);
			frames(1);
		}
		canvas.keyReleased(key);
	}

	/** Jumps from step to step until the player stands at the given height. */
	void climb(int top) {
		PlayerSprite p = player();
		for (int i = 0; p.posY != top; i++) {
			assertTrue(i < 20);
			until(40, () -> p.state2 == IDLE);
			frames(2);
			if (p.posY != top)
				tap(GameCanvas.KEY_UP);
		}
	}

	@Test
	public void stage1BreakTheBlocksPassTheGateAndReachTheGoal() {
		startGame();
		opens(0);
		PlayerSprite p = player();
		strikeUntil(game.tiles[0], GameCanvas.KEY_8, 1000, () -> game.tiles[4].kind == 32 && game.tiles[0].kind == 32);
		frames(1);
		assertEquals(193, game.rivals[0].posY);

		place(1440, 192);
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		until(20, () -> Game.paused);
		canvas.keyReleased(GameCanvas.KEY_RIGHT);
		until(60, () -> game.doorA.kind == 32);
		until(100, () -> !Game.paused);
		assertEquals(120, p.velocityX);

		place(1950, 192);
		clears(0);
	}

	@Test
	public void stage2DefeatTheBossAndReachTheGoal() {
		startAt(1);
		AnimatedSprite boss = game.enemies[25];
		strikeUntil(boss, GameCanvas.KEY_FIRE, 2000, () -> boss.kind == 32);
		place(1950, 192);
		clears(1);
	}

	@Test
	public void stage3CarryTheRivalUpToOpenTheDoorThenClimbToTheExit() {
		startAt(2);
		PlayerSprite p = player();
		place(2540, 336);
		p.facingLeft = false;
		tap(GameCanvas.KEY_FIRE);
		until(10, () -> game.rivals[0].kind == 21);

		until(20, () -> p.state2 == IDLE);
		place(690, 336);
		climb(96);
		until(40, () -> game.doorA.kind == 32);
		assertEquals(21, game.unit.kind);

		until(40, () -> p.state2 == IDLE);
		place(3170, 336);
		frames(2);
		climb(168);
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		clears(2);
	}

	@Test
	public void stage4DefeatTheBossStrikeItsBallForTheShieldAndGoOn() {
		startAt(3);
		AnimatedSprite boss = game.enemies[17];
		strikeUntil(boss, GameCanvas.KEY_FIRE, 2000, () -> boss.kind == 32);
		until(20, () -> player().state2 == IDLE);
		strikeUntil(game.ball, GameCanvas.KEY_8, 100, () -> game.ball.kind == 32);
		assertTrue(PlayerSprite.shieldUnlocked);
		place(3450, 312);
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		clears(3);
	}

	@Test
	public void stage5SpendTheBossAndItsPartsAndTheFinaleBringsTheWin() {
		startGame();
		game.setStage((byte) 4);
		// What the pickups of stages 1 to 4 and stage 4's ball give a full run.
		PlayerSprite.powerLevel = 3;
		PlayerSprite.shieldLevel = 3;
		PlayerSprite.shieldUnlocked = true;
		playIn();
		PlayerSprite p = player();
		for (int n = 0; game.bossHealth > 0; n++) {
			assertTrue(n < 4000);
			if (p.state2 == IDLE) {
				// Part 16 is struck from the platform at its feet, part 17 from the one beside
				// it, and the boss with its rider from the ledge.
				if (game.enemies[16].kind != 32)
					place(3505, 96);
				else if (game.enemies[17].kind != 32)
					place(4056, 120);
				else
					place(game.enemies[18].posX - 30, 264);
				p.facingLeft = game.enemies[16].kind == 32 && game.enemies[17].kind != 32;
				tap(GameCanvas.KEY_FIRE);
			}
			frames(1);
		}
		frames(1);
		assertEquals(-1, game.bossHealth);
		assertTrue(Game.effects.size() >= 8);
		until(40, () -> GameCanvas.scene == GameCanvas.SCENE_GAME_OVER);
		assertTrue(Game.lives >= 0);
	}
}
