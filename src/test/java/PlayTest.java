/*
 * Each test starts a game through CanvasTestBase, holds or taps keys, paints frames and then reads
 * fields of Game, PlayerSprite, the sprites and SpriteManager. markedFrame and queued share the
 * mark field: markedFrame stores SpriteManager.writeIndex before it paints one frame, and queued
 * scans the ring from that slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Play as Game, PlayerSprite and the sprites run it, driven through GameCanvas. */
public class PlayTest extends CanvasTestBase {

	@Test
	public void keysWalkJumpCrouchAndAttackAndThePlayerLandsOnTheMap() {
		startAt(0);
		PlayerSprite p = player();
		int x = p.posX, camera = GameState.cameraX;
		canvas.keyPressed(GameCanvas.KEY_RIGHT);
		frames(5);
		// Five frames with the key held move the player and the camera 30 px, 6 px a frame.
		assertEquals(x + 30, p.posX);
		assertEquals(camera + 30, GameState.cameraX);
		canvas.keyReleased(GameCanvas.KEY_RIGHT);
		frames(3);
		assertEquals(x + 30, p.posX);
		canvas.keyPressed(GameCanvas.KEY_4);
		frames(2);
		canvas.keyReleased(GameCanvas.KEY_4);
		// Two frames of KEY_4 step back 12 px, x + 30 - 12 = x + 18, and turn the player to face
		// left.
		assertEquals(x + 18, p.posX);
		assertTrue(p.facingLeft);

		tap(GameCanvas.KEY_UP);
		int top = p.posY;
		// The lowest posY over eleven frames is the jump's peak, 50 px above the ground line at
		// 192.
		for (int i = 0; i < 11; i++) {
			frames(1);
			top = Math.min(top, p.posY);
		}
		assertEquals(192 - 50, top);
		until(10, () -> p.state2 == IDLE && p.posY == 192);

		canvas.keyPressed(GameCanvas.KEY_8);
		boolean struck = false;
		// While 8 is held the attack passes animFrame 14 and state2 stays 23; the release returns
		// state2 to IDLE without a frame being painted.
		for (int i = 0; i < 12; i++) {
			frames(1);
			struck |= p.animFrame == 14;
		}
		assertTrue(struck);
		assertEquals(23, p.state2);
		canvas.keyReleased(GameCanvas.KEY_8);
		assertEquals(IDLE, p.state2);

		tap(GameCanvas.KEY_5);
		// until returns the number of frames it painted, so this holds only when animFrame 6 comes
		// after exactly three frames.
		assertEquals(6, until(10, () -> p.animFrame == 6) + 3);
		until(10, () -> p.state2 == IDLE);
		tap(GameCanvas.KEY_1);
		until(10, () -> p.animFrame == 11);
		assertTrue(p.posY < 192 - 30);
		until(15, () -> p.state2 == IDLE && p.posY == 192);

		// Stage 3's first step, a ledge 48 px up and to the right, is reached with one jump.
		game.setStage((byte) 2);
		playIn();
		place(690, 336);
		p.facingLeft = false;
		tap(GameCanvas.KEY_2);
		until(20, () -> p.state2 == IDLE);
		assertEquals(288, p.posY);
	}

	void fullEnergyAtStage2() {
		startAt(1);
		fillEnergyAtStage2Wheel();
	}

	String selected() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < 4; i++)
			b.append(game.hearts[i].kind != 32 ? 'x' : '-');
		return b.toString();
	}

	/** Presses 9 once the HUD is ready for it, then attacks once. */
	String selectAndAttack() {
		// The slots and the five shots are read one frame after animFrame 6, as "slots shots"; the
		// closing wait for IDLE makes the next call start from rest.
		until(20, () -> game.hud.kind == 32);
		tap(GameCanvas.KEY_9);
		frames(1);
		tap(GameCanvas.KEY_FIRE);
		until(5, () -> player().animFrame == 6);
		frames(1);
		StringBuffer b = new StringBuffer(selected()).append(' ');
		for (int i = 0; i < 5; i++)
			b.append(game.shots[i].kind == 32 ? '-' : 'x');
		until(10, () -> player().state2 == IDLE);
		return b.toString();
	}

	@Test
	public void nineStepsThroughTheSlotsEnergyUnlocksAndAttacksFireTheChosenShot() {
		fullEnergyAtStage2();
		// The shield slot is open only once stage 4's ball has been struck.
		assertEquals("x--- ---x-", selectAndAttack());
		assertEquals("-x-- ----x", selectAndAttack());
		short flying = game.shots[4].posX;
		frames(1);
		assertEquals(flying + 25, game.shots[4].posX);
		assertEquals("--x- xxx--", selectAndAttack());
		assertEquals("---- -----", selectAndAttack());
		PlayerSprite.shieldUnlocked = true;
		assertEquals("x--- ---x-", selectAndAttack());
		selectAndAttack();
		selectAndAttack();
		assertEquals("---x -----", selectAndAttack());
		assertEquals("---- -----", selectAndAttack());
		// Below 80 energy only the first slot is open.
		player().energy = 79;
		assertEquals("x--- ---x-", selectAndAttack());
		assertEquals("---x -----", selectAndAttack());
	}

	@Test
	public void sevenAtFullEnergySweepsLampsThatHitEveryEnemyOnScreen() {
		startAt(1);
		tap(GameCanvas.KEY_7);
		frames(1);
		// Pressed before the energy is filled, 7 leaves Game.phase at the 56 that a fresh start
		// sets.
		assertEquals(56, Game.phase);
		fullEnergyAtStage2();
		place(250, 192);
		// This wait lets the view settle before any enemy is counted as in view.
		until(40, () -> GameState.cameraX > player().posX - 40);
		int[] life = new int[game.enemies.length];
		boolean[] inView = new boolean[game.enemies.length];
		for (int i = 0; i < life.length; i++) {
			AnimatedSprite e = game.enemies[i];
			life[i] = e.velocityX;
			// velocityX serves as an enemy's life here; an enemy counts as in view when it is
			// active and overlaps the camera's span horizontally.
			inView[i] = e.active && e.posX + e.width > GameState.cameraX && e.posX < GameState.cameraX + GameState.viewWidth;
		}
		tap(GameCanvas.KEY_7);
		until(60, () -> Game.phase == 56);
		assertEquals(0, player().energy);
		int hit = 0;
		for (int i = 0; i < life.length; i++) {
			if (inView[i]) {
				assertTrue("enemy " + i, game.enemies[i].velocityX < life[i] || game.enemies[i].kind == 31);
				hit++;
			}
		}
		assertTrue(hit >= 3);
	}

	/** The slots of the last marked frame that drew the given clip of an image. */
	int[] queued(int image, int srcX, int srcY) {
		int[] found = new int[SpriteManager.CAPACITY];
		int n = 0;
		// Stepping i modulo CAPACITY follows the ring across its end: from a mark of CAPACITY - 2
		// the scan visits CAPACITY - 2, CAPACITY - 1, 0 and onward to writeIndex.
		for (int i = mark; i != SpriteManager.writeIndex; i = (i + 1) % SpriteManager.CAPACITY)
			if (SpriteManager.imageId[i] == image && SpriteManager.srcX[i] == srcX && SpriteManager.srcY[i] == srcY)
				found[n++] = i;
		int[] slots = new int[n];
		System.arraycopy(found, 0, slots, 0, n);
		return slots;
	}

	int mark;

	void markedFrame() {
		mark = SpriteManager.writeIndex;
		frames(1);
	}

	@Test
	public void strikesWoundEnemiesThatDieAndComeBackThrowersThrowAndTheHudShowsItAll() {
		startAt(1);
		PlayerSprite p = player();
		AnimatedSprite walker = game.enemies[0];
		short life = walker.velocityX;
		// A walker stands lower than a standing strike reaches; the crouch attack takes it.
		place(walker.posX - 5, 192);
		p.facingLeft = false;
		canvas.keyPressed(GameCanvas.KEY_8);
		until(8, () -> walker.velocityX < life);
		assertEquals(life - 10, walker.velocityX);
		// The wounded walker shows kind 9, then 31; once the key is released it returns as kind 25
		// at startX with its full life.
		assertEquals(IDLE, walker.kind);
		until(40, () -> walker.kind == 31);
		canvas.keyReleased(GameCanvas.KEY_8);
		until(110, () -> walker.kind == 25);
		assertEquals(walker.startX, walker.posX);
		assertEquals(life, walker.velocityX);

		// Thrower 16 throws arrows[0]; the arrow lands on the ground and the thrower throws again.
		AnimatedSprite2 arrow = game.arrows[0];
		place(40, 192);
		until(60, () -> arrow.kind == 27);
		until(60, () -> arrow.kind != 27);
		until(60, () -> arrow.kind == 27);

		// The HUD: a pip a life up to six, a pip per 8 health, and an energy gauge 2 + energy / 10 tall.
		Game.lives = 4;
		p.velocityX = 41;
		p.energy = 57;
		markedFrame();
		// Four lives queue four clips of image 48 at (77, 0); eight lives queue only six.
		assertEquals(4, queued(48, 77, 0).length);
		Game.lives = 8;
		markedFrame();
		assertEquals(6, queued(48, 77, 0).length);
		// A health of 41 queues six clips of image 20 at (68, 0), and the gauge for 57 energy is
		// one clip at srcY 20 - 5 = 15 with a height of 2 + 5 = 7.
		assertEquals(6, queued(20, 68, 0).length);
		int[] gauge = queued(20, 68, 20 - 57 / 10);
		assertEquals(1, gauge.length);
		assertEquals(2 + 57 / 10, SpriteManager.srcHeight[gauge[0]]);
	}

	@Test
	public void strikingPickupsRaisesLevelsAndTouchingOthersRefillsOrAddsLives() {
		startAt(2);
		PlayerSprite p = player();
		place(1070, 336);
		p.facingLeft = false;
		tap(GameCanvas.KEY_FIRE);
		// Striking pickup 0 raises powerLevel to 1; striking pickup 1 raises shieldLevel to 1.
		until(10, () -> game.pickups[0].kind == 26);
		assertEquals(1, PlayerSprite.powerLevel);
		until(10, () -> p.state2 == IDLE);
		place(1370, 336);
		tap(GameCanvas.KEY_FIRE);
		until(10, () -> game.pickups[1].kind == 26);
		assertEquals(1, PlayerSprite.shieldLevel);

		startAt(1);
		place(game.enemies[0].posX, 192);
		// Once health and energy are both down, touching x 1400 refills health to 120 and touching
		// x 1300 refills energy to 100.
		until(40, () -> p.velocityX < 120 && p.energy < 100);
		place(1400, 192);
		frames(1);
		assertEquals(120, p.velocityX);
		place(1300, 192);
		frames(1);
		assertEquals(100, p.energy);

		startAt(4);
		int lives = Game.lives;
		place(3925, 120);
		frames(2);
		assertEquals(lives + 1, Game.lives);
		assertEquals(32, game.spikes[1].kind);
	}

	@Test
	public void atNoHealthThePlayerFallsLosesALifeAndComesBackThenTheLastOneEndsTheGame() {
		startAt(1);
		PlayerSprite p = player();
		place(game.enemies[8].posX, 192);
		// The touch of enemy 8 drains health until the player is DYING; the player then returns
		// with one life fewer and a health of 120.
		until(200, () -> p.state2 == DYING);
		assertTrue(p.velocityX <= 0);
		until(30, () -> p.state2 != DYING);
		assertEquals(5, Game.lives);
		assertEquals(120, p.velocityX);
		until(20, () -> p.posY == 192);
		// Six more deaths spend lives 5 to 0, and the last one takes Game.lives to -1; the wait
		// also ends on leaving SCENE_PLAY, because no revival follows that last death.
		for (int life = 5; life >= 0; life--) {
			place(game.enemies[8].posX, 192);
			until(300, () -> p.state2 == DYING);
			until(30, () -> p.state2 != DYING || GameCanvas.scene != GameCanvas.SCENE_PLAY);
		}
		assertEquals(-1, Game.lives);
		assertEquals(GameCanvas.SCENE_GAME_OVER, GameCanvas.scene);
		assertFalse(GameCanvas.exitRequested);
	}
}
