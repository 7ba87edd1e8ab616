import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The phone in the tests: starts the real MIDlet in MicroEmulator with no window, and presses its keys. */
class Phone {
	static long splashMillis;
	static VGMIDlet midlet;

	static void start() throws Exception {
		// Runs on its own thread. The system class loader loads the MIDlet's classes with the
		// tests', so casts to VGMIDlet and GameCanvas work.
		new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "VGMIDlet"})).start();
		waitFor(() -> current() instanceof SplashCanvas);
		// Timed from the first moment the splash is seen, so splashMillis is at most the time it
		// really showed.
		long shown = System.currentTimeMillis();
		waitFor(() -> current() instanceof MenuCanvas);
		splashMillis = System.currentTimeMillis() - shown;
		midlet = (VGMIDlet) MIDletBridge.getCurrentMIDlet();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static MenuCanvas menu() throws Exception {
		return (MenuCanvas) get(midlet, "menuCanvas");
	}

	static GameCanvas game() throws Exception {
		return (GameCanvas) get(menu(), "game");
	}

	/** Presses and releases a key, and waits until the phone has handed both on. */
	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		CountDownLatch handled = new CountDownLatch(1);
		// callSerially runs after the key events already queued, so the latch drops only once both
		// are handed on.
		display().getDisplay().callSerially(handled::countDown);
		Assert.assertTrue(handled.await(30, TimeUnit.SECONDS));
	}

	/** Moves the menu's selection down to the entry and chooses it. */
	static void choose(int index) throws Exception {
		// Only moves down (-2), relying on the selection wrapping from the last entry to the
		// first.
		while (((Integer) get(menu(), "selectedIndex")).intValue() != index) {
			key(-2);
		}
		key(-5);
	}

	/** Waits for the "Livello" screen to give way to the play. */
	static void waitPlaying() throws Exception {
		// Screen 4 is the "Livello" screen, and screen 1 is the play.
		waitFor(() -> num("screen") == 4);
		waitFor(() -> num("screen") == 1);
	}

	static void startGame() throws Exception {
		choose(0);
		waitPlaying();
	}

	/** Waits until the game's thread waits on the cleared level's picture for a soft key. */
	static void waitPicture() throws Exception {
		waitFor(() -> num("screen") == 3 && gameThreadIn("waitForSignal"));
	}

	/** Goes to a level (its index, from 0) as the player would after clearing the one before it. */
	static void gotoLevel(int index) throws Exception {
		set(game(), "level", new Integer(index - 1));
		set(game(), "phase", new Integer(2));
		// The level is set one below and phase 2 marks it cleared, so nextLevel lands on index.
		nextLevel();
	}

	/** Once the cleared level's picture waits for the right soft key, presses it and waits for the next level's play. */
	static void nextLevel() throws Exception {
		waitPicture();
		key(-7);
		waitPlaying();
	}

	/** Moves Cupid with 4 and 6 until his arrow leaves at x, then fires with 5 once the last arrow is back. */
	static void fireAt(int x) throws Exception {
		// The arrow leaves at paddleX - 4. Key 6 moves right and key 4 moves left.
		int code = num("paddleX") - 4 < x ? 54 : 52;
		display().keyPressed(code);
		// Within 3 either side: for x 80, any paddleX from 81 to 87 will do.
		waitFor(() -> Math.abs(num("paddleX") - 4 - x) <= 3);
		display().keyReleased(code);
		// Key 5 fires only once the last arrow is back and Cupid is not invulnerable.
		waitFor(() -> !flag("ballLaunched") && !flag("invulnerable"));
		key(53);
	}

	/** Holds a heart still and shoots it. */
	static void shoot(MovingSprite heart) throws Exception {
		// A delay this long keeps the heart from moving.
		heart.delay = Integer.MAX_VALUE;
		fireAt(heart.x);
		waitFor(() -> !hearts().contains(heart));
	}

	static Vector hearts() throws Exception {
		return (Vector) get(game(), "blocks");
	}

	static boolean gameThreadAlive() {
		return gameThreadIn("run");
	}

	/** Whether the game's thread is running the method. */
	static boolean gameThreadIn(String method) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean inMethod = false;
			for (StackTraceElement e : stack) {
				// Frames run from innermost outward, so this matches the method when called within
				// GameCanvas.run, or run itself when the method is "run".
				inMethod |= e.getMethodName().equals(method);
				if (inMethod && e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	static int num(String name) throws Exception {
		return ((Number) get(game(), name)).intValue();
	}

	static boolean flag(String name) throws Exception {
		return ((Boolean) get(game(), name)).booleanValue();
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared in the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// Primitive fields take boxed values, such as Integer for int.
		f.set(o, value);
	}

	/** Waits, with a generous deadline, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Thirty seconds, polled every 2 ms.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			try {
				if (condition.call().booleanValue()) {
					return;
				}
			} catch (RuntimeException e) {
				// the MIDlet is not there yet
			}
			Thread.sleep(2);
		}
		Assert.fail("timed out");
	}
}
