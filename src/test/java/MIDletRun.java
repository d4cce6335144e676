import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Run in a JVM of its own by GameMIDletTest: starts GameMIDlet as MicroEmulator does and prints
 * every scene GameCanvas passes through until the main menu. With the argument "exit" it then
 * picks the menu's exit entry through the emulator's display and prints which MIDlet is current.
 */
public class MIDletRun {
	public static void main(String[] args) throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
		StringBuffer scenes = new StringBuffer("scenes");
		int last = Integer.MIN_VALUE;
		long end = System.currentTimeMillis() + 30000;
		while (last != GameCanvas.SCENE_MAIN_MENU && System.currentTimeMillis() < end) {
			if (GameCanvas.scene != last)
				scenes.append(' ').append(last = GameCanvas.scene);
			Thread.sleep(5);
		}
		System.out.println(scenes);
		if (args.length > 0 && args[0].equals("exit")) {
			int[] keys = {GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_DOWN, GameCanvas.KEY_FIRE};
			// Taken once: the exit can end the MIDlet, and its display with it, before the last
			// release is sent.
			DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			for (int i = 0; i < keys.length; i++) {
				display.keyPressed(keys[i]);
				display.keyReleased(keys[i]);
			}
			// The emulator queues key events; wait for them to be handled.
			end = System.currentTimeMillis() + 10000;
			while (GameMIDlet.instance != null && System.currentTimeMillis() < end)
				Thread.sleep(5);
			System.out.println("instance " + GameMIDlet.instance + ", current "
					+ MIDletBridge.getCurrentMIDlet().getClass().getName());
		}
		System.exit(0);
	}
}
