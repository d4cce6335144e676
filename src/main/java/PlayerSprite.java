/*
 * Drives the player character through a shared state code and step counter. handleKey starts a new
 * state only from the idle state 9. update then moves the actor for the current state through
 * movePlayer's tile probes, sets width and height, and in most states rebuilds the hitboxes.
 * render advances frame, picks an animation frame, ends timed states with setState(9), and draws
 * at the position update left in drawX and drawY. drawFrame splits an animation frame into body,
 * power and shield parts, and drawPart splits composed body parts further into pieces of sheet 3.
 */
import javax.microedition.lcdui.Canvas;

/**
 * In this class frame is the step index into the per-state tables and is reset by setState.
 * facingLeft true selects the left-moving, unflipped variants: handleKey sets it for a left walk, and
 * render flips only when it is false.
 */
public class PlayerSprite extends Actor {

    /**
     * Static but assigned in the constructor, so each new PlayerSprite replaces the Game every
     * instance sees.
     */
    public static Game game;
    /**
     * render clears this while states 5, 6 and 20 play and sets it again when state 5/6 or 20
     * finishes or when the walk states run; update starts a fall only while it is true.
     */
    public static boolean canAnimate = true;
    public static boolean shieldUnlocked = false;
    public static byte powerLevel = 0;
    public static byte shieldLevel = 0;
    /**
     * Grows by 3 on each movePlayer call in state 15 and is zeroed by any movePlayer call in
     * another state. render sets it to 6 when state 5/6 ends, so a fall that starts before
     * movePlayer next runs in another state begins with a 9-pixel step.
     */
    public static byte fallSpeed = 0;
    /**
     * Filled from velocityX when stage 0 resets it.
     */
    public short lastHealth;

    public static final byte DIR_LEFT = 1;
    public static final byte DIR_RIGHT = 2;

    public static final byte STATE_STEP_PHASE = 3;
    public static final byte STATE_CROUCH_PHASE = 3;
    public static final byte STATE_JUMP_PHASE = 4;
    public static final byte STATE_SHRINK_PHASE = 6;

    /**
     * Written by render and read both by drawFrame and by the next update's setSize call, which
     * takes width and height from it.
     */
    byte animFrame = 0;
    /**
     * Starts at 9, the only state in which handleKey reacts to keys.
     */
    byte state2 = 9;

    /**
     * Sixty-three four-byte entries for sheet 3, indexed by the first byte of each drawPart entry
     * (0 to 62); each row is passed whole to addImageBytes.
     */
    byte[][] partTable = { {0, 0, 36, 9}, {36, 0, 6, 7}, {37, 9, 6, 3}, {42, 0, 13, 9}, {43, 9, 8, 3}, {55, 0, 5, 16}, {60, 0, 5, 16}, {64, 0, 7, 7}, {65, 7, 6, 8}, {71, 0, 8, 11}, {79, 0, 5, 10}, {71, 11, 7, 5}, {78, 11, 6, 5}, {84, 0, 8, 16}, {92, 0, 6, 15}, {98, 0, 9, 7}, {107, 0, 5, 8}, {113, 0, 9, 16}, {0, 9, 11, 14}, {11, 9, 17, 13}, {28, 9, 9, 9}, {37, 12, 10, 13}, {47, 12, 6, 16}, {53, 16, 7, 15}, {60, 16, 10, 15}, {70, 16, 15, 13}, {85, 16, 16, 13}, {101, 16, 10, 9}, {111, 16, 11, 9}, {0, 23, 17, 16}, {17, 22, 7, 17}, {24, 22, 12, 17}, {36, 25, 7, 12}, {43, 31, 15, 8}, {58, 31, 15, 7}, {73, 30, 5, 7}, {78, 29, 12, 13}, {91, 29, 9, 8}, {101, 26, 10, 10}, {112, 25, 10, 11}, {0, 39, 11, 12}, {11, 39, 8, 10}, {19, 39, 14, 14}, {33, 39, 11, 15}, {44, 39, 13, 14}, {57, 38, 10, 13}, {57, 38, 10, 12}, {67, 38, 10, 13}, {77, 42, 15, 15}, {92, 37, 5, 9}, {97, 37, 6, 9}, {103, 37, 7, 9}, {110, 36, 12, 11}, {93, 46, 5, 9}, {98, 46, 6, 9}, {104, 47, 15, 10}, {11, 49, 5, 6}, {17, 50, 2, 3}, {57, 51, 4, 6}, {63, 51, 8, 7}, {36, 7, 6, 2}, {98, 8, 8, 7}, {106, 8, 6, 6} };
    
    /**
     * Twenty four-byte entries for sheet 35, reached from drawFrame by subtracting KIND_OFFSET.
     */
    byte[][] partTableAlt = { {0, 0, 15, 5}, {0, 5, 5, 15}, {5, 5, 14, 7}, {5, 12, 14, 7}, {19, 0, 15, 5}, {19, 5, 5, 15}, {24, 5, 14, 7}, {24, 12, 14, 7}, {0, 20, 15, 5}, {0, 25, 5, 15}, {5, 25, 14, 7}, {5, 32, 14, 7}, {19, 20, 15, 5}, {19, 25, 5, 15}, {24, 25, 14, 7}, {24, 32, 14, 7}, {0, 40, 8, 16}, {8, 40, 8, 16}, {16, 40, 8, 16}, {24, 40, 8, 16} };
    
    public static final byte KIND_OFFSET = 18;
    /**
     * Two rows of x, y, width, height. States that need one box leave the second row zeroed.
     * States 4 and 7 keep whatever boxes the previous update built.
     */
    public short[][] hitboxes = new short[][] {{0, 0, 0, 0}, {0, 0, 0, 0}};
    /**
     * Set by update and used by render as the draw position. update zeroes both first, so the
     * offset tables in cases 0/1, 10, 20 and 23 are added to posX afterwards.
     */
    int drawX, drawY;

    /**
     * The images are fetched from SpriteManager and not kept; sheet 3 is the one drawPart draws
     * from.
     */
    public PlayerSprite(Game game) {
        this.game = game;
        SpriteManager.getImage(3);
        SpriteManager.getMirroredImage(3);
    }
    
    /**
     * Every stage starts in the fall state 15. Only stage 0 also resets shieldUnlocked, power
     * level, shield level, maxHealth/maxEnergy, health and energy. Any other stage number keeps the current
     * position.
     */
    public void setStage(int stg) {
        // Called before the switch so frame is reset as well as the state, even for stage numbers
        // without a case.
        setState(15);
        switch (stg) {
            case 0:
                posX = 40;
                posY = 193;
                shieldUnlocked = false;
                powerLevel = 0;
                shieldLevel = 0;
                maxHealth = 120;
                maxEnergy = 100;
                // velocityX is filled from maxHealth here, and render's state 7 refills it the
                // same way. update's fall test needs it to be above 0.
                velocityX = maxHealth;
                lastHealth = velocityX;
                energy = 0;
                break;
            case 1:
                posX = 40;
                posY = 193;
                break;
            case 2:
                posX = 40;
                posY = 328;
                break;
            case 3:
                posX = 0;
                posY = 288;
                break;
            case 4:
                posX = 110;
                posY = 336;
                break;
        }
    }
    
    /**
     * Runs in a fixed order: fall gravity, then the vertical move with its tile probes, then the
     * horizontal move, then a clamp at the left edge. xa and ya are pixel deltas, and callers pass
     * table offsets or 0.
     */
    private void movePlayer(int xa, int ya) {
        
        // state 15 is falling: accelerate downwards up to 20 pixels per step
        if (state2 == 15) {
            fallSpeed += 3;
            // With fallSpeed rising 3, 6, 9 and so on, the extra drop per call is 3, 6, 9 … 18,
            // then 20 from the seventh call on. This drop is added before the ya probes and is not
            // checked against tiles here.
            posY += Math.min(20, fallSpeed);
        } else { fallSpeed = 0; }
        
        // Downward moves are probed in 3-pixel steps below posY + 3 at two foot points: posX + 14
        // and posX + 25 facing right, or posX + 3 and posX + 14 facing left.
        if (ya > 0) {
            // The probe depth is i, except on the last step where fewer than 3 pixels remain, when
            // it is ya itself. For ya 7 the probes sit at depths 0, 3 and 7. A hit shrinks ya, and
            // the loop bound then uses the smaller ya.
            for (int i = 0; (i < ya); i += 3) {
                // The snap happens when isSolidAt returns false at either foot point.
                if (!((game.gameState.isSolidAt(posX + (facingLeft ? 14 : 25), posY + 3 + ((ya - i) < 3 ? ya : i))) && (game.gameState.isSolidAt(posX + (facingLeft ? 3 : 14), posY + 3 + ((ya - i) < 3 ? ya : i))))) {
                    // snap onto the tile that was hit
                    ya = (short)(((posY + 3 + ((ya - i) < 3 ? ya : i)) / GameState.tileHeight) * GameState.tileHeight) - posY;
                    
                    // Landing from a fall or from state 5 switches to state 4, which render turns
                    // into idle on its next call.
                    if (state2 == 15 || state2 == 5) state2 = 4;
                }
            }
            posY += ya;
        } else if (ya < 0) {
            // Upward moves are applied first and checked afterwards. If canStandOn fails at either
            // head point (posY - height), the state becomes the fall state 15, but the move is not
            // undone.
            posY += ya;
            
            if ((!(game.gameState.canStandOn(posX + (facingLeft ? 0 : 14), posY - height)) || !(game.gameState.canStandOn(posX + (facingLeft ? 14 : 28), posY - height)))) {
                state2 = 15;
            }
        }
        
        if (xa != 0) {
            // The probe x is the leading edge: posX + xa facing left, or posX + width + xa facing
            // right. It is tested near the bottom (posY - 5) and near the top (posY - height + 5).
            int offset = xa + (facingLeft ? 0 : width);
            
            if ((game.gameState.canMoveTo(posX + offset, posY - 5)) && (game.gameState.canMoveTo(posX + offset, posY - height + 5))) {
                posX += xa;
                // The camera follows every horizontal step except in state 10.
                if (state2 != 10) GameState.cameraX += xa;
            } else {
                if (facingLeft) {
                    // A blocked left move puts posX on the right edge of the tile holding the
                    // probe. For example, with a tile width of 16, a probe at 37 gives 32 + 16 =
                    // 48.
                    posX = (short) (((posX + offset) / GameState.tileWidth) * GameState.tileWidth + GameState.tileWidth); 
                } else {
                    // A blocked right move puts posX 29 pixels left of that tile's left edge. The
                    // 29 is fixed and does not follow the current width.
                    posX = (short) (((posX + offset) / GameState.tileWidth) * GameState.tileWidth - 29); 
                }
            }
        }
        
        // Only the left bound is clamped here.
        posX = (short) Math.max(0, posX);
    }
    
    /**
     * The per-step tables here are indexed by frame. render resets frame to 0 once it
     * reaches the length of its own table for that state, so every table indexed here must be at
     * least that long. setSize uses the animFrame left by the last render call.
     */
    public void update() {
        drawX = 0;
        drawY = 0;
        
        // energy is capped at maxEnergy.
        if (energy > maxEnergy) energy = maxEnergy;
        
        // A fall starts only while velocityX is positive and isSolid is true one pixel below both foot
        // points. canAnimate is false during the state 5 and state 20 animations, so they are not
        // cut short by a fall.
        if (canAnimate == true && (game.gameState.isSolidAt(posX + (facingLeft ? 14 : 25), posY + 1) && (game.gameState.isSolidAt(posX + (facingLeft ? 3 : 14), posY + 1)) && velocityX > 0)) state2 = 15;
        
        switch (state2) {
            // States 0 and 1 walk 6 pixels per update. The drawX table has 4 steps, the same
            // length as render's walk table, so frame stays in range.
            case 0: case 1:
                setSize(animFrame);
                
                if (!facingLeft) {
                    movePlayer(6, 0);
                    
                    drawX = new byte[]{0, 3, 2, 3}[frame];
                } else {
                    movePlayer(-6, 0);
                    
                    drawX = new byte[]{0, 0, 0, 0}[frame];
                }
                
                drawX += posX;
                drawY = posY;
                
                hitboxes = new short[][] {{(short)drawX, (short)drawY, width, height}, {0, 0, 0, 0}};
                break;
            // The landing state only copies the position and does not rebuild hitboxes.
            case 4:
                setSize(animFrame);
                
                drawX = posX;
                drawY = posY;
                break;
            // The jump follows 14-step offset tables, but render ends state 5 after 11 steps, so
            // only steps 0 to 10 are reached.
            case 5:
                setSize(animFrame);
                
                drawY = new byte[]{0, 0, 0, -16, -12, -14, -8, 9, 12, 13, 11, 5, 0, 0}[frame];
                
                if (!facingLeft) {
                    drawX = new byte[]{0, -5, 0, 17, 14, 12, 7, -1, 8, 7, 2, 7, 0, 4}[frame];
                } else {
                    drawX = new byte[]{0, 5, 0, -16, -13, -13, -6, -6, -7, -8, -1, -3, 0, -4}[frame];
                }
                
                // The move is tested at the leading edge, both at the feet and at half height. If
                // it is blocked, only the sideways part is dropped. For example, step 3 facing
                // right (17, -16) becomes (0, -16).
                if ((game.gameState.canMoveTo(drawX + posX + (facingLeft ? 0 : width), posY + drawY)) && (game.gameState.canMoveTo(drawX + posX + (facingLeft ? 0 : width), posY - (height / 2) + drawY))) {
                    // Negative drawY goes through the head check, which can switch the state to 15
                    // mid-jump. Positive drawY goes through the foot probes, which can switch it
                    // to 4.
                    movePlayer(drawX, drawY);
                } else {
                    drawX = 0;
                    movePlayer(drawX, drawY);
                }
                
                drawX = posX;
                drawY = posY;
                
                hitboxes = new short[][] {{(short)drawX, (short)drawY, width, height}, {0, 0, 0, 0}};
                break;
            // The offset tables have 11 steps, like render's state 7 table, and the hitboxes are
            // left as they were.
            case 7:
                setSize(animFrame);
                
                drawY = new byte[]{0, -5, 9, 1, -4, 4, 15, 15, 15, 15, 15}[frame];
                if (!facingLeft) {
                    drawX = new byte[]{0, -8, -9, -15, 0, -2, 0, 0, 0, 0, 0}[frame];
                } else {
                    drawX = new byte[]{0, 8, 9, 10, 0, 0, 0, 0, 0, 0, 0}[frame];
                }
                
                movePlayer(drawX, drawY);
                
                drawX = posX;
                drawY = posY;
                break;
            // Idle does not call movePlayer, so fallSpeed keeps its last value here.
            case 9:
                setSize(animFrame);
                 
                drawX = posX;
                drawY = posY;
                 
                hitboxes = new short[][] {{(short)drawX, (short)drawY, width, height}, {0, 0, 0, 0}};
                break;
            // State 10 does not move the actor. drawX only shifts the drawn image and the boxes
            // for the 5 steps that render plays.
            case 10:
                setSize(animFrame);
                
                // split hitbox: full-height body half and a small upper half
                if (facingLeft) {
                    drawX = new byte[]{0, -2, -27, -27, 0}[frame];
                    // For example, with width 47 and height 30, the body box is 23 by 30, and the
                    // upper box is 23 by 7 at posY - 22 (3 * 30 / 4 in integer division).
                    hitboxes = new short[][] {{(short)(drawX + posX + width / 2), posY, (short)(width / 2), height},
                            {(short)(drawX + posX), (short)(posY - 3 * height / 4), (short)(width / 2), (short)(height / 4)}};
                } else {
                    drawX = new byte[]{0, 5, 8, 8, 0}[frame];
                    hitboxes = new short[][] {{(short)(drawX + posX), posY, (short)(width / 2), height},
                            {(short)(drawX + posX + width / 2), (short)(posY - 3 * height / 4), (short)(width / 2), (short)(height / 4)}};
                }
                
                drawX += posX;
                drawY = posY;
                break;
            // drawX is still 0 from the reset, or -2 facing left, so a left-facing fall also
            // drifts 2 pixels left each update. The 1 pixel of ya makes the foot probes run, and
            // they end the fall.
            case 15:
                setSize(animFrame);
                
                if (facingLeft) drawX = -2;
                movePlayer(drawX, 1);
                
                drawX = posX;
                drawY = posY;
                
                hitboxes = new short[][] {{(short)drawX, (short)drawY, width, height}, {0, 0, 0, 0}};
                break;
            // render plays 13 steps, so the 14th drawY entry is never read. Only drawY moves the
            // actor; drawX shifts the drawing and the boxes.
            case 20:
                setSize(animFrame);
                
                drawY = new byte[]{0, 0, -13, -13, -10, -5, -7, 0, 9, 7, 15, 13, 4, 0}[frame];
                if (facingLeft) {
                    drawX = new byte[]{5, 3, 3, 3, 3, -16, -16, 3, 3, 3, 3, 5, 0}[frame];
                    hitboxes = new short[][] {{(short)(drawX + posX + width / 2), posY, (short)(width / 2), height},
                            {(short)(drawX + posX), (short)(posY - height / 2), (short)(width / 2), (short)(height / 2)}};
                } else {
                    drawX = new byte[]{-5, -2, -1, -2, -1, -2, -2, -8, -7, -8, -7, -5, 0}[frame];
                    hitboxes = new short[][] {{(short)(drawX + posX), posY, (short)(width / 2), height},
                            {(short)(drawX + posX + width / 2), (short)(posY - height / 2), (short)(width / 2), (short)(height / 2)}};
                }
                
                // Because state2 is 20 and not 15 here, this call zeroes fallSpeed.
                movePlayer(0, drawY);
                
                drawX += posX;
                drawY = posY;
                break;
            // The 6-step table matches render's looping state 23. movePlayer(0, 0) only zeroes
            // fallSpeed and applies the left clamp.
            case 23:
                setSize(animFrame);
                
                if (facingLeft) {
                    drawX = new byte[]{4, 4, 7, -13, -13, 4}[frame];
                    hitboxes = new short[][] {{(short)(drawX + posX + width / 2), posY, (short)(width / 2), height},
                            {(short)(drawX + posX), posY, (short)(width / 2), (short)(height / 2)}};
                } else {
                    drawX = new byte[]{-4, -4, -5, 2, 2, -4}[frame];
                    hitboxes = new short[][] {{(short)(drawX + posX), posY, (short)(width / 2), height},
                            {(short)(drawX + posX + width / 2), posY, (short)(width / 2), (short)(height / 2)}};
                }
                
                // Nothing moves in this state, so calling movePlayer here keeps the fall speed
                // reset and the left clamp applied while crouched.
                movePlayer(0, 0);
                
                drawX += posX;
                drawY = posY;
                break;
            // A fixed pose that only refreshes the position and a single hitbox.
            case 24:
                setSize(animFrame);
                
                drawX = posX;
                drawY = posY;
                
                hitboxes = new short[][] {{(short)drawX, (short)drawY, width, height}, {0, 0, 0, 0}};
                break;
        }
    }
    
    // negative codes are the device's soft/direction keys, the rest are number keys
    public void handleKey(int key) {
        // Every action requires idle state 9, so presses during another state are ignored, not
        // queued.
        switch (key) {
            case GameCanvas.KEY_FIRE: case Canvas.KEY_NUM5:
                if (state2 == 9) setState(10);
                break;
            case GameCanvas.KEY_RIGHT: case Canvas.KEY_NUM6:
                if (state2 == 9) {
                    facingLeft = false;
                    // The direction is set before setState so that the first walk update already
                    // moves the right way.
                    setState(1);
                }
                break;
            case GameCanvas.KEY_LEFT: case Canvas.KEY_NUM4:
                if (state2 == 9) {
                    facingLeft = true;
                    setState(0);
                }
                break;
            case GameCanvas.KEY_DOWN: case Canvas.KEY_NUM8:
                if (state2 == 9) setState(23);
                break;
            case GameCanvas.KEY_UP: case Canvas.KEY_NUM2:
                if (state2 == 9) setState(5);
                break;
            case Canvas.KEY_NUM1:
                if (state2 == 9) setState(20);
                break;
        }
    }
    
    /**
     * Resetting frame keeps every per-state table read from index 0 when the new state starts.
     */
    public void setState(int state1) {
        state2 = (byte) state1;
        frame = 0;
    }
    
    /**
     * Only the two walk states and state 23 return to idle here. Timed states end on their own in
     * render.
     */
    public void setIdle() {
        if (state2 == 0 || state2 == 1 || state2 == 23) setState(9);
    }
    
    // each entry of five bytes: part index, x offset (flipped), y offset, x offset (unflipped), flip mode
    private void drawPart(int x, int y, int part, boolean flip) {
        // Part numbers 0 to 17 have entries. The x offset read is column 1 when flip is true and
        // column 3 when it is false.
        byte[] data = null;
        
        switch (part) {
            case 0: data = new byte[] {1, 14, -27, 0, 0, 60, 14, -25, 0, 0, 20, 11, -16, 0, 0, 2, 8, -25, 6, 0, 54, 7, -16, 7, 0, 5, 15, 0, 0, 0, 6, 11, 0, 4, 0, 43, 0, -1, 9, 0}; break;
            case 1: data = new byte[] {1, 14, -26, 2, 0, 60, 14, -24, 2, 0, 20, 11, -15, 2, 0, 2, 8, -24, 8, 0, 53, 8, -15, 9, 0, 7, 13, -8, 2, 0, 8, 16, 0, 0, 0, 9, 8, 0, 6, 0, 44, 0, -1, 9, 0}; break;
            case 2: data = new byte[] {1, 11, -27, 1, 0, 60, 11, -25, 1, 0, 20, 8, -16, 1, 0, 2, 5, -25, 7, 0, 49, 5, -16, 8, 0, 13, 7, 0, 3, 0, 10, 13, -6, 0, 0, 45, 0, -1, 8, 0}; break;
            case 3: data = new byte[] {1, 12, -26, 3, 0, 60, 12, -24, 3, 0, 2, 6, -24, 9, 0, 20, 9, -15, 3, 0, 50, 7, -15, 8, 0, 14, 15, 0, 0, 0, 16, 10, -7, 6, 0, 15, 5, 0, 7, 0, 47, 0, -2, 11, 0}; break;
            case 4: data = new byte[] {1, 11, -27, 0, 0, 60, 11, -25, 0, 0, 2, 5, -25, 6, 0, 20, 8, -16, 0, 0, 51, 6, -16, 4, 0, 17, 8, 0, 0, 0, 36, 0, -1, 5, 0}; break;
            case 5: data = new byte[] {1, 8, -27, 4, 0, 3, 5, -18, 0, 0, 59, 0, -23, 10, 0, 58, 0, -30, 14, 0, 4, 6, -15, 4, 0, 23, 11, 0, 0, 0, 24, 1, 0, 7, 0}; break;
            case 6: data = new byte[] {1, 17, -23, 9, 0, 31, 8, -13, 12, 0, 55, 17, -13, 0, 0, 61, 15, -6, 9, 0, 62, 16, 0, 10, 0, 25, 0, 0, 17, 0}; break;
            case 7: data = new byte[] {1, 9, -25, 6, 0, 3, 6, -16, 2, 0, 59, 1, -21, 12, 0, 58, 1, -28, 16, 0, 4, 7, -13, 6, 0, 11, 14, -12, 0, 0, 12, 14, -7, 1, 0, 27, 4, -7, 7, 0, 34, 0, 0, 6, 0}; break;
            case 8: data = new byte[] {1, 8, -26, 6, 0, 3, 5, -17, 2, 0, 59, 0, -22, 12, 0, 58, 0, -29, 16, 0, 4, 6, -14, 6, 0, 11, 13, -13, 0, 0, 12, 13, -8, 1, 0, 27, 3, -8, 7, 0, 33, 1, 0, 4, 0}; break;
            case 9: data = new byte[] {1, 15, -25, 5, 0, 3, 12, -16, 1, 0, 48, 0, -16, 11, 0, 56, 19, -25, 2, 0, 32, 19, -4, 0, 0, 22, 13, 0, 7, 0}; break;
            case 10: data = new byte[] {1, 14, -25, 5, 0, 3, 11, -16, 1, 0, 42, 0, -16, 11, 0, 32, 18, -4, 0, 0, 22, 12, 0, 7, 0, 57, 18, -27, 5, 0}; break;
            case 11: data = new byte[] {1, 16, -23, 9, 0, 31, 7, -13, 12, 0, 55, 16, -13, 0, 0, 21, 16, 0, 5, 0, 26, 0, 0, 15, 0}; break;
            case 12: data = new byte[] {1, 9, -19, 9, 0, 3, 6, -10, 5, 0, 37, 0, -12, 15, 0, 4, 7, -7, 9, 0, 39, 4, 0, 10, 0, 38, 14, 0, 0, 0}; break;
            case 13: data = new byte[] {1, 8, -19, 12, 0, 3, 5, -10, 8, 0, 59, 0, -15, 18, 0, 58, 0, -22, 22, 0, 4, 6, -7, 12, 0, 52, 14, 0, 0, 0, 28, 3, 0, 12, 0}; break;
            case 14: data = new byte[] {1, 9, -19, 9, 0, 31, 0, -9, 12, 0, 55, 9, -9, 0, 0, 39, 0, 0, 14, 0, 38, 10, 0, 4, 0}; break;
            case 15: data = new byte[] {41, 10, -21, 11, 0, 18, 7, -7, 11, 0, 30, 0, -11, 22, 0, 40, 18, -8, 0, 0, 35, 14, 0, 10, 0}; break;
            case 16: data = new byte[] {29, 17, 0, 0, 0, 19, 0, 0, 17, 0}; break;
            case 17: data = new byte[] {0, 0, 0, 0, 0}; break;
        }
        
        for (int i = 0; i < data.length; i += 5) {
            // A flip mode of 0 passes !flip to the sheet. Together with drawFrame's inversion, the
            // mirror argument ends up equal to facingLeft.
            SpriteManager.addImageBytes(3, x + data[i + (flip == true ? 1 : 3)], y + data[i + 2], partTable[data[i]], 36, (data[i + 4] == 1 ? flip : !flip), 4);
        }
    }

    /**
     * render advances frame after update has read it. Looping states wrap frame to 0, and timed
     * states call setState(9), which also zeroes it.
     */
    public void render() {
        switch (state2) {
            case 0: case 1:
                canAnimate = true;
                // The four walk steps map to animation frames 1 to 4 and wrap forever until
                // setIdle.
                animFrame = new byte[]{1, 2, 3, 4}[frame];
                frame++;
                if (frame == new byte[]{1, 2, 3, 4}.length) frame = 0;
                break;
            case 4:
                // Shown for one call only: state 4 switches to idle right away.
                animFrame = 12;
                setState(9);
                break;
            case 5: case 6:
                canAnimate = false;
                // The jump shows 11 animation frames, and canAnimate stays false until the last
                // one.
                animFrame = new byte[]{0, 12, 12, 7, 8, 7, 8, 9, 10, 9, 10}[frame];
                frame++;
                if (frame == new byte[]{0, 12, 12, 7, 8, 7, 8, 9, 10, 9, 10}.length) {
                    setState(9);
                    canAnimate = true;
                    fallSpeed = 6;
                }
                break;
            case 7:
                animFrame = new byte[]{15, 15, 15, 16, 16, 17, 17, 17, 17, 17, 17}[frame];
                
                // inside this stretch of stage 2 the player is moved to its edge and the animation ends at once
                if (Game.stage == 2 && posX > 1860 && posX < 2360) {
                    // Both this assignment and the scroll below test against 2110, the middle of
                    // the 1860 to 2360 stretch. posX is rewritten first, so the scroll test sees
                    // 2400 or 1800, each on the same side of 2110 as before. For example, posX
                    // 2200 gives posX 2400 and cameraX 2300.
                    posX = posX > 2110 ? (short) 2400 : (short) 1800;
                    // Setting frame to the last index makes the frame++ below reach the table
                    // length, so the life handling runs in this same call.
                    frame = (byte)(new byte[]{15, 15, 15, 16, 16, 17, 17, 17, 17, 17, 17}.length - 1);
                    GameState.cameraX = posX > 2110 ? 2300 : 1700;
                }

                frame++;
                if (frame == new byte[]{15, 15, 15, 16, 16, 17, 17, 17, 17, 17, 17}.length) { 
                    canAnimate = true;
                    setState(9);
                    // With lives left, velocityX and energy are restored from maxHealth and maxEnergy, posY
                    // becomes 50 and one life is taken. On the last life, lives still drops and
                    // GameCanvas.scene is set to SCENE_GAME_OVER.
                    if (Game.lives > 0) {
                        velocityX = maxHealth;
                        energy = maxEnergy;
                        posY = 50;
                        Game.lives--;
                        // This break leaves the switch, so the game-over steps are skipped, but
                        // drawFrame below still runs.
                        break;
                    }
                    Game.lives--;
                    GameCanvas.scene = GameCanvas.SCENE_GAME_OVER;
                    // Along with the scene change, exitRequested is cleared and Game.stage goes
                    // back to 0.
                    GameCanvas.exitRequested = false;
                    Game.stage = 0;
                }
                break;
            case 9:
                animFrame = 0;
                break;
            case 10:
                // The five steps show 0, 5, 6, 6, 0, then the actor returns to idle.
                animFrame = new byte[]{0, 5, 6, 6, 0}[frame];
                frame++;
                if (frame == new byte[]{0, 5, 6, 6, 0}.length) setState(9);
                break;
            case 15:
                // Falling holds animation frame 9, which also sets a 33 by 42 size through
                // setSize.
                animFrame = 9;
                break;
            case 19:
                animFrame = (new byte[0])[frame];
                frame++;
                if (frame == new byte[0].length) frame = 0;
                break;
            case 20:
                canAnimate = false;
                // A 13-step animation, with canAnimate held false until the last step.
                animFrame = new byte[]{12, 7, 8, 7, 8, 11, 11, 9, 10, 9, 10, 12, 0}[frame];
                frame++;
                if (frame == new byte[]{12, 7, 8, 7, 8, 11, 11, 9, 10, 9, 10, 12, 0}.length) {
                    setState(9);
                    canAnimate = true;
                }
                break;
            case 22:
                animFrame = (new byte[0])[frame];
                frame++;
                break;
            case 23:
                // Crouch animation: loops through 6 steps until setIdle returns to state 9.
                animFrame = new byte[]{12, 12, 13, 14, 14, 12}[frame];
                frame++;
                if (frame == new byte[]{12, 12, 13, 14, 14, 12}.length) frame = 0;
                break;
            case 24:
                animFrame = 12;
                break;
        }
        
        // flip is !facingLeft, so a left-facing actor is drawn with flip false.
        drawFrame(drawX, drawY, animFrame, !facingLeft);
    }
    
    // entries with a part index of KIND_OFFSET or more come from the second sheet, the rest are composed parts
    private void drawFrame(int x, int y, int animFrame, boolean flip) {
        // Frames 0 to 17 have entries. Most list a composed body part, a shield part (34 +
        // shieldLevel) and a power part (a base of 18 to 21 plus 4 * powerLevel unless
        // Game.noPowerOffset is set). Frames 6, 11 and 14 have no shield part, and frames 15 to 17
        // are a single body part.
        byte[] data = null;
                
        switch (animFrame) {
            // For example, with powerLevel 1 the power id is 24, which is partTableAlt entry 6.
            // With shieldLevel 0 the shield id is 34, entry 16.
            case 0: data = new byte[]{0, 0, 0, 8, 0, (byte)(20 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 12, -10, 4, 0, (byte)(34 + shieldLevel), 20, -13, 0, 0}; break;
            case 1: data = new byte[]{1, 0, 0, 6, 0, (byte)(34 + shieldLevel), 20, -12, 0, 0, (byte)(20 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 11, -8, 5, 0}; break;
            case 2: data = new byte[]{2, 0, 0, 7, 0, (byte)(34 + shieldLevel), 17, -13, 0, 0, (byte)(20 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 10, -8, 3, 0}; break;
            case 3: data = new byte[]{3, 0, 0, 5, 0, (byte)(34 + shieldLevel), 18, -12, 0, 0, (byte)(20 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 13, -8, 1, 0}; break;
            case 4: data = new byte[]{4, 0, 0, 8, 0, (byte)(34 + shieldLevel), 17, -13, 0, 0, (byte)(20 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 11, -8, 2, 0}; break;
            case 5: data = new byte[]{5, 0, 0, 7, 0, (byte)(21 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 2, -36, 10, 0, (byte)(34 + shieldLevel), 17, -12, 0, 0}; break;
            case 6: data = new byte[]{6, 0, 0, 15, 0, (byte)(18 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 32, -13, 0, 0}; break;
            case 7: data = new byte[]{7, 0, 0, 6, 0, (byte)(34 + shieldLevel), 19, -14, 0, 0, (byte)(21 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 3, -34, 11, 0}; break;
            case 8: data = new byte[]{8, 0, 0, 6, 0, (byte)(34 + shieldLevel), 18, -15, 0, 0, (byte)(21 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 2, -35, 11, 0}; break;
            case 9: data = new byte[]{9, 0, 0, 7, 0, (byte)(19 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 5, -27, 23, 0, (byte)(34 + shieldLevel), 25, -15, 0, 0}; break;
            case 10: data = new byte[]{10, 0, 0, 7, 0, (byte)(34 + shieldLevel), 24, -15, 0, 0, (byte)(19 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 4, -27, 23, 0}; break;
            case 11: data = new byte[]{11, 0, 0, 15, 0, (byte)(18 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 31, -13, 0, 0}; break;
            case 12: data = new byte[]{12, 1, 0, 3, 0, (byte)(34 + shieldLevel), 20, -8, 0, 0, (byte)(19 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 0 , -21, 23, 0}; break;
            case 13: data = new byte[]{13, 0, 0, 0, 0, (byte)(21 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 2, -28, 11, 0, (byte)(34 + shieldLevel), 18, -6, 0, 0}; break;
            case 14: data = new byte[]{14, 0, 0, 15, 0, (byte)(18 + (Game.noPowerOffset == true ? 0 : powerLevel * 4)), 24, -9, 0, 0}; break;
            case 15: data = new byte[]{15, 0, 0, 0, 0}; break;
            case 16: data = new byte[]{16, 0, 0, 0, 0}; break;
            case 17: data = new byte[]{17, 0, 0, 0, 0}; break;
        }
        
        for (int i = 0; i < data.length; i += 5) {
            if (data[i] >= KIND_OFFSET) {
                // partTableAlt has 20 entries, so part ids here run from KIND_OFFSET (18) to 37.
                // The power part is a base of 18 to 21 plus 4 * powerLevel, so powerLevel must
                // stay within 0 to 3. For example, base 20 with powerLevel 2 gives id 28, which is
                // entry 10. The 34 + shieldLevel part lands on entries 16 to 19, so shieldLevel must
                // also stay within 0 to 3.
                SpriteManager.addImageBytes(35, x + data[i + (flip == true ? 1 : 3)], y + data[i + 2], partTableAlt[data[i] - KIND_OFFSET], 36, (data[i + 4] == 1 ? flip : !flip), 4);
            } else {
                // The flip rule is the reverse of the sheet branch: mode 0 keeps flip. drawPart
                // negates it again, so both branches mirror by facingLeft, and both use column 3
                // offsets when flip is false.
                drawPart(x + data[i + (flip == true ? 1 : 3)], y + data[i + 2], data[i], (data[i + 4] == 0 ? flip : !flip));
            }
        }
    }
    
    /**
     * Covers animFrame 0 to 17. Any other value leaves width and height as they were. These sizes
     * feed the hitboxes, movePlayer's right-edge probe and its head checks at posY - height.
     */
    public void setSize(int animFrame) {
        switch (animFrame) {
            case 0:
                width = 28;
                height = 34;
                break;
            case 1:
                width = 28;
                height = 33;
                break;
            case 2:
                width = 25;
                height = 34;
                break;
            case 3:
                width = 26;
                height = 33;
                break;
            case 4:
                width = 25;
                height = 34;
                break;
            case 5:
                width = 25;
                height = 36;
                break;
            case 6:
                // Frame 6 is the widest pose; state 10's split hitbox halves this 47 into two
                // boxes of 23.
                width = 47;
                height = 30;
                break;
            case 7:
                width = 27;
                height = 41;
                break;
            case 8:
                width = 26;
                height = 42;
                break;
            case 9:
                width = 33;
                height = 42;
                break;
            case 10:
                width = 32;
                height = 42;
                break;
            case 11:
                width = 46;
                height = 30;
                break;
            case 12:
                width = 28;
                height = 36;
                break;
            case 13:
                width = 26;
                height = 35;
                break;
            case 14:
                width = 39;
                height = 26;
                break;
            case 15:
                width = 29;
                height = 31;
                break;
            case 16:
                width = 34;
                height = 16;
                break;
            case 17:
                // Frame 17 is the flattest pose, 9 pixels tall, shown at the end of state 7.
                width = 36;
                height = 9;
                break;
        }
    }
}
