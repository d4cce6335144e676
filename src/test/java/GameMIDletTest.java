/*
 * Runs MIDletRun in a child JVM with this JVM's classpath and headless AWT, reads its stdout and
 * stderr as one text, and checks the scene sequence it prints; the exit test also checks that no
 * GameMIDlet instance remains and that the emulator's launcher is the current MIDlet.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Starts GameMIDlet in MicroEmulator in a JVM of its own, as a player starts the game. */
public class GameMIDletTest {

	private String run(String mode) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), "MIDletRun", mode).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		byte[] buf = new byte[4096];
		// The pipe is drained before waitFor so the child cannot stall once its output fills the
		// pipe's buffer.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out.toString("UTF-8");
	}

	@Test
	public void startShowsTheThreeSplashScreensThenTheMenu() throws Exception {
		String out = run("start");
		assertTrue(out, out.contains("scenes -2 -1 0 2\n"));
		assertTrue(out, !out.contains("Exception"));
	}

	@Test
	public void exitEntryEndsTheMIDletAndTheEmulatorClosesIt() throws Exception {
		String out = run("exit");
		assertTrue(out, out.contains("scenes -2 -1 0 2\n"));
		assertTrue(out, out.contains("instance null, current org.microemu.app.launcher.Launcher"));
	}
}
