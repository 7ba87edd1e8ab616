/*
 * Drives the real game through Phone, setting up cases and reading results in GameCanvas's private
 * fields by reflection. The MIDlet starts once for the class; each test gets a fresh game, and
 * afterwards returns to the menu and waits for the game's thread to end. The screen field tells
 * the states apart: 4 Livello, 1 play, 5 pause, 3 a cleared level's picture, 7 a life lost, 6
 * after the last life.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {
	private GameCanvas game;
	/**
	 * The game's own blocks Vector, so it shrinks as hearts are hit.
	 */
	private Vector hearts;

	@BeforeClass
	public static void startMIDlet() throws Exception {
		Phone.start();
	}

	@Before
	public void startGame() throws Exception {
		Phone.startGame();
		game = Phone.game();
		hearts = Phone.hearts();
	}

	@After
	public void backToMenu() throws Exception {
		// Some tests already leave the menu showing; the left soft key is only pressed while the
		// game is.
		if (Phone.current() == game) {
			Phone.key(-6);
		}
		Phone.waitFor(() -> !Phone.gameThreadAlive());
	}

	@Test
	public void cupidMovesToTheEdgesAndFires() throws Exception {
		assertEquals(0, Phone.num("level"));
		assertEquals(0, Phone.num("score"));
		assertEquals(3, Phone.num("lives"));
		// Keys 6 and -4 move Cupid right, 4 and -3 left; his x runs from 1 to 175.
		hold(54, 175);
		hold(-3, 100);
		hold(52, 1);
		hold(-4, 40);
		Phone.key(-5);
		assertTrue(Phone.flag("ballLaunched"));
		Phone.waitFor(() -> Phone.num("ballY") < 100);
	}

	/** Holds a key until Cupid is at x, and checks that he goes no further. */
	private void hold(int code, int x) throws Exception {
		Phone.display().keyPressed(code);
		// x must be a position Cupid stops on exactly, since the wait checks equality.
		Phone.waitFor(() -> Phone.num("paddleX") == x);
		if (x == 1 || x == 175) {
			Thread.sleep(200);
			assertEquals(x, Phone.num("paddleX"));
		}
		Phone.display().keyReleased(code);
	}

	@Test
	public void clearedHeartsShowThePictureAndTheNextLevel() throws Exception {
		assertEquals(3, hearts.size());
		// shoot returns only once the heart has left the Vector, so element 0 is always the next
		// one.
		while (!hearts.isEmpty()) {
			Phone.shoot((MovingSprite) hearts.elementAt(0));
		}
		Phone.waitFor(() -> Phone.num("screen") == 3);
		int score = Phone.num("score");
		assertTrue(score > 0);
		// Score is 10 per countdown unit used: a countdown that fell from 30 to 25 gives 50.
		assertEquals(10 * (Phone.num("startCountdown") - Phone.num("countdown")), score);
		assertNotNull(Phone.get(game, "background"));
		Phone.nextLevel();
		assertEquals(1, Phone.num("level"));
		assertEquals(8, hearts.size());
		assertEquals(score, Phone.num("score"));
	}

	@Test
	public void itemsStopTheArrowAndHitBirdsGoAway() throws Exception {
		Phone.gotoLevel(2);
		Vector items = (Vector) Phone.get(game, "items");
		MovingObject bird = (MovingObject) items.elementAt(0);
		assertEquals(1, bird.type);
		Phone.waitFor(() -> bird.x > 30 && bird.x < 140);
		bird.direction = 0;
		// A hit bird stops the arrow above y 60, and once the arrow is back at 156 the bird is
		// gone and all 5 hearts remain.
		assertTrue(highestArrowAt(bird.x) > 60);
		assertEquals(156, Phone.num("ballY"));
		assertTrue(items.isEmpty());
		assertEquals(5, hearts.size());

		// A balloon, type 2, also stops the arrow, lower than 90, but stays in items.
		Phone.gotoLevel(6);
		MovingObject balloon = (MovingObject) items.elementAt(0);
		assertEquals(2, balloon.type);
		assertTrue(highestArrowAt(balloon.x) > 90);
		assertTrue(items.contains(balloon));
	}

	/** Fires at x and returns the highest point that the arrow reached before it was back and Cupid's wings blinked. */
	private int highestArrowAt(int x) throws Exception {
		// 156 is the arrow's resting ballY; each poll keeps the smallest ballY seen until
		// blinkFrame turns positive.
		int[] top = {156};
		Phone.fireAt(x);
		Phone.waitFor(() -> {
			top[0] = Math.min(top[0], Phone.num("ballY"));
			return Phone.num("blinkFrame") > 0;
		});
		return top[0];
	}

	@Test
	public void bonusesEndTheLevelAddTimeAndBringTheHeartsBack() throws Exception {
		Phone.set(game, "nextEventTime", new Long(Long.MAX_VALUE));
		Phone.shoot((MovingSprite) hearts.elementAt(0));
		// Bonus type 2 brings back the hit heart, type 1 adds at least 28 to the countdown, and
		// type 0 clears every heart.
		assertEquals(2, hearts.size());
		bonus(2); // diavolo
		assertEquals(3, hearts.size());

		int countdown = Phone.num("countdown");
		bonus(1); // orologio
		assertTrue(Phone.num("countdown") >= countdown + 28);

		bonus(0); // sole
		assertTrue(hearts.isEmpty());
		Phone.nextLevel();
		assertEquals(1, Phone.num("level"));
	}

	/** Has a bonus stand above Cupid, and shoots it. */
	private void bonus(int type) throws Exception {
		Phone.waitFor(() -> !Phone.flag("ballLaunched") && !Phone.flag("invulnerable"));
		Phone.set(game, "lastSpriteMove", new Long(Long.MAX_VALUE));
		// The arrow leaves at paddleX − 4, so the bonus is set 13 left of that: paddleX 100 puts
		// eventX at 83.
		Phone.set(game, "eventX", new Integer(Phone.num("paddleX") - 4 - 13));
		Phone.set(game, "eventType", new Integer(type));
		Phone.key(53);
		Phone.waitFor(() -> Phone.num("eventType") == -1);
	}

	@Test
	public void timeUpCostsALifeAndTheLastOneEndsTheGame() throws Exception {
		// Time up shows screen 7 and costs a life, then play resumes with the countdown refilled
		// above 20.
		Phone.set(game, "countdown", new Integer(1));
		Phone.waitFor(() -> Phone.num("screen") == 7);
		assertEquals(2, Phone.num("lives"));
		Phone.waitPlaying();
		assertTrue(Phone.num("countdown") > 20);

		Phone.set(game, "lives", new Integer(1));
		Phone.set(game, "countdown", new Integer(1));
		Phone.waitFor(() -> Phone.num("screen") == 6);
		Phone.waitFor(() -> !Phone.gameThreadAlive());
		assertEquals(0, Phone.num("lives"));
	}

	@Test
	public void pauseStopsTheCountdown() throws Exception {
		// The right soft key pauses, on screen 5, and resumes; the countdown must not change for
		// 1.5 s between.
		Phone.key(-7);
		Phone.waitFor(() -> Phone.num("screen") == 5);
		int countdown = Phone.num("countdown");
		Thread.sleep(1500);
		assertEquals(countdown, Phone.num("countdown"));
		Phone.key(-7);
		Phone.waitFor(() -> Phone.num("countdown") < countdown);
		assertEquals(1, Phone.num("screen"));
	}

	@Test
	public void leftSoftKeyGoesBackToTheMenu() throws Exception {
		assertTrue(Phone.gameThreadAlive());
		menuFrom(1); // play
		Phone.startGame();
		Phone.set(game, "phase", new Integer(2)); // level cleared, before its picture
		menuFrom(2);
		Phone.startGame();
		Phone.set(game, "phase", new Integer(2));
		Phone.waitPicture();
		menuFrom(3); // the picture
		Phone.startGame();
		Phone.set(game, "countdown", new Integer(1));
		menuFrom(7); // a life lost
	}

	/** Presses the left soft key on the screen, and checks that the menu shows and the game's thread ends. */
	private void menuFrom(int screen) throws Exception {
		Phone.waitFor(() -> Phone.num("screen") == screen);
		Phone.key(-6);
		Phone.waitFor(() -> Phone.current() == Phone.menu());
		Phone.waitFor(() -> !Phone.gameThreadAlive());
	}

	@Test
	public void pausedAndResumedMIDletKeepsTheGame() throws Exception {
		// sonoro -1 marks sound off and must survive pauseApp and startApp with the same game
		// shown; it is set back to 1 for later tests.
		Phone.midlet.sonoro = -1;
		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		phone.pauseApp();
		phone.startApp();
		assertSame(game, Phone.game());
		assertSame(game, Phone.current());
		assertEquals(-1, Phone.midlet.sonoro);
		Phone.midlet.sonoro = 1;
	}

	@Test
	public void pictureChangesEveryThirdLevelAndTimeShrinksEvery18() throws Exception {
		// imageIndex steps through 1 to 6 every third level: 2 becomes 3 and 6 wraps to 1.
		int picture = Phone.num("imageIndex");
		Phone.gotoLevel(3);
		assertEquals(picture % 6 + 1, Phone.num("imageIndex"));
		Phone.gotoLevel(4);
		assertEquals(picture % 6 + 1, Phone.num("imageIndex"));
		Phone.set(game, "lastSpriteMove", new Long(Long.MAX_VALUE));
		Phone.set(game, "eventType", new Integer(2)); // the devil stays on screen as the level ends
		Phone.gotoLevel(18);
		assertEquals(19, Phone.num("startCountdown"));
	}
}
