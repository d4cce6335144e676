import javax.microedition.midlet.MIDlet;

/**
 * A MIDlet that does nothing: starting it brings up MicroEmulator's device, so the tests can
 * build and paint a GameCanvas of their own on their own thread.
 */
public class IdleMIDlet extends MIDlet {
	protected void startApp() {
	}
	protected void pauseApp() {
	}
	protected void destroyApp(boolean unconditional) {
	}
}
