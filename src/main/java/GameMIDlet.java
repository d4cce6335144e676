/*
 * Builds the canvas, shows it when the app starts, and drives it with a thread that requests a
 * repaint every 100 ms, so each GameCanvas.paint is one frame. The static instance lets GameCanvas
 * end the app through quitGame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable{
	
	static GameMIDlet instance;
	GameCanvas canvas;
	Thread thread;
	
	public GameMIDlet(){
		canvas = new GameCanvas();
		instance = this;
		(thread = new Thread(this)).start();
	}
	public void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}
	public void pauseApp() {
		
	}
	public void destroyApp(boolean unconditional) {
		
	}
	public static void quitGame(){
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	public void run() {
		while(true){
			try{
				thread.sleep(100);
				canvas.repaint();
			}catch(Exception ex){}
		}
	}
}
