/*
 * Runs a scene-driven, full-screen canvas: the static scene byte selects what paint draws and how
 * keyPressed reacts. Control moves through three splash screens, a main menu, help and about
 * pages, gameplay, pause and game over. One int, selectedIndex, is reused as a splash frame
 * counter, a menu row or a help page, so leaving the splash, menu and help scenes resets it to 0.
 * Each paint ends by sorting SpriteManager's queued elements by layer and drawing them. In
 * gameplay, keys go to Game, and each paint calls tick then render once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas{
	
	/*
	 * SCREEN
	 */
	public static final int SCREEN_WIDTH = 176;
	/**
	 * Fixed logical size used for fills, centering and clipping; the canvas is never asked for its
	 * real size.
	 */
	public static final int SCREEN_HEIGHT  = 208;
	
	/*
	 * FONTS
	 */
	protected static final Font smallFont =
			Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	protected static final Font mediumFont =
			Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	protected static final Font largeFont =
			Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE);
	
	/*
	 * KEYS
	 */
	public static final int KEY_UP = -1,KEY_DOWN = -2,KEY_LEFT = -3,KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6,KEY_SOFT_RIGHT = -7,KEY_FIRE = -5;
	/**
	 * Digit, star and pound codes equal their ASCII characters, e.g. KEY_0 is 48 for '0'.
	 */
	public static final byte KEY_0 = 48,KEY_1 = 49,KEY_2 = 50,KEY_3 = 51;
	public static final byte KEY_4 = 52,KEY_5 = 53,KEY_6 = 54,KEY_7 = 55;
	public static final byte KEY_8 = 56,KEY_9 = 57,KEY_STAR = 42,KEY_POUND = 35;
	
	/*
	 * SCENES
	 */
	protected static final byte
		SCENE_INTRO_A = -2,
		SCENE_INTRO_B = -1,
		SCENE_INTRO_C = 0,
		SCENE_MENU = 1,
		SCENE_MAIN_MENU = 2,
		SCENE_EXIT_CONFIRM = 3,
		SCENE_EMPTY = 4,
		SCENE_HELP = 5,
		SCENE_ABOUT = 6,
		SCENE_PLAY = 7,
		SCENE_GAME_OVER = 8,
		SCENE_PAUSE = 9,
		SCENE_GAME_LOOP = 10;
	
	public static byte scene = SCENE_INTRO_A;
	
	/*
	 * STATE
	 */
	int selectedIndex = 0;
	public static int tickCount = 0;
	Game game;
	/**
	 * Each row holds six values passed in order to SpriteManager.drawAnchored with image 47; rows
	 * 0 to 3 match the selectable items, and row 4 is drawn in place of row 0 only while
	 * exitRequested is set.
	 */
	short[][] menuLayout =
		{{56,187,0,0,61,14},		//start game
		 {65,187,61,0,45,14},		//help
		 {65,187,61,14,45,14},		//about
		 {65,187,61,28,45,14},		//exit
		 {56,187,0,14,61,14}};		//resume game
	/**
	 * Set when the left soft key leaves gameplay; from then on row 0 of the menu is drawn as
	 * resume, and nothing in this class clears it.
	 */
	public static boolean exitRequested = false;
	
	int frameIndex;
	String[] hints;     
	
	/*
	 * HELP, ABOUT
	 */
	private static final  String[] aboutLines = {
		"示例-中国地区发行商",
		"网址：","www.publisher.example",
		"客服电话：", "000-00000000-000",
		"客服邮箱：", "support@publisher.example",
		"开发：示例工作室","www.developer.example",
		};
	
	static final String[] helpLines= {
		"","方向键上或数字键2:","跳跃     ",
		"","方向键左或数字键4:","往左运动",
		"","方向键右或数字键6:","往右运动", 
		"","按住方向键下或数字键8:","下蹲攻击", 
		"","中间确认键或数字键5:","攻击",
		"","数字键1:跳跃攻击",
		"","数字键9:选择攻击方式",
		"","数字键7:必杀", 
		"","左软键:呼出菜单",
		"","右软键:暂停/取消",
	};
	
	
	/**
	 * Computed by drawHelp and read by keyPressed to bound paging, so it stays 0 until the help
	 * screen has painted once.
	 */
	private int pageCount;
	
	public GameCanvas(){
		super.setFullScreenMode(true);
		// One Game is created here and reused for every play session.
		game = new Game();
	}
		
	private void drawBackground(Graphics g){
		g.drawImage(SpriteManager.getImage(2),0,0,0);
	}
	
	private void drawMainMenu(Graphics g){
		drawBackground(g);
		// While a game can be resumed, row 0 is shown as row 4; otherwise a leftover 4 is shown as
		// row 0. For example, exitRequested true with selectedIndex 0 draws the resume graphic.
		selectedIndex = 
			exitRequested ? (selectedIndex == 0 ? 4 : selectedIndex) :
			(selectedIndex == 4 ? 0 : selectedIndex);
		SpriteManager.drawAnchored(g, 
				47, 
				menuLayout[selectedIndex][0],menuLayout[selectedIndex][1],
				menuLayout[selectedIndex][2],menuLayout[selectedIndex][3],
				menuLayout[selectedIndex][4],menuLayout[selectedIndex][5],
				Graphics.LEFT | Graphics.TOP);
		// Reset after drawing so key handling treats resume as row 0, e.g. FIRE still enters
		// SCENE_PLAY.
		if(selectedIndex == 4)
			selectedIndex = 0;
	}
	
	public void fillScreen(Graphics g, int c){
		g.setColor(c);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}
	
	/**
	 * selectedIndex counts paints: paints 1 to 19 show the image centered on white, and the 20th
	 * calls keyPressed to advance. With the 100 ms repaint loop, that is roughly two seconds per
	 * splash, and any real key skips it sooner.
	 */
	private void drawSplash(Graphics g, int scene){
		Image image = null;
		switch(scene){
		case SCENE_INTRO_A:
			image = SpriteManager.getImage(5);
			break;
		case SCENE_INTRO_B:
			image = SpriteManager.getImage(0);
			break;
		case SCENE_INTRO_C:
			image = SpriteManager.getImage(2);
			break;
		}
		selectedIndex++;
		if(selectedIndex < 20){
			fillScreen(g, 0xffffff);
			g.drawImage(image, SCREEN_WIDTH/2, SCREEN_HEIGHT/2,
			Graphics.VCENTER | Graphics.HCENTER);
		}else{
			// keyPressed resets selectedIndex to 0 and frees this image, so the next splash starts
			// its own count.
			keyPressed(KEY_0);
		}
	}
	
		protected void paint(Graphics g) {
			switch(scene){
			case SCENE_INTRO_A:
			case SCENE_INTRO_B:
			case SCENE_INTRO_C:
				drawSplash(g, scene);
				break;
			case SCENE_MAIN_MENU:
				fillScreen(g, 0x000000);
				drawMainMenu(g);
				break;
			case SCENE_EMPTY:
				fillScreen(g, 0x000000);
				break;
			case SCENE_HELP:
				g.translate(0, 0);
				fillScreen(g, 0x000000);
				drawHelp(g);
				break;
			case SCENE_ABOUT:
				g.translate(0, 0);
				fillScreen(g, 0x000000);
				drawAbout(g);
				break;
			// This scene runs the game: one update and one draw per frame.
			case SCENE_PLAY:// gameplay: update and draw the game
				fillScreen(g, 0x000000);
				
				game.tick();
				
				game.render(g);
				
				// Set by showNotify, so a return to visibility ticks and draws exactly one game
				// frame before going back to pause.
				if(resumeFromPause){
					resumeFromPause = false;
					scene =SCENE_PAUSE;
				}
					
				break;
			case SCENE_GAME_OVER:
				fillScreen(g, 0x000000);
				// Negative lives selects the first message; zero or more selects the second.
				if(Game.lives < 0)
					SpriteManager.drawText(g, "游戏结束", SCREEN_WIDTH/2, 96,Graphics.TOP | Graphics.HCENTER, 0x000000);
				else{
					SpriteManager.drawText(g, "恭喜过关", SCREEN_WIDTH/2, 96,Graphics.TOP | Graphics.HCENTER, 0x000000);
				}
				SpriteManager.drawText(g, "按任意键继续", SCREEN_WIDTH/2, 111,Graphics.TOP | Graphics.HCENTER, 0x000000);
				break;
			case SCENE_PAUSE:
				SpriteManager.drawText(g, "暂    停", SCREEN_WIDTH/2, SCREEN_HEIGHT/2,Graphics.TOP | Graphics.HCENTER, 0);
				break;
			case SCENE_GAME_LOOP:
				game.render(g);
				drawStatus(g, GameStatus.blood, GameStatus.enemy);
				break;
			}
			// Every scene ends here, so whatever was queued during this paint is drawn and the
			// queue is emptied before the next frame.
			flushSprites(g);
		}
	
	/*
	 * CORE
	 */
	
	
		private void sortDrawOrder(){
			// Stable insertion sort of history by ascending layer; equal entries keep queue
			// order, and lower values are drawn first, ending up underneath.
			for(int i = 1 ; i < SpriteManager.historyCount ; ++i)
				if(SpriteManager.layer[SpriteManager.history[i]] < SpriteManager.layer[SpriteManager.history[i-1]]){
					// Shifts entries with higher layers one slot right until temp's place is
					// found; e.g. layers [1,3,2] move 3 right and put 2 at index 1, giving
					// [1,2,3].
					int temp = SpriteManager.history[i];
					int j = i - 1;
					do{
						SpriteManager.history[j+1] =
						SpriteManager.history[j--];						
					}while(j >= 0 && SpriteManager.layer[temp] < SpriteManager.layer[SpriteManager.history[j]]);
					SpriteManager.history[j+1] = temp;
				}
		}

		private void flushSprites(Graphics g){
			// draw the queued elements in sorted order, then clear the queue
			sortDrawOrder();
			for(int i = 0; i < SpriteManager.historyCount ; ++i)
				SpriteManager.drawElement(g,SpriteManager.history[i]);
			// Resetting the count is what empties the queue; the array slots keep their old
			// values.
			SpriteManager.historyCount = 0;
		}
		  private void drawStatus(Graphics g, int blood, int enemy){
          }
		private void drawAbout(Graphics g){
            g.setFont(smallFont);
			SpriteManager.drawText(g, "关        于", SCREEN_WIDTH/2, 10,Graphics.TOP|Graphics.HCENTER,0xf0f0ff);
			g.setFont(smallFont);
			for(int i = 0 ; i < aboutLines.length ; i++)
				SpriteManager.drawText(g, aboutLines[i], SCREEN_WIDTH/2,35 + i*19, Graphics.TOP|Graphics.HCENTER,0xf0f0ff);
		}
		
		/**
	     * write the help informations  | 游戏帮助
	     */
	    private void drawHelp(Graphics g){
	    	// Ten rows per page: the 25 help lines give (25-1)/10+1 = 3 pages.
	    	int PER_PAGE =10;
	        // number of pages
	        pageCount= (helpLines.length - 1)/PER_PAGE + 1;
	        
	        // set firstIndex of the current page
	        if(selectedIndex >= pageCount || selectedIndex < 0)
	        	selectedIndex = (selectedIndex + pageCount) % pageCount;
	        int firstIndex = selectedIndex*PER_PAGE;
	        
	        g.setFont(smallFont);
	        SpriteManager.drawText(g, "游戏帮助", SCREEN_WIDTH/2, 7,Graphics.TOP | Graphics.HCENTER,0xf0f0ff);
	        g.setFont(smallFont);

	            // Stops at the end of helpLines, so the last page draws only its 5 remaining rows,
	            // spaced 15 pixels apart from y 28.
	            for(int i = 0; i < PER_PAGE && firstIndex+i < helpLines.length; i++){
	                // Each row is clipped to a 20-pixel band; the whole screen is opened again
	                // after the loop for the page arrows.
	                g.setClip(0, 28+i*15, SCREEN_WIDTH, 20);
	                SpriteManager.drawText(g, helpLines[firstIndex+i], SCREEN_WIDTH/2, 28 + i*15,Graphics.TOP | Graphics.HCENTER,0xf0f0ff);
	            }
	            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	            g.setColor(0xf0f0ff);
	            // The arrows show only where keyPressed can still page: left from any page but the
	            // first, right from any page but the last.
	            if(selectedIndex != 0){
	                g.drawString("<<", SCREEN_WIDTH/2 -1, SCREEN_HEIGHT -35, Graphics.RIGHT|Graphics.TOP
	                );
	            }
	            if(selectedIndex != pageCount -1){
	                g.drawString(">>", SCREEN_WIDTH/2 +1, SCREEN_HEIGHT -35, Graphics.LEFT |Graphics.TOP
	                );
	            }
	    }
	

	
	public void keyPressed(int keyCode){
		// Any key leaves game over; the switch below then sees SCENE_MAIN_MENU, so the same key also
		// acts on the menu, e.g. FIRE starts the selected item.
		if(scene == SCENE_GAME_OVER){
			scene = SCENE_MAIN_MENU;
			Game.lives = -1;
		}
		switch(scene){
		// Any key in a splash frees that splash's image, resets the frame counter and moves on;
		// the third splash leads to the main menu.
		case SCENE_INTRO_A:
			selectedIndex = 0;
			SpriteManager.clearImage(5);
			scene = SCENE_INTRO_B;
			break;
		case SCENE_INTRO_B:
			selectedIndex = 0;
			SpriteManager.clearImage(0);
			scene = SCENE_INTRO_C;
			break;
		case SCENE_INTRO_C:
			selectedIndex = 0;
			SpriteManager.clearImage(2);
			scene =SCENE_MAIN_MENU;
			break;
		case SCENE_MAIN_MENU:
			switch(keyCode){
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				// Row 0 enters play whether it is shown as start or as resume.
				switch(selectedIndex){
				case 0: scene = SCENE_PLAY;
					break;
				case 1: scene = SCENE_HELP;
					break;
				case 2: scene = SCENE_ABOUT;
					break;
				// quitGame ends the MIDlet; the scene is still set back to the menu afterwards.
				case 3: GameMIDlet.quitGame();
					scene = SCENE_MAIN_MENU;
					break;
				}
				selectedIndex = 0;
				break;
			// Down from exit (3) sets 4, which drawMainMenu draws as row 0's item and then resets
			// to 0, so the list wraps from exit to the top.
			case KEY_DOWN:
				if(selectedIndex < menuLayout.length - 1)
					selectedIndex++;
				else
					selectedIndex = 0;
				break;
			case KEY_UP:
				// Row 4 stands for row 0, so wrapping up from the top lands on exit, row 3.
				if(selectedIndex > 0)
					selectedIndex--;
				else
					selectedIndex = menuLayout.length - 2;
				break;
			}//key states
			break;
		case SCENE_HELP:
			switch(keyCode){
			case KEY_SOFT_RIGHT:
				selectedIndex = 0 ;
				scene = SCENE_MAIN_MENU;
				break;
			// Paging is bounded by pageCount from the last paint and does not wrap.
			case KEY_RIGHT:
				if(selectedIndex < pageCount -1)
					selectedIndex++;
				break;
			case KEY_LEFT:
				if(selectedIndex > 0)
					selectedIndex--;
				break;
			}
			break;
		case SCENE_ABOUT:
			switch(keyCode){
			case KEY_SOFT_RIGHT:
				scene = SCENE_MAIN_MENU;
				break;
			}
			break;
		case SCENE_PLAY:
			// Every key reaches the game first, including the soft keys that then leave play.
			game.onKey(keyCode);
			switch(keyCode){
			case KEY_SOFT_RIGHT:
				scene = SCENE_PAUSE;
				break;
			case KEY_SOFT_LEFT:
				// Leaving with the left soft key makes row 0 of the menu show resume.
				exitRequested = true;
				scene = SCENE_MAIN_MENU;
				break;
			}
			break;

		case SCENE_GAME_OVER:
			switch(keyCode)
			{
			case KEY_SOFT_LEFT://按左软键返回主菜单
				scene = SCENE_MAIN_MENU;
        Game.lives=-1;
				break;
			}
			break;
			// Only the right soft key leaves pause; other keys are ignored.
			case SCENE_PAUSE:
				switch(keyCode){
				case KEY_SOFT_RIGHT:
					scene = SCENE_PLAY;
					break;
				}
				break;
			}
			
		
	}
	
	/**
	 * Releases reach the game only during play; presses go through keyPressed instead.
	 */
	public void keyReleased(int keyCode){
		if(scene == SCENE_PLAY)
			game.update();
	}

	//应用程序恢复状态激发方法
	public void showNotify() {
		if(scene == SCENE_PAUSE){
			scene = SCENE_PLAY;
			// The flag makes the next play paint draw one game frame and then switch back to
			// pause.
			resumeFromPause = true;
			repaint();
		}
	}
	boolean resumeFromPause = false;
	//应用程序被暂停时激发方法
	public void hideNotify() {
		// Only a running game is paused; menus and splash screens keep their scene while hidden.
		if(scene == SCENE_PLAY)
			scene = SCENE_PAUSE;
		
	}
}
