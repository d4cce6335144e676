/*
 * Runs a stage-based game: it builds the actors of stages 0 to 4, advances them each tick, settles
 * hits between the player, enemies and projectiles, and queues the HUD, side bars and effects for
 * drawing. setStage loads a map, resets the player and replaces every actor array through
 * initSprites and initActors. tick calls updateStage first, and the stage script also rebuilds the
 * reactorIds, throwerIds and respawnerIds index lists that the shared loops further down read.
 * Player and enemy updates, updateHits (which calls hitDamage once per target) and the camera
 * follow run only while the static paused flag is off; every other sprite keeps updating. The
 * eight hearts sprites double as a weapon selector: 4 to 7 mark which slots energy makes
 * available, 0 to 3 mark the one picked with KEY_9, and lastSlot turns that pick into the shots
 * that fire.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds every actor of the current stage in fields and arrays. initSprites and initActors assign
 * new arrays and sprites on each setStage rather than clearing the old ones, so a reference held
 * across a stage change still points at the previous stage's sprite.
 */
public class Game {
    /**
     * Owns the map and camera. updateCamera follows the player on each unpaused tick, canMoveTo
     * tests arrow corners, and the static cameraX, cameraY, viewWidth and viewHeight place the
     * HUD, bars, text and every on-view test in this class.
     */
    GameState gameState;
    PlayerSprite player;
    /**
     * Flips on every tick. hitBlink copies it during a hit cooldown, and arrows held on the cursor
     * sit 10 px higher on ticks where it is false.
     */
    static boolean blinkPhase = true;
    /**
     * While set, tick skips player and enemy updates, updateHits and the camera follow, and onKey
     * stops forwarding keys to the player; every other sprite still updates. Stage scripts set it
     * during their scripted scenes, and the clear sequence keeps it set until the next stage
     * loads.
     */
    static boolean paused = false;
    static boolean hitBlink = false;
    /**
     * When set, PlayerSprite draws the sword parts without the powerLevel offset.
     */
    static boolean noPowerOffset = false;
    /**
     * Countdown shared by every tickCheck call. tick sets it to 10000 whenever it is 0 or less,
     * each tickCheck that does not fire lowers it by one, and a firing check sets it to 0, so the
     * following tick starts the count again from 10000.
     */
    short timer;
    /**
     * Width in px of each of the two side bars queued by drawBars; tick grows it while a stage
     * ends and shrinks it during the opening.
     */
    short barLen = 0;
    /**
     * True while the stage opening runs: the stage text shows, then the bars open, until
     * tickCheck(60) clears it. initSprites sets it only for stage 0, and tick sets it when it
     * loads a following stage.
     */
    boolean refreshPending = true;
    static byte stage;
    /**
     * Player hit cooldown, set to 40 by contact, 30 by an arrow and 20 by a stage 4 floor box.
     * Contact and floor hits are ignored while it is above 0. hitDamage lowers it by one per call,
     * so it runs down once per checked enemy or crawler rather than once per tick.
     */
    byte hitCooldown = 0;
    /**
     * Second cooldown read next to hitCooldown by the contact and strike checks; hitDamage lowers
     * it toward 0 in the same way.
     */
    byte hitCooldown2 = 0;
    byte contactState = 0;
    static Random rng = new Random();
    /**
     * Lamp sweep counter. 56 means no sweep runs; KEY_7 or a stage script sets it to 0, and tick
     * raises it by one per tick while energy is 100 until it is back at 56. While it is below 56
     * the lamps deal damage and the player's hits cost no health.
     */
    static byte phase = 56;
    /**
     * Lamp x positions, recomputed on even sweep phases. hitDamage tests each as a column 29 px
     * wide and as tall as the view.
     */
    short lampLeftX;
    short lampRightX;
    /**
     * Start empty so the id loops in updateStage do nothing until a stage script fills them.
     */
    byte[] reactorIds = new byte[0];
    byte[] throwerIds = new byte[0];
    byte[] respawnerIds = new byte[0];
    /**
     * Index of the highest active slot among hearts[0..3] plus one, or 0 when none is active.
     * Recomputed every tick and used to pick which shots fire.
     */
    byte lastSlot;
    /**
     * Starts at 10000 from this initializer and is not reset by setStage. In stage 4 it is
     * recomputed from the three boss parts each tick while it is positive, and the finale sets it
     * to -1.
     */
    short bossHealth = 10000;
    /**
     * Health of enemies[16] when it was last switched to 32 for taking damage, the base for the
     * next 300 damage step in updateStage.
     */
    short part16Mark = 10000;
    short part17Mark = 10000;
    /**
     * State given to hearts[i] when that sprite is shown, for i from 0 to 7; both KEY_9 and the
     * availability check in tick read it by the same index.
     */
    byte[] hudStates = {27, 26, 28, 27, 26, 28, 27, 26};
    AnimatedSprite cursor;
    AnimatedSprite ball;
    AnimatedSprite unit;
    AnimatedSprite hud;
    /**
     * Static life count. initSprites sets it to 6 only for stage 0, spikes add 1 or 3, and drawHud
     * draws at most 6 icons. A value of -1 makes tick restart at stage 0.
     */
    static byte lives;
    /**
     * Indexed by position: updateStage scripts and the per-stage id lists name enemies by index,
     * so the layout built in initSprites for a stage must match the numbers its script uses.
     */
    AnimatedSprite[] enemies;
    AnimatedSprite[] rivals = new AnimatedSprite[2];
    AnimatedSprite[] turrets;
    AnimatedSprite[] wheels;
    AnimatedSprite[] flyers;
    AnimatedSprite2[] tiles;
    AnimatedSprite2[] arrows;
    AnimatedSprite2[] pickups;
    AnimatedSprite2[] shots = new AnimatedSprite2[5];
    AnimatedSprite2[] crawlers;
    AnimatedSprite2[] coins;
    AnimatedSprite2[] hearts;
    AnimatedSprite2[] spikes = new AnimatedSprite2[0];
    AnimatedSprite2 goalA;
    AnimatedSprite2 goalB;
    AnimatedSprite2 goalC;
    AnimatedSprite2 goalD;
    AnimatedSprite2 doorA;
    AnimatedSprite2 doorB;
    AnimatedSprite2 hudPointer;
    /**
     * Thirteen {x, y, width, height} boxes along y 336, tested against the player's body only in
     * stage 4. Each hit costs energy or health and starts a 20 count cooldown.
     */
    short[][] hitBoxes = {new short[]{264, 336, 96, 14}, new short[]{384, 336, 144, 14}, new short[]{720, 336, 48, 14}, new short[]{792, 336, 48, 14}, new short[]{864, 336, 48, 14}, new short[]{1248, 336, 240, 14}, new short[]{2184, 336, 48, 14}, new short[]{2256, 336, 48, 14}, new short[]{2328, 336, 48, 14}, new short[]{2400, 336, 48, 14}, new short[]{2472, 336, 24, 14}, new short[]{2520, 336, 48, 14}, new short[]{3120, 336, 96, 14}};
    byte[][] bobOffsets = {new byte[]{0, -16, 14, 8, -14, 8}, new byte[]{10, -12, 5, 15, -16, -3}, new byte[]{16, -3, -5, 15, -10, -12}};
    byte bobIndex = 0;
    /**
     * Drives the full-energy flash in drawHud: at maxEnergy the flash sprite and the normal gauge
     * are drawn on alternate calls.
     */
    private boolean flashOn = true;
    public static final byte PHASE_IDLE = 0;
    public static final byte PHASE_RUN = 1;
    public static final byte PHASE_JUMP = 2;
    public static final byte PHASE_FALL = 3;
    public static final byte PHASE_HIT = 4;
    public static final byte PHASE_DEAD = 5;
    /**
     * Static list of live effects, each an int[] {x, y, frame index, type, flip} made by
     * addEffect; drawEffects advances each one per call and removes it after its last frame.
     */
    public static Vector effects = new Vector();

    /**
     * GameState and the player are created before setStage(0), since setStage calls into both and
     * then builds every actor array that render and tick read.
     */
    public Game() {
        this.gameState = new GameState(176, 208);
        this.player = new PlayerSprite(this);
        setStage((byte) 0);
    }

    /**
     * Only puts the player back to idle; game progress happens in tick.
     */
    public void update() {
        this.player.setIdle();
    }

    /**
     * Keys go to the player first unless paused; KEY_7 and KEY_9 are then handled here whether or
     * not play is paused.
     */
    public void onKey(int key) {
        if (!paused) {
            this.player.handleKey(key);
        }
        switch (key) {
            case GameCanvas.KEY_7:
                // Starts the lamp sweep only from rest (phase 56) and with energy exactly 100;
                // tick then spends that energy, setting it to 0 when phase returns to 56.
                if (this.player.energy == 100 && phase == 56) {
                    phase = 0;
                    return;
                }
                return;
            case GameCanvas.KEY_9:
                // Accepted only while hud is in state 32. Setting it to 21 blocks further presses
                // until tick sees hud reach frame 13 and returns it to 32.
                if (this.hud.kind == 32) {
                    this.hud.setState((byte) 21);
                    // slot becomes 5 plus the index of the highest active sprite in hearts[0..3],
                    // so 5 to 8, and 8 also stands for none active. hearts[slot] is then the
                    // availability sprite of the next slot up.
                    byte slot = 8;
                    for (int idx = 0; idx < 4; idx++) {
                        if (this.hearts[idx].kind != 32) {
                            slot = (byte) (idx + 5);
                        }
                    }
                    // slot 8 covers two cases. With the shield slot hearts[3] active it is
                    // lowered. With nothing active, slot 0 is picked if hearts[4] shows it
                    // available, else the shield if hearts[7] does, else nothing changes.
                    if (slot == 8) {
                        if (this.hearts[3].kind != 32) {
                            this.hearts[3].setState((byte) 32);
                            return;
                        } else if (this.hearts[4].kind != 32) {
                            this.hearts[0].setState(this.hudStates[0]);
                            return;
                        } else if (this.hearts[7].kind != 32) {
                            this.hearts[3].setState(this.hudStates[3]);
                            this.hearts[2].setState((byte) 32);
                            this.hearts[1].setState((byte) 32);
                            this.hearts[0].setState((byte) 32);
                            return;
                        } else {
                            return;
                        }
                    } else if (this.hearts[slot].kind != 32) {
                        this.hearts[slot - 4].setState(this.hudStates[slot - 4]);
                        this.hearts[slot - 5].setState((byte) 32);
                        return;
                    } else if (this.hearts[7].kind != 32) {
                        this.hearts[3].setState(this.hudStates[3]);
                        this.hearts[2].setState((byte) 32);
                        this.hearts[1].setState((byte) 32);
                        this.hearts[0].setState((byte) 32);
                        return;
                    } else {
                        for (int idx2 = 0; idx2 < 4; idx2++) {
                            this.hearts[idx2].setState((byte) 32);
                        }
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Shifts the origin by the camera so the sprites below can use world coordinates, draws the
     * map, then each sprite group; drawHud receives the camera position so the HUD is queued at
     * the view's top-left corner.
     */
    public void render(Graphics graphics) {
        graphics.translate(-GameState.cameraX, -GameState.cameraY);
        this.gameState.render();
        // hitBlink blinks the player during a hit cooldown; while paused the player is always
        // drawn.
        if (!hitBlink || paused) {
            this.player.render();
        }
        this.goalA.render();
        this.goalB.render();
        this.goalC.render();
        this.goalD.render();
        this.doorA.render();
        this.doorB.render();
        for (int i2 = 0; i2 < this.spikes.length; i2++) {
            this.spikes[i2].render();
        }
        for (int i3 = 0; i3 < this.pickups.length; i3++) {
            this.pickups[i3].render();
        }
        for (int i4 = 0; i4 < this.hearts.length; i4++) {
            this.hearts[i4].render();
        }
        this.hud.render();
        for (int i5 = 0; i5 < this.turrets.length; i5++) {
            this.turrets[i5].render();
        }
        for (int i6 = 0; i6 < this.wheels.length; i6++) {
            this.wheels[i6].render();
        }
        this.ball.render();
        for (int i7 = 0; i7 < this.arrows.length; i7++) {
            this.arrows[i7].render();
        }
        for (int i8 = 0; i8 < this.tiles.length; i8++) {
            this.tiles[i8].render();
        }
        for (int i9 = 0; i9 < this.enemies.length; i9++) {
            this.enemies[i9].render();
        }
        for (int i10 = 0; i10 < this.rivals.length; i10++) {
            this.rivals[i10].render();
        }
        for (int i11 = 0; i11 < this.crawlers.length; i11++) {
            this.crawlers[i11].render();
        }
        for (int i12 = 0; i12 < this.coins.length; i12++) {
            this.coins[i12].render();
        }
        for (int i13 = 0; i13 < this.flyers.length; i13++) {
            this.flyers[i13].render();
        }
        for (int i14 = 0; i14 < this.shots.length; i14++) {
            this.shots[i14].render();
        }
        this.cursor.render();
        this.unit.render();
        this.hudPointer.render();
        drawHud(graphics, GameState.cameraX, GameState.cameraY);
        // Effects are queued last, after the HUD.
        drawEffects(graphics);
    }

    /**
     * Advances one frame. The stage script runs before the player moves, enemy hits are settled
     * before the camera follows, and the clear and opening overlays are queued after every sprite
     * update.
     */
    public void tick() {
        // lives -1 reloads stage 0 at once; initSprites(0) then sets lives back to 6.
        if (lives == -1) {
            setStage((byte) 0);
        }
        blinkPhase = !blinkPhase;
        // A firing tickCheck leaves timer at 0 and further calls in the same tick push it below 0,
        // so this restarts the shared count at 10000 on the next tick.
        if (this.timer <= 0) {
            this.timer = 10000;
        }
        updateStage();
        if (!paused) {
            this.player.update();
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].update();
            }
            updateHits();
            // The camera follows only while unpaused, so a stage script can move cameraX by hand
            // while paused without it being undone.
            this.gameState.updateCamera(this.player.posX, this.player.posY, this.player.facingLeft);
        }
        // Everything from here updates even while paused, so animations keep running during
        // scripted scenes and the clear sequence.
        for (int i2 = 0; i2 < this.hearts.length; i2++) {
            this.hearts[i2].update();
        }
        for (int i3 = 0; i3 < this.spikes.length; i3++) {
            this.spikes[i3].update();
        }
        for (int i4 = 0; i4 < this.rivals.length; i4++) {
            this.rivals[i4].update();
        }
        for (int i5 = 0; i5 < this.shots.length; i5++) {
            this.shots[i5].update();
        }
        for (int i6 = 0; i6 < this.tiles.length; i6++) {
            this.tiles[i6].update();
        }
        this.doorA.update();
        this.doorB.update();
        for (int i7 = 0; i7 < this.pickups.length; i7++) {
            this.pickups[i7].update();
        }
        for (int i8 = 0; i8 < this.turrets.length; i8++) {
            this.turrets[i8].update();
        }
        for (int i9 = 0; i9 < this.wheels.length; i9++) {
            this.wheels[i9].update();
        }
        this.ball.update();
        this.cursor.update();
        this.unit.update();
        this.hudPointer.update();
        this.goalA.update();
        this.goalB.update();
        this.goalC.update();
        this.goalD.update();
        for (int i10 = 0; i10 < this.arrows.length; i10++) {
            this.arrows[i10].update();
        }
        for (int i11 = 0; i11 < this.flyers.length; i11++) {
            this.flyers[i11].update();
        }
        for (int i12 = 0; i12 < this.crawlers.length; i12++) {
            this.crawlers[i12].update();
        }
        for (int i13 = 0; i13 < this.coins.length; i13++) {
            this.coins[i13].update();
        }
        // On stage clear (goal C at 26) or with no lives left, play pauses and the side bars close
        // by 4 px per tick. When tickCheck(20) fires, the next stage starts (stage 0 when lives
        // are -1) with the bars fully closed, meeting at half the view width, so they open fully
        // within the stage opening.
        if (this.goalC.kind == 26 || lives == -1) {
            paused = true;
            if (tickCheck(20)) {
                paused = false;
                setStage(lives == -1 ? 0 : (byte) (stage + 1));
                this.refreshPending = true;
                this.barLen = (short) (GameState.viewWidth >>> 1);
            }
            if (this.barLen < GameState.viewWidth) {
                this.barLen = (short) (this.barLen + 4);
            }
            drawBars(this.barLen);
        }
        // Health (velocityX) at 0 or below puts the player in state 7; the state2 test makes this
        // call once.
        if (this.player.velocityX <= 0 && this.player.state2 != 7) {
            this.player.setState(7);
        }
        // Stage opening. While timer is above 9980, which is the first 19 ticks after a reset when
        // no other tickCheck runs, the stage text is queued; once timer is below 9980 the bars
        // open 4 px a tick. tickCheck(60) ends the opening.
        if (this.refreshPending) {
            if (tickCheck(60)) {
                this.refreshPending = false;
            }
            if (this.barLen > 0 && this.timer < 9980) {
                this.barLen = (short) (this.barLen - 4);
            }
            if (this.timer > 9980) {
                SpriteManager.addText((byte) 4, new StringBuffer().append("第 ").append(stage + 1).append(" 关").toString(), GameState.cameraX + (GameState.viewWidth >>> 1), (GameState.cameraY + (GameState.viewHeight >>> 1)) - 30, 20, 15790335, 103);
                SpriteManager.addText((byte) 4, new StringBuffer().append("盾 ").append(PlayerSprite.shieldLevel + 1).append(" 级").toString(), GameState.cameraX + (GameState.viewWidth >>> 1), (GameState.cameraY + (GameState.viewHeight >>> 1)) - 10, 20, 15790335, 103);
                SpriteManager.addText((byte) 4, new StringBuffer().append("剑 ").append(PlayerSprite.powerLevel + 1).append(" 级").toString(), GameState.cameraX + (GameState.viewWidth >>> 1), GameState.cameraY + (GameState.viewHeight >>> 1) + 10, 20, 15790335, 103);
                SpriteManager.addText((byte) 4, new StringBuffer().append("生命").append(lives + 1).append(" 条").toString(), GameState.cameraX + (GameState.viewWidth >>> 1), GameState.cameraY + (GameState.viewHeight >>> 1) + 30, 20, 15790335, 103);
            }
            drawBars(this.barLen);
        }
    }

    /**
     * Queues two filled rects as tall as the view: one len wide from the view's left edge, one len
     * wide ending at its right edge.
     */
    private void drawBars(short len) {
        SpriteManager.addFilledShape((byte) 1, GameState.cameraX, GameState.cameraY, len, GameState.viewHeight, true, 20, 0, 99);
        SpriteManager.addFilledShape((byte) 1, (GameState.cameraX + GameState.viewWidth) - len, GameState.cameraY, len, GameState.viewHeight, true, 20, 0, 99);
    }

    /**
     * Runs the current stage's script, which tests its triggers, collects pickups, opens doors and
     * sets the three id lists. The code after the switch runs for every stage: shield sparks, the
     * HUD slots, spikes, the helper unit, crawlers, wheels, turrets, the cursor, respawners,
     * throwers, reactors, shots and the lamp sweep.
     */
    private void updateStage() {
        switch (stage) {
            case 0:
                // Stage 0: pickups[0] appears in state 27 once enemies[24] reaches kind 7.
                if (this.pickups[0].kind == 32 && this.enemies[24].kind == 7) {
                    this.pickups[0].setState((byte) 27);
                }
                // A pickup is collected by a strike: the player must be in attack pose 6, 11 or 14
                // with the attack box hitboxes[1] over it. This one sets powerLevel to 1 rather
                // than adding to it.
                if (this.pickups[0].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[0].posX, this.pickups[0].posY, this.pickups[0].width, this.pickups[0].height, this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3])) {
                    this.pickups[0].setState((byte) 26);
                    addEffect(this.pickups[0].posX, this.pickups[0].posY + 10, 3, 10);
                    PlayerSprite.powerLevel = 1;
                }
                // rivals[0] trails the player, on the right when the player's facingLeft flag is set and
                // on the left otherwise. It does so only while its posY is above 190, which the
                // stack placement below allows only once every tile is gone.
                if (this.rivals[0].posX <= 1450 && this.rivals[0].posY > 190) {
                    if (this.player.facingLeft) {
                        this.rivals[0].posX = (short) (this.player.posX + this.player.width);
                    } else {
                        this.rivals[0].posX = (short) (this.player.posX - this.rivals[0].width);
                    }
                }
                // Once the rival's x reaches 1450 and the player passes 1463, the rival is parked
                // at (1451, 180), play pauses and the camera slides left 4 px a tick. The firing
                // tickCheck(20) starts the door (28), switches the rival to 32 and sets its posX
                // to 0, which the steps below use as a counter.
                if (this.rivals[0].posX >= 1450 && this.player.posX >= 1463) {
                    this.rivals[0].posY = 180;
                    this.rivals[0].posX = 1451;
                    paused = true;
                    GameState.cameraX -= 4;
                    if (tickCheck(20)) {
                        this.doorA.setState((byte) 28);
                        this.rivals[0].setState((byte) 32);
                        this.rivals[0].posX = 0;
                    }
                }
                // On the tickCheck(10) that fires after the door reaches 28 it moves to 32, which
                // the next block takes as fully open.
                if (this.doorA.kind == 28 && tickCheck(10)) {
                    this.doorA.setState((byte) 32);
                }
                // Once the door is fully open, goals A and B switch to 26, phase goes to 0 for the
                // lamp sweep and energy is refilled to maxEnergy.
                if (this.doorA.kind == 32 && this.goalA.kind != 26) {
                    this.goalA.setState((byte) 26);
                    this.goalB.setState((byte) 26);
                    phase = 0;
                    this.player.energy = this.player.maxEnergy;
                }
                // The cursor returns in state 21 a tickCheck(20) after goal A opens, and the
                // counter steps below wait for it.
                if (this.cursor.kind == 32 && this.goalA.kind == 26 && tickCheck(20)) {
                    this.cursor.setState((byte) 21);
                }
                // Step 0 to 1 restores health to maxHealth and unpauses play. Step 1 to 2, on a later
                // tickCheck(20), refills energy again.
                if (this.rivals[0].posX == 0 && this.cursor.kind == 21 && tickCheck(20)) {
                    this.rivals[0].posX = 1;
                    this.player.velocityX = this.player.maxHealth;
                    paused = false;
                }
                if (this.rivals[0].posX == 1 && tickCheck(20)) {
                    this.rivals[0].posX = 2;
                    this.player.energy = this.player.maxEnergy;
                }
                // count starts at 4 and drops once per tile in state 32, so it ends as the number
                // of tiles left minus one: -1 with none left, 4 with all five.
                byte count = 4;
                for (int i = 0; i < 5; i++) {
                    // Only pose 14 with the attack box over the 24 px square at x 1025 and the
                    // tile's y advances a tile from 27 to 26 to 28 to 32, so each tile takes three
                    // such strikes.
                    if (SpriteManager.overlaps(this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3], 1025, this.tiles[i].posY, 24, 24) && this.player.animFrame == 14) {
                        switch (this.tiles[i].kind) {
                            case 26:
                                this.tiles[i].setState((byte) 28);
                                break;
                            case 27:
                                this.tiles[i].setState((byte) 26);
                                break;
                            case 28:
                                this.tiles[i].setState((byte) 32);
                                break;
                            default:
                                break;
                        }
                    }
                    if (this.tiles[i].kind == 32) {
                        count = (byte) (count - 1);
                    }
                }
                // The rival sits one slot above the top tile: five tiles give 193 - 5 * 24 = 73,
                // its start y, and none give 193, which lets the trailing code run. Once parked at
                // 180 it stays at 180.
                this.rivals[0].posY = this.rivals[0].posY == 180 ? 180 : (short) (193 - ((count + 1) * 24));
                // Packs the tiles left from the bottom, the highest index getting the top slot.
                // With tiles 0 and 1 gone, count is 2, so tile 4 goes to 145, tile 3 to 169 and
                // tile 2 to 193.
                for (int i2 = 4; i2 >= 0; i2--) {
                    if (this.tiles[i2].kind != 32) {
                        this.tiles[i2].baseY = (short) (193 - (count * 24));
                        count = (byte) (count - 1);
                    }
                }
                // Per-stage lists of enemy indices, rebuilt every tick and read by the loops after
                // this switch. reactorIds holds enemies that react when the player is near.
                // throwerIds holds arrow throwers: entry i owns arrows[i], so arrows must be at
                // least as long. respawnerIds holds the enemies that rise and respawn.
                this.reactorIds = new byte[]{24, 26, 29};
                this.throwerIds = new byte[]{25, 27, 28};
                this.respawnerIds = new byte[0];
                // After goal A has opened, the player's box meeting the 48 by 72 box at goal C
                // sets C and D to 26, which starts the clear sequence in tick.
                if (this.goalA.kind == 26 && SpriteManager.overlaps(this.player.posX, this.player.posY, this.player.width, this.player.height, this.goalC.posX, this.goalC.posY, 48, 72) && this.goalC.kind != 26) {
                    this.goalC.setState((byte) 26);
                    this.goalD.setState((byte) 26);
                }
                break;
            case 1:
                this.reactorIds = new byte[]{21, 22, 23, 24, 25};
                this.throwerIds = new byte[]{16, 17, 18, 19, 20};
                this.respawnerIds = new byte[0];
                // Collecting this pickup raises shieldLevel by one and spawns effect type 4.
                if (this.pickups[0].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[0].posX, this.pickups[0].posY, this.pickups[0].width, this.pickups[0].height, this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3])) {
                    this.pickups[0].setState((byte) 26);
                    addEffect(this.pickups[0].posX, this.pickups[0].posY + 10, 4, 10);
                    PlayerSprite.shieldLevel++;
                }
                // When enemies[25] reaches kind 7 it is switched to 32 with velocityX 1 and a type
                // 5 burst spawns; that state 32 is what lets goal C open.
                if (this.enemies[25].kind == 7) {
                    this.enemies[25].setState((byte) 32);
                    this.enemies[25].velocityX = 1;
                    addEffect(this.enemies[25].posX, this.enemies[25].posY, 5, 10);
                }
                if (this.enemies[25].kind == 32 && SpriteManager.overlaps(this.player.posX, this.player.posY, this.player.width, this.player.height, this.goalC.posX, this.goalC.posY, 48, 72) && this.goalC.kind != 26) {
                    this.goalC.setState((byte) 26);
                    this.goalD.setState((byte) 26);
                }
                break;
            case 2:
                // Stage 2: falling below y 350 sets health to -20 and posY to 0, so the health
                // check in tick switches the player to state 7 in the same tick.
                if (this.player.posY > 350) {
                    this.player.velocityX = -20;
                    this.player.posY = 0;
                }
                // Stage 2 tests its pickups against the body box (posX, posY, width, height), not
                // the attack box, though an attack pose is still needed.
                if (this.pickups[0].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[0].posX, this.pickups[0].posY, this.pickups[0].width, this.pickups[0].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                    this.pickups[0].setState((byte) 26);
                    addEffect(this.pickups[0].posX, this.pickups[0].posY + 10, 3, 10);
                    PlayerSprite.powerLevel++;
                }
                if (this.pickups[1].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[1].posX, this.pickups[1].posY, this.pickups[1].width, this.pickups[1].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                    this.pickups[1].setState((byte) 26);
                    addEffect(this.pickups[1].posX, this.pickups[1].posY + 10, 4, 10);
                    PlayerSprite.shieldLevel++;
                }
                // pickups[2] hands the rival to the player: while in state 21 it rides on top of
                // the player, height px above posY.
                if (this.pickups[2].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[2].posX, this.pickups[2].posY, this.pickups[2].width, this.pickups[2].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                    this.pickups[2].setState((byte) 26);
                    this.rivals[0].setState((byte) 21);
                }
                if (this.rivals[0].kind == 21) {
                    this.rivals[0].posX = this.player.posX;
                    this.rivals[0].posY = (short) (this.player.posY - this.player.height);
                }
                // Carrying it into x 1000 to 1099 above y 96 pauses play; the firing tickCheck(20)
                // then starts the door, switches the rival to 32, starts the lamp sweep with full
                // energy and unpauses.
                if (this.rivals[0].posX >= 1000 && this.rivals[0].posY < 96 && this.rivals[0].posX < 1100) {
                    paused = true;
                    if (tickCheck(20)) {
                        this.doorA.setState((byte) 28);
                        this.rivals[0].setState((byte) 32);
                        this.rivals[0].posX = 0;
                        phase = 0;
                        this.player.energy = this.player.maxEnergy;
                        paused = false;
                    }
                }
                if (this.doorA.kind == 28 && tickCheck(10)) {
                    this.doorA.setState((byte) 32);
                }
                // The open door also shows the helper unit (21) and puts the cursor in 32; the
                // unit in state 21 is the condition for goal C in this stage.
                if (this.doorA.kind == 32 && this.goalA.kind != 26) {
                    this.goalA.setState((byte) 26);
                    this.goalB.setState((byte) 26);
                    this.unit.setState((byte) 21);
                    this.cursor.setState((byte) 32);
                }
                this.reactorIds = new byte[]{2, 3, 4, 5};
                this.throwerIds = new byte[]{0, 1};
                this.respawnerIds = new byte[0];
                if (this.unit.kind == 21 && SpriteManager.overlaps(this.player.posX, this.player.posY, this.player.width, this.player.height, this.goalC.posX, this.goalC.posY, 48, 72) && this.goalC.kind != 26) {
                    this.goalC.setState((byte) 26);
                    this.goalD.setState((byte) 26);
                }
                break;
            case 3:
                // enemies[17] reaching kind 7 reveals the ball. Striking the ball hides it and
                // sets PlayerSprite.shieldUnlocked, which unlocks the shield slot (hearts[7]) whenever
                // energy is above 0.
                if (this.enemies[17].kind == 7) {
                    this.enemies[17].setState((byte) 32);
                    this.enemies[17].velocityX = 1;
                    this.ball.setState((byte) 21);
                }
                if (this.ball.kind == 21 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.ball.posX, this.ball.posY, this.ball.width, this.ball.height, this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3])) {
                    this.ball.setState((byte) 32);
                    PlayerSprite.shieldUnlocked = true;
                }
                // pickups[1] in this stage raises powerLevel, pickups[0] raises shieldLevel.
                if (this.pickups[0].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[0].posX, this.pickups[0].posY, this.pickups[0].width, this.pickups[0].height, this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3])) {
                    this.pickups[0].setState((byte) 26);
                    addEffect(this.pickups[0].posX, this.pickups[0].posY + 10, 4, 10);
                    PlayerSprite.shieldLevel++;
                }
                if (this.pickups[1].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[1].posX, this.pickups[1].posY, this.pickups[1].width, this.pickups[1].height, this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3])) {
                    this.pickups[1].setState((byte) 26);
                    addEffect(this.pickups[1].posX, this.pickups[1].posY + 10, 3, 10);
                    PlayerSprite.powerLevel++;
                }
                if (this.pickups[0].kind == 27 && (this.player.animFrame == 11 || this.player.animFrame == 14 || this.player.animFrame == 6) && SpriteManager.overlaps(this.pickups[0].posX, this.pickups[0].posY, this.pickups[0].width, this.pickups[0].height, this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3])) {
                    this.pickups[0].setState((byte) 26);
                    addEffect(this.pickups[0].posX, this.pickups[0].posY + 10, 4, 10);
                    PlayerSprite.shieldLevel++;
                }
                this.reactorIds = new byte[]{3, 4, 5, 6};
                this.throwerIds = new byte[]{0, 1, 2};
                this.respawnerIds = new byte[]{11, 12, 13, 14, 15, 16};
                // Goal C in stage 3 is a fixed 48 by 72 box at (3500, 336) with no other
                // condition.
                if (SpriteManager.overlaps(this.player.posX, this.player.posY, this.player.width, this.player.height, 3500, 336, 48, 72) && this.goalC.kind != 26) {
                    this.goalC.setState((byte) 26);
                    this.goalD.setState((byte) 26);
                }
                break;
            case 4:
                this.reactorIds = new byte[]{4, 5, 6, 7, 9, 10};
                this.throwerIds = new byte[]{0, 1, 2, 3, 16, 17};
                this.respawnerIds = new byte[]{11, 12, 13, 14, 15};
                if (this.bossHealth > 0) {
                    // enemies[18] rides on enemies[8]. It takes the same flag, sits 24 or 34 px to
                    // the right depending on that flag, and sits 6 px up plus frame.
                    this.enemies[18].facingLeft = this.enemies[8].facingLeft;
                    this.enemies[18].posX = (short) (this.enemies[8].posX + (this.enemies[8].facingLeft ? 24 : 34));
                    this.enemies[18].posY = (short) ((this.enemies[8].posY - 6) + this.enemies[8].frame);
                    // bossHealth is the summed health of the three boss parts less 20000. With all
                    // three at 10000 it is 10000, and it reaches 0 once their combined loss is
                    // 10000. For example, each part down by 3400 gives 3 * 6600 - 20000 = -200,
                    // and the finale runs from the next tick.
                    this.bossHealth = (short) ((this.enemies[16].velocityX + this.enemies[17].velocityX + this.enemies[18].velocityX) - 20000);
                    // When enemies[8] reaches kind 7, one side part is woken in state 10:
                    // enemies[17] if the player is left of x 3792, otherwise enemies[16].
                    // enemies[8] and enemies[18] go to 32 and enemies[8] gets velocityX 200.
                    if (this.enemies[8].kind == 7) {
                        this.enemies[this.player.posX < 3792 ? 17 : 16].setState((byte) 10);
                        this.enemies[18].setState((byte) 32);
                        this.enemies[8].setState((byte) 32);
                        this.enemies[8].velocityX = 200;
                    }
                    // Every further 300 damage to enemies[16] past the last mark hides it and
                    // moves the mark. From 10000, a drop to 9690 (310) triggers this and the next
                    // mark is 9690. enemies[17] works the same way with part17Mark.
                    if (this.part16Mark - this.enemies[16].velocityX > 300) {
                        this.enemies[16].setState((byte) 32);
                        this.part16Mark = this.enemies[16].velocityX;
                    }
                    if (this.part17Mark - this.enemies[17].velocityX > 300) {
                        this.enemies[17].setState((byte) 32);
                        this.part17Mark = this.enemies[17].velocityX;
                    }
                    // When both parts are hidden at once, enemies[8] switches to state 25 and
                    // enemies[18] is held on its current frame, with frame set to 3.
                    if (this.enemies[16].kind == 32 && this.enemies[17].kind == 32) {
                        this.enemies[8].setState((byte) 25);
                        this.enemies[18].pauseFor(this.enemies[18].frameIndex, (byte) -1);
                        this.enemies[18].frame = 3;
                    }
                    // This break leaves the switch, so the code below runs only once bossHealth is
                    // 0 or less.
                    break;
                }
                // Finale: every part is parked hidden at 10000 on each tick. bossHealth -1 records
                // that the burst effects have been spawned, so they appear once. When
                // tickCheck(30) fires, GameCanvas.scene becomes SCENE_GAME_OVER.
                this.enemies[8].velocityX = 10000;
                this.enemies[18].velocityX = 10000;
                this.enemies[16].velocityX = 10000;
                this.enemies[17].velocityX = 10000;
                this.enemies[8].setState((byte) 32);
                this.enemies[18].setState((byte) 32);
                this.enemies[16].setState((byte) 32);
                this.enemies[17].setState((byte) 32);
                if (this.bossHealth != -1) {
                    addEffect(3495, 96, 5, 10);
                    addEffect(3520, 96, 5, 10);
                    addEffect(3975, 96, 5, 10);
                    addEffect(4005, 96, 5, 10);
                    addEffect(3680 + randomInt(100), 214 + randomInt(100), 5, 10);
                    addEffect(3740 + randomInt(100), 214 + randomInt(100), 5, 10);
                    addEffect(3770 + randomInt(100), 214 + randomInt(100), 5, 10);
                    addEffect(3800 + randomInt(100), 214 + randomInt(100), 5, 10);
                    this.bossHealth = -1;
                }
                if (tickCheck(30)) {
                    GameCanvas.scene = GameCanvas.SCENE_GAME_OVER;
                }
                break;
            default:
                break;
        }
        // orbiting sparks around the player while the shield is raised
        if (this.hearts[3].kind != 32) {
            // bobIndex cycles 0, 1, 2. Each row of bobOffsets holds three (dx, dy) pairs, one per
            // spark, measured from a point 8 or 12 px right of posX (chosen by the facingLeft flag) and
            // 20 px above posY.
            this.bobIndex = (byte) (this.bobIndex + 1);
            if (this.bobIndex == 3) {
                this.bobIndex = 0;
            }
            SpriteManager.addSprite(36, this.player.posX + (this.player.facingLeft ? 8 : 12) + this.bobOffsets[this.bobIndex][0], (this.player.posY - 20) + this.bobOffsets[this.bobIndex][1], 0, 0, 9, 9, 36, false, 10);
            SpriteManager.addSprite(36, this.player.posX + (this.player.facingLeft ? 8 : 12) + this.bobOffsets[this.bobIndex][2], (this.player.posY - 20) + this.bobOffsets[this.bobIndex][3], 0, 0, 9, 9, 36, false, 10);
            SpriteManager.addSprite(36, this.player.posX + (this.player.facingLeft ? 8 : 12) + this.bobOffsets[this.bobIndex][4], (this.player.posY - 20) + this.bobOffsets[this.bobIndex][5], 0, 0, 9, 9, 36, false, 10);
        }
        // The hud is placed every tick below the view's bottom, centred: a view 176 px wide and a
        // hud 60 px wide give cameraX + 58. In state 32 it sits 9 px lower than otherwise.
        this.hud.posY = (short) (GameState.cameraY + GameState.viewHeight + 21);
        this.hud.posX = (short) (GameState.cameraX + ((GameState.viewWidth - this.hud.width) / 2));
        // The state 21 run started by KEY_9 lasts until frame 13, then hud returns to 32, which
        // lets KEY_9 work again.
        if (this.hud.kind == 21 && this.hud.frameIndex == 13) {
            this.hud.setState((byte) 32);
        }
        if (this.hud.kind == 32) {
            this.hud.posY = (short) (GameState.cameraY + GameState.viewHeight + 30);
        }
        // Unlocks are recomputed from scratch every tick. The availability row hearts[4..7] is
        // cleared, then each slot is unlocked by energy: 30 or more for slot 0, 80 or more for
        // slot 1, at least maxEnergy for slot 2, and shieldUnlocked with energy above 0 for slot 3.
        for (int i = 4; i < this.hearts.length; i++) {
            this.hearts[i].setState((byte) 32);
        }
        this.hud.update();
        // Both rows share four x positions 16 px apart from hud.posX + 14, 5 px above the hud, so
        // an active slot sprite sits over its availability sprite.
        this.hearts[0].baseX = (short) (this.hud.posX + 14);
        this.hearts[0].baseY = (short) (this.hud.posY - 5);
        this.hearts[1].baseX = (short) (this.hud.posX + 30);
        this.hearts[1].baseY = (short) (this.hud.posY - 5);
        this.hearts[2].baseX = (short) (this.hud.posX + 46);
        this.hearts[2].baseY = (short) (this.hud.posY - 5);
        this.hearts[3].baseX = (short) (this.hud.posX + 62);
        this.hearts[3].baseY = (short) (this.hud.posY - 5);
        this.hearts[4].baseX = (short) (this.hud.posX + 14);
        this.hearts[4].baseY = (short) (this.hud.posY - 5);
        this.hearts[5].baseX = (short) (this.hud.posX + 30);
        this.hearts[5].baseY = (short) (this.hud.posY - 5);
        this.hearts[6].baseX = (short) (this.hud.posX + 46);
        this.hearts[6].baseY = (short) (this.hud.posY - 5);
        this.hearts[7].baseX = (short) (this.hud.posX + 62);
        this.hearts[7].baseY = (short) (this.hud.posY - 5);
        if (this.player.energy >= 30) {
            this.hearts[4].setState(this.hudStates[4]);
        }
        if (this.player.energy >= 80) {
            this.hearts[5].setState(this.hudStates[5]);
        }
        if (this.player.energy >= this.player.maxEnergy) {
            this.hearts[6].setState(this.hudStates[6]);
        }
        if (PlayerSprite.shieldUnlocked && this.player.energy > 0) {
            this.hearts[7].setState(this.hudStates[7]);
        }
        // A slot that lost its availability this tick is also dropped from the active row, for
        // example slot 1 when energy falls below 80.
        for (int i = 4; i < this.hearts.length; i++) {
            if (this.hearts[i].kind == 32) {
                this.hearts[i - 4].setState((byte) 32);
            }
        }
        // lastSlot 1 to 3 fires a shot group further down; 4 (shield) and 0 fire none.
        this.lastSlot = 0;
        for (int i = 0; i < 4; i++) {
            if (this.hearts[i].kind != 32) {
                this.lastSlot = (byte) (i + 1);
            }
        }
        // Touching a spike in state 27 adds one life and one in 26 adds three; either way it goes
        // to 32 so it counts once.
        for (int i = 0; i < this.spikes.length; i++) {
            if (this.spikes[i].kind != 32 && SpriteManager.overlaps(this.player.posX, this.player.posY, this.player.width, this.player.height, this.spikes[i].posX, this.spikes[i].posY, this.spikes[i].width, this.spikes[i].height)) {
                if (this.spikes[i].kind == 27) {
                    lives++;
                } else if (this.spikes[i].kind == 26) {
                    lives += 3;
                }
                this.spikes[i].setState((byte) 32);
            }
        }
        // The helper unit in state 21 acts only while crawlers in state 27 overlap the view: it
        // switches those it touches to 29 and bounces round the view 10 px per axis a tick. With
        // none in view it settles near (cameraX + 20, cameraY + 80) and launches hudPointer.
        if (this.unit.kind == 21) {
            int crawlerInView = 0;
            for (int i1 = 0; i1 < this.crawlers.length; i1++) {
                if (this.crawlers[i1].kind == 27 && SpriteManager.overlaps(this.crawlers[i1].posX, this.crawlers[i1].posY, this.crawlers[i1].width, this.crawlers[i1].height, GameState.cameraX, GameState.cameraY + GameState.viewHeight, GameState.viewWidth, GameState.viewHeight)) {
                    if (SpriteManager.overlaps(this.crawlers[i1].posX, this.crawlers[i1].posY, this.crawlers[i1].width, this.crawlers[i1].height, this.unit.posX, this.unit.posY, this.unit.width, this.unit.height)) {
                        this.crawlers[i1].setState((byte) 29);
                    }
                    crawlerInView = 1;
                }
            }
            if (crawlerInView != 0) {
                // bounce around the screen while crawlers are visible
                if (this.unit.posX <= GameState.cameraX) {
                    this.unit.facingLeft = true;
                }
                if (this.unit.posX >= GameState.cameraX + GameState.viewWidth - 24) {
                    this.unit.facingLeft = false;
                }
                if (this.unit.posY <= GameState.cameraY + 24) {
                    this.unit.movingDown = true;
                }
                if (this.unit.posY >= GameState.cameraY + GameState.viewHeight) {
                    this.unit.movingDown = false;
                }
                // facingLeft set moves the unit right by 10 and movingDown set moves it down; the
                // edge tests above flip both at the view's borders.
                if (this.unit.facingLeft) {
                    this.unit.posX += 10;
                } else {
                    this.unit.posX -= 10;
                }
                if (this.unit.movingDown) {
                    this.unit.posY += 10;
                } else {
                    this.unit.posY -= 10;
                }
            } else {
                // drift back to the resting spot near the top left
                this.unit.facingLeft = true;
                // Moves 10 px a tick toward a band 10 to 30 px right of cameraX and 60 to 100 px
                // below cameraY, then snaps to its middle. facingLeft ends false only on ticks
                // where the unit moves left.
                if (this.unit.posX > (short) (GameState.cameraX + 30)) {
                    this.unit.facingLeft = false;
                    this.unit.posX -= 10;
                } else if (this.unit.posX < (short) (GameState.cameraX + 10)) {
                    this.unit.posX += 10;
                } else {
                    this.unit.posX = (short) (GameState.cameraX + 20);
                }
                if (this.unit.posY > (short) (GameState.cameraY + 100)) {
                    this.unit.posY -= 10;
                } else if (this.unit.posY < (short) (GameState.cameraY + 60)) {
                    this.unit.posY += 10;
                } else {
                    this.unit.posY = (short) (GameState.cameraY + 80);
                }
                // hudPointer launches only when it is in 32, from 10 px inside the unit's right
                // edge and 30 px above the unit.
                if (this.hudPointer.kind == 32) {
                    this.hudPointer.setState((byte) 27);
                    this.hudPointer.baseX = (short) (this.unit.posX + this.unit.width - 10);
                    this.hudPointer.baseY = (short) (this.unit.posY - 30);
                }
            }
        }
        // In flight it moves 10 px right and 20 px down a tick until baseY reaches the bottom of
        // the view, then goes to 32; while in state 27 hitDamage gives it 30 damage.
        if (this.hudPointer.kind == 27) {
            if (this.hudPointer.baseY < GameState.cameraY + GameState.viewHeight) {
                this.hudPointer.baseY += 20;
                this.hudPointer.baseX += 10;
            } else {
                this.hudPointer.setState((byte) 32);
            }
        }
        // Coins spawn crawlers. Once a coin's base is in the view, less 48 px at each side, every
        // hidden crawler respawns there at full health (maxHealth), with a start direction fixed by
        // its index. The first coin in order takes them all, since later coins find no hidden
        // crawlers. A coin switches to 30 only when a crawler spawns from it.
        for (int i = 0; i < this.coins.length; i++) {
            if (SpriteManager.overlaps(this.coins[i].baseX, this.coins[i].baseY, 24, 24, GameState.cameraX + 48, GameState.cameraY + GameState.viewHeight, GameState.viewWidth - 96, GameState.viewHeight)) {
                for (int i1 = 0; i1 < this.crawlers.length; i1++) {
                    if (this.crawlers[i1].kind == 32) {
                        if (this.coins[i].kind != 30) {
                            this.coins[i].setState((byte) 30);
                        }
                        this.crawlers[i1].setState((byte) 27);
                        this.crawlers[i1].baseX = this.coins[i].baseX;
                        this.crawlers[i1].baseY = this.coins[i].baseY;
                        this.crawlers[i1].velocityX = this.crawlers[i1].maxHealth;
                        switch (i1) {
                            case 0:
                                this.crawlers[i1].facingLeft = true;
                                this.crawlers[i1].movingUp = false;
                                break;
                            case 1:
                                this.crawlers[i1].facingLeft = true;
                                this.crawlers[i1].movingUp = true;
                                break;
                            case 2:
                                this.crawlers[i1].facingLeft = false;
                                this.crawlers[i1].movingUp = true;
                                break;
                            case 3:
                                this.crawlers[i1].facingLeft = false;
                                this.crawlers[i1].movingUp = false;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        // Crawler i moves 2 * (i + 1) px per axis per tick, so crawler 3 moves 8 px. It turns back
        // at the view's left, right (24 px margin), top (24 px margin) and bottom edges. facingLeft
        // moves it left and movingUp moves it up.
        for (int i = 0; i < this.crawlers.length; i++) {
            if (this.crawlers[i].kind == 27) {
                if (this.crawlers[i].posX <= GameState.cameraX) {
                    this.crawlers[i].facingLeft = false;
                }
                if (this.crawlers[i].posX >= GameState.cameraX + GameState.viewWidth - 24) {
                    this.crawlers[i].facingLeft = true;
                }
                if (this.crawlers[i].posY <= GameState.cameraY + 24) {
                    this.crawlers[i].movingUp = false;
                }
                if (this.crawlers[i].posY >= GameState.cameraY + GameState.viewHeight) {
                    this.crawlers[i].movingUp = true;
                }
                if (this.crawlers[i].facingLeft) {
                    this.crawlers[i].baseX -= (i + 1) * 2;
                } else {
                    this.crawlers[i].baseX += (i + 1) * 2;
                }
                if (this.crawlers[i].movingUp) {
                    this.crawlers[i].baseY -= (i + 1) * 2;
                } else {
                    this.crawlers[i].baseY += (i + 1) * 2;
                }
            }
        }
        // Wheels refill energy to maxEnergy and turrets refill health to maxHealth; each is used once.
        for (int i = 0; i < this.wheels.length; i++) {
            if (this.wheels[i].kind == 21 && SpriteManager.overlaps(this.wheels[i].posX, this.wheels[i].posY, this.wheels[i].width, this.wheels[i].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                this.wheels[i].setState((byte) 32);
                this.player.energy = this.player.maxEnergy;
            }
        }
        for (int i = 0; i < this.turrets.length; i++) {
            if (this.turrets[i].kind == 21 && SpriteManager.overlaps(this.turrets[i].posX, this.turrets[i].posY, this.turrets[i].width, this.turrets[i].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                this.turrets[i].setState((byte) 32);
                this.player.velocityX = this.player.maxHealth;
            }
        }
        // cursor keeps to the player's back with its bottom at the player's top, facing the other
        // way to the player's facingLeft flag.
        if (this.cursor.kind != 32) {
            if (this.player.facingLeft) {
                this.cursor.posX = (short) (this.player.posX + this.player.width);
            } else {
                this.cursor.posX = (short) (this.player.posX - this.cursor.width);
            }
            this.cursor.posY = (short) (this.player.posY - this.player.height);
            this.cursor.facingLeft = !this.player.facingLeft;
            if (this.player.state2 != 0 && this.player.state2 != 1 && this.player.state2 != 5 && this.player.state2 != 15) {
                this.cursor.setState((byte) 21);
            } else {
                this.cursor.setState((byte) 10);
            }
        }
        // Each listed enemy acts by kind: 21 at frameIndex 2 turns to 10 facing the player; 9
        // turns to 21 once the player enters a band 180 px wide centred on startX; 10 runs 10 px a
        // tick within 90 px of startX, then climbs 7 px a tick and goes to 32 above cameraY; 31
        // and 32 feed the respawn at the end.
        for (int i = 0; i < this.respawnerIds.length; i++) {
            if (this.enemies[this.respawnerIds[i]].kind == 21 && this.enemies[this.respawnerIds[i]].frameIndex == 2) {
                this.enemies[this.respawnerIds[i]].setState((byte) 10);
                this.enemies[this.respawnerIds[i]].facingLeft = this.enemies[this.respawnerIds[i]].posX > this.player.posX;
            }
            if (this.enemies[this.respawnerIds[i]].kind == 9 && SpriteManager.overlaps(this.enemies[this.respawnerIds[i]].startX - 90, this.enemies[this.respawnerIds[i]].startY - this.enemies[this.respawnerIds[i]].height, 180, this.enemies[this.respawnerIds[i]].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                this.enemies[this.respawnerIds[i]].setState((byte) 21);
            }
            if (this.enemies[this.respawnerIds[i]].kind == 10) {
                if (this.enemies[this.respawnerIds[i]].posX >= this.enemies[this.respawnerIds[i]].startX - 90 && this.enemies[this.respawnerIds[i]].posX <= this.enemies[this.respawnerIds[i]].startX + 90) {
                    this.enemies[this.respawnerIds[i]].posX += this.enemies[this.respawnerIds[i]].facingLeft ? -10 : 10;
                } else {
                    this.enemies[this.respawnerIds[i]].posY -= 7;
                    this.enemies[this.respawnerIds[i]].posX += this.enemies[this.respawnerIds[i]].facingLeft ? -4 : 4;
                    if (this.enemies[this.respawnerIds[i]].posY < GameState.cameraY) {
                        this.enemies[this.respawnerIds[i]].setState((byte) 32);
                    }
                }
            }
            // Kind 31 is refilled to startLife and hidden, which makes it ready to respawn below.
            if (this.enemies[this.respawnerIds[i]].kind == 31) {
                this.enemies[this.respawnerIds[i]].velocityX = this.enemies[this.respawnerIds[i]].startLife;
                this.enemies[this.respawnerIds[i]].setState((byte) 32);
            }
            // respawn at the home spot once the player has left its area
            if (this.enemies[this.respawnerIds[i]].kind == 32 && !SpriteManager.overlaps(this.enemies[this.respawnerIds[i]].startX - 90, this.enemies[this.respawnerIds[i]].startY - this.enemies[this.respawnerIds[i]].height, 180, this.enemies[this.respawnerIds[i]].height, this.player.posX, this.player.posY, this.player.width, this.player.height)) {
                this.enemies[this.respawnerIds[i]].posX = this.enemies[this.respawnerIds[i]].startX;
                this.enemies[this.respawnerIds[i]].posY = this.enemies[this.respawnerIds[i]].startY;
                this.enemies[this.respawnerIds[i]].velocityX = this.enemies[this.respawnerIds[i]].startLife;
                this.enemies[this.respawnerIds[i]].setState((byte) 21);
                this.enemies[this.respawnerIds[i]].pauseFor((byte) 0, (byte) -1);
                this.enemies[this.respawnerIds[i]].frame = 0;
            }
        }
        // Thrower i owns arrows[i]. An arrow launches when its thrower reaches frameIndex 4 while
        // the arrow is in 32.
        for (int i = 0; i < this.throwerIds.length; i++) {
            if (this.enemies[this.throwerIds[i]].frameIndex == 4 && this.arrows[i].kind == 32) {
                this.arrows[i].setState((byte) 27);
                // Left-facing throwers launch 29 px further left. velocityX aims at the player
                // when the player stands 37 to 100 px in front, else it is a fixed lob set by
                // posY. Division truncates: facing right and out of range with posY 200 gives (200
                // - 100) / 10 = 10 px a tick, and facing left gives -10.
                if (this.enemies[this.throwerIds[i]].facingLeft) {
                    this.arrows[i].baseX -= 29;
                    if (this.player.posX >= this.enemies[this.throwerIds[i]].posX - 100 && this.player.posX <= this.enemies[this.throwerIds[i]].posX - 37) {
                        this.arrows[i].velocityX = (short) ((this.player.posX - this.arrows[i].baseX - 96 + this.player.posY / 2) / 10);
                    } else {
                        this.arrows[i].velocityX = (short) ((this.player.posY / 2 - 200) / 10);
                    }
                } else if (this.player.posX <= this.enemies[this.throwerIds[i]].posX + 100 && this.player.posX >= this.enemies[this.throwerIds[i]].posX + 37) {
                    this.arrows[i].velocityX = (short) ((this.player.posX + 96 - this.player.posY / 2 - this.arrows[i].baseX) / 10);
                } else {
                    this.arrows[i].velocityX = (short) ((200 - this.player.posY / 2) / 10);
                }
            }
            // In flight an arrow falls 10 px and moves velocityX px per tick. Frame 1 of its
            // thrower sets holdDuration -1 and state 9.
            if (this.arrows[i].kind == 27) {
                this.arrows[i].baseY += 10;
                this.arrows[i].baseX += this.arrows[i].velocityX;
                if (this.enemies[this.throwerIds[i]].frameIndex == 1) {
                    this.enemies[this.throwerIds[i]].holdDuration = -1;
                    this.enemies[this.throwerIds[i]].setState((byte) 9);
                }
            }
            // The arrow hit box is the middle third of the player's width and two thirds of its
            // height from posY. A hit costs 20 - 2 * shieldLevel energy through the shield, or
            // otherwise 10 - shieldLevel health; with shieldLevel 2 that is 16 or 8.
            if (SpriteManager.overlaps(this.arrows[i].baseX, this.arrows[i].baseY, 7, 7, this.player.posX + this.player.width / 3, this.player.posY, this.player.width / 3, 2 * this.player.height / 3)) {
                this.hitCooldown = 30;
                // a raised shield absorbs the hit with energy, otherwise it costs health
                if (this.hearts[3].kind != 32 && this.player.energy >= 20 - 2 * PlayerSprite.shieldLevel) {
                    this.player.energy = (short) (this.player.energy - (20 - 2 * PlayerSprite.shieldLevel));
                } else {
                    this.player.velocityX = (short) (this.player.velocityX - (phase == 56 ? 10 - PlayerSprite.shieldLevel : 0));
                }
                this.arrows[i].setState((byte) 7);
                this.arrows[i].baseX = this.arrows[i].originX;
                this.arrows[i].baseY = this.arrows[i].originY;
                this.enemies[this.throwerIds[i]].holdDuration = 1;
            }
            // An arrow whose top corners (baseY - 7, at baseX and baseX + 7) are not walkable goes
            // back to its start, with holdDuration 1 as on a hit.
            if (!this.gameState.canMoveTo(this.arrows[i].baseX, this.arrows[i].baseY - 7) || !this.gameState.canMoveTo(this.arrows[i].baseX + 7, this.arrows[i].baseY - 7)) {
                this.arrows[i].setState((byte) 7);
                this.arrows[i].baseX = this.arrows[i].originX;
                this.arrows[i].baseY = this.arrows[i].originY;
                this.enemies[this.throwerIds[i]].holdDuration = 1;
            }
            // While the cursor is shown and the player is within 100 px of the thrower, an arrow
            // that has fallen past the cursor's top is held on top of it, 7 px further right per
            // arrow index and 10 px higher on ticks where blinkPhase is false.
            if (this.arrows[i].baseY > this.cursor.posY - this.cursor.height && this.player.posX > this.enemies[this.throwerIds[i]].posX - 100 && this.player.posX < this.enemies[this.throwerIds[i]].posX + 100 && this.cursor.kind != 32) {
                this.arrows[i].baseX = (short) (this.cursor.posX + i * 7);
                this.arrows[i].baseY = (short) (this.cursor.posY - this.cursor.height - (blinkPhase ? 0 : 10));
            }
        }
        // Enemies in state 25 or 10 switch to 10 while the player is within 20 px of either side
        // of them, and back to their defaultState otherwise.
        for (int i = 0; i < this.reactorIds.length; i++) {
            if (this.enemies[this.reactorIds[i]].kind == 25 || this.enemies[this.reactorIds[i]].kind == 10) {
                if (SpriteManager.overlaps(this.player.posX, this.player.posY, this.player.width, this.player.height, this.enemies[this.reactorIds[i]].posX - 20, this.enemies[this.reactorIds[i]].posY, this.enemies[this.reactorIds[i]].width + 40, this.enemies[this.reactorIds[i]].height)) {
                    this.enemies[this.reactorIds[i]].setState((byte) 10);
                } else {
                    this.enemies[this.reactorIds[i]].setState(this.enemies[this.reactorIds[i]].defaultState);
                }
            }
        }
        // shots[4] flies 25 px a tick in its facing until it leaves the view sideways, then goes
        // to 32; hitDamage also sets it to 32 when shot 3 or 4 lands.
        if (this.shots[4].kind == 27) {
            if (this.shots[4].baseX < GameState.viewWidth + GameState.cameraX && this.shots[4].baseX > GameState.cameraX - this.shots[4].width) {
                this.shots[4].baseX += this.shots[4].facingLeft ? -25 : 25;
            } else {
                this.shots[4].setState((byte) 32);
            }
        }
        // When shots[3] stands exactly 20 px off its posX either way, baseX moves 15 px further
        // that way.
        switch (this.shots[3].baseX - this.shots[3].posX) {
            case -20:
                this.shots[3].baseX -= 15;
                break;
            case 20:
                this.shots[3].baseX += 15;
                break;
            default:
                break;
        }
        // At a gap of exactly 50 px either way for shots[2], shots[1] and shots[2] move in
        // opposite directions, each by the other's width.
        switch (this.shots[2].baseX - this.shots[2].posX) {
            case -50:
                this.shots[1].baseX += this.shots[2].width;
                this.shots[2].baseX -= this.shots[1].width;
                break;
            case 50:
                this.shots[1].baseX -= this.shots[2].width;
                this.shots[2].baseX += this.shots[1].width;
                break;
            default:
                break;
        }
        // Outside the attack poses 6, 11 and 14 the loop clears shots 0 to 3 only, since it stops
        // at index 4, so a flying shots[4] keeps going.
        if (this.player.animFrame != 6 && this.player.animFrame != 11 && this.player.animFrame != 14) {
            for (int i = 0; i < this.shots.length && i != 4; i++) {
                this.shots[i].setState((byte) 32);
            }
        } else {
            short shotX = 0;
            short shotY = 0;
            // Start point per attack pose. Left-facing offsets (facingLeft flag) are negative, and the
            // shot's width is subtracted below so its right edge sits on the point.
            switch (this.player.animFrame) {
                case 6:
                    shotX = (short) (this.player.posX + (this.player.facingLeft ? -25 : 54));
                    shotY = (short) (this.player.posY - 11);
                    break;
                case 11:
                    shotX = (short) (this.player.posX + (this.player.facingLeft ? -17 : 43));
                    shotY = (short) (this.player.posY - 16);
                    break;
                case 14:
                    shotX = (short) (this.player.posX + (this.player.facingLeft ? -15 : 41));
                    shotY = (short) (this.player.posY - 8);
                    break;
                default:
                    break;
            }
            // Aiming starts at shots[0] and stops at the first shot not in state 32, so shots
            // already out keep their place, and so do all shots after that one.
            for (int i = 0; i < this.shots.length && this.shots[i].kind == 32; i++) {
                this.shots[i].baseX = (short) (shotX - (this.player.facingLeft ? this.shots[i].width : 0));
                this.shots[i].baseY = shotY;
                this.shots[i].facingLeft = this.player.facingLeft;
            }
            // lastSlot picks the group: 1 (slot 0) fires shots[3], 2 (slot 1) fires shots[4] only
            // if it is not already out, 3 (slot 2) fires shots[0], [1] and [2] together.
            switch (this.lastSlot) {
                case 1:
                    this.shots[3].setState((byte) 27);
                    break;
                case 2:
                    if (this.shots[4].kind == 32) {
                        this.shots[4].setState((byte) 27);
                        this.shots[4].update();
                    }
                    break;
                case 3:
                    this.shots[0].setState((byte) 27);
                    this.shots[1].setState((byte) 26);
                    this.shots[2].setState((byte) 28);
                    break;
                default:
                    break;
            }
        }
        // two lamps sweep in from the screen edges while the phase runs
        if (phase < 56 && this.player.energy == 100) {
            // Lamps move on even phases only, 7 px per step in from each edge. Past phase 26 the
            // step count drops by 23: phase 26 gives 26 steps (182 px) but phase 28 only 5 (35
            // px), so the lamps start again near the edges for a second pass.
            if (phase % 2 == 0) {
                this.lampLeftX = (short) (GameState.cameraX - 29 + 7 * (phase > 26 ? phase - 23 : phase));
                this.lampRightX = (short) (GameState.cameraX + GameState.viewWidth - 5 - 7 * (phase > 26 ? phase - 23 : phase));
                addEffect(this.lampLeftX, GameState.cameraY + GameState.viewHeight, 1, 0);
                addEffect(this.lampRightX, GameState.cameraY + GameState.viewHeight, 1, 0);
            }
            // Advances only on ticks with energy exactly 100; on reaching 56 the sweep ends and
            // energy goes to 0.
            phase++;
            if (phase == 56) {
                this.player.energy = 0;
            }
        }
    }

    /**
     * Counts calls, not ticks: it fires on the call that finds timer at 10000 - targetCount, which
     * is the (targetCount + 1)th call since the reset when it is the only caller each tick.
     * Several checks in one tick all lower the same timer.
     */
    private boolean tickCheck(int targetCount) {
        if (this.timer == 10000 - targetCount) {
            this.timer = 0;
            return true;
        }
        this.timer = (short) (this.timer - 1);
        return false;
    }

    /**
     * Settles damage: each active enemy and each crawler in state 27 is passed to hitDamage, which
     * returns the damage dealt to it and charges the player for touching it; then come flyers, the
     * stage 4 floor boxes and the health change check.
     */
    private void updateHits() {
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].active) {
                // A kind 10 enemy at frameIndex 1 turns toward the player: facingLeft becomes true
                // when its reference x is right of player.posX, the reference being its right edge
                // if it faced left and posX less the player's width otherwise.
                if (this.enemies[i].kind == 10 && this.enemies[i].frameIndex == 1) {
                    this.enemies[i].facingLeft = (this.enemies[i].facingLeft ? this.enemies[i].posX + this.enemies[i].width : this.enemies[i].posX - this.player.width) > this.player.posX;
                }
                // Each hit lowers velocityX, holds the current frame with pauseFor(frameIndex, 7)
                // and spawns effect type 2 at the enemy.
                int damage = hitDamage(this.enemies[i].posX, this.enemies[i].posY, this.enemies[i].width, this.enemies[i].height);
                if (damage > 0) {
                    this.enemies[i].velocityX = (short) (this.enemies[i].velocityX - damage);
                    this.enemies[i].pauseFor(this.enemies[i].frameIndex, (byte) 7);
                    addEffect(this.enemies[i].posX, this.enemies[i].posY, 2, 0);
                }
            }
        }
        // A crawler brought to 0 health or below goes to 29; the coin spawner refills only
        // crawlers in 32.
        for (int i2 = 0; i2 < this.crawlers.length; i2++) {
            if (this.crawlers[i2].kind == 27) {
                int damage2 = hitDamage(this.crawlers[i2].posX, this.crawlers[i2].posY, this.crawlers[i2].width, this.crawlers[i2].height);
                if (damage2 > 0) {
                    this.crawlers[i2].velocityX = (short) (this.crawlers[i2].velocityX - damage2);
                    if (this.crawlers[i2].velocityX <= 0) {
                        this.crawlers[i2].setState((byte) 29);
                    } else {
                        addEffect(this.crawlers[i2].posX, this.crawlers[i2].posY, 2, 0);
                    }
                }
            }
        }
        // Flyers hit on every tick they overlap the body box hitboxes[0], with no cooldown. Each
        // hit costs 2 * (8 - shieldLevel) energy or 8 - shieldLevel health.
        for (int i3 = 0; i3 < this.flyers.length; i3++) {
            if (SpriteManager.overlaps(this.flyers[i3].posX, this.flyers[i3].posY, this.flyers[i3].width, this.flyers[i3].height, this.player.hitboxes[0][0], this.player.hitboxes[0][1], this.player.hitboxes[0][2], this.player.hitboxes[0][3])) {
                if (this.hearts[3].kind != 32 && this.player.energy >= 2 * (8 - PlayerSprite.shieldLevel)) {
                    this.player.energy = (short) (this.player.energy - (2 * (8 - PlayerSprite.shieldLevel)));
                } else {
                    this.player.velocityX = (short) (this.player.velocityX - (phase == 56 ? 8 - PlayerSprite.shieldLevel : 0));
                }
            }
        }
        // Only in stage 4 and only while health is above 0. Setting hitCooldown to 20 on the first
        // hit makes the remaining boxes skip, so at most one floor hit lands per tick. Each costs
        // 2 * (4 - shieldLevel) energy through the shield or 4 - shieldLevel health.
        for (int idx = 0; idx < 13; idx++) {
            if (stage == 4 && this.hitCooldown == 0) {
                if (SpriteManager.overlaps(this.hitBoxes[idx][0], this.hitBoxes[idx][1], this.hitBoxes[idx][2], this.hitBoxes[idx][3], this.player.posX, this.player.posY, this.player.width, this.player.height) && this.player.velocityX > 0) {
                    if (this.hearts[3].kind != 32 && this.player.energy >= 2 * (4 - PlayerSprite.shieldLevel)) {
                        this.player.energy = (short) (this.player.energy - (2 * (4 - PlayerSprite.shieldLevel)));
                    } else {
                        this.player.velocityX = (short) (this.player.velocityX - (phase == 56 ? 4 - PlayerSprite.shieldLevel : 0));
                    }
                    this.hitCooldown = 20;
                }
            }
        }
        // lastHealth holds the last health value this block accepted, so any change to health sets it
        // off, a refill from a turret included. The shield is dropped by writing hearts[3].kind
        // directly, and energy gains 2 while below maxEnergy. While hitCooldown is still running,
        // lastHealth is left behind, so this repeats every tick: hitBlink follows blinkPhase so the
        // player blinks, the shield stays down and energy keeps refilling. When the cooldown
        // reaches 0, hitBlink clears and lastHealth catches up.
        if (this.player.lastHealth != this.player.velocityX) {
            this.player.energy = (short) (this.player.energy + (this.player.energy < this.player.maxEnergy ? 2 : 0));
            this.hearts[3].kind = 32;
            if (this.hitCooldown != 0) {
                hitBlink = blinkPhase;
                return;
            }
            hitBlink = false;
            this.player.lastHealth = this.player.velocityX;
        }
    }

    /**
     * Returns what the player's lamps, pointer, shots or strike deal to the box (bx, by, bw, bh),
     * later sources replacing earlier ones, and charges the player for touching it. Each call also
     * lowers both cooldowns by one and records whether the player is mid-attack for the next call.
     */
    private int hitDamage(int bx, int by, int bw, int bh) {
        int dmg = 0;
        // Lamps deal 80 only while the sweep runs.
        if (phase < 56) {
            if (SpriteManager.overlaps(this.lampLeftX, GameState.cameraY + GameState.viewHeight, 29, GameState.viewHeight, bx, by, bw, bh) || SpriteManager.overlaps(this.lampRightX, GameState.cameraY + GameState.viewHeight, 29, GameState.viewHeight, bx, by, bw, bh)) {
                dmg = 80;
            }
        }
        if (this.hudPointer.kind == 27 && SpriteManager.overlaps(this.hudPointer.posX, this.hudPointer.posY, this.hudPointer.width, this.hudPointer.height, bx, by, bw, bh)) {
            dmg = 30;
        }
        // A later overlapping shot replaces an earlier one's damage. Shots 0 to 2 deal 15 *
        // (powerLevel + 1), 45 at powerLevel 2; shots 3 and 4 deal 10 * (powerLevel + 1) and put
        // shots[4] in 32.
        for (int idx = 0; idx < this.shots.length; idx++) {
            if (this.shots[idx].kind != 32 && SpriteManager.overlaps(this.shots[idx].posX, this.shots[idx].posY, this.shots[idx].width, this.shots[idx].height, bx, by, bw, bh)) {
                switch (idx) {
                    case 0:
                    case 1:
                    case 2:
                        dmg = 15 * (PlayerSprite.powerLevel + 1);
                        break;
                    case 3:
                    case 4:
                        this.shots[4].setState((byte) 32);
                        dmg = 10 * (PlayerSprite.powerLevel + 1);
                        break;
                    default:
                        break;
                }
            }
        }
        // Contact damage to the player reads contactState as left by the previous call. It is 0 if
        // the player was in attack pose 6, 11 or 14, so touching a target mid-attack costs
        // nothing. Through the shield it costs 2 * (5 - shieldLevel) energy, otherwise 5 - shieldLevel
        // health. With shieldLevel 2 that is 6 energy or 3 health. No health is lost while the lamp
        // sweep runs (phase below 56).
        if (this.contactState != 0 && this.hitCooldown2 == 0 && this.hitCooldown == 0 && SpriteManager.overlaps(this.player.hitboxes[0][0], this.player.hitboxes[0][1], this.player.hitboxes[0][2], this.player.hitboxes[0][3], bx, by, bw, bh)) {
            this.hitCooldown = 40;
            if (this.hearts[3].kind != 32 && this.player.energy >= 2 * (5 - PlayerSprite.shieldLevel)) {
                this.player.energy = (short) (this.player.energy - (2 * (5 - PlayerSprite.shieldLevel)));
            } else {
                this.player.velocityX = (short) (this.player.velocityX - (phase == 56 ? 5 - PlayerSprite.shieldLevel : 0));
            }
        }
        // Clamped so the byte counters stop at 0 rather than going negative.
        this.hitCooldown = (byte) (this.hitCooldown - (this.hitCooldown > 0 ? 1 : 0));
        this.hitCooldown = (byte) (this.hitCooldown < 0 ? 0 : this.hitCooldown);
        this.hitCooldown2 = (byte) (this.hitCooldown2 - (this.hitCooldown2 > 0 ? 1 : 0));
        this.hitCooldown2 = (byte) (this.hitCooldown2 < 0 ? 0 : this.hitCooldown2);
        this.contactState = 1;
        if (this.player.animFrame == 6 || this.player.animFrame == 11 || this.player.animFrame == 14) {
            this.contactState = 0;
        } else {
            this.contactState = 1;
        }
        // Melee strike: in an attack pose, the attack box hitboxes[1] deals 10 * (powerLevel + 1),
        // e.g. 30 at powerLevel 2. This replaces any lamp, pointer or shot damage found above.
        // Each landed strike returns 1 energy while below maxEnergy. contactState 7 is nonzero, so the
        // contact check in the next call is live even mid-attack.
        if (this.contactState == 0 && this.hitCooldown2 == 0 && SpriteManager.overlaps(this.player.hitboxes[1][0], this.player.hitboxes[1][1], this.player.hitboxes[1][2], this.player.hitboxes[1][3], bx, by, bw, bh)) {
            dmg = 10 * (PlayerSprite.powerLevel + 1);
            this.player.energy = (short) (this.player.energy + (this.player.energy < this.player.maxEnergy ? 1 : 0));
            this.contactState = 7;
        }
        return dmg;
    }

    /**
     * Queues the HUD at (px, py): frame pieces from image 20, a strip from image 48, up to six
     * life icons 6 px apart, one health pip per 8 health and an energy gauge.
     */
    private void drawHud(Graphics graphics, int px, int py) {
        SpriteManager.addSprite(20, px, py + 1, 0, 0, 68, 28, 20, false, 11);
        SpriteManager.addSprite(20, px + 68, py + 10, 31, 28, 16, 10, 20, false, 11);
        SpriteManager.addSprite(20, px + 84, py + 10, 31, 28, 37, 10, 20, false, 11);
        SpriteManager.addSprite(20, px + 1, py + 29, 0, 28, 31, 10, 20, false, 11);
        SpriteManager.addSprite(48, px + 37, py + 19, 0, 0, 77, 9, 20, false, 11);
        // Icons stop at 6 however many lives there are; a negative count draws none.
        for (int idx = 0; idx < Math.min(lives, 6); idx++) {
            SpriteManager.addSprite(48, px + 67 + (idx * 6), py + 21, 77, 0, 5, 5, 20, false, 11);
        }
        // Pips step 4 px: health 70 draws pips for 0, 8, ..., 64, nine in all, from px + 50 to px
        // + 82.
        for (int idx2 = 0; idx2 < this.player.velocityX; idx2 += 8) {
            SpriteManager.addSprite(20, (px + 50) + (idx2 / 2), py + 13, 68, 0, 4, 4, 20, false, 12);
        }
        // At maxEnergy the flash icon and the gauge alternate between calls: with flashOn false
        // the icon is drawn and flashOn set true, and the next call draws the gauge and sets it
        // false again.
        if (!this.flashOn && this.player.energy == this.player.maxEnergy) {
            SpriteManager.addSprite(20, px + 25, py + 7, 68, 22, 17, 16, 20, false, 12);
            this.flashOn = true;
            return;
        }
        // The gauge height follows energy: energy 50 gives y py + 15, height 7 and source y 15,
        // and y plus height stays at py + 22 for any energy.
        SpriteManager.addSprite(20, px + 26, (py + 20) - (this.player.energy / 10), 68, 20 - (this.player.energy / 10), 15, 2 + (this.player.energy / 10), 20, false, 12);
        if (this.player.energy == this.player.maxEnergy) {
            this.flashOn = false;
        }
    }

    /**
     * stage is set before the loaders read it, the player is reset, and initSprites runs before
     * initActors. The bars end at viewWidth / 2 so the opening starts with the view closed.
     */
    public void setStage(byte target) {
        stage = target;
        this.gameState.selectMap(target);
        this.player.setStage(target);
        initSprites(target);
        initActors(target);
        this.barLen = (short) (GameState.viewWidth >>> 1);
    }

    /**
     * Rebuilds the shared sprites, then the stage's enemies, turrets, wheels and flyers. Enemy
     * indices must match the numbers updateStage and the id lists use for the same stage.
     */
    public void initSprites(int stageIndex) {
        this.cursor = new AnimatedSprite(this, 8, 1430, 193, 70, (byte) 32);
        this.rivals[0] = new AnimatedSprite(this, 10, 1030, 73, 70, (byte) 32);
        this.rivals[1] = new AnimatedSprite(this, 10, 40, 193, 70, (byte) 32);
        this.unit = new AnimatedSprite(this, 7, 1000, 100, 70, (byte) 32);
        this.hud = new AnimatedSprite(this, 16, 0, 0, 70, (byte) 32);
        this.hud.drawLayer = 8;
        this.ball = new AnimatedSprite(this, 13, 1740, 312, 70, (byte) 32);
        switch (stageIndex) {
            case 0:
                this.refreshPending = true;
                this.flyers = new AnimatedSprite[0];
                this.enemies = new AnimatedSprite[30];
                this.turrets = new AnimatedSprite[1];
                this.wheels = new AnimatedSprite[1];
                // Only stage 0 sets lives, so later stages keep the count carried over.
                lives = 6;
                // Three groups of eight at x 260, 785 and 1480, each given setBounds arguments
                // offset by randomInt.
                for (int idx = 0; idx < 8; idx++) {
                    this.enemies[idx] = new AnimatedSprite(this, 9, 260, 193, 30, (byte) 25);
                    this.enemies[idx].setBounds(100 + randomInt(160), 0, 200 + randomInt(320), 0);
                }
                for (int idx2 = 8; idx2 < 16; idx2++) {
                    this.enemies[idx2] = new AnimatedSprite(this, 9, 785, 193, 30, (byte) 25);
                    this.enemies[idx2].setBounds(600 + randomInt(185), 0, 200 + randomInt(320), 0);
                }
                for (int idx3 = 16; idx3 < 24; idx3++) {
                    this.enemies[idx3] = new AnimatedSprite(this, 9, 1480, 193, 30, (byte) 25);
                    this.enemies[idx3].setBounds(1415 + randomInt(65), 0, 200 + randomInt(320), 0);
                }
                this.enemies[24] = new AnimatedSprite(this, 1, 400, 144, 50, (byte) 25);
                this.enemies[24].setBounds(390, 0, 70, 0);
                this.enemies[25] = new AnimatedSprite(this, 5, 1345, 120, 70, (byte) 10);
                this.enemies[26] = new AnimatedSprite(this, 1, 1590, 168, 50, (byte) 25);
                this.enemies[26].setBounds(1780, 0, 95, 0);
                this.enemies[27] = new AnimatedSprite(this, 5, 1780, 120, 70, (byte) 10);
                this.enemies[28] = new AnimatedSprite(this, 5, 1620, 120, 70, (byte) 10);
                this.enemies[29] = new AnimatedSprite(this, 1, 1100, 193, 50, (byte) 25);
                this.enemies[29].setBounds(1050, 0, 120, 0);
                // The rival starts in state 10 on top of the tile stack, at y 73.
                this.rivals[0].setState((byte) 10);
                this.turrets[0] = new AnimatedSprite(this, 12, 40, 193, 70, (byte) 32);
                this.wheels[0] = new AnimatedSprite(this, 11, 60, 193, 70, (byte) 32);
                return;
            case 1:
                this.flyers = new AnimatedSprite[0];
                this.turrets = new AnimatedSprite[1];
                this.wheels = new AnimatedSprite[1];
                this.enemies = new AnimatedSprite[26];
                for (int idx4 = 0; idx4 < 8; idx4++) {
                    this.enemies[idx4] = new AnimatedSprite(this, 9, 250, 193, 30, (byte) 25);
                    this.enemies[idx4].setBounds(150 + randomInt(50), 0, 120 + randomInt(50), 0);
                }
                for (int idx5 = 8; idx5 < 16; idx5++) {
                    this.enemies[idx5] = new AnimatedSprite(this, 9, 920, 193, 30, (byte) 25);
                    this.enemies[idx5].setBounds(800 + randomInt(100), 0, 170 + randomInt(100), 0);
                }
                this.enemies[16] = new AnimatedSprite(this, 5, 410, 120, 70, (byte) 10);
                this.enemies[17] = new AnimatedSprite(this, 5, 720, 120, 70, (byte) 10);
                this.enemies[18] = new AnimatedSprite(this, 5, 1210, 95, 70, (byte) 10);
                this.enemies[19] = new AnimatedSprite(this, 5, 1430, 120, 70, (byte) 10);
                this.enemies[20] = new AnimatedSprite(this, 5, 1570, 120, 70, (byte) 10);
                this.enemies[21] = new AnimatedSprite(this, 1, 580, 193, 50, (byte) 25);
                this.enemies[21].setBounds(480, 0, 160, 0);
                this.enemies[22] = new AnimatedSprite(this, 1, 1150, 168, 50, (byte) 25);
                this.enemies[22].setBounds(1130, 0, 160, 0);
                this.enemies[23] = new AnimatedSprite(this, 1, 1350, 168, 50, (byte) 25);
                this.enemies[23].setBounds(1350, 0, 210, 0);
                this.enemies[24] = new AnimatedSprite(this, 1, 1580, 168, 50, (byte) 25);
                this.enemies[24].setBounds(1480, 0, 170, 0);
                // enemies[25] starts with 1000 health; stage 1's script watches it for kind 7.
                this.enemies[25] = new AnimatedSprite(this, 2, 1800, 193, 1000, (byte) 25);
                this.enemies[25].setBounds(1700, 0, 170, 0);
                this.cursor.setState((byte) 21);
                this.turrets[0] = new AnimatedSprite(this, 12, 1400, 193, 70, (byte) 21);
                this.wheels[0] = new AnimatedSprite(this, 11, 1300, 193, 70, (byte) 21);
                return;
            case 2:
                this.turrets = new AnimatedSprite[1];
                this.wheels = new AnimatedSprite[0];
                this.flyers = new AnimatedSprite[3];
                this.enemies = new AnimatedSprite[6];
                this.enemies[0] = new AnimatedSprite(this, 5, 790, 144, 70, (byte) 10);
                this.enemies[1] = new AnimatedSprite(this, 5, 1400, 240, 70, (byte) 10);
                this.enemies[2] = new AnimatedSprite(this, 1, 1150, 264, 50, (byte) 25);
                this.enemies[2].setBounds(1150, 0, 100, 0);
                this.enemies[3] = new AnimatedSprite(this, 1, 1530, 264, 50, (byte) 25);
                this.enemies[3].setBounds(1530, 0, 110, 0);
                this.enemies[4] = new AnimatedSprite(this, 1, 2300, 336, 50, (byte) 25);
                this.enemies[4].setBounds(2300, 0, 200, 0);
                this.enemies[5] = new AnimatedSprite(this, 4, 320, 288, 50, (byte) 25);
                this.enemies[5].setBounds(320, 0, 60, 0);
                this.cursor.setState((byte) 21);
                // Stage 2 replaces both rivals so that rivals[0] starts at y 193.
                this.rivals[0] = new AnimatedSprite(this, 10, 1030, 193, 70, (byte) 32);
                this.rivals[1] = new AnimatedSprite(this, 10, 40, 193, 70, (byte) 32);
                this.turrets[0] = new AnimatedSprite(this, 12, 3450, 168, 70, (byte) 21);
                // The three flyers start on frames 0, 3 and 6, so their animations run out of
                // step.
                this.flyers[0] = new AnimatedSprite(this, 15, 2220, 220, 70, (byte) 21);
                this.flyers[0].frameIndex = 0;
                this.flyers[1] = new AnimatedSprite(this, 15, 2078, 250, 70, (byte) 21);
                this.flyers[1].frameIndex = 3;
                this.flyers[2] = new AnimatedSprite(this, 15, 1934, 260, 70, (byte) 21);
                this.flyers[2].frameIndex = 6;
                return;
            case 3:
                this.unit.setState((byte) 21);
                // In stages 3 and 4 the unit is shown from the start at x 0; stage 2 shows it only
                // when its door opens.
                this.unit.posX = 0;
                this.turrets = new AnimatedSprite[0];
                this.wheels = new AnimatedSprite[0];
                this.flyers = new AnimatedSprite[0];
                this.enemies = new AnimatedSprite[18];
                this.enemies[0] = new AnimatedSprite(this, 5, 860, 144, 70, (byte) 10);
                this.enemies[1] = new AnimatedSprite(this, 5, 1740, 96, 70, (byte) 10);
                this.enemies[2] = new AnimatedSprite(this, 5, 2880, 96, 50, (byte) 10);
                this.enemies[3] = new AnimatedSprite(this, 1, 200, 240, 50, (byte) 25);
                this.enemies[3].setBounds(200, 0, 180, 0);
                this.enemies[4] = new AnimatedSprite(this, 1, 1300, 240, 50, (byte) 25);
                this.enemies[4].setBounds(1300, 0, 120, 0);
                this.enemies[5] = new AnimatedSprite(this, 1, 2960, 240, 50, (byte) 25);
                this.enemies[5].setBounds(2960, 0, 100, 0);
                this.enemies[6] = new AnimatedSprite(this, 1, 2070, 240, 50, (byte) 25);
                this.enemies[6].setBounds(2070, 0, 110, 0);
                this.enemies[7] = new AnimatedSprite(this, 4, 3100, 192, 50, (byte) 25);
                this.enemies[7].setBounds(3100, 0, 100, 0);
                this.enemies[8] = new AnimatedSprite(this, 4, 1900, 192, 50, (byte) 25);
                this.enemies[8].setBounds(1900, 0, 140, 0);
                this.enemies[9] = new AnimatedSprite(this, 4, 1450, 192, 50, (byte) 25);
                this.enemies[9].setBounds(1450, 0, 140, 0);
                this.enemies[10] = new AnimatedSprite(this, 4, 420, 288, 50, (byte) 25);
                this.enemies[10].setBounds(420, 0, 170, 0);
                // enemies[11] to [16] are this stage's respawners, started in state 21 and held by
                // pauseFor(0, -1) as the respawn code does.
                this.enemies[11] = new AnimatedSprite(this, 3, 700, 336, 50, (byte) 21);
                this.enemies[11].pauseFor((byte) 0, (byte) -1);
                this.enemies[12] = new AnimatedSprite(this, 3, 1000, 336, 50, (byte) 21);
                this.enemies[12].pauseFor((byte) 0, (byte) -1);
                this.enemies[13] = new AnimatedSprite(this, 3, 2450, 336, 50, (byte) 21);
                this.enemies[13].pauseFor((byte) 0, (byte) -1);
                this.enemies[14] = new AnimatedSprite(this, 3, 2700, 336, 50, (byte) 21);
                this.enemies[14].pauseFor((byte) 0, (byte) -1);
                this.enemies[15] = new AnimatedSprite(this, 3, 3300, 336, 50, (byte) 21);
                this.enemies[15].pauseFor((byte) 0, (byte) -1);
                this.enemies[16] = new AnimatedSprite(this, 3, 3500, 336, 50, (byte) 21);
                this.enemies[16].pauseFor((byte) 0, (byte) -1);
                // enemies[17] here has 500 health and starts in state 10.
                this.enemies[17] = new AnimatedSprite(this, 2, 1740, 312, 500, (byte) 10);
                return;
            case 4:
                this.unit.setState((byte) 21);
                this.unit.posX = 0;
                this.cursor.setState((byte) 21);
                this.turrets = new AnimatedSprite[5];
                this.wheels = new AnimatedSprite[4];
                this.flyers = new AnimatedSprite[3];
                this.enemies = new AnimatedSprite[19];
                this.flyers[0] = new AnimatedSprite(this, 15, 2270, 180, 70, (byte) 21);
                this.flyers[0].frameIndex = 0;
                this.flyers[1] = new AnimatedSprite(this, 15, 2415, 190, 70, (byte) 21);
                this.flyers[1].frameIndex = 3;
                this.flyers[2] = new AnimatedSprite(this, 15, 2530, 200, 70, (byte) 21);
                this.flyers[2].frameIndex = 6;
                this.enemies[0] = new AnimatedSprite(this, 5, 970, 144, 100, (byte) 10);
                this.enemies[1] = new AnimatedSprite(this, 5, 1690, 144, 100, (byte) 10);
                this.enemies[2] = new AnimatedSprite(this, 5, 2070, 144, 100, (byte) 10);
                this.enemies[3] = new AnimatedSprite(this, 5, 3150, 48, 100, (byte) 10);
                this.enemies[4] = new AnimatedSprite(this, 1, 560, 240, 50, (byte) 25);
                this.enemies[4].setBounds(560, 0, 120, 0);
                this.enemies[5] = new AnimatedSprite(this, 1, 1800, 216, 50, (byte) 25);
                this.enemies[5].setBounds(1800, 0, 200, 0);
                this.enemies[6] = new AnimatedSprite(this, 1, 2840, 216, 50, (byte) 25);
                this.enemies[6].setBounds(2840, 0, 160, 0);
                this.enemies[7] = new AnimatedSprite(this, 1, 3320, 216, 50, (byte) 25);
                this.enemies[7].setBounds(3320, 0, 160, 0);
                this.enemies[9] = new AnimatedSprite(this, 4, 2020, 264, 50, (byte) 25);
                this.enemies[9].setBounds(2020, 0, 110, 0);
                this.enemies[10] = new AnimatedSprite(this, 4, 1640, 264, 50, (byte) 25);
                this.enemies[10].setBounds(1640, 0, 110, 0);
                this.enemies[11] = new AnimatedSprite(this, 3, 1000, 336, 50, (byte) 21);
                this.enemies[11].pauseFor((byte) 0, (byte) -1);
                this.enemies[12] = new AnimatedSprite(this, 3, 1150, 336, 50, (byte) 21);
                this.enemies[12].pauseFor((byte) 0, (byte) -1);
                this.enemies[13] = new AnimatedSprite(this, 3, 2250, 72, 50, (byte) 21);
                this.enemies[13].pauseFor((byte) 0, (byte) -1);
                this.enemies[14] = new AnimatedSprite(this, 3, 2390, 72, 50, (byte) 21);
                this.enemies[14].pauseFor((byte) 0, (byte) -1);
                this.enemies[15] = new AnimatedSprite(this, 3, 2540, 72, 50, (byte) 21);
                this.enemies[15].pauseFor((byte) 0, (byte) -1);
                // The three boss parts start at 10000 health to match bossHealth and the part
                // marks; enemies[16] and [17] start in 32 and enemies[18] in 9 at frame 3.
                this.enemies[16] = new AnimatedSprite(this, 5, 3540, 96, 10000, (byte) 32);
                this.enemies[17] = new AnimatedSprite(this, 5, 4020, 96, 10000, (byte) 32);
                this.enemies[18] = new AnimatedSprite(this, 5, 3720, 264, 10000, (byte) 9);
                this.enemies[18].frame = 3;
                // enemies[8] is made after indices 9 to 18 but fills index 8, so every slot of the
                // array is set.
                this.enemies[8] = new AnimatedSprite(this, 6, 3720, 264, 100, (byte) 25);
                this.enemies[8].setBounds(3720, 0, 64, 0);
                this.turrets[0] = new AnimatedSprite(this, 12, 485, 96, 70, (byte) 21);
                this.turrets[1] = new AnimatedSprite(this, 12, 1180, 336, 70, (byte) 21);
                this.turrets[2] = new AnimatedSprite(this, 12, 1590, 96, 70, (byte) 21);
                this.turrets[3] = new AnimatedSprite(this, 12, 2190, 120, 70, (byte) 21);
                this.turrets[4] = new AnimatedSprite(this, 12, 3530, 96, 70, (byte) 21);
                this.wheels[0] = new AnimatedSprite(this, 11, 3550, 96, 70, (byte) 21);
                this.wheels[1] = new AnimatedSprite(this, 11, 3005, 144, 70, (byte) 21);
                this.wheels[2] = new AnimatedSprite(this, 11, 1180, 144, 70, (byte) 21);
                this.wheels[3] = new AnimatedSprite(this, 11, 485, 144, 70, (byte) 21);
                return;
            default:
                return;
        }
    }

    /**
     * Rebuilds the HUD slot sprites, the pointer and the stage's coins, crawlers, tiles, arrows,
     * pickups, spikes, doors and goals, then resets every arrow, crawler and shot.
     */
    public void initActors(int stageIndex) {
        this.hearts = new AnimatedSprite2[8];
        for (int idx = 0; idx < this.hearts.length; idx++) {
            // Type 7 for hearts 0 to 2, 3 for hearts 3 to 5 and 6 for hearts 6 and 7, all starting
            // in 32; the active row gets layer2 10 and the availability row 9.
            this.hearts[idx] = new AnimatedSprite2(idx < 3 ? 7 : idx < 6 ? 3 : 6, 0, -10, false, false);
            this.hearts[idx].setState((byte) 32);
            if (idx < 4) {
                this.hearts[idx].layer2 = 10;
            } else {
                this.hearts[idx].layer2 = 9;
            }
        }
        this.hudPointer = new AnimatedSprite2(2, 0, 193, true, false);
        this.hudPointer.setState((byte) 32);
        this.hudPointer.layer2 = 5;
        switch (stageIndex) {
            case 0:
                this.coins = new AnimatedSprite2[0];
                this.crawlers = new AnimatedSprite2[0];
                this.tiles = new AnimatedSprite2[5];
                this.arrows = new AnimatedSprite2[3];
                this.pickups = new AnimatedSprite2[1];
                this.spikes = new AnimatedSprite2[0];
                // Five tiles stacked at x 1025 from y 193 upward in 24 px steps, each in 27, so
                // three strikes clear one.
                for (int idx = 0; idx < this.tiles.length; idx++) {
                    this.tiles[idx] = new AnimatedSprite2(4, 1025, 193 - (idx * 24), false, false);
                    this.tiles[idx].setState((byte) 27);
                }
                this.goalA = new AnimatedSprite2(11, 1430, 193, false, false);
                this.goalA.setState((byte) 27);
                this.goalB = new AnimatedSprite2(11, 1444, 193, false, true);
                this.goalB.setState((byte) 27);
                this.goalC = new AnimatedSprite2(12, 1963, 183, false, false);
                this.goalC.setState((byte) 27);
                this.goalD = new AnimatedSprite2(12, 1977, 183, false, true);
                this.goalD.setState((byte) 27);
                // Each arrow starts 29 px right of its thrower's start x: enemies 25, 28 and 27 at
                // 1345, 1620 and 1780 pair with 1374, 1649 and 1809.
                this.arrows[0] = new AnimatedSprite2(14, 1374, 75, false, false);
                this.arrows[1] = new AnimatedSprite2(14, 1809, 75, false, false);
                this.arrows[2] = new AnimatedSprite2(14, 1649, 75, false, false);
                this.doorA = new AnimatedSprite2(13, 1430, 190, false, true);
                this.doorA.layer2 = 7;
                this.doorA.setState((byte) 27);
                this.doorB = new AnimatedSprite2(13, 0, 0, false, true);
                this.doorA.layer2 = 7;
                this.doorB.setState((byte) 32);
                this.pickups[0] = new AnimatedSprite2(18, 440, 145, false, true);
                this.pickups[0].layer2 = 1;
                this.pickups[0].setState((byte) 32);
                break;
            case 1:
                this.coins = new AnimatedSprite2[0];
                this.crawlers = new AnimatedSprite2[0];
                this.tiles = new AnimatedSprite2[0];
                this.arrows = new AnimatedSprite2[5];
                this.pickups = new AnimatedSprite2[1];
                this.spikes = new AnimatedSprite2[0];
                this.doorA = new AnimatedSprite2(13, 1430, 190, false, true);
                this.doorA.layer2 = 7;
                this.doorA.setState((byte) 32);
                this.doorB = new AnimatedSprite2(13, 0, 0, false, true);
                this.doorA.layer2 = 7;
                this.doorB.setState((byte) 32);
                this.pickups[0] = new AnimatedSprite2(18, 1350, 193, false, true);
                this.pickups[0].layer2 = 1;
                this.pickups[0].setState((byte) 27);
                this.goalA = new AnimatedSprite2(11, 1430, 193, false, false);
                this.goalA.setState((byte) 27);
                this.goalA.layer2 = -1;
                this.goalB = new AnimatedSprite2(11, 1444, 193, false, true);
                this.goalB.setState((byte) 27);
                this.goalB.layer2 = -1;
                this.goalC = new AnimatedSprite2(12, 1963, 183, false, false);
                this.goalC.setState((byte) 27);
                this.goalD = new AnimatedSprite2(12, 1977, 183, false, true);
                this.goalD.setState((byte) 27);
                this.arrows[0] = new AnimatedSprite2(14, 439, 75, false, false);
                this.arrows[1] = new AnimatedSprite2(14, 749, 75, false, false);
                this.arrows[2] = new AnimatedSprite2(14, 1239, 50, false, false);
                this.arrows[3] = new AnimatedSprite2(14, 1459, 75, false, false);
                this.arrows[4] = new AnimatedSprite2(14, 1599, 75, false, false);
                break;
            case 2:
                this.coins = new AnimatedSprite2[6];
                this.crawlers = new AnimatedSprite2[4];
                this.tiles = new AnimatedSprite2[0];
                this.arrows = new AnimatedSprite2[2];
                this.spikes = new AnimatedSprite2[0];
                this.coins[0] = new AnimatedSprite2(1, 432, 312, false, false);
                this.coins[0].setState((byte) 27);
                this.coins[0].layer2 = 7;
                this.coins[1] = new AnimatedSprite2(1, 1176, 336, false, false);
                this.coins[1].setState((byte) 27);
                this.coins[1].layer2 = 7;
                this.coins[2] = new AnimatedSprite2(1, 1608, 312, false, false);
                this.coins[2].setState((byte) 27);
                this.coins[2].layer2 = 7;
                this.coins[3] = new AnimatedSprite2(1, 2616, 336, false, false);
                this.coins[3].setState((byte) 27);
                this.coins[3].layer2 = 7;
                this.coins[4] = new AnimatedSprite2(1, 3168, 360, false, false);
                this.coins[4].setState((byte) 27);
                this.coins[4].layer2 = 7;
                this.coins[5] = new AnimatedSprite2(1, 3408, 336, false, false);
                this.coins[5].setState((byte) 27);
                this.coins[5].layer2 = 7;
                // The three stage 2 pickups start in 27, so each can be collected at once.
                this.pickups = new AnimatedSprite2[3];
                this.pickups[0] = new AnimatedSprite2(18, 1100, 337, false, true);
                this.pickups[0].layer2 = 1;
                this.pickups[0].setState((byte) 27);
                this.pickups[1] = new AnimatedSprite2(18, 1400, 337, false, true);
                this.pickups[1].layer2 = 1;
                this.pickups[1].setState((byte) 27);
                this.pickups[2] = new AnimatedSprite2(18, 2565, 337, false, true);
                this.pickups[2].layer2 = 1;
                this.pickups[2].setState((byte) 27);
                this.doorA = new AnimatedSprite2(13, 1010, 93, false, true);
                this.doorA.layer2 = 7;
                this.doorA.setState((byte) 26);
                this.doorB = new AnimatedSprite2(13, 0, 0, false, true);
                this.doorA.layer2 = 7;
                this.doorB.setState((byte) 32);
                this.goalA = new AnimatedSprite2(11, 1010, 96, false, false);
                this.goalA.setState((byte) 27);
                this.goalB = new AnimatedSprite2(11, 1024, 96, false, true);
                this.goalB.setState((byte) 27);
                this.goalC = new AnimatedSprite2(12, 3670, 154, false, false);
                this.goalC.setState((byte) 27);
                this.goalD = new AnimatedSprite2(12, 3684, 154, false, true);
                this.goalD.setState((byte) 27);
                this.arrows[0] = new AnimatedSprite2(14, 819, 99, false, false);
                this.arrows[1] = new AnimatedSprite2(14, 1429, 195, false, false);
                break;
            case 3:
                this.coins = new AnimatedSprite2[6];
                this.crawlers = new AnimatedSprite2[4];
                this.tiles = new AnimatedSprite2[0];
                this.arrows = new AnimatedSprite2[3];
                this.pickups = new AnimatedSprite2[2];
                this.spikes = new AnimatedSprite2[1];
                this.spikes[0] = new AnimatedSprite2(5, 1550, 192, false, false);
                this.spikes[0].setState((byte) 27);
                this.pickups[0] = new AnimatedSprite2(18, 850, 336, false, true);
                this.pickups[0].layer2 = 1;
                this.pickups[0].setState((byte) 27);
                this.pickups[1] = new AnimatedSprite2(18, 750, 192, false, true);
                this.pickups[1].layer2 = 1;
                this.pickups[1].setState((byte) 27);
                this.arrows[0] = new AnimatedSprite2(14, 889, 99, false, false);
                this.arrows[1] = new AnimatedSprite2(14, 1769, 51, false, false);
                this.arrows[2] = new AnimatedSprite2(14, 2909, 51, false, false);
                this.coins[0] = new AnimatedSprite2(1, 288, 288, false, false);
                this.coins[0].setState((byte) 27);
                this.coins[0].layer2 = 7;
                this.coins[1] = new AnimatedSprite2(1, 1944, 336, false, false);
                this.coins[1].setState((byte) 27);
                this.coins[1].layer2 = 7;
                this.coins[2] = new AnimatedSprite2(1, 2280, 336, false, false);
                this.coins[2].setState((byte) 27);
                this.coins[2].layer2 = 7;
                this.coins[3] = new AnimatedSprite2(1, 3144, 336, false, false);
                this.coins[3].setState((byte) 27);
                this.coins[3].layer2 = 7;
                this.coins[4] = new AnimatedSprite2(1, 1536, 336, false, false);
                this.coins[4].setState((byte) 27);
                this.coins[4].layer2 = 7;
                this.coins[5] = new AnimatedSprite2(1, 1200, 336, false, false);
                this.coins[5].setState((byte) 27);
                this.coins[5].layer2 = 7;
                this.doorA = new AnimatedSprite2(13, 1430, 190, false, true);
                this.doorA.layer2 = 7;
                this.doorA.setState((byte) 32);
                this.doorB = new AnimatedSprite2(13, 0, 0, false, true);
                this.doorA.layer2 = 7;
                this.doorB.setState((byte) 32);
                this.goalA = new AnimatedSprite2(11, 1430, 193, false, false);
                this.goalA.setState((byte) 32);
                this.goalA.layer2 = -1;
                this.goalB = new AnimatedSprite2(11, 1444, 193, false, true);
                this.goalB.setState((byte) 32);
                this.goalB.layer2 = -1;
                this.goalC = new AnimatedSprite2(12, 3520, 326, false, false);
                this.goalC.setState((byte) 27);
                this.goalD = new AnimatedSprite2(12, 3534, 326, false, true);
                this.goalD.setState((byte) 27);
                break;
            case 4:
                this.coins = new AnimatedSprite2[8];
                this.crawlers = new AnimatedSprite2[4];
                this.tiles = new AnimatedSprite2[0];
                this.arrows = new AnimatedSprite2[7];
                this.pickups = new AnimatedSprite2[0];
                this.spikes = new AnimatedSprite2[3];
                this.doorA = new AnimatedSprite2(13, 1430, 190, false, true);
                this.doorA.layer2 = 7;
                this.doorA.setState((byte) 32);
                this.doorB = new AnimatedSprite2(13, 0, 0, false, true);
                this.doorA.layer2 = 7;
                this.doorB.setState((byte) 32);
                this.coins[0] = new AnimatedSprite2(1, 312, 360, false, false);
                this.coins[0].setState((byte) 27);
                this.coins[0].layer2 = 7;
                this.coins[1] = new AnimatedSprite2(1, 744, 360, false, false);
                this.coins[1].setState((byte) 27);
                this.coins[1].layer2 = 7;
                this.coins[2] = new AnimatedSprite2(1, 1392, 360, false, false);
                this.coins[2].setState((byte) 27);
                this.coins[2].layer2 = 7;
                this.coins[3] = new AnimatedSprite2(1, 2184, 360, false, false);
                this.coins[3].setState((byte) 27);
                this.coins[3].layer2 = 7;
                this.coins[4] = new AnimatedSprite2(1, 2544, 360, false, false);
                this.coins[4].setState((byte) 27);
                this.coins[4].layer2 = 7;
                this.coins[5] = new AnimatedSprite2(1, 3120, 360, false, false);
                this.coins[5].setState((byte) 27);
                this.coins[5].layer2 = 7;
                this.coins[6] = new AnimatedSprite2(1, 3720, 336, false, false);
                this.coins[6].setState((byte) 27);
                this.coins[6].layer2 = 7;
                this.coins[7] = new AnimatedSprite2(1, 3840, 336, false, false);
                this.coins[7].setState((byte) 27);
                this.coins[7].layer2 = 7;
                this.arrows[0] = new AnimatedSprite2(14, 999, 99, false, false);
                this.arrows[1] = new AnimatedSprite2(14, 1719, 99, false, false);
                this.arrows[2] = new AnimatedSprite2(14, 2099, 99, false, false);
                this.arrows[3] = new AnimatedSprite2(14, 3179, 3, false, false);
                this.arrows[4] = new AnimatedSprite2(14, 3540, 51, false, false);
                this.arrows[5] = new AnimatedSprite2(14, 4020, 51, false, false);
                this.arrows[6] = new AnimatedSprite2(14, 4020, 51, false, false);
                // The spikes in 27 give one life each and the one in 26 gives three.
                this.spikes[0] = new AnimatedSprite2(5, 482, 192, false, false);
                this.spikes[0].setState((byte) 27);
                this.spikes[1] = new AnimatedSprite2(5, 3920, 120, false, false);
                this.spikes[1].setState((byte) 27);
                this.spikes[2] = new AnimatedSprite2(5, 1300, 72, false, false);
                this.spikes[2].setState((byte) 26);
                this.goalA = new AnimatedSprite2(11, 1430, 193, false, false);
                this.goalA.setState((byte) 32);
                this.goalA.layer2 = -1;
                this.goalB = new AnimatedSprite2(11, 1444, 193, false, true);
                this.goalB.setState((byte) 32);
                this.goalB.layer2 = -1;
                this.goalC = new AnimatedSprite2(12, 1963, 183, false, false);
                this.goalC.setState((byte) 32);
                this.goalD = new AnimatedSprite2(12, 1977, 183, false, true);
                this.goalD.setState((byte) 32);
                break;
            default:
                break;
        }
        // Every arrow starts in 32 on layer2 6 whatever its stage position.
        for (int idx2 = 0; idx2 < this.arrows.length; idx2++) {
            this.arrows[idx2].setState((byte) 32);
            this.arrows[idx2].layer2 = 6;
        }
        // Crawlers are made for every stage and start hidden. maxHealth 100 is both their starting
        // health and their refill value.
        for (int idx3 = 0; idx3 < this.crawlers.length; idx3++) {
            this.crawlers[idx3] = new AnimatedSprite2(10, 0, 0, true, true);
            this.crawlers[idx3].setState((byte) 32);
            this.crawlers[idx3].layer2 = 7;
            this.crawlers[idx3].maxHealth = 100;
            this.crawlers[idx3].velocityX = this.crawlers[idx3].maxHealth;
        }
        // The five shots are made for every stage: 0 to 2 share type 15, 3 is type 16 and 4 is
        // type 17.
        this.shots[0] = new AnimatedSprite2(15, 0, 0, false, true);
        this.shots[1] = new AnimatedSprite2(15, 0, 0, false, true);
        this.shots[2] = new AnimatedSprite2(15, 0, 0, false, true);
        this.shots[3] = new AnimatedSprite2(16, 0, 0, false, true);
        this.shots[4] = new AnimatedSprite2(17, 0, 0, false, true);
        for (int idx4 = 0; idx4 < this.shots.length; idx4++) {
            this.shots[idx4].setState((byte) 32);
            this.shots[idx4].layer2 = 7;
        }
    }

    /**
     * Advances and queues every effect once per call: x moves by the table the flip value picks
     * and y by dyTable, the rect of the current frame is drawn, then the frame index advances and
     * the effect is dropped after its last frame.
     */
    public static void drawEffects(Graphics graphics) {
        // Walks backward so removeElementAt does not skip the entry after the removed one.
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            int imageId = -1;
            byte[] frames = null;
            short[][] rects = null;
            byte[] dyTable = null;
            byte[] dxTable = null;
            byte[] dxAltTable = null;
            // effect[3] picks the tables. Each rects row is {x, y, width, height} in the image and
            // frames maps step to rect, so type 3 shows each rect for four steps and lasts 16
            // calls, while type 5 cycles four rects five times over 20 calls.
            switch (effect[3]) {
                case 0:
                    rects = new short[][]{new short[]{0, 0, 15, 23}, new short[]{15, 0, 21, 23}, new short[]{36, 0, 25, 23}, new short[]{61, 0, 22, 23}};
                    frames = new byte[]{0, 1, 2, 3};
                    dyTable = new byte[]{0, 0, 0, 0};
                    dxTable = new byte[]{0, 0, 0, 0};
                    dxAltTable = new byte[]{0, 0, 0, 0};
                    imageId = 15;
                    break;
                case 1:
                    rects = new short[][]{new short[]{0, 0, 29, 220}, new short[]{29, 0, 14, 220}};
                    frames = new byte[]{0, 1};
                    dyTable = new byte[]{0, 0};
                    dxTable = new byte[]{6, 7};
                    dxAltTable = new byte[]{7, 6};
                    imageId = 39;
                    break;
                case 2:
                    rects = new short[][]{new short[]{0, 0, 17, 17}};
                    frames = new byte[]{0};
                    dyTable = new byte[]{0};
                    dxTable = new byte[]{0};
                    dxAltTable = new byte[]{0};
                    imageId = 40;
                    break;
                case 3:
                    rects = new short[][]{new short[]{0, 0, 15, 6}, new short[]{19, 0, 15, 6}, new short[]{0, 20, 15, 6}, new short[]{19, 20, 15, 6}};
                    frames = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
                    dyTable = new byte[]{-8, -8, -8, -8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    dxTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    dxAltTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    imageId = 35;
                    break;
                case 4:
                    rects = new short[][]{new short[]{0, 40, 8, 16}, new short[]{8, 40, 8, 16}, new short[]{16, 40, 8, 16}, new short[]{24, 40, 8, 16}};
                    frames = new byte[]{0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};
                    dyTable = new byte[]{-8, -8, -8, -8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    dxTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    dxAltTable = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    imageId = 35;
                    break;
                case 5:
                    rects = new short[][]{new short[]{0, 0, 16, 24}, new short[]{20, 0, 19, 24}, new short[]{42, 0, 21, 24}, new short[]{66, 0, 21, 24}};
                    frames = new byte[]{0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
                    dyTable = new byte[]{0, 0, 0, 0, -30, 0, 0, 0, 20, 0, 0, 0, 30, 0, 0, 0, -40, 0, 0, 0};
                    dxTable = new byte[]{0, 0, 0, 0, 10, 0, 0, 0, -20, 0, 0, 0, 30, 0, 0, 0, 40, 0, 0, 0};
                    dxAltTable = new byte[]{0, 0, 0, 0, -10, 0, 0, 0, -20, 0, 0, 0, 30, 0, 0, 0, 40, 0, 0, 0};
                    imageId = 44;
                    break;
                default:
                    break;
            }
            effect[0] = effect[0] + (effect[4] == 0 ? dxTable[effect[2]] : dxAltTable[effect[2]]);
            effect[1] = effect[1] + dyTable[effect[2]];
            // 4 | 32 are the values of Graphics.LEFT and Graphics.BOTTOM; effect[4] nonzero is
            // passed as the flip flag.
            SpriteManager.addImageShorts(imageId, effect[0], effect[1], rects[frames[effect[2]]], 4 | 32, effect[4] != 0, 50);
            effect[2] = effect[2] + 1;
            if (effect[2] == frames.length) {
                effects.removeElementAt(i);
            }
        }
    }

    /**
     * The frame index starts at 0. type must be 0 to 5 for drawEffects to find tables, and a
     * nonzero flip selects dxAltTable.
     */
    public static void addEffect(int x, int y, int type, int flip) {
        effects.addElement(new int[]{x, y, 0, type, flip});
    }

    /**
     * n of 0 or less throws IllegalArgumentException before any random value is drawn.
     */
    public int randomInt(int n) {
        if (n <= 0) {
            throw new IllegalArgumentException("n must be positive");
        }
        // n & -n equals n when n is a power of two; the result is then the top 32 bits of n times
        // one nextInt() value.
        if ((n & (-n)) == n) {
            return (int) ((((long) n) * ((long) rng.nextInt())) >> 32);
        }
        // Otherwise it takes nextInt() >> 1 modulo n, drawing again when bits - val + (n - 1)
        // overflows to a negative, which can happen only for bits within n - 1 of
        // Integer.MAX_VALUE.
        while (true) {
            int bits = rng.nextInt() >> 1;
            int val = bits % n;
            if (bits - val + (n - 1) >= 0) {
                return val;
            }
        }
    }
}
