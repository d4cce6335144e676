/**
 * Drives a table-driven sprite through a small state machine and draws it as a set of image parts.
 * The constructor picks one of sixteen static table sets by number. In its looping states, each
 * update reads a frame number from a frameCounts row, moves the position by the matching
 * stepDeltas entries, and steps to the next entry. Every update copies that frame's
 * positionOffsets pair into width and height, and a life value in velocityX at zero or below leads
 * through states 7 and 31 to a respawn at the stored start values. render sends each 5-byte part
 * of the current frame to SpriteManager.addImageBytes, with facingLeft choosing both the drawn x
 * column and the step column. setState is the common entry for state changes, saving the old state
 * and frame position so that a pause in state 9 can resume them.
 */
public class AnimatedSprite extends Actor
{
    /**
     * Static, so all sprites share one reference. The constructor assigns it only while it is
     * still null, so the Game passed to the first sprite built is kept for all later ones.
     */
    static Game camera;
    /**
     * Row of frameCounts and stepDeltas being played: update sets it to 0 in states 21 and 25 and
     * to 1 in state 10.
     */
    byte sequenceIndex;
    /**
     * Position within the current frameCounts row. update reads the entry here, steps with it,
     * then increments it, wrapping to 0 once it equals the row length. setState resets it to 0.
     */
    byte frameIndex;
    /**
     * Number of updates a pause in state 9 lasts before the previous state returns. Only pauseFor
     * writes it, so a direct setState(9) reuses whatever value is left. A value of -1 stops the
     * count, and the pause then lasts until some other state change.
     */
    byte holdDuration = 3;
    final static byte STATE_IDLE = 0;
    final static byte STATE_WALK = 1;
    /**
     * State restored by the respawn at the end of state 31, taken once from initialKind.
     */
    byte defaultState;
    /**
     * State left behind by the last real change in setState. The end of a pause returns to it.
     */
    byte previousState;
    /**
     * The frameIndex saved by setState at the last real change. The end of a pause puts it back,
     * so the sequence carries on where it stopped instead of restarting.
     */
    byte savedFrameIndex;
    byte spareByte;
    /**
     * Passed unchanged to every addImageBytes call as the draw layer.
     */
    byte drawLayer = 3;
    /**
     * Respawn values: after 100 updates in state 31 they are copied back into velocityX, posX and
     * posY.
     */
    short startLife;
    short startX;
    short startY;
    /**
     * These five fields point at the static tables of the chosen set. They are not copied, so
     * every sprite of one set shares the same arrays.
     */
    private byte[][] frameRects;
    private byte[][] spriteBoxes;
    private byte[][] frameCounts;
    private byte[][] positionOffsets;
    private byte[][] stepDeltas;
    /**
     * Set per table set in the constructor and passed as the image id to addImageBytes.
     */
    byte imageId;
    /**
     * Patrol limits for state 25, written by setBounds and read by moveInRange. They stay 0 until
     * setBounds is called, and a range of 0 turns off motion on that axis.
     */
    public short minX;
    public short minY;
    public short rangeX;
    public short rangeY;
    boolean movingDown;
    /**
     * Table set 1. Each spriteBoxes row is passed whole to addImageBytes, picked by the first byte
     * of a frameRects part.
     */
    final static byte[][] spriteBoxes1 = {
                {0, 0, 15, 19}, {15, 0, 14, 16}, {29, 0, 13, 10},
                {42, 0, 15, 9}, {57, 0, 13, 8}, {70, 0, 15, 8},
                {29, 10, 10, 6}, {39, 10, 7, 6}, {46, 9, 11, 7},
                {57, 9, 8, 8}, {65, 8, 10, 9}, {75, 8, 8, 9},
                {0, 19, 7, 15}, {7, 19, 7, 10}, {14, 16, 11, 10},
                {25, 16, 12, 10}, {37, 16, 10, 10}, {47, 17, 11, 9},
                {58, 17, 16, 9}, {75, 17, 10, 12}, {8, 29, 9, 5},
                {17, 26, 15, 8}, {32, 26, 16, 5}, {48, 26, 6, 8},
                {54, 28, 6, 6}, {60, 26, 7, 5}, {67, 26, 7, 7}};
    /**
     * One row per frame number. drawParts reads each row in groups of five bytes, so every row
     * length must be a multiple of five. Row 0 here has 35 bytes, which is seven parts.
     */
    final static byte[][] frameRects1 = {{15, 1, -22, 14, 0, 0, 5, -13,
                                        7, 0, 23, 2, -14, 19, 0, 25,
                                        0, -9, 20, 0, 17, 10, -8, 6,
                                        0, 21, 6, 0, 6, 0, 12, 20,
                                        -12, 0, 0},
                                        {15, 1, -24, 14, 0, 0, 5, -15,
                                        7, 0, 12, 20, -14, 0, 0, 23,
                                        2, -16, 19, 0, 25, 0, -11, 20,
                                        0, 14, 10, -9, 6, 0, 10, 9,
                                        0, 8, 0},
                                        {15, 1, -22, 14, 0, 0, 5, -13,
                                        7, 0, 12, 20, -12, 0, 0, 23,
                                        2, -14, 19, 0, 25, 0, -9, 20,
                                        0, 19, 13, -6, 4, 0, 24, 7,
                                        -7, 14, 0, 6, 1, -1, 16, 0,
                                        7, 18, 0, 2, 0},
                                        {15, 4, -24, 11, 0, 5, 10, -25,
                                        2, 0, 4, 10, -17, 4, 0, 16,
                                        0, -15, 17, 0, 3, 8, -8, 4,
                                        0, 8, 4, -1, 12, 0, 9, 19,
                                        0, 0, 0},
                                        {1, 23, -15, 7, 0, 13, 16, -20,
                                        21, 0, 2, 23, -5, 8, 0, 26,
                                        16, -8, 21, 0, 22, 0, -9, 28,
                                        0, 20, 20, 0, 15, 0, 11, 36,
                                        0, 0, 0, 18, 0, -12, 28, 0},
                                        {13, 16, -20, 21, 0, 1, 23, -15,
                                        7, 0, 2, 23, -5, 8, 0, 26,
                                        16, -8, 21, 0, 22, 0, -9, 28,
                                        0, 20, 20, 0, 15, 0, 11, 36,
                                        0, 0, 0}};
    /**
     * One pair per frame number, copied into width and height by loadPositionOffset on every
     * update. For example, frame 4 of this set gives width 44 and height 31.
     */
    final static byte[][] positionOffsets1 = {{27, 32}, {27, 34}, {27, 32}, {27, 34}, {44, 31}, {44, 31}};
    /**
     * Row 0 is the sequence played in states 21 and 25, and row 1 is the one played in state 10.
     * Each entry is a frame number that indexes frameRects1 and positionOffsets1.
     */
    static byte[][] frameCounts1 =
    {
        {0, 1, 2, 1},
        {2, 3, 4, 5, 2},
    };
    /**
     * Each row is three times as long as its frameCounts1 row: 12 entries for 4 frames and 15 for
     * 5. advanceFrame reads them as two x blocks followed by one y block.
     */
    static byte[][] stepDeltas1 =
    {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, -1},
        {0, -1, -22, -4, 27, 0, 1, 5, 4, -10, 0, 0, 0, 0, 0},
    };
    final static byte[][] spriteBoxes2 = {{0, 0, 22, 17}, {0, 17, 11, 10},
        {17, 19, 5, 6}, {17, 26, 6, 6}, {25, 20, 4, 18},
        {11, 21, 5, 14}, {22, 0, 22, 18}, {44, 0, 18, 18},
        {50, 18, 12, 20}, {29, 18, 21, 20}, {0, 27, 11, 11},
        {11, 35, 12, 3}};
    final static byte[][] frameRects2 = {{0, 6, -14, 7, 0, 6, 13, 0, 0,
                                        0, 1, 6, -4, 18, 0, 5, 7, -16,
                                        23, 0, 4, 3, -19, 28, 0, 10,
                                        0, -36, 24, 0},
                                        {0, 3, -15, 1, 0, 8, 14, 0, 0,
                                        0, 1, 3, -5, 12, 0, 5, 4,
                                        -17, 17, 0, 4, 0, -20, 22, 0,
                                        11, 3, -37, 11, 0, 10, 15,
                                        -33, 0, 0},
                                        {0, 3, -14, 13, 0, 7, 11, 0,
                                        9, 0, 1, 3, -4, 24, 0, 5,
                                        4, -16, 29, 0, 4, 0, -19, 34,
                                        0, 11, 3, -36, 23, 0, 11, 15,
                                        -36, 11, 0, 10, 27, -32, 0,
                                        0},
                                        {0, 24, -15, 1, 0, 8, 35, 0,
                                        0, 0, 1, 24, -5, 12, 0, 5,
                                        25, -17, 17, 0, 4, 21, -20,
                                        22, 0, 11, 11, -37, 24, 0, 10,
                                        0, -33, 36, 0},
                                        {0, 36, -14, 4, 0, 7, 44, 0,
                                        0, 0, 1, 36, -4, 15, 0, 5,
                                        37, -16, 20, 0, 4, 33, -19,
                                        25, 0, 11, 23, -36, 27, 0, 11,
                                        11, -36, 39, 0, 10, 0, -32, 51,
                                        0},
                                        {0, 54, -14, 6, 0, 9, 61, 0,
                                        0, 0, 1, 54, -4, 17, 0, 3, 54,
                                        -17, 22, 0, 2, 49, -18, 28,
                                        0, 4, 45, -13, 33, 0, 11, 35,
                                        -30, 35, 0, 11, 23, -30, 47,
                                        0, 11, 11, -30, 59, 0, 10, 0,
                                        -26, 71, 0}};
    final static byte[][] positionOffsets2 = {{35, 47}, {26, 44}, {38, 43}, {47, 44}, {62, 43}, {82, 37}};
    /**
     * Both rows begin and end on frame 0, so on the wrap frame 0 is used for two updates in a row.
     */
    final static byte[][] frameCounts2 =
    {
        {0, 1, 2, 1, 0, 3, 4, 3, 0},
        {0, 1, 2, 1, 0, 3, 4, 5, 5, 5, 4, 3, 0},
    };
    /**
     * Row 1 has 39 entries for the 13 frames of frameCounts2 row 1, keeping the three-blocks rule.
     */
    static byte[][] stepDeltas2 =
    {
        {0, 3, 0, 0, -3, -18, -12, 12, 18, 0, 6, -12, 12, -6, 6, -3, 3, -6, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 3, 0, 0, -3, -18, -12, -18, 0, 0, 18, 12, 18, 0, 6, -12, 12, -6, 6, -3, 3, 0,
            0, -3, 3, -6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    };
    final static byte[][] spriteBoxes3 = {{0, 0, 11, 6}, {11, 0, 9, 2},
        {20, 0, 8, 6}, {0, 6, 27, 5}, {0, 11, 24, 8}, {28,
        0, 14, 20}, {0, 20, 22, 18}, {22, 20, 24, 17}};
    final static byte[][] frameRects3 = {{3, 0, 0, 0, 0}, {2, 9, -8, 7,
                                        0, 4, 0, 0, 0, 0}, {0, 10,
                                        -20, 2, 0, 5, 9, 0, 0, 0,
                                        1, 0, -14, 14, 0}, {0, 10,
                                        -18, 10, 0, 6, 9, 0, 0, 0,
                                        1, 0, -11, 22, 0}, {0, 10,
                                        -17, 12, 0, 7, 9, 0, 0, 0,
                                        1, 0, -10, 24, 0}};
    final static byte[][] positionOffsets3 = {{27, 5}, {24, 14}, {23, 26},
        {31, 24}, {33, 23}};
    final static byte[][] frameCounts3 =
    {
        {0, 1, 2},
        {3, 4},
    };
    /**
     * All entries are zero, so set 3 animates in place and moves only if something else changes
     * posX or posY.
     */
    static byte[][] stepDeltas3 =
    {
        {0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0},
    };
    final static byte[][] spriteBoxes4 = {{21, 0, 19, 11}, {41, 0, 23, 31},
        {64, 0, 22, 32}, {0, 32, 22, 31}, {22, 32, 22,
        31}, {0, 11, 29, 21}, {44, 32, 28, 18}, {61,
        51, 11, 12}, {29, 12, 12, 19}, {0, 0, 9, 8}, {10,
        0, 10, 9}, {29, 12, 12, 19}, {44, 50, 17, 13}};
    final static byte[][] frameRects4 = {{0, 3, -31, 1, 0, 1, 0, 0,
                                        0, 0}, {0, 2, -32, 1, 0, 2,
                                        0, 0, 0, 0}, {0, 0, -31, 3,
                                        0, 3, 0, 0, 0, 0}, {7, 13,
                                        -31, 12, 0, 4, 10, 0, 4, 0,
                                        8, 24, -31, 0, 0, 10, 0,
                                        -21, 26, 0}, {5, 9, -18, 11,
                                        0, 9, 0, -24, 40, 0, 6, 21,
                                        0, 0, 0}};
    final static byte[][] positionOffsets4 = {{23, 42}, {22, 43}, {22, 42},
        {36, 50}, {49, 39}};
    final static byte[][] frameCounts4 =
    {
        {0, 0, 1, 1, 2, 2, 1, 1},
        {2, 3, 4, 4, 4, 2},
    };
    final static byte[][] stepDeltas4 =
    {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, -7, -19, -1, -1, 28, 0, -7, 6, 1, 1, -1, 0, 0, 0, 0, 0, 0},
    };
    final static byte[][] spriteBoxes5 = {{0, 1, 21, 28}, {21, 1, 18, 28},
        {39, 1, 21, 28}, {60, 1, 14, 6}, {74, 1,
        8, 6}, {84, 1, 10, 14}, {94, 1, 7, 14}, {
        101, 0, 11, 17}, {61, 18, 9, 11}, {71, 17,
        13, 12}, {84, 17, 13, 11}, {98, 18, 7, 7}, {60, 7, 11, 9}, {71, 7, 9, 7}};
    final static byte[][] frameRects5 = {{0, 0, -14, 0, 0, 5, 1, 0,
                                        10, 0, 6, 11, 0, 3, 0}, {1,
                                        7, -11, 11, 0, 12, 0, -26,
                                        25, 0, 7, 25, -22, 0, 0,
                                        10, 7, 0, 16, 0, 8, 17, 0,
                                        10, 0}, {2, 4, -4, 11, 0,
                                        3, 14, -32, 8, 0, 4, 28,
                                        -29, 0, 0, 13, 25, -7, 2, 0,
                                        9, 0, 0, 23, 0}, {0, 0, -14,
                                        0, 0, 6, 11, 0, 3, 0}, {1,
                                        7, -11, 11, 0, 10, 7, 0, 16,
                                        0, 12, 0, -26, 25, 0, 7, 25,
                                        -22, 0, 0}, {2, 0, 0, 11, 0,
                                        3, 10, -28, 8, 0, 4, 24, -25,
                                        0, 0, 13, 21, -3, 2, 0}};
    final static byte[][] positionOffsets5 = {{21, 42}, {36, 39}, {36, 38}, {21, 42}, {36, 39}, {32, 34}};
    final static byte[][] frameCounts5 =
    {
        {3, 3, 4, 4, 5, 5, 3, 3},
        {0, 0, 1, 1, 2, 2, 0, 0},
    };
    final static byte[][] stepDeltas5 =
    {
        {0, 0, -7, 0, -1, 0, 8, 0, 0, 0, -8, 0, 1, 0, 7, 0, 0, 0, 0, 0, -4, 0, 4, 0},
        {0, 0, -7, 0, 3, 0, 4, 0, 0, 0, -8, 0, -3, 0, 11, 0, 0, 0, -6, -6, -6, 9, 9, 0},
    };
    final static byte[][] spriteBoxes6 = {{1, 0, 44, 12}, {0, 12, 40,
        13}, {0, 25, 21, 20}, {21, 25, 25, 21}, {0,
        45, 21, 16}, {21, 46, 15, 9}};
    final static byte[][] frameRects6 = {{3, 0, -3, 54, 0, 4, 25, -12,
                                        33, 0, 2, 46, -12, 12, 0, 0,
                                        20, 0, 15, 0, 5, 64, -3, 0, 0},
                                        {3, 0, -4, 54, 0, 4, 25, -13,
                                        33, 0, 2, 46, -13, 12, 0, 1,
                                        24, 0, 15, 0, 5, 64, -4, 0,
                                        0}};
    final static byte[][] positionOffsets6 = {{79, 32},{79, 33}};
    /**
     * Row 1 is empty. State 10 reads row 1 and needs at least one entry there, so this set only
     * plays its frames in states 21 and 25. Sets 11, 12 and 13 also have an empty row 1.
     */
    final static byte[][] frameCounts6 =
    {
        {0, 0, 1, 1},
        {},
    };
    final static byte[][] stepDeltas6 =
    {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {},
    };
    final static byte[][] spriteBoxes7 = {{0, 0, 15, 19}, {15, 0, 16,
        20}, {31, 0, 14, 15}, {31, 15, 6, 5}, {37, 15,
        7, 5}, {0, 20, 19, 9}, {19, 20, 14, 14}, {33, 20, 13, 14}};
    final static byte[][] frameRects7 = {{1, 20, -5, 0, 0, 2, 6, 0,
                                        16, 0, 3, 0, -6, 30, 0, 0, 9,
                                        -14, 12, 0}, {1, 20, -5, 0,
                                        0, 2, 6, 0, 16, 0, 4, 0, -5,
                                        29, 0, 5, 4, -9, 13, 0}};
    final static byte[][] positionOffsets7 ={{36, 33},{36, 25}};
    /**
     * Only one row, so with set 7 the frameCounts[1] read in state 10 is outside the array. Sets
     * 11, 12 and 13 also have a single row.
     */
    final static byte[][] frameCounts7 =
    {
        {0, 1},
    };
    final static byte[][] stepDeltas7 =
    {
        {0, 0, 0, 0, 1, -1},
    };
    final static byte[][] spriteBoxes8 = {{0, 0, 12, 13}, {12, 0, 15,
        13}, {0, 13, 9, 8}, {9, 13, 12, 12}, {21, 13,
        12, 12}};
    final static byte[][] frameRects8 = {{0, 0, -9, 0, 0, 2, 0, 0,
                                        4, 0}, {1, 0, -9, 0, 0, 2, 3,
                                        0, 4, 0}, {0, 11, -9, 0, 0,
                                        2, 11, 0, 4, 0, 3, 0, -9, 11,
                                        0, 4, 9, -19, 2, 0}, {1, 9,
                                        -9, 0, 0, 2, 12, 0, 4, 0, 3,
                                        12, -17, 0, 0, 4, 0, -8, 12, 0}};
    final static byte[][] positionOffsets8 = {{12, 22}, {15, 22}, {23, 31}, {24, 29}};
    final static byte[][] frameCounts8 =
    {
        {0, 1},
        {2, 3},
    };
    final static byte[][] stepDeltas8 =
    {
        {0, -6, 0, 0, 0, -1},
        {0, -1, 0, 0, 0, -1},
    };
    final static byte[][] spriteBoxes9 = {{0, 0, 9, 20}, {9, 0, 25, 20}, {34, 0, 25, 20}};
    final static byte[][] frameRects9 = {{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}, {2, 0, 0, 0, 0}};
    final static byte[][] positionOffsets9 = {{9, 20}, {25, 20}, {25, 20}};
    /**
     * Row 0 alternates frames 1 and 2. Row 1 holds only frame 0, so state 10 shows frame 0 on
     * every update.
     */
    final static byte[][] frameCounts9 =
    {
        {1, 2},
        {0},
    };
    final static byte[][] stepDeltas9 = 
    {
        {0, 0, 0, 0, 0, 0},
        {0, 0, 0},
    };
    final static byte[][] spriteBoxes10 = {{0, 0, 12, 11}, {0, 11, 13, 8}, {13, 0, 11, 11}, {13, 11, 10, 8},
    {24, 0, 3, 3}, {27, 0, 3, 3}, {30, 0, 3, 3}, {24, 3, 3, 3}, {27, 3, 3, 3}, {30, 3, 3, 3}, {24, 6, 2, 3}, {26, 6, 3, 3}, {30, 6, 3, 3}, {24, 9, 5, 5}, {29, 9, 4, 4}, {24, 14, 1, 1}};
    final static byte[][] frameRects10 = {{0, 8, -8, 0, 0, 1,
        0, 0, 7, 0,
        10, 1, 0, 17, 0}, {0, 8, -8, 0, 0, 1, 0, 0, 7,
        0, 10, 4, -3, 14, 0}, {0, 8, -8, 0, 0, 1, 0, 0, 7,
        0, 11, 6, -5, 11, 0}, {0, 8, -8, 0, 0, 1, 0, 0, 7,
        0, 12, 9, -8, 8, 0}, {0, 8, -8, 0, 0, 1, 0, 0, 7,
        0, 13, 12, -11, 3, 0, 7, 14, -13, 3, 0}, {0, 8, -8, 0, 0,
        1, 0, 0, 7, 0, 8, 14, -13, 3, 0, 14, 14, -13, 2, 0},
        {0, 8, -8, 0, 0, 1, 0, 0, 7, 0, 9, 14, -13, 3, 0, 15, 17, -16, 2, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 10, 1, 0, 16, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 10, 4, -3, 13, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 11, 6, -5, 10, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 13, 9, -8, 5, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 14, 10, -12, 5, 0, 14, 13, -9, 2, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 5, 14, -13, 2, 0, 15, 13, -15, 5, 0, 15, 16, -12, 2, 0},
        {2, 8, -8, 0, 0, 3, 0, 0, 9, 0, 6, 14, -13, 2, 0, 15, 17, -16, 1, 0},
    };
    final static byte[][] positionOffsets10 = {{20, 19}, {20, 19}, {20, 19}, {20, 19}, {20, 19}, {20, 19}, {20, 19}, {19, 19}, {19, 19}, {19, 19}, {19, 19}, {19, 19}, {19, 19}, {19, 19}};
    /**
     * Row 0 plays frames 0 to 6 and row 1 plays frames 7 to 13, matching the fourteen rows in
     * frameRects10 and positionOffsets10.
     */
    final static byte[][] frameCounts10 =
    {
        {0, 1, 2, 3, 4, 5, 6},
        {7, 8, 9, 10, 11, 12, 13},
    };
    final static byte[][] stepDeltas10
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0},
        };
    final static byte[][] spriteBoxes11
        = {{0, 0, 12, 14}, {12, 0, 4, 2}, {12, 2, 4, 2}, {12, 5, 4, 4}, {12, 10, 3, 4}};
    final static byte[][] frameRects11 = {{0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 1, 4, -12, 4, 0},
        {0, 0, 0, 0, 0, 2, 4, -12, 4, 0, 3, 4, -14, 4, 0},
        {0, 0, 0, 0, 0, 2, 4, -12, 4, 0, 4, 4, -15, 5, 0}};
    final static byte[][] positionOffsets11 = {{12, 14}, {12, 14}, {12, 18}, {12, 19},};
    final static byte[][] frameCounts11 =
    {
        {0, 1, 2, 3},
    };
    final static byte[][] stepDeltas11
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {},
        };
    final static byte[][] spriteBoxes12
        = {{0, 0, 10, 7}, {0, 7, 10, 7}, {0, 14, 10, 7}, {0, 21, 10, 7}};
    final static byte[][] frameRects12 = {{0, 0, -7, 0, 0, 1, 0, 0, 0, 0}, {0, 0, -7, 0, 0, 2, 0, 0, 0, 0},
    {0, 0, -7, 0, 0, 3, 0, 0, 0, 0}};
    final static byte[][] positionOffsets12 = {{10, 14}, {10, 14}, {10, 14}};
    final static byte[][] frameCounts12 =
    {
        {0, 1, 2},
    };
    final static byte[][] stepDeltas12
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {},
        };
    final static byte[][] spriteBoxes13
        = {{0, 0, 15, 15}, {15, 0, 6, 6}, {21, 0, 6, 6}, {15, 6, 6, 6}, {21, 6, 5, 3}, {15, 12, 7, 3}, {22, 9, 2, 2}, {28, 0, 2, 5}, {27, 6, 3, 6}, {22, 12, 8, 3}};
    final static byte[][] frameRects13 = {
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 4, 4, -11, 6, 0},
        {0, 0, 0, 0, 0, 6, 2, -11, 11, 0, 5, 7, -7, 1, 0},
        {0, 0, 0, 0, 0, 7, 1, -4, 12, 0, 8, 11, -1, 1, 0},
        {0, 0, 0, 0, 0, 9, 3, -1, 4, 0},
        {0, 0, 0, 0, 0, 1, 8, -8, 1, 0},
        {0, 0, 0, 0, 0, 2, 8, -8, 1, 0},
        {0, 0, 0, 0, 0, 3, 8, -8, 1, 0}
    };
    final static byte[][] positionOffsets13 = {{15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}, {15, 15}};
    final static byte[][] frameCounts13 =
    {
        {0, 1, 2, 3, 4, 5, 6, 7, 6, 5},
    };
    final static byte[][] stepDeltas13
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {},
        };
    /**
     * Holds the same rows as spriteBoxes2, and case 14 also uses imageId 7, so sets 2 and 14 draw
     * from the same boxes with different frames.
     */
    final static byte[][] spriteBoxes14 = {{0, 0, 22, 17}, {0, 17, 11, 10}, {17, 19, 5, 6}, {17, 26, 6, 6}, {25, 20, 4, 18},
    {11, 21, 5, 14}, {22, 0, 22, 18}, {44, 0, 18, 18}, {50, 18, 12, 20}, {29, 18, 21, 20}, {0, 27, 11, 11},
    {11, 35, 12, 3}
    };
    final static byte[][] frameRects14 = {
        {10, 0, 0, 0, 0},
        {10, 0, 0, 12, 0, 11, 11, -4, 0, 0},
        {10, 0, 0, 24, 0, 11, 11, -4, 12, 0, 11, 23, -4, 0, 0},
        {10, 0, 0, 36, 0, 11, 11, -4, 24, 0, 11, 23, -4, 12, 0, 11, 35, -4, 0, 0},
        {10, 12, 0, 0, 0, 11, 0, -4, 11, 0},
        {10, 24, 0, 0, 0, 11, 12, -4, 11, 0, 11, 0, -4, 23, 0},
        {10, 36, 0, 0, 0, 11, 24, -4, 11, 0, 11, 12, -4, 23, 0, 11, 0, -4, 35, 0}
    };
    final static byte[][] positionOffsets14 = {{11, 11}, {23, 11}, {35, 11}, {47, 11}, {23, 11}, {35, 11}, {47, 11}};
    /**
     * Row 1 runs out to frame 3 and back down to frame 0.
     */
    final static byte[][] frameCounts14 =
    {
        {0, 1, 2, 1, 0, 4, 5, 4},
        {0, 1, 2, 3, 2, 1, 0},
    };
    final static byte[][] stepDeltas14
        = {
            {0, -18, -30, -18, 0, 6, 6, 6, 0, 6, 6, 6, 0, -18, -30, 18, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, -18, -30, -42, -30, -18, 0, 0, 6, 6, 6, 6, 6, 0, 0, 0, 0, 0, 0, 0, 0},
        };
    final static byte[][] spriteBoxes15
        = {{0, 0, 3, 32}, {3, 0, 14, 33}, {17, 0, 28, 28}, {45, 0, 28, 28}};
    /**
     * Example of facing: row 0 has two parts, both using box 1. The first part is drawn at x 0
     * when facingLeft and at x 13 otherwise, and passes !facingLeft because its flip byte is 0.
     * The second part swaps those x values and passes facingLeft because its flip byte is 1.
     */
    final static byte[][] frameRects15 = {
        {1, 0, 0, 13, 0, 1, 13, 0, 0, 1},
        {0, 12, -26, 12, 0, 1, 0, 0, 13, 0, 1, 13, 0, 0, 1},
        {0, 12, -58, 12, 0, 0, 12, -26, 12, 0, 1, 0, 0, 13, 0, 1, 13, 0, 0, 1},
        {0, 12, -90, 12, 0, 0, 12, -58, 12, 0, 0, 12, -26, 12, 0, 1, 0, 0, 13, 0, 1, 13, 0, 0, 1},
        {3, 0, 0, 0, 0},
        {0, 12, -27, 13, 0, 3, 0, 0, 0, 0},
        {0, 12, -59, 13, 0, 0, 12, -27, 13, 0, 3, 0, 0, 0, 0},
        {0, 12, -91, 13, 0, 0, 12, -59, 13, 0, 0, 12, -27, 13, 0, 3, 0, 0, 0, 0},};
    final static byte[][] positionOffsets15 = {{27, 33}, {27, 58}, {27, 90}, {27, 122}, {28, 28}, {28, 59}, {28, 91}, {28, 123}};
    /**
     * Each frame number appears twice in a row, so each frame is shown for two updates, while
     * stepDeltas are still applied on every update.
     */
    final static byte[][] frameCounts15
        = {
            {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1, 0, 0, 0, 0},
            {4, 4, 5, 5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4, 4, 4},};
    /**
     * 48 entries for 16 frames. The non-zero entries all lie in the y block, at indices 34 to 44,
     * and they sum to zero, so posY is back where it started after each 16-update pass.
     */
    final static byte[][] stepDeltas15
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 32, 0, 32, 0, -32, 0, -32, 0, -32, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 32, 0, 32, 0, 32, 0, -32, 0, -32, 0, -32, 0, 0, 0},};
    final static byte[][] spriteBoxes16
        = {{0, 0, 14, 21}, {14, 0, 16, 21}};
    /**
     * A single frame made of six parts, 30 bytes.
     */
    final static byte[][] frameRects16 = {
        {0, 0, 0, 75, 0, 1, 14, 0, 59, 0, 1, 29, 0, 44, 0, 1, 44, 0, 29, 0, 1, 59, 0, 14, 0, 0, 75, 0, 0, 1},
    };
    final static byte[][] positionOffsets16 = {{89, 21},};
    final static byte[][] frameCounts16
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},};
    /**
     * 39 entries for 13 frames. Only the y block is non-zero, and it sums to -189, so each
     * 13-update pass moves posY by -189.
     */
    final static byte[][] stepDeltas16
        = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -7, -14, -21, -21, -21, -21, -21, -21, -21, -14, -7, 0},};
    final static byte[][] spareBoxes = {{0, 0, 20, 24}, {20, 0, 20, 24}, {40, 0, 24, 24}, {64, 0, 23, 24}};

    /**
     * tableSet picks a table set from 1 to 16. kind starts as initialKind and is also kept as
     * defaultState for respawn. x, y and life are stored for respawn, and life also
     * becomes the life held in velocityX.
     */
    public AnimatedSprite(Game camera, int tableSet, int x, int y, int life, byte initialKind)
    {
        // this.camera refers to the static field, so this check and assignment act on the value
        // shared by all sprites.
        if (this.camera == null)
        {
            this.camera = camera;
        }

        // The int arguments are narrowed to short, so values outside the short range wrap.
        this.posX = (short) x;
        this.posY = (short) y;
        this.velocityX = (short) life;
        // state keeps the table set number, while kind holds the behaviour code that update and
        // render switch on.
        this.state = (byte) tableSet;
        this.kind = initialKind;
        defaultState = this.kind;
        startX = (short) x;
        startY = (short) y;
        startLife = (short) life;

        // Any tableSet outside 1–16 leaves every table null, and update then fails in
        // loadPositionOffset.
        switch (tableSet)
        {
            case 1:
                frameRects = this.frameRects1;
                this.spriteBoxes = spriteBoxes1;
                this.imageId = 6;
                this.frameCounts = this.frameCounts1;
                this.positionOffsets = this.positionOffsets1;
                stepDeltas = stepDeltas1;
                break;
            case 2:
                frameRects = this.frameRects2;
                this.spriteBoxes = spriteBoxes2;
                this.imageId = 7;
                this.frameCounts = this.frameCounts2;
                this.positionOffsets = this.positionOffsets2;
                stepDeltas = stepDeltas2;
                break;
            case 3:
                frameRects = this.frameRects3;
                this.spriteBoxes = spriteBoxes3;
                this.imageId = 8;
                this.frameCounts = this.frameCounts3;
                this.positionOffsets = this.positionOffsets3;
                stepDeltas = stepDeltas3;
                break;
            case 4:
                frameRects = this.frameRects4;
                this.spriteBoxes = spriteBoxes4;
                this.imageId = 9;
                this.frameCounts = this.frameCounts4;
                this.positionOffsets = this.positionOffsets4;
                stepDeltas = stepDeltas4;
                break;
            case 5:
                frameRects = this.frameRects5;
                this.spriteBoxes = spriteBoxes5;
                this.imageId = 10;
                this.frameCounts = this.frameCounts5;
                this.positionOffsets = this.positionOffsets5;
                stepDeltas = stepDeltas5;
                break;
            case 6:
                frameRects = this.frameRects6;
                this.spriteBoxes = spriteBoxes6;
                this.imageId = 11;
                this.frameCounts = this.frameCounts6;
                this.positionOffsets = this.positionOffsets6;
                stepDeltas = stepDeltas6;
                break;
            case 7:
                this.frameRects = this.frameRects7;
                this.spriteBoxes = spriteBoxes7;
                this.imageId = 12;
                this.frameCounts = this.frameCounts7;
                this.positionOffsets = this.positionOffsets7;
                stepDeltas = stepDeltas7;
                break;
            case 8:
                this.frameRects = this.frameRects8;
                this.spriteBoxes = spriteBoxes8;
                this.imageId = 13;
                this.frameCounts = this.frameCounts8;
                this.positionOffsets = this.positionOffsets8;
                stepDeltas = stepDeltas8;
                break;
            case 9:
                this.frameRects = this.frameRects9;
                this.spriteBoxes = spriteBoxes9;
                this.imageId = 14;
                this.frameCounts = this.frameCounts9;
                this.positionOffsets = this.positionOffsets9;
                stepDeltas = stepDeltas9;
                break;
            case 10:
                frameRects = this.frameRects10;
                this.spriteBoxes = spriteBoxes10;
                this.imageId = 29;
                this.frameCounts = this.frameCounts10;
                this.positionOffsets = this.positionOffsets10;
                stepDeltas = stepDeltas10;
                break;
            case 11:
                frameRects = this.frameRects11;
                this.spriteBoxes = spriteBoxes11;
                this.imageId = 26;
                this.frameCounts = this.frameCounts11;
                this.positionOffsets = this.positionOffsets11;
                stepDeltas = stepDeltas11;
                break;
            case 12:
                this.frameRects = this.frameRects12;
                this.spriteBoxes = spriteBoxes12;
                this.imageId = 28;
                this.frameCounts = this.frameCounts12;
                this.positionOffsets = this.positionOffsets12;
                stepDeltas = stepDeltas12;
                break;
            case 13:
                this.frameRects = this.frameRects13;
                this.spriteBoxes = spriteBoxes13;
                this.imageId = 23;
                this.frameCounts = this.frameCounts13;
                this.positionOffsets = this.positionOffsets13;
                stepDeltas = stepDeltas13;
                break;
            case 14:
                this.frameRects = this.frameRects14;
                this.spriteBoxes = spriteBoxes14;
                // Set 14 reuses image id 7, the same as set 2.
                this.imageId = 7;
                this.frameCounts = this.frameCounts14;
                this.positionOffsets = this.positionOffsets14;
                stepDeltas = stepDeltas14;
                break;
            case 15:
                this.frameRects = this.frameRects15;
                this.spriteBoxes = spriteBoxes15;
                this.imageId = 22;
                this.frameCounts = this.frameCounts15;
                this.positionOffsets = this.positionOffsets15;
                stepDeltas = stepDeltas15;
                break;
            case 16:
                this.frameRects = this.frameRects16;
                this.spriteBoxes = spriteBoxes16;
                this.imageId = 45;
                this.frameCounts = this.frameCounts16;
                this.positionOffsets = this.positionOffsets16;
                stepDeltas = stepDeltas16;
                break;
            default:
                break;
        }
        this.moveStep = 3;
        // facingLeft starts true, so a moving sprite first heads toward minX and uses the first x column
        // of each part and each step row.
        facingLeft = true;
    }

        public void setSpeeds(short[] data)
    {
    }

    
        /**
         * Enters state 9 through setState, which saves kind and frameIndex. holdDuration is
         * written afterwards and only when not already paused, so a second call during a pause
         * neither restarts nor lengthens it. For example, pauseFor(f, 2) ends on the second
         * update, when frames reaches 2.
         */
        public void pauseFor(byte frame, byte duration)
    {
        if (kind != 9)
        {
            setState((byte) 9);
            holdDuration = duration;
        }
    }

    @Override
        public void update()
    {
        // A kind not listed here does nothing in the switch, and only the offset load and life
        // check below run.
        switch (kind)
        {
            case 9:
                // frames was reset to 0 by setState on entering state 9, so it counts updates
                // spent in the pause.
                if (holdDuration != -1)
                {
                    frames++;
                    if (frames >= holdDuration)
                    {
                        // kind is restored by direct assignment rather than through setState, so
                        // previousState and savedFrameIndex keep their values and active is left
                        // as it is.
                        kind = previousState;
                        frameIndex = savedFrameIndex;
                        frames = 0;
                    }
                }
                break;
            case 10:
                sequenceIndex = 1;
                // The wrap check runs before the read. Since frameIndex only grows by one per
                // update, it never passes the length, and the index left by the last update wraps
                // here.
                if (frameIndex == frameCounts[sequenceIndex].length)
                {
                    frameIndex = 0;
                }
                // frame holds a frame number, a row index into frameRects and positionOffsets.
                // The facing is kept in facingLeft.
                frame = frameCounts[sequenceIndex][frameIndex];
                // advanceFrame must run before the increment because it reads the same frameIndex
                // that picked the frame.
                advanceFrame();
                frameIndex++;
                break;
            case 31:
                // active is cleared on every update in this state. setState(defaultState) sets it
                // back to true at respawn.
                active = false;
                frames++;
                // frames starts at 0 from setState(31) and grows by one per update, so the respawn
                // happens on the 100th update spent in state 31.
                if (frames == 100)
                {
                    frames = 0;
                    posX = startX;
                    posY = startY;
                    velocityX = startLife;
                    setState(defaultState);
                }
                break;
            case 25:
                // The patrol move comes first, so stepDeltas then add their offsets on top of the
                // patrol position.
                moveInRange(rangeX, rangeY);
                // falls through: state 25 also plays the first sequence
            case 21:
                sequenceIndex = 0;
                if (frameIndex == frameCounts[sequenceIndex].length)
                {
                    frameIndex = 0;
                }
                frame = frameCounts[sequenceIndex][frameIndex];
                advanceFrame();
                frameIndex++;
                break;
            case 7:
                active = false;
                // setState(7) reset frames to 0. The first update in state 7 therefore calls
                // Game.addEffect once at the current position, and the second update moves on to
                // state 31.
                if (frames == 0)
                {
                    Game.addEffect(posX, posY, 0, 0);
                    ++frames;
                }
                else
                {
                    setState((byte) 31);
                }
                break;
                case 32:
                // State 32 only clears active. Leaving it takes the life check below or a setState
                // call from elsewhere.
                active = false;
                break;
        }
        // This runs in every state, so positionOffsets needs a row for the current frame even
        // while nothing is drawn. In states 7 and 31, frame keeps its last value.
        loadPositionOffset(frame);
        // This check also fires from states 9, 10, 21, 25, 32 and any unlisted kind. If startLife
        // is 0 or less, the update right after a respawn sends the sprite straight back to state
        // 7.
        if (velocityX <= 0 && kind != 7 && kind != 31)
        {
            setState((byte) 7);
        }
    }

    @Override
        public void render()
    {
        // Only these states draw; 7, 31, 32 and any other state draw nothing. A paused sprite
        // keeps drawing its last frame, because state 9 never changes frame.
        switch (kind)
        {
            case 10:
            case 25:
            case 9:
            case 21:
                drawFrame();
                break;
        }
    }

    // Each stepDeltas row holds the x steps for one facing, then the x steps for the other, then the y steps.
    public void advanceFrame()
    {
        // facingLeft selects the facing here, just as it does in drawParts: true reads the first x
        // block. Each stepDeltas row must be at least three times as long as its frameCounts row.
        if (facingLeft)
        {
            posX += stepDeltas[sequenceIndex][frameIndex];
        }
        else
        {
            posX += stepDeltas[sequenceIndex][frameIndex + frameCounts[sequenceIndex].length];
        }
        // The y block starts at twice the frameCounts row length. Example with set 2, row 0 (9
        // frames) at frameIndex 5: facingLeft true adds entry 5 (-18) to posX. Otherwise it adds
        // entry 14 (6). Either way, posY gets entry 23 (0).
        posY += stepDeltas[sequenceIndex][frameIndex + (frameCounts[sequenceIndex].length + frameCounts[sequenceIndex].length)];
    }

    /**
     * Draws whatever frame the last looping update chose. In state 9 that frame is left unchanged,
     * so the paused pose is drawn.
     */
    private void drawFrame()
    {
        // facingLeft is passed as the facing, so the x column picked here matches the x steps picked in
        // advanceFrame.
        drawParts(posX, posY, frame, frameRects, spriteBoxes, imageId, facingLeft);
    }

    /**
     * Only stores the limits, with each int narrowed to short. The position is not clamped until
     * the next state-25 update runs moveInRange.
     */
    public void setBounds(int minX, int minY, int rangeX, int rangeY)
    {
        this.rangeX = (short) rangeX;
        this.rangeY = (short) rangeY;
        this.minX = (short) minX;
        this.minY = (short) minY;
    }

    /**
     * A call with the current state does nothing, which keeps savedFrameIndex and previousState
     * from being overwritten by a repeated request.
     */
    public void setState(byte newState)
    {
        if (kind != newState)
        {
            savedFrameIndex = frameIndex;
            frameIndex = 0;
            frames = 0;
            // active becomes true even when entering 7, 31 or 32, and update clears it again on
            // the next call.
            active = true;
            previousState = kind;
            kind = newState;
        }
    }

    private void moveInRange(short xRange, short yRange)
    {
        // A range of 0 or less leaves that axis alone. The step is moveStep, set to 3 in the
        // constructor. facingLeft is the facing: false moves toward minX + xRange and true moves toward
        // minX, and it flips only when that end is reached. For example, with minX 10 and xRange
        // 30, a sprite at 38 moving up steps to 41, is clamped to 40, and facingLeft becomes true.
        if (xRange > 0)
        {
            if (!facingLeft)
            {
                posX += moveStep;
                // While moving toward the upper end, this lower clamp only catches a sprite that
                // started below minX. It does not flip the facing.
                if (posX < minX)
                {
                    posX = minX;
                }
                else if (posX > minX + xRange)
                {
                    posX = (short) (minX + xRange);
                    facingLeft = true;
                }
            }
            else
            {
                // A sprite that started above minX + xRange is pulled back to that end here,
                // without flipping the facing.
                posX -= moveStep;
                if (posX < minX)
                {
                    posX = minX;
                    facingLeft = false;
                }
                else if (posX > minX + xRange)
                {
                    posX = (short) (minX + xRange);
                }
            }
        }
        // Vertical motion only goes one way: posY grows by moveStep on each update, then rests at
        // minY + yRange.
        if (yRange > 0)
        {
            posY += moveStep;
            // A sprite that starts above minY (posY below it) is pulled down to minY on its first
            // state-25 update.
            if (posY < minY)
            {
                posY = minY;
            }
            else if (posY > minY + yRange)
            {
                posY = (short) (minY + yRange);
            }
        }
    }

    // Each part takes 5 bytes: box index, x for one facing, y, x for the other facing, flip flag.
    private void drawParts(int posX, int posY, int frame, byte[][] parts, byte[][] boxes, int imageId, boolean facingLeft)
    {
        // The posX, posY, imageId and facingLeft parameters shadow the fields, so only the values
        // drawFrame passes are used. Example: frameRects9 row 1 is {1,0,0,0,0}. It draws
        // spriteBoxes9 row 1 at posX and posY for either facing and passes !facingLeft, because
        // its flip byte is 0 rather than 1.
        for (int i = 0; i < parts[frame].length; i += 5)
        {
            // The first byte of a part picks a row of boxes. The x column follows the facing.
            // A flip byte of 1 passes the facing on unchanged, and any other value passes its
            // negation.
            SpriteManager.addImageBytes(imageId, posX + parts[frame][i + (facingLeft ? 1 : 3)], posY + parts[frame][i + 2], boxes[parts[frame][i]], 36, parts[frame][i + 4] == 1 ? facingLeft : !facingLeft, drawLayer);
        }
    }

    /**
     * part is the current frame number, so positionOffsets needs a row for every frame that
     * frameCounts can produce, in line with the frameRects rows. For example, frame 3 of set 15
     * gives width 27 and height 122.
     */
    private void loadPositionOffset(int part)
    {
        width = (short) positionOffsets[part][0];
        height = (short) positionOffsets[part][1];
    }
}
