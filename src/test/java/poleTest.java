/*
 * Tests drive the game's panel from outside. open() builds a frame around a fresh polePanel on the
 * Swing thread, get and set read and write its private fields by reflection, and key calls its
 * first key listener directly. waitFor then polls until the game timer has changed the state.
 * Every read and write of the panel goes through edt, so the test thread never touches Swing state
 * while the timer runs. Frames are disposed after each test, so the next test starts with no
 * leftover windows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the game's own classes in real windows (under Xvfb in the build), keys through the panel's
 * key listener and time through its game timer.
 */
public class poleTest {

	/**
	 * Set by open(), and read by get, set and key, so a test must call open() before using those
	 * helpers.
	 */
	polePanel panel;

	@AfterEach
	void closeFrames() {
		// Disposing also removes frames opened by poleMain.main, because poleFrame only accepts
		// frames that are still showing.
		for (Frame f : Frame.getFrames()) f.dispose();
	} //end closeFrames()

	@Test
	void startShowsLoadingScreen() throws Exception {
		poleMain.main(new String[0]);
		JFrame frame = poleFrame();
		loadingScreen lS = (loadingScreen)frame.getContentPane().getComponent(0);
		assertTrue(lS.getComponent(0) instanceof JButton);
	} //end startShowsLoadingScreen()

	@Test
	void startFlagSwapsInGamePanel() throws Exception {
		poleMain.main(new String[0]);
		JFrame frame = poleFrame();
		loadingScreen lS = (loadingScreen)frame.getContentPane().getComponent(0);
		// The click runs on the Swing thread, as the button's listeners expect.
		edt(() -> { ((JButton)lS.getComponent(0)).doClick(); return null; });
		waitFor(() -> frame.getContentPane().getComponent(0) instanceof polePanel);
		assertFalse(edt(() -> lS.moving));
		assertTrue(edt(() -> lS.carWidth) <= 125);
	} //end startFlagSwapsInGamePanel()

	@Test
	void keysSteerTheCar() throws Exception {
		open();
		// Each row holds a key code, its key char and the expected direction sign; arrow keys
		// carry CHAR_UNDEFINED.
		int[][] keys = {{KeyEvent.VK_D, 'd', 1}, {KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, 1},
				{KeyEvent.VK_A, 'a', -1}, {KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, -1}};
		for (int[] k : keys) {
			int start = (int)get("carX");
			key(k[0], (char)k[1], true);
			// Multiplying by the sign lets one condition serve both directions, e.g. start 600,
			// now 590, sign -1 gives (590-600)*-1 = 10 > 0.
			waitFor(() -> ((int)get("carX") - start) * k[2] > 0);
			key(k[0], (char)k[1], false);
			int stopped = (int)get("carX");
			// After the release, 200 ms of timer ticks must leave carX unchanged.
			Thread.sleep(200);
			assertEquals(stopped, get("carX"));
		}
	} //end keysSteerTheCar()

	@Test
	void crashesExplodeAndRespawn() throws Exception {
		// Past the left side: the car explodes, presses wait out the explosion, then it respawns.
		open();
		set("carX", -601);
		waitFor(() -> (boolean)get("exploding"));
		assertEquals(66, get("health"));
		key(KeyEvent.VK_D, 'd', true);
		// A press during the explosion is ignored, so moveRight stays false.
		assertFalse((boolean)get("moveRight"));
		waitFor(() -> !(boolean)get("exploding"));
		assertEquals(600, get("carX"));
		assertEquals(450, get("carY"));
		assertTrue((boolean)get("blinking"));

		// A rock, then an oncoming car, meets the car's centre.
		for (String thing : new String[] {"rock", "oncoming"}) {
			closeFrames();
			open();
			// The car goes far away first, so it cannot collide while the obstacle is being placed
			// and scaled.
			edt(() -> {
				set("carY", -2000);
				set(thing + "Scale", 0.2f);
				set(thing + "Y", 500);
				return null;
			});
			waitFor(() -> (int)get(thing + "Y") > 500);
			edt(() -> {
				set("carX", (int)get(thing + "X") + 100 - 225);
				set("carY", (int)get(thing + "Y") + 100 - 225);
				return null;
			});
			waitFor(() -> (boolean)get("exploding"));
			assertEquals(66, get("health"));
		}
	} //end crashesExplodeAndRespawn()

	@Test
	void scoreAndHealthAreShown() throws Exception {
		// Taken before open(), so the upper bound covers all the time the timer may have run.
		long t0 = System.currentTimeMillis();
		open();
		Thread.sleep(1000);
		int score = (int)get("score");
		// Allows at most one point per 100 ms elapsed, e.g. 1050 ms permits a score of up to 10.
		assertTrue(score >= 5 && score <= (System.currentTimeMillis() - t0) / 100, "score " + score);

		set("health", 66);
		BufferedImage shown = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage expected = new BufferedImage(500, 200, BufferedImage.TYPE_INT_RGB);
		// Painting and reading the score happen in one Swing task, so no timer tick can change the
		// score between them.
		int painted = edt(() -> {
			panel.paint(shown.getGraphics());
			return (int)get("score");
		});
		// The bar starts at x 50 with 3 pixels per health point, so health 66 ends at x 248: pixel
		// 247 is red and 249 is black.
		assertEquals(Color.RED.getRGB(), shown.getRGB(50 + 66 * 3 - 1, 52));
		assertEquals(Color.BLACK.getRGB(), shown.getRGB(50 + 66 * 3 + 1, 52));

		// The reference is drawn with the same background, font and text, then compared pixel by
		// pixel over x 40–499, y 88–129.
		Graphics2D g = expected.createGraphics();
		g.setColor(new Color(80, 180, 255));
		g.fillRect(0, 0, 500, 200);
		g.setFont(new Font("Arial", Font.BOLD, 30));
		g.setColor(Color.WHITE);
		g.drawString("Score: " + painted, 50, 120);
		for (int x = 40; x < 500; x++)
			for (int y = 88; y < 130; y++)
				assertEquals(expected.getRGB(x, y), shown.getRGB(x, y), "score text at " + x + "," + y);
	} //end scoreAndHealthAreShown()

	@Test
	void thirdHitEndsGameAndRRestarts() throws Exception {
		open();
		for (int health : new int[] {66, 32}) {
			set("carX", -601);
			waitFor(() -> (int)get("health") == health);
			waitFor(() -> !(boolean)get("exploding"));
			// R does nothing while the game is still running, so health is unchanged.
			key(KeyEvent.VK_R, 'r', true);
			assertEquals(health, get("health"));
		}
		set("carX", -601);
		waitFor(() -> (boolean)get("gameOver"));
		assertEquals(0, get("health"));
		key(KeyEvent.VK_D, 'd', true);
		assertFalse((boolean)get("moveRight"));

		key(KeyEvent.VK_R, 'r', true);
		assertFalse((boolean)get("gameOver"));
		assertEquals(100, get("health"));
		// A score of 1 is allowed in case one timer tick falls between the restart and the read.
		assertTrue((int)get("score") <= 1);
		assertEquals(600, get("carX"));
	} //end thirdHitEndsGameAndRRestarts()

	@Test
	void rockAndOncomingCarReturnToHorizon() throws Exception {
		open();
		for (String thing : new String[] {"rock", "oncoming"}) {
			set(thing + "Scale", 1f);
			set(thing + "Y", panel.getHeight());
			waitFor(() -> (int)get(thing + "Y") < 300);
			assertTrue((float)get(thing + "Scale") < 0.05f);
		}
	} //end rockAndOncomingCarReturnToHorizon()

	// --- HELPERS ---

	JFrame poleFrame() throws Exception {
		JFrame[] found = new JFrame[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f.getTitle().equals("NOT pole position")) found[0] = (JFrame)f;
			return found[0] != null;
		});
		return found[0];
	} //end poleFrame()

	void open() throws Exception {
		panel = edt(() -> {
			JFrame frame = new JFrame();
			polePanel p = new polePanel();
			frame.add(p);
			frame.pack();
			frame.setVisible(true);
			return p;
		});
		// Width stays 0 until the frame's layout has run.
		waitFor(() -> panel.getWidth() > 0);
	} //end open()

	void key(int code, char ch, boolean pressed) throws Exception {
		KeyEvent e = new KeyEvent(panel, pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED,
				System.currentTimeMillis(), 0, code, ch);
		edt(() -> {
			// Only the listener at index 0 is called.
			if (pressed) panel.getKeyListeners()[0].keyPressed(e);
			else panel.getKeyListeners()[0].keyReleased(e);
			return null;
		});
	} //end key()

	Object get(String name) throws Exception {
		return edt(() -> field(name).get(panel));
	} //end get()

	void set(String name, Object value) throws Exception {
		edt(() -> { field(name).set(panel, value); return null; });
	} //end set()

	static Field field(String name) throws Exception {
		Field f = polePanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	} //end field()

	static <T> T edt(Callable<T> task) throws Exception {
		// On the Swing thread the task runs directly, since invokeLater followed by get would wait
		// on itself forever.
		if (SwingUtilities.isEventDispatchThread()) return task.call();
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		// get blocks until the task has run and rethrows any failure, wrapped in an
		// ExecutionException.
		return future.get();
	} //end edt()

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			// Fails the test once the 5-second deadline has passed without the condition holding.
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(10);
		}
	} //end waitFor()

} //end poleTest class
