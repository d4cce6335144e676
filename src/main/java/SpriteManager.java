import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static rendering helper. Loads, caches and unloads the image assets, cuts
 * frames out of them, culls against the camera and keeps a queue of drawing
 * elements (shapes, text and image clips) that are drawn by index.
 */
public class SpriteManager {
	public static Random random = new Random();
	/**
	 * Image ids at or above GROUP_BASE refer to a frame in frameCache: the id
	 * divided by GROUP_BASE is the group, the remainder the frame.
	 */
	public static final int GROUP_BASE = 100;
	/**
	 * File names of the image assets under /images/, without the extension
	 */
	public static final String[] IMAGE_NAMES = {
		"cp", "map0", "open", "role", "selectIcon", "sp", "enemy1", "enemy2", 
		"enemy3", "enemy4", "enemy5", "enemy6", "enemy7", "enemy8", "enemy9", 
		"dead", "door_1", "door_2", "door_3", "door_4", "interface", "organization1", 
		"organization2", "organization3", "organization4", "organization5", "organization6", "organization7", 
		"organization8", "organization9", "organization10", "organization11", "organization12", "organization13", 
		"enemy5", "weapon", "attackresult1",
		"attackresult2", "attackresult3", "skill", 
		"attack", "map1","map2","box","bossdead","list1","list2","list","life"};
	/**
	 * Element kind: rounded rectangle
	 */
	public static final byte ELEM_ROUND_RECT = 0;
	/**
	 * Element kind: rectangle
	 */
	public static final byte ELEM_RECT = 1;
	/**
	 * Element kind: arc
	 */
	public static final byte ELEM_ARC = 2;
	/**
	 * Element kind: line
	 */
	public static final byte ELEM_LINE = 3;
	/**
	 * Element kind: text
	 */
	public static final byte ELEM_TEXT = 4;
	/**
	 * Element kind: image clip, mirrored or not
	 */
	public static final byte ELEM_IMAGE = 5;
	/**
	 * Element kind: mirrored image clip
	 */
	public static final byte ELEM_IMAGE_CENTERED = 6;
	// the following values line up with the indices of IMAGE_NAMES
	public static final byte IMG_ENEMY2 = 7;
	public static final byte IMG_ENEMY3 = 8;
	public static final byte IMG_ENEMY4 = 9;
	public static final byte IMG_ENEMY5 = 10;
	public static final byte IMG_ENEMY6 = 11;
	public static final byte IMG_ENEMY7 = 12;
	public static final byte IMG_ENEMY8 = 13;
	public static final byte IMG_ENEMY9 = 14;
	public static final byte IMG_DEAD = 15;
	/**
	 * The image indices share values with Graphics anchor sums: 17 is TOP | HCENTER (16 + 1), and
	 * 20, 24, 33 and 36 are also named as anchors below. The images at those indices have no IMG_
	 * name here.
	 */
	public static final byte IMG_DOOR_1 = 16;
	/**
	 * Anchor value Graphics.TOP | Graphics.HCENTER
	 */
	public static final byte ANCHOR_TOP_CENTER = 17;
	public static final byte IMG_DOOR_3 = 18;
	public static final byte IMG_DOOR_4 = 19;
	/**
	 * Anchor value Graphics.TOP | Graphics.LEFT
	 */
	public static final byte ANCHOR_TOP_LEFT = 20;
	public static final byte IMG_ORGANIZATION1 = 21;
	public static final byte IMG_ORGANIZATION2 = 22;
	public static final byte IMG_ORGANIZATION3 = 23;
	/**
	 * Anchor value Graphics.TOP | Graphics.RIGHT
	 */
	public static final byte ANCHOR_TOP_RIGHT = 24;
	public static final byte IMG_ORGANIZATION5 = 25;
	public static final byte IMG_ORGANIZATION6 = 26;
	public static final byte IMG_ORGANIZATION7 = 27;
	public static final byte IMG_ORGANIZATION8 = 28;
	public static final byte IMG_ORGANIZATION9 = 29;
	public static final byte IMG_ORGANIZATION10 = 30;
	public static final byte IMG_ORGANIZATION11 = 31;
	public static final byte IMG_ORGANIZATION12 = 32;
	/**
	 * Anchor value Graphics.BOTTOM | Graphics.HCENTER
	 */
	public static final byte ANCHOR_BOTTOM_CENTER = 33;
	/**
	 * enemy5 appears twice in IMAGE_NAMES, at 10 and at 34. Each index has its own cache slot, so
	 * the same file can be held twice.
	 */
	public static final byte IMG_ENEMY5_ALT = 34;
	public static final byte IMG_WEAPON = 35;
	/**
	 * Anchor value Graphics.BOTTOM | Graphics.LEFT
	 */
	public static final byte ANCHOR_BOTTOM_LEFT = 36;
	public static final byte IMG_ATTACKRESULT2 = 37;
	public static final byte IMG_ATTACKRESULT3 = 38;
	public static final byte IMG_SKILL = 39;
	public static final byte IMG_ATTACK = 40;
	public static final byte IMG_MAP1 = 41;
	public static final byte IMG_MAP2 = 42;
	public static final byte IMG_BOX = 43;
	public static final byte IMG_BOSSDEAD = 44;
	public static final byte IMG_LIST1 = 45;
	public static final byte IMG_LIST2 = 46;
	public static final byte IMG_LIST = 47;
	public static final byte IMG_LIFE = 48;
	/**
	 * Lazily created mirrored copies of the images in imageCache
	 */
	private static Image[] mirroredCache = 
			new Image[ IMAGE_NAMES.length ];
	/**
	 * Lazily loaded images, indexed like IMAGE_NAMES
	 */
	private static Image[] imageCache = 
			new Image[ IMAGE_NAMES.length ];
	/**
	 * Frame groups cut out of images by splitFrames
	 */
	private static Image[][] frameCache = new Image[ 5 ][];
	/**
	 * These have the same values as the ELEM_ kinds, and drawElement treats them alike.
	 */
	public static final byte KIND_ROUND_RECT = 0;
	public static final byte KIND_RECT = 1;
	public static final byte KIND_ARC = 2;
	public static final byte KIND_LINE = 3;
	public static final byte KIND_TEXT = 4;
	public static final byte KIND_IMAGE = 5;
	public static final byte KIND_IMAGE_MIRRORED = 6;
	/**
	 * Size of the element queue
	 */
	public static final int CAPACITY = 300;
	/**
	 * Slot the next queued element is written to
	 */
	static int writeIndex = 0;
	/**
	 * Slots of the queued elements, in the order they were added
	 */
	public static int[] history = new int[ CAPACITY ];
	/**
	 * Number of entries in history
	 */
	public static short historyCount = 0;
	/**
	 * Source X, x of the clip within the image
	 */
	static short[] srcX = new short[ CAPACITY ];
	/**
	 * Source Y, y of the clip within the image
	 */
	static short[] srcY = new short[ CAPACITY ];
	/**
	 * Source Width, width of the clip within the image
	 */
	static short[] srcWidth = new short[ CAPACITY ];
	/**
	 * Source Height, height of the clip within the image
	 */
	static short[] srcHeight = new short[ CAPACITY ];

	/**
	 * Position X of the element
	 */
	static short[] posX = new short[ CAPACITY ];
	/**
	 * Position Y of the element
	 */
	static short[] posY = new short[ CAPACITY ];
	/**
	 * Width of a shape, or the end x of a line
	 */
	static short[] width = new short[ CAPACITY ];
	/**
	 * Height of a shape, or the end y of a line
	 */
	static short[] height = new short[ CAPACITY ];
	/**
	 * Arc width of a rounded rectangle, or start angle of an arc
	 */
	static short[] arcWidth = new short[ CAPACITY ];
	/**
	 * Arc height of a rounded rectangle, or arc angle of an arc
	 */
	static short[] arcHeight = new short[ CAPACITY ];
	/**
	 * Draw layer of each element; GameCanvas draws the lower layers first
	 */
	static short[] layer = new short[ CAPACITY ];
	/**
	 * Image ID, an IMAGE_NAMES index or a frame reference >= GROUP_BASE
	 */
	static short[] imageId = new short[ CAPACITY ];

	/**
	 * Graphics anchor of each element
	 */
	static int[] anchor = new int[ CAPACITY ];
	/**
	 * Whether an image element is drawn from the mirrored image
	 */
	static boolean[] mirrored = new boolean[ CAPACITY ];
	/**
	 * Whether a shape is filled or only outlined
	 */
	static boolean[] filled = new boolean[ CAPACITY ];
	/**
	 * RGB color of shapes, or the style value of text
	 */
	static int[] color = new int[ CAPACITY ];
	/**
	 * If text is set to draw, then a string is stored here
	 */
	static String[] texts = new String[ CAPACITY ];
	/**
	 * Element kind that selects how drawElement draws a slot
	 */
	static byte[] kind = new byte[ CAPACITY ];
	/**
	 * Retrieves a particular image asset if cached, or loads and caches it.
	 * @param imageId the image index corresponding to IMAGE_NAMES
	 * @return the cached image asset, or a fresh asset loaded on first call
	 */
	public static Image getImage( int imageId ) {
		// An index outside IMAGE_NAMES throws ArrayIndexOutOfBoundsException. A failed load leaves
		// the slot null, so the file is tried again on every call and null is returned each time.
		Image image = imageCache[ imageId ];
		if ( image == null ) {
			imageCache[ imageId ] = SpriteManager
					.loadImage( IMAGE_NAMES[ imageId ]);
			image = imageCache[ imageId ];
		}
		return image;
	}
	/**
	 * Retrieves the mirrored version of an image asset if cached, or creates
	 * and caches it.
	 * @param imageId the image index corresponding to IMAGE_NAMES
	 * @return the cached mirrored image, or a fresh one created on first call
	 */
	public static Image getMirroredImage( int imageId ) {
		// A null image from a failed load makes mirror throw NullPointerException.
		Image image = mirroredCache[ imageId ];
		if ( image == null ) {
			mirroredCache[ imageId ] = SpriteManager
					.mirror( getImage( imageId )); 
			image = mirroredCache[ imageId ];
		}
		return image;
	}
	/**
	 * Creates a horizontally mirrored copy of an image.
	 * @param imageToMirror the image to mirror
	 * @return a new mirrored image
	 */
	public static Image mirror( Image imageToMirror ) {
		// TRANS_MIRROR flips around the vertical axis, so a pixel at x lands at width - 1 - x. The
		// result is a new image of the same size.
		return Image.createImage( imageToMirror, 0, 0,
				imageToMirror.getWidth(), imageToMirror.getHeight(),
				Sprite.TRANS_MIRROR ); 
	}
	/**
	 * Retrieves a frame image from an already split and ordered frame list
	 * @param referenceID the group times GROUP_BASE plus the frame index
	 * @return the cached frame image
	 */
	public static Image getFrame( int referenceID ) {
		// Example: 203 gives group 2, frame 3. Only groups 0 to 4 exist, and frames at index 100
		// or above cannot be addressed.
		return frameCache[ referenceID / GROUP_BASE ][ referenceID % GROUP_BASE ];
	}
	/**
	 * Sets frame array holder to null
	 * @param referenceID the frame group to erase
	 */
	public static void clearFrames( int referenceID ) {
		// This takes the group index itself, such as 2, not a frame reference such as 203.
		frameCache[referenceID ] = null;
	}
	/**
	 * Breaks down an image into rectangular pieces based on a width and height
	 * offset, stores them as a frame group and unloads the source image
	 * @param imageIndex
	 * @param frameWidth
	 * @param frameHeight
	 * @param referenceIndex the frame group to fill
	 */
	public static void splitFrames( int imageIndex,
			int frameWidth, int frameHeight, int referenceIndex ) {
		clearFrames( referenceIndex );
		int totalHeight = getImage( imageIndex ).getHeight();
		int totalWidth = getImage( imageIndex ).getWidth();
		// Integer division drops a partial strip. A 100x70 image cut into 32x32 frames gives 2
		// rows and 3 cols, so 6 frames, and the right 4 and bottom 6 pixels are lost. A frame size
		// of zero throws ArithmeticException.
		int rows = totalHeight / frameHeight;
		int cols = totalWidth / frameWidth;
		// Frames are numbered row by row as r * cols + c, which is the frame part of a getFrame
		// reference.
		frameCache[ referenceIndex ] = new Image[ rows * cols ];
		for ( int r = 0; r < rows; r++ ) {
			for ( int c = 0; c < cols; c++ ) {
				// After the first call getImage returns the cached copy, so the file is read once
				// for the whole loop.
				frameCache[ referenceIndex ][ r * cols + c] = Image.createImage(
						getImage( imageIndex ), c * frameWidth, r * frameHeight,
								frameWidth, frameHeight, 0 );
			}
		}
		// The source image and its mirror are dropped after cutting. A later getImage of this
		// index loads the file again.
		clearImage( imageIndex );
	}
	/**
	 * Drops the cached image and its mirrored version at an index
	 * @param imageIndex the image index corresponding to IMAGE_NAMES
	 */
	public static void clearImage( int imageIndex ) {
		// Both are dropped together. The mirrored copy is only rebuilt through getMirroredImage.
		imageCache[ imageIndex ] = null;
		mirroredCache[ imageIndex ] = null;
	}
	/**
	 * Drops every cached image and its mirrored version.
	 */
	public static void clearAllImages() {
		for ( int i = 0; i < imageCache.length; i++ ) {
			imageCache[ i ] = null;
			mirroredCache[i] = null;
		}
	}
	/**
	 * Loads the images of a list of names, keeping their order.
	 * @param imagesToLoad the image names
	 * @return a new array of images
	 */
	public static Image[] loadImages( String[] imagesToLoad ) {
		// These images bypass imageCache, so each call loads new copies. A name that fails to load
		// leaves null at its position.
		Image[] image = new Image[ imagesToLoad.length ];
		for ( int i = 0; i < imagesToLoad.length; i++ ) {
			image[ i ] = SpriteManager
					.loadImage( imagesToLoad[ i ]);
		}
		return image;
	}
	/**
	 * Loads /images/NAME.png.
	 * @param imageToLoad the image name without folder and extension
	 * @return the loaded image, or null if it could not be loaded
	 */
	public static Image loadImage( String imageToLoad ) {
		try {
			// Example: "map0" is read from the resource /images/map0.png.
			return Image.createImage( "/images/" + imageToLoad + ".png" );
		} catch ( Exception e ) {
			// Any failure is printed and returned as null instead of being thrown.
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Queues a text element without culling.
	 * @param renderKind the element kind
	 * @param text a text label to draw
	 * @param posX x position
	 * @param posY y position
	 * @param anchor the Graphics anchor of the text
	 * @param color the style value passed to drawText
	 * @param layer the draw layer
	 */
	public static void addText(byte renderKind, String text,
			int posX, int posY, int anchor, int color, int layer) {
		// Text is not culled, so every call takes a slot. Fields it does not write, such as width
		// or mirrored, keep the values of the slot's earlier element.
		SpriteManager.texts[ writeIndex ] = text;
		SpriteManager.kind[ writeIndex ] = renderKind;
		SpriteManager.posX[ writeIndex ] = (short)posX;
		SpriteManager.posY[ writeIndex ] = (short)posY;
		SpriteManager.anchor[ writeIndex ] = anchor;
		SpriteManager.color[ writeIndex ] = color;
		SpriteManager.layer[ writeIndex ] = (short)layer;
		advance();
	}
	/**
	 * Queues a shape element that can be filled, if it is on screen.
	 * @param renderKind the element kind
	 * @param posX x position
	 * @param posY y position
	 * @param width width of the shape
	 * @param height height of the shape
	 * @param filled whether the shape is filled
	 * @param anchor the anchor used for culling
	 * @param color RGB color
	 * @param layer the draw layer
	 */
	public static void addFilledShape( byte renderKind, int posX,
			int posY, int width, int height, boolean filled, int anchor, int color,
			int layer ) {
		// An off-screen shape takes no slot and adds nothing to history. Only TOP | LEFT and
		// BOTTOM | LEFT pass isOnScreen, so a shape with any other anchor is dropped.
		if ( SpriteManager.isOnScreen( posX, posY, 
				width, height, anchor )) {
			kind[ SpriteManager.writeIndex ] = renderKind;
			SpriteManager.posX[ writeIndex ] = (short)posX;
			SpriteManager.posY[ writeIndex ] = (short)posY;
			SpriteManager.width[ writeIndex ] = (short)width;
			SpriteManager.height[ writeIndex ] = (short)height;
			SpriteManager.filled[ writeIndex ] = filled;
			SpriteManager.anchor[ writeIndex ] = anchor;
			SpriteManager.color[ writeIndex ] = color;
			SpriteManager.layer[ writeIndex ] = (short)layer;
			advance();
		}
	}
	/**
	 * Queues a shape element with arc values, if it is on screen.
	 * @param renderKind the element kind
	 * @param posX x position
	 * @param posY y position
	 * @param width width of the shape
	 * @param height height of the shape
	 * @param arcWidth arc width, or start angle of an arc
	 * @param arcHeight arc height, or arc angle of an arc
	 * @param filled whether the shape is filled
	 * @param anchor the anchor used for culling
	 * @param color RGB color
	 * @param layer the draw layer
	 */
	public static void addStyledShape( byte renderKind, int posX,
			int posY, int width, int height, int arcWidth, int arcHeight,
			boolean filled, int anchor, int color, int layer ) {
		// The arc values are written only here. A shape added through the other methods keeps the
		// arc values of the slot's earlier element.
		if ( SpriteManager.isOnScreen( posX, posY, 
				width, height, anchor )) {
			kind[ SpriteManager.writeIndex ] = renderKind;
			SpriteManager.posX[ writeIndex ] = (short)posX;
			SpriteManager.posY[ writeIndex ] = (short)posY;
			SpriteManager.width[ writeIndex ] = (short)width;
			SpriteManager.height[ writeIndex ] = (short)height;
			SpriteManager.arcWidth[ writeIndex ] = (short)arcWidth;
			SpriteManager.arcHeight[ writeIndex ] = (short)arcHeight;
			SpriteManager.filled[ writeIndex ] = filled;
			SpriteManager.anchor[ writeIndex ] = anchor;
			SpriteManager.color[ writeIndex ] = color;
			SpriteManager.layer[ writeIndex ] = (short)layer;
			advance();
		}
	}
	/**
	 * Queues a shape element, if it is on screen.
	 * @param renderKind the element kind
	 * @param posX x position
	 * @param posY y position
	 * @param width width of the shape, or end x of a line
	 * @param height height of the shape, or end y of a line
	 * @param anchor the anchor used for culling
	 * @param color RGB color
	 * @param layer the draw layer
	 */
	public static void addShape( byte renderKind, int posX,
			int posY, int width, int height, int anchor, int color, int layer ) {
		// For a line, width and height are its end point, yet here they are culled as a size.
		// Filled and the arc values are not written here.
		if ( SpriteManager.isOnScreen( posX, posY, 
				width, height, anchor )) {
			kind[ SpriteManager.writeIndex ] = renderKind;
			SpriteManager.posX[ writeIndex ] = (short)posX;
			SpriteManager.posY[ writeIndex ] = (short)posY;
			SpriteManager.width[ writeIndex ] = (short)width;
			SpriteManager.height[ writeIndex ] = (short)height;
			SpriteManager.anchor[ writeIndex ] = anchor;
			SpriteManager.color[ writeIndex ] = color;
			SpriteManager.layer[ writeIndex ] = (short)layer;
			advance();
		}
	}
	/**
	 * Queues a whole image, if it is on screen.
	 * @param imageID Index of IMAGE_NAMES
	 * @param anchor the anchor to position the image with
	 * @param mirrored whether the mirrored image is drawn
	 */
	public static void addImage( int imageID, int posX, int posY, int anchor, 
			boolean mirrored, int layer ) {
		// getImage may load the file only to size this culling test. If the load fails, this line
		// throws NullPointerException.
		if ( SpriteManager.isOnScreen( posX, posY, 
				SpriteManager.getImage( imageID ).getWidth(),
				SpriteManager.getImage( imageID ).getHeight(), anchor )) {
			imageId[ writeIndex ] = (short)imageID;
			SpriteManager.posX[ SpriteManager.writeIndex ] = (short)posX;
			SpriteManager.posY[ SpriteManager.writeIndex ] = (short)posY;
			// The whole image is the clip, starting at 0, 0.
			SpriteManager.srcX[ SpriteManager.writeIndex ] = 0;
			SpriteManager.srcY[ SpriteManager.writeIndex ] = 0;
			SpriteManager.srcWidth[ SpriteManager.writeIndex ] =
					(short)getImage( imageID ).getWidth();
			SpriteManager.srcHeight[ SpriteManager.writeIndex ] =
					(short)getImage( imageID ).getHeight();
			SpriteManager.anchor[ SpriteManager.writeIndex ] =
					anchor;
			SpriteManager.mirrored[ SpriteManager.writeIndex ] = mirrored;
			SpriteManager.layer[ SpriteManager.writeIndex ] = (short)layer;
			SpriteManager.kind[ SpriteManager.writeIndex ] =
					SpriteManager.ELEM_IMAGE;
			advance();
		}
	}
	/**
	 * Queues a clip of an image as an ELEM_IMAGE element, if it is on screen.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param anchor the anchor to position the clip with
	 * @param mirrored whether the mirrored image is drawn
	 */
	public static void addSprite( int imageID, int posX, int posY, 
			int aabbX, int aabbY,
			int aabbWidth, int aabbHeight, int anchor, 
			boolean mirrored, int layer ) {
	    SpriteManager.addSpriteByKind( imageID, posX, posY, aabbX, aabbY, 
	    		aabbWidth, aabbHeight, anchor,
	    		mirrored, layer, ELEM_IMAGE );
	}
	/**
	 * Queues a clip of an image with a given element kind, if it is on screen.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param anchor the anchor to position the clip with
	 * @param mirrored whether the mirrored image is drawn
	 * @param elementKind the element kind
	 */
	public static void addSpriteByKind( int imageID, int posX, int posY, 
			int aabbX, int aabbY,
			int aabbWidth, int aabbHeight, int anchor, 
			boolean mirrored, int layer, byte elementKind ) {
		// The clip size is also the size used for culling.
		if ( SpriteManager.isOnScreen( posX, posY, 
				aabbWidth, aabbHeight, anchor )) {
			imageId[ writeIndex ] = (short)imageID;
			SpriteManager.posX[ SpriteManager.writeIndex ] = (short)posX;
			SpriteManager.posY[ SpriteManager.writeIndex ] = (short)posY;
			SpriteManager.srcX[ SpriteManager.writeIndex ] = (short)aabbX;
			SpriteManager.srcY[ SpriteManager.writeIndex ] = (short)aabbY;
			SpriteManager.srcWidth[ SpriteManager.writeIndex ] = 
					(short)aabbWidth;
			SpriteManager.srcHeight[ SpriteManager.writeIndex ] = 
					(short)aabbHeight;
			SpriteManager.anchor[ SpriteManager.writeIndex ] =
					anchor;
			SpriteManager.mirrored[ SpriteManager.writeIndex ] = mirrored;
			SpriteManager.layer[ SpriteManager.writeIndex ] = (short)layer;
			SpriteManager.kind[ SpriteManager.writeIndex ] = elementKind;
			advance();
		}
	}
	/**
	 * Queues a clip of an image given as a byte array, if it is on screen.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param aabb source clip as x, y, width, height
	 * @param anchor the anchor to position the clip with
	 */
	public static void addImageBytes( int imageID, int posX, int posY,
			byte[] aabb, int anchor, boolean mirrored, int layer ) {
		// Byte values run from -128 to 127, so a clip offset or size of 200 cannot be given here;
		// it arrives as -56.
		if ( SpriteManager.isOnScreen( posX, posY, aabb[ 2],
				aabb[ 3 ], anchor )) {
			imageId[ writeIndex ] = (short)imageID;
			SpriteManager.posX[ SpriteManager.writeIndex ] = (short)posX;
			SpriteManager.posY[ SpriteManager.writeIndex ] = (short)posY;
			SpriteManager.srcX[ SpriteManager.writeIndex ] = (short)aabb[ 0 ];
			SpriteManager.srcY[ SpriteManager.writeIndex ] = (short)aabb[ 1 ];
			SpriteManager.srcWidth[ SpriteManager.writeIndex ] = 
					(short)aabb[ 2 ];
			SpriteManager.srcHeight[ SpriteManager.writeIndex ] = 
					(short)aabb[ 3 ];
			SpriteManager.anchor[ SpriteManager.writeIndex ] =
					anchor;
			SpriteManager.mirrored[ SpriteManager.writeIndex ] = mirrored;
			SpriteManager.layer[ SpriteManager.writeIndex ] = (short)layer;
			SpriteManager.kind[ SpriteManager.writeIndex ] =
					SpriteManager.ELEM_IMAGE;
			advance();
		}
	}
	/**
	 * Queues a clip of an image given as a short array, if it is on screen.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param aabb source clip as x, y, width, height
	 * @param anchor the anchor to position the clip with
	 */
	public static void addImageShorts( int imageID, int posX, int posY,
			short[] aabb, int anchor, boolean mirrored, int layer ) {
		// The shorts are stored as they are, with no cast.
		if ( SpriteManager.isOnScreen( posX, posY, aabb[ 2 ],
				aabb[ 3 ], anchor )) {
			imageId[ writeIndex ] = (short)imageID;
			SpriteManager.posX[ SpriteManager.writeIndex ] = (short)posX; 
			SpriteManager.posY[ SpriteManager.writeIndex ] = (short)posY;
			SpriteManager.srcX[ SpriteManager.writeIndex ] = aabb[ 0 ];
			SpriteManager.srcY[ SpriteManager.writeIndex ] = aabb[ 1 ];
			SpriteManager.srcWidth[ SpriteManager.writeIndex ] = aabb[ 2 ];
			SpriteManager.srcHeight[ SpriteManager.writeIndex ] = aabb[ 3 ];
			SpriteManager.anchor[ SpriteManager.writeIndex ] =
					anchor;
			SpriteManager.mirrored[ SpriteManager.writeIndex ] = mirrored;
			SpriteManager.layer[ SpriteManager.writeIndex ] = (short)layer;
			SpriteManager.kind[ SpriteManager.writeIndex ] =
					SpriteManager.ELEM_IMAGE;
			advance();
		}
	}
	/**
	 * Queues a clip of an image given as an int array, if it is on screen.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param aabb source clip as x, y, width, height
	 * @param anchor the anchor to position the clip with
	 */
	public static void addImageInts( int imageID, int posX, int posY,
			int[] aabb, int anchor, boolean mirrored, int layer ) {
		if ( SpriteManager.isOnScreen( posX, posY, aabb[ 2 ],
				aabb[ 3 ], anchor )) {
			imageId[ writeIndex ] = (short)imageID;
			SpriteManager.posX[ SpriteManager.writeIndex ] = (short)posX; 
			SpriteManager.posY[ SpriteManager.writeIndex ] = (short)posY;
			SpriteManager.srcX[ SpriteManager.writeIndex ] = (short)aabb[ 0 ];
			SpriteManager.srcY[ SpriteManager.writeIndex ] = (short)aabb[ 1 ];
			SpriteManager.srcWidth[ SpriteManager.writeIndex ] = (short)aabb[ 2 ];
			SpriteManager.srcHeight[ SpriteManager.writeIndex ] = (short)aabb[ 3 ];
			SpriteManager.anchor[ SpriteManager.writeIndex ] =
					anchor;
			SpriteManager.mirrored[ SpriteManager.writeIndex ] = mirrored;
			SpriteManager.layer[ SpriteManager.writeIndex ] = (short)layer;
			SpriteManager.kind[ SpriteManager.writeIndex ] =
					SpriteManager.ELEM_IMAGE;
			advance();
		}
	}
	/**
	 * Draws a whole image at a position with an anchor.
	 * @param imageID Index of IMAGE_NAMES
	 * @param anchor the anchor to position the image with
	 */
	public static void drawImage( Graphics g, int imageID,
			int posX, int posY, int anchor ) {
		// The width and height come from the cached image, which is loaded here if needed.
		SpriteManager.drawAnchored( g, imageID, posX, posY, 0, 0, 
				SpriteManager.getImage( imageID ).getWidth(),
				SpriteManager.getImage( imageID ).getHeight(), 
				anchor );
	}
	/**
	 * Draws a clip of an image given as a byte array.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param aabb source clip as x, y, width, height
	 */
	public static void drawImageBytes( Graphics g, int imageID,
			int posX, int posY, byte[] aabb, int anchor ) {
		SpriteManager.drawAnchored( g, imageID, posX, posY, 
				aabb[ 0 ], aabb[ 1 ], aabb[ 2 ], aabb[ 3 ], anchor );
	}
	/**
	 * Draws a clip of an image given as a short array.
	 * @param imageID Index of IMAGE_NAMES or a frame reference
	 * @param aabb source clip as x, y, width, height
	 */
	public static void drawImageShorts( Graphics g, int imageID,
			int posX, int posY, short[] aabb, int anchor ) {
		SpriteManager.drawAnchored( g, imageID, posX, posY, 
				aabb[ 0 ], aabb[ 1 ], aabb[ 2 ], aabb[ 3 ], anchor );
	}
	/**
	 * Draws a clip of an image or frame at a position with an anchor, then
	 * resets the clip to the camera view.
	 * @param g a Graphics context of the current render pass
	 * @param imageID Index of IMAGE_NAMES, or a frame reference >= GROUP_BASE
	 * @param srcX x of the clip within the image
	 * @param srcY y of the clip within the image
	 * @param srcW width of the clip
	 * @param srcH height of the clip
	 * @param anchor the anchor; 0 is treated like TOP | LEFT, unknown
	 * anchors draw nothing
	 */
	public static void drawAnchored( Graphics g, int imageID, int posX, int posY,
			int srcX, int srcY, int srcW, int srcH, int anchor ) {
		// the correct image method
		boolean animate = imageID >= SpriteManager.GROUP_BASE;
		// Ids from GROUP_BASE up are frame references, so image indices must stay below 100. Frame
		// group 0 can never be drawn from here.
		Image imageToDraw = !animate ? SpriteManager.getImage(
				imageID ) : SpriteManager.getFrame( imageID );
		// Each case clips to the clip's screen rectangle and draws the whole image shifted by the
		// source offset, so only the source clip shows. An anchor not listed draws nothing, but
		// the clip is still reset to the 176x208 camera view afterwards, so the next draw is not
		// confined to this clip.
		switch ( anchor ) {
		case 0 :
		case Graphics.TOP | Graphics.LEFT:
			g.setClip( posX, posY, srcW, srcH );
			// Example: srcX 40 and posX 100 place the image at x 60, so source x 40 lands on
			// screen x 100.
			g.drawImage( imageToDraw,
					posX - srcX,
					posY - srcY ,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.HCENTER | Graphics.VCENTER: 
			// >>> 1 halves the size and rounds down. With srcW 31, the clip starts 15 pixels left
			// of posX.
			g.setClip( posX - ( srcW >>> 1 ), posY - ( srcH >>> 1 ),
					srcW, srcH );
			g.drawImage( imageToDraw,
					posX - srcX - ( srcW >>> 1 ),
					posY - srcY - ( srcH >>> 1 ),
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.TOP | Graphics.HCENTER:
			g.setClip( posX - ( srcW >>> 1 ), posY, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - srcX - ( srcW >>> 1 ),
					posY - srcY,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.TOP | Graphics.RIGHT:
			g.setClip( posX - srcW, posY, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - srcX - srcW,
					posY - srcY,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.BOTTOM | Graphics.HCENTER: 
			g.setClip( posX - ( srcW >>> 1 ), posY - srcH, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - srcX - ( srcW >>> 1 ),
					posY - srcY - srcH,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.BOTTOM | Graphics.LEFT:
			g.setClip( posX, posY - srcH, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - srcX,
					posY - srcY - srcH,
					Graphics.TOP | Graphics.LEFT );
			break;
		}
		// setClip(int x, int y, int width, int height)
		g.setClip( GameState.cameraX, GameState.cameraY,
				176, 208 );
	}
	/**
	 * Draws a clip of the mirrored image.
	 * @param imageID Index of IMAGE_NAMES, or a frame reference >= GROUP_BASE
	 * @param anchor the anchor to position the clip with
	 */
	public static void drawImageAt( Graphics g, int imageID, int posX,
			int posY, int aabbX, int aabbY, int aabbWidth, int aabbHeight,
			int anchor ) {
		// This passes flip as 0, which is not read, so it draws exactly as drawImageFlipped does.
		drawMirroredAnchored( g, imageID, posX, posY,
				aabbX, aabbY, aabbWidth, aabbHeight, anchor, 0 );
	}
	/**
	 * Draws a clip of the mirrored image.
	 * @param imageID Index of IMAGE_NAMES, or a frame reference >= GROUP_BASE
	 * @param anchor the anchor to position the clip with
	 */
	public static void drawImageFlipped( Graphics g, int imageID, int posX,
			int posY, int aabbX, int aabbY, int aabbWidth, int aabbHeight, 
			int anchor ) {
		drawMirroredAnchored( g, imageID, posX, posY,
				aabbX, aabbY, aabbWidth, aabbHeight, anchor, 
				1 );
	}
	/**
	 * Draws a clip of the mirrored image or of a frame at a position with an
	 * anchor, then resets the clip to the camera view. The source x is
	 * reflected so the clip matches the same region of the unmirrored image.
	 * @param g a Graphics context of the current render pass
	 * @param imageID Index of IMAGE_NAMES, or a frame reference >= GROUP_BASE
	 * @param srcX x of the clip within the unmirrored image
	 * @param srcY y of the clip within the image
	 * @param srcW width of the clip
	 * @param srcH height of the clip
	 * @param anchor the anchor; unknown anchors draw nothing
	 * @param flip not used
	 */
	public static void drawMirroredAnchored( Graphics g, int imageID, int posX,
			int posY, int srcX, int srcY, int srcW, int srcH, int anchor, 
			int flip ) {
		boolean animatedBlit = imageID >= SpriteManager.GROUP_BASE;
		Image imageToDraw = !animatedBlit ? SpriteManager.getMirroredImage(
				imageID ) : SpriteManager.mirror( SpriteManager.getFrame( imageID ));
		// x of the clip inside the mirrored image
		int reflectedX = imageToDraw.getWidth() - ( srcX + srcW );
		// reflectedX example: for an image 120 wide with srcX 10 and srcW 30, the value is 120 -
		// 40 = 80, where that region sits after mirroring. Unlike drawAnchored, anchor 0 is not
		// accepted here and draws nothing.
		switch ( anchor ) {
		case Graphics.HCENTER | Graphics.VCENTER:
			g.setClip( posX - ( srcW >>> 1 ), posY - ( srcH >>> 1 ),
					srcW, srcH );
			g.drawImage( imageToDraw,
					posX - reflectedX - ( srcW >>> 1 ),
					posY - srcY - ( srcH >>> 1 ),
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.TOP | Graphics.HCENTER:
			g.setClip( posX - ( srcW >>> 1 ), posY, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - reflectedX - ( srcW >>> 1 ),
					posY - srcY,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.TOP | Graphics.LEFT:
			g.setClip( posX, posY, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - reflectedX,
					posY - srcY, 
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.TOP | Graphics.RIGHT:
			g.setClip( posX - srcW, posY, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - reflectedX - srcW,
					posY - srcY,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.BOTTOM | Graphics.HCENTER:
			g.setClip( posX - ( srcW >>> 1 ), posY - srcH, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - reflectedX - ( srcW >>> 1 ),
					posY - srcY - srcH,
					Graphics.TOP | Graphics.LEFT );
			break;
		case Graphics.BOTTOM | Graphics.LEFT:
			g.setClip( posX, posY - srcH, srcW, srcH );
			g.drawImage( imageToDraw,
					posX - reflectedX,
					posY - srcY - srcH,
					Graphics.TOP | Graphics.LEFT );
			break;
		}
		// setClip(int x, int y, int width, int height)
		g.setClip( GameState.cameraX, GameState.cameraY,
				176, 208 );
	}
	/**
	 * Tests whether an element overlaps the 176x208 camera view.
	 * @param posX the x position of the element
	 * @param posY the y position of the element
	 * @param cameraOffsetX the width of the element
	 * @param cameraOffsetY the height of the element
	 * @param imageAnchor TOP | LEFT or BOTTOM | LEFT; any other anchor is
	 * never on screen
	 * @return whether the element was on screen or not.
	 */
	public static boolean isOnScreen( int posX, int posY, 
			int cameraOffsetX, int cameraOffsetY, int imageAnchor ) {
		// TOP | LEFT example: with camera x 0 and width 32, posX -31 is accepted and -32 rejected,
		// because the right edge must pass the camera's left edge. Any other anchor returns false,
		// which keeps the element out of the queue.
		switch ( imageAnchor ) {
		case Graphics.TOP | Graphics.LEFT:
			if ( posX - GameState.cameraX > -cameraOffsetX &&
					posX - GameState.cameraX < 176 &&
					posY - GameState.cameraY > -cameraOffsetY &&
					posY - GameState.cameraY < 208 ) {
				return true;
			}
			break;
		// For BOTTOM | LEFT, posY is the bottom edge, and the top edge posY - height must lie
		// above 208. With camera y 0 and height 40, posY 247 is accepted and 248 rejected.
		case Graphics.BOTTOM | Graphics.LEFT:
			if ( posX - GameState.cameraX > -cameraOffsetX &&
					posX - GameState.cameraX < 176 &&
					posY - GameState.cameraY > 0 &&
					posY - GameState.cameraY < ( 208 + cameraOffsetY )) {
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * Tests two boxes for overlap; the y values are the bottom edges of the
	 * boxes.
	 * @param ax
	 * @param ay
	 * @param aWidth
	 * @param aHeight
	 * @param bx
	 * @param by
	 * @param bWidth
	 * @param bHeight
	 * @return if theres an overlap it returns true, else not
	 */
	public static boolean overlaps( int ax, int ay, int aWidth, int aHeight, 
			int bx, int by, int bWidth, int bHeight ) {
		// move y from the bottom edge to the top edge
		ay -= aHeight;
		by -= bHeight;
		// Edges are inclusive, so boxes that only touch count as overlapping. A box at x 0 with
		// width 10 meets one at x 10.
		if ( ax <= bx + bWidth &&
			 bx <= ax + aWidth &&
			 ay <= by + bHeight &&
			 by <= ay + aHeight ) {
			return true;
		}
		return false;
	}
	/**
	 * Tests two actors' boxes for overlap.
	 * @param a any actor with a bounding box
	 * @param b any actor with a bounding box
	 * @return if Intersects was true or false.
	 */
	public static boolean intersects( Actor a, Actor b ) {
		// This uses width and height; hitWidth and hitHeight play no part.
		if ( overlaps( a.posX, a.posY, a.width, a.height,
				b.posX, b.posY, b.width, b.height )) {
				return true;
		}
		return false;
	}
	/**
	 * Draws text. Style 0xF0F0FF draws it plainly in that color; any other
	 * style draws it in two tones, the upper part light and the lower part
	 * from 8 pixels down darker.
	 * @param g a reference to the Graphics context of the render pass
	 * @param message the desired text
	 * @param posX x position of the text
	 * @param posY y position of the text
	 * @param anchor the Graphics anchor of the text
	 * @param style 0xF0F0FF for plain text, anything else for two tones
	 */
	public static void drawText( Graphics g,
			String message, int posX, int posY, int anchor, int style ) {
		// Only this exact value draws plainly, and then the clip is left as it was.
		if ( style == 0xF0F0FF ) {
			g.setColor( style );
			g.drawString( message, posX, posY, anchor );
		} else {
			// The light pass is clipped to 20 rows from posY, so text taller than that is cut off.
			g.setClip( -g.getTranslateX(), posY, 176,
					20 );
			g.setColor( 0xFF, 0xB4, 0x15 );
			g.drawString( message, posX,
					posY, anchor );
			// The darker pass starts 8 rows lower and overdraws the light one there. This order is
			// what leaves a light top and a dark bottom.
			g.setClip( -g.getTranslateX(), posY + 8, 176,
					20 );
			g.setColor( 0xD9, 0x80, 0x00 );
			g.drawString( message, posX,
					posY, anchor );
			// The clips are taken from the view's top left, which the camera's translation
			// moves, and the last one opens the whole view again.
			g.setClip( -g.getTranslateX(),
					-g.getTranslateY(), 176,
					208 );
		}
	}
   /**
    * Records the current slot in history and moves writeIndex to the next
    * slot, wrapping around at CAPACITY.
    */
   private static void advance() {
      // writeIndex wraps at CAPACITY, so the 301st element reuses slot 0 and overwrites it.
      // historyCount only grows here and history has CAPACITY entries, so more than CAPACITY adds
      // while it is not lowered throw ArrayIndexOutOfBoundsException.
      history[ historyCount++ ] = writeIndex;
      if ( ++writeIndex == CAPACITY ) {
         writeIndex = 0;
      }
   }
   /**
    * Draws the queued element in a slot according to its kind.
    * @param g
    * @param drawParameters the slot to draw
    */
   public static void drawElement( Graphics g, int drawParameters ) {
	   // Slots are reused without clearing, so each kind should rely only on the fields its add
	   // method wrote. A kind that is not listed draws nothing.
	   switch( kind[ drawParameters ] ) {
	   	case ELEM_ROUND_RECT:
	   		int posY1 = posY[ drawParameters ];
	   		if ( anchor[ drawParameters ] != ( Graphics.TOP |
	   				Graphics.LEFT )) {
	   			posY1 = posY[ drawParameters ] - height[ drawParameters ];
	   		}
	   		g.setColor( color[ drawParameters ]);
	   		if ( filled[ drawParameters ]) {
	   			g.fillRoundRect( posX[ drawParameters ], posY1, 
		   				width[ drawParameters ], height[ drawParameters ],
		   				arcWidth[ drawParameters ], arcHeight[ drawParameters ]);
	   		} else {
	   			g.drawRoundRect( posX[ drawParameters ], posY1, 
		   				width[ drawParameters ], height[ drawParameters ],
		   				arcWidth[ drawParameters ], arcHeight[ drawParameters ]);
	   		}
	   		break;
	   	case ELEM_RECT:
	   		int posY2 = posY[ drawParameters ];
	   		if ( anchor[ drawParameters ] != ( Graphics.TOP |
	   				Graphics.LEFT )) {
	   			posY2 = posY[ drawParameters ] - height[ drawParameters ];
	   		}
	   		g.setColor( color[ drawParameters ]);
	   		if ( filled[ drawParameters ]) {
	   			g.fillRect( posX[ drawParameters ], posY2, 
		   				width[ drawParameters ], height[ drawParameters ]);
	   		} else {
	   			g.drawRect( posX[ drawParameters ], posY2, 
	   				width[ drawParameters ], height[ drawParameters ]);
	   		}
	   		break;
	   	case ELEM_ARC:
	   		// arcs not anchored at the top left are given by their bottom edge
	   		int posY3 = posY[ drawParameters ];
	   		if ( anchor[ drawParameters ] != ( Graphics.TOP |
	   				Graphics.LEFT )) {
	   			// Example: posY 100 and height 20 start the arc's bounding box at y 80.
	   			posY3 = posY[ drawParameters ] - height[ drawParameters ];
	   		}
	   		g.setColor( color[ drawParameters ]);
	   		if ( filled[ drawParameters ]) {
	   			g.fillArc( posX[ drawParameters ], posY3, 
		   				width[ drawParameters ], height[ drawParameters ], 
		   				arcWidth[ drawParameters ], arcHeight[ drawParameters ]);
	   		} else {
	   			g.drawArc( posX[ drawParameters ], posY3, 
		   				width[ drawParameters ], height[ drawParameters ], 
		   				arcWidth[ drawParameters ], arcHeight[ drawParameters ]);
	   		}
	   		break;
	   	case ELEM_LINE:
	   		g.setColor( color[ drawParameters ]);
	   		// x1, y1, x2, y2
	   		g.drawLine( posX[ drawParameters ], posY[ drawParameters ],
	   				 width[ drawParameters ], height[ drawParameters ]);
	   		break;
	   	case ELEM_TEXT:
	   		// For text, color holds the style value read by drawText.
	   		SpriteManager.drawText( g, texts[ drawParameters ],
	   				posX[ drawParameters ], posY[ drawParameters ], 
	   				anchor[ drawParameters ], color[ drawParameters ]);
	   		break;
	   	case ELEM_IMAGE:
	   		// A mirrored clip goes through drawImageAt, which uses the mirrored image and reflects
	   		// the source x.
	   		if ( mirrored[ drawParameters ]) {
	   			SpriteManager.drawImageAt( g, imageId[ drawParameters], 
	   					posX[ drawParameters ], posY[ drawParameters ], 
	   					srcX[ drawParameters ], srcY[ drawParameters ], 
	   					srcWidth[ drawParameters ], srcHeight[ drawParameters ], 
	   					anchor[ drawParameters ]);
	   		} else {
	   			SpriteManager.drawAnchored( g, imageId[ drawParameters], 
	   					posX[ drawParameters ], posY[ drawParameters ], 
	   					srcX[ drawParameters ], srcY[ drawParameters ], 
	   					srcWidth[ drawParameters ], srcHeight[ drawParameters ], 
	   					anchor[ drawParameters ]);
	   		}
	   		break;
	   	case ELEM_IMAGE_CENTERED:
	   		// This kind is always drawn mirrored, whatever the mirrored flag holds.
	   		SpriteManager.drawImageFlipped( g, imageId[ drawParameters], 
		   				posX[ drawParameters ], posY[ drawParameters ], 
		   				srcX[ drawParameters ], srcY[ drawParameters ], 
		   				srcWidth[ drawParameters ], srcHeight[ drawParameters ], 
		   				anchor[ drawParameters ]);
	   		break;
	   	default:
	   		break;
	   } 
   }
}
