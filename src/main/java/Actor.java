/**
 * Base class of the game objects, with a position, a size used for
 * intersection tests and some state.
 */
public abstract class Actor {
   /**
    * Values for type; 8 and 16 are not among them. SpriteManager.intersects tests posX, posY,
    * width and height, and treats posY as the bottom edge, so an actor at posY 50 with height 20
    * spans y 30 to 50. The fields are shorts, so positions wrap beyond 32767.
    */
   public static final byte TYPE_0 = 0;
   public static final byte TYPE_1 = 1;
   public static final byte TYPE_2 = 2;
   public static final byte TYPE_3 = 3;
   public static final byte TYPE_4 = 4;
   public static final byte TYPE_5 = 5;
   public static final byte TYPE_6 = 6;
   public static final byte TYPE_7 = 7;
   public static final byte TYPE_9 = 9;
   public static final byte TYPE_10 = 10;
   public static final byte TYPE_11 = 11;
   public static final byte TYPE_12 = 12;
   public static final byte TYPE_13 = 13;
   public static final byte TYPE_14 = 14;
   public static final byte TYPE_15 = 15;
   public static final byte TYPE_17 = 17;
   public static final byte TYPE_18 = 18;
   public static final byte TYPE_19 = 19;
   public static final byte TYPE_20 = 20;
   public static final byte TYPE_21 = 21;
   public static final byte TYPE_22 = 22;
   public static final byte TYPE_23 = 23;
   public static final byte TYPE_24 = 24;
   public static final byte TYPE_25 = 25;
   public static final byte TYPE_26 = 26;
   public static final byte TYPE_27 = 27;
   public static final byte TYPE_28 = 28;
   public static final byte TYPE_29 = 29;
   public static final byte TYPE_30 = 30;
   public static final byte TYPE_31 = 31;
   public static final byte TYPE_32 = 32;
   /**
    * Type of this Actor
    */
   public byte type;
   /**
    * Position X of this Actor
    */
   public short posX;
   /**
    * Position Y of this Actor, the bottom edge in intersection tests
    */
   public short posY;
   /**
    * Width of this Actor
    */
   public short width;
   /**
    * Height of this Actor
    */
   public short height;
   /**
    * X movement; for the player, enemies and crawlers, their health
    */
   public short velocityX;
   /**
    * The player's energy
    */
   public short energy;
   /**
    * Health that refills restore
    */
   public short maxHealth;
   /**
    * The player's full energy
    */
   public short maxEnergy;
   /**
    * Hitbox width
    */
   public short hitWidth;
   /**
    * Hitbox height
    */
   public short hitHeight;
   /**
    * Whether this Actor faces left; for some sprites, whether it is drawn mirrored
    */
   public boolean facingLeft;
   /**
    * Whether this Actor is active
    */
   public boolean active = true;
   /**
    * Step, in pixels, that moveInRange moves an AnimatedSprite by
    */
   public byte moveStep;
   /**
    * Current frame or step index of this Actor, into its own tables
    */
   public byte frame;
   /**
    * Frame counter
    */
   public short frames = 0;
   /**
    * A general timer for subclasses
    */
   public short timer;
   /**
    * State of this Actor
    */
   public byte state;
   /**
    * Current behaviour state of this Actor, read and set by the subclasses and Game
    */
   public byte kind;
   /**
    * Updates this Actor.
    */
   public abstract void update();
   /**
    * Draws this Actor.
    */
   public abstract void render();
}
