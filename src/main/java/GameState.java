/*
 * Holds one tile map loaded from a resource file and the camera over it, and queues doors and
 * visible tiles with SpriteManager. selectMap sets a start camera, loads the map through
 * loadMapFile and splits the tile image using the loaded tile size. It must run before drawTiles,
 * updateCamera or the tile queries, which all read mapSize, tiles and the tile size. Camera
 * position, view size and tile size are static, so every instance shares them. Each tile byte
 * packs two flags in bits 7 and 6 and an image index in its low six bits.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class GameState {
	static final int emptyTile = 0;
	static int viewWidth, viewHeight;
	static byte tileWidth, tileHeight;
	/**
	 * mapSize[0] is the row count and mapSize[1] the column count, which is also the row stride in
	 * tiles.
	 */
	int mapSize[] = new int[2];
	static int cameraX, cameraY;
	/**
	 * Row-major tile bytes, mapSize[0] * mapSize[1] long; drawTiles skips entries equal to -1.
	 */
	byte tiles[];
	byte mapIndex;
	
	/**
	 * The view size set here decides how many tiles are drawn and the camera's dead zones and
	 * clamps.
	 */
	public GameState(int gameWidth, int gameHeight) {
		viewWidth = gameWidth;
		viewHeight = gameHeight;
		setCamera( 0, 0 );
	}
	
	//<editor-fold defaultstate="collapsed" desc="COORDINATE STUFF">
	public static void setCamera( int camX, int camY ) {
		cameraX = camX;
		cameraY = camY;
	}
		
        
	//<editor-fold defaultstate="collapsed" desc="LOAD TILE MAPS">
        
	public void selectMap(int newMapIndex) {
		mapIndex = (byte) newMapIndex;
		// Each map sets its start camera, then loads before splitFrames so the tile size read from
		// the file is the one used to cut the image.
		switch( mapIndex ) {
			case 0:
				cameraX=0;
				cameraY=387;
				loadMapFile("map0.dat");
				SpriteManager.splitFrames(1, tileWidth, tileHeight, 1);
				break;

			case 1:
				cameraX=0;
				cameraY=387;
				loadMapFile("map1.dat");
				SpriteManager.splitFrames(1, tileWidth, tileHeight, 1);
				break;

			case 2:
				cameraX=0;
				cameraY=250;
				loadMapFile("map2.dat");
				SpriteManager.splitFrames(41, tileWidth, tileHeight, 1);
				break;

			case 3:
				cameraX=0;
				cameraY=387;
				loadMapFile("map3.dat");
				SpriteManager.splitFrames(41, tileWidth, tileHeight, 1);
				break;

			case 4:
				cameraX=100;
				cameraY=387;
				loadMapFile("map4.dat");
				SpriteManager.splitFrames(42, tileWidth, tileHeight, 1);
				break;
			// Other indexes keep the previous map data and camera.
			default:
				break;
		}
	}
	
	//</editor-fold>
        
	public void drawDoors() {
		// Doors are queued at fixed world positions for each stage. Each is a pair 24 px apart
		// with the second half mirrored, so one 24-wide image draws a 48-wide door.
		switch (Game.stage) {
		case 0:
			SpriteManager.addSprite(16, 30, 400-279, 0, 0, 24, 72, 20, false, 3);
			SpriteManager.addSprite(16, 54, 400-279, 0, 0, 24, 72, 20, true, 3);
			SpriteManager.addSprite(16, 1420, 400-279, 24, 0, 24, 72, 20, false, 3);
			SpriteManager.addSprite(16, 1444, 400-279, 24, 0, 24, 72, 20, true, 3);
			SpriteManager.addFilledShape((byte)0, 1430, 400-265, 28, 58, true, 20, 0, 1);
			SpriteManager.addSprite(18, 1953, 400-279, 0, 0, 24, 72, 20, false, 1);
			SpriteManager.addSprite(18, 1977, 400-279, 0, 0, 24, 72, 20, true, 1);
			break;
		case 1:
			SpriteManager.addSprite(16, 30, 400-279, 0, 0, 24, 72, 20, false, 3);
			SpriteManager.addSprite(16, 54, 400-279, 0, 0, 24, 72, 20, true, 3);
			SpriteManager.addSprite(18, 1953, 400-279, 0, 0, 24, 72, 20, false, 1);
			SpriteManager.addSprite(18, 1977, 400-279, 0, 0, 24, 72, 20, true, 1);
			break;
		case 2:
			SpriteManager.addSprite(16, 30, 400-65, 0, 0, 24, 72, 36, false, 3);
			SpriteManager.addSprite(16, 54, 400-65, 0, 0, 24, 72, 36, true, 3);
			SpriteManager.addSprite(18, 3660, 400-308, 0, 0, 24, 72, 20, false, 1);
			SpriteManager.addSprite(18, 3684, 400-308, 0, 0, 24, 72, 20, true, 1);
			SpriteManager.addSprite(16, 1000, 400-376, 24, 0, 24, 72, 20, false, 3);
			SpriteManager.addSprite(16, 1024, 400-376, 24, 0, 24, 72, 20, true, 3);
			SpriteManager.addFilledShape((byte)0, 1010, 400-362, 28, 58, true, 20, 0, 1);
			break;
		case 3:
			SpriteManager.addSprite(16,   0, 400-112, 0, 0, 24, 72, 36, false, 3);
			SpriteManager.addSprite(16,  24, 400-112, 0, 0, 24, 72, 36, true, 3);
			SpriteManager.addSprite(18, 3510, 400-136, 0, 0, 24, 72, 20, false, 1);
			SpriteManager.addSprite(18, 3534, 400-136, 0, 0, 24, 72, 20, true, 1);
			break;
		case 4:
			SpriteManager.addSprite(16,   100, 400-64, 0, 0, 24, 72, 36, false, 3);
			SpriteManager.addSprite(16,  124, 400-64, 0, 0, 24, 72, 36, true, 3);
			break;
		}
	}
	public void drawTiles() {
		// Index of the tile under the camera's top-left corner. For camera (40, 387), 16 px tiles
		// and 100 columns: 2 + 24 * 100 = 2402.
		int currentTile = (cameraX / tileWidth) + (cameraY / tileHeight) * mapSize[1];
		// Two extra tiles per axis cover partial tiles at the edges; a 128 px view with 16 px
		// tiles walks 10.
		int width = viewWidth / tileWidth + 2;
		int height = viewHeight /tileHeight + 2;
		
		for( int j=0; j < height; ++j ) {
			int x = currentTile + j * mapSize[1];
			for( int i=x; i < x+width; ++i ) {
				// Indices past either end of the array are skipped rather than read.
				if (i < tiles.length && i >= 0) {
					if( tiles[i] == -1 ) {
						continue;
					}
					int xPos = (i % mapSize[1]) * tileWidth;
					int yPos = (i / mapSize[1]) * tileHeight;
					// Tile images start at id 100, and the flag bits are masked off, so tile 0xC5
					// draws image 105.
					SpriteManager.addSprite(100 + getTileIndex(tiles[i]),
						xPos, yPos, 0, 0, tileWidth, tileHeight, 20, false, 0);
				}
			}
		}
	}
	public void render(){
		drawDoors();
		drawTiles();
	}
	
	

	public void updateCamera(int posX, int posY, boolean facingLeft) {
		// A 128 px view gets its own dead zones; any other size uses 40 and 160.
		int deadZoneX = (viewWidth == 128) ? 45 : 40;
		int deadZoneY = (viewHeight == 128) ? 100 : 160;
		
		int maxSpeed = 7;

		if( facingLeft ) {
			if( Math.abs( posX - cameraX ) <= maxSpeed ) {
				// While facing left, the player is held viewWidth - deadZoneX - 20 px from the left edge,
				// e.g. 128 - 45 - 20 = 63.
				cameraX = posX - (viewWidth - deadZoneX - 20);
			} else if( posX - cameraX <= viewWidth - deadZoneX - 20 ) {
				cameraX -= maxSpeed;
			}
		} else {
			// Facing right, a player within 7 px of the camera's left edge snaps the camera so the
			// player sits deadZoneX in. Otherwise the camera steps 7 right while the player is at
			// least deadZoneX in.
			if( Math.abs( posX - cameraX ) <= maxSpeed ) {
				cameraX = posX - deadZoneX;
			} else if( posX - cameraX >= deadZoneX ) {
				cameraX += maxSpeed;
			}
		}
		// Clamps to the map width. min is applied last, so a map narrower than the view gives a
		// negative cameraX.
		cameraX = (short)Math.max(cameraX, 0);
		cameraX = (short)Math.min(cameraX, mapSize[1] * tileWidth - viewWidth);
		
		// For a 128 px view (dead zone 100), camera 0 and player y 300: the distance 300 > 100,
		// and |0 - 300 - 100| = 400 >= 7, so cameraY steps to 7.
		if( Math.abs(cameraY - posY) > deadZoneY ) {
			if( Math.abs( cameraY - posY - deadZoneY ) >= maxSpeed ) {
				cameraY += maxSpeed;
			} else {
				cameraY = (short)( posY - deadZoneY );
			}
		}
		// Runs after the block above, on the already-moved cameraY. With camera 0, player y 50 and
		// dead zone 100: 50 < 100 and |0 - 50 - 100| = 150, so cameraY drops to -7 and the clamp
		// below raises it to 0.
		if( Math.abs(cameraY - posY) < deadZoneY ) {
			if( Math.abs( cameraY - posY - deadZoneY ) >= maxSpeed ) {
				cameraY -= maxSpeed;
			} else {
				cameraY = (short)( posY - deadZoneY );
			}
		}

		cameraY = (short)Math.max(cameraY, 0);
		cameraY = (short)Math.min(cameraY, mapSize[0] * tileHeight - viewHeight);
	}	

	//<editor-fold defaultstate="collapsed" desc="proxemity stuff">
	public boolean canStandOn(int posX, int posY) {
		// Returns false only for a tile with bit 6 set; out-of-range lookups give -1 and count as
		// standable.
		if ((getHazardFlag(tileAt(posX, posY)) != 0) && (tileAt(posX, posY) != -1)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isSolidAt(int posX, int posY) {
		// Returns false when bit 7 is set, and true for tiles with it clear and for -1.
		if ((getSolidFlag(tileAt(posX, posY)) != 0) && (tileAt(posX, posY) != -1)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean canMoveTo(int posX, int posY) {
		if ((getHazardFlag(tileAt(posX, posY)) != 0) && (tileAt(posX, posY) != -1)) {
			return false;
		} else {
			return true;
		}
	}

	private byte tileAt( int posX, int posY ) {
		// Pixel coordinates divide into a column and a row, then a row-major index. Only the flat
		// index is bounds-checked, so an x past the right edge lands in the next row.
		int x = (posX / tileWidth) + (posY / tileHeight) * mapSize[1];
		if( x < 0 || x >= tiles.length ) {
			return -1;
		}
		return tiles[x];
	}

	public static int getSolidFlag(int tile) {
		return ((tile >> 7) & 0x01); // bit 7 of the tile value
	}
	public static int getHazardFlag(int tile) {
		// Shifting left, then right by 7, leaves bit 6 in the low bit: 0x45 gives 138 >> 7 = 1.
		// Negative tiles shift arithmetically, and the mask still keeps one bit.
		return ((tile << 1 >> 7) & 0x01); // bit 6 of the tile value
	}
	public static int getTileIndex(int tile) {
		return (tile & 0x3F);
	}
	
	//</editor-fold> 

	int toUnsigned( byte x ) {
            // Maps -128..-1 to 128..255 (-1 becomes 255), so map sizes up to 255 read correctly.
            int r = x;
            if( x<0 ){
                r+=256;
            }
            return r;
	}
	private void loadMapFile(String file) {
		DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(file));
		try {
                    // The header holds rows and columns as unsigned bytes, then signed tile width
                    // and height; the tile bytes follow and are read until the array is full.
                    mapSize[0] = toUnsigned(  dis.readByte() );
                    mapSize[1] = toUnsigned( dis.readByte() );
                    tileWidth = dis.readByte();
                    tileHeight = dis.readByte();
                    tiles = new byte[mapSize[0] * mapSize[1]];
                    dis.readFully(tiles);
		} catch( IOException e ) {
			// On a read error the stack trace is printed, and any fields already set keep their
			// new values.
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch( IOException e ) {
			}
		}
	}//</editor-fold>
        
}
