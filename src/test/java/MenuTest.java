/*
 * Checks the menu side of the MIDlet, started once for the class: the splash's length, the menu's
 * entries and navigation, Sonoro's effect on the game's sound player, the Help and Credits forms
 * with their back command, and ImageLoader reading Cupid's frames whole from a stream that returns
 * short reads.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void startMIDlet() throws Exception {
		Phone.start();
	}

	@Test
	public void splashThenMenu() throws Exception {
		// splashMillis is how long Phone.start saw the splash before the menu.
		assertTrue(Phone.splashMillis > 1000);
		assertArrayEquals(new String[] {"Start", "Sonoro", "Help", "Credits", "Esci"},
			(String[]) Phone.get(Phone.menu(), "menuItems"));
		assertEquals(1, Phone.midlet.sonoro);
	}

	@Test
	public void cupidFramesAreReadWholeFromAStreamThatGivesFewerBytes() throws Exception {
		byte[] all = Files.readAllBytes(Paths.get("src/main/resources/img/cupido.dat"));
		ImageLoader loader = new ImageLoader();
		// Each read returns at most 512 bytes, so readBytes must keep reading until it has the
		// full count.
		loader.cupidStream = new FilterInputStream(new ByteArrayInputStream(all)) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 512)); // as a jar's stream may
			}
		};
		Method readBytes = ImageLoader.class.getDeclaredMethod("readBytes", int.class);
		readBytes.setAccessible(true);
		// The six frames lie back to back; start adds up their sizes, and each call must continue
		// where the previous one stopped.
		for (int i = 0, start = 0; i < 6; start += ImageLoader.cupidFrameSizes[i++]) {
			assertArrayEquals(Arrays.copyOfRange(all, start, start + ImageLoader.cupidFrameSizes[i]),
				(byte[]) readBytes.invoke(loader, ImageLoader.cupidFrameSizes[i]));
		}
	}

	@Test
	public void upAndDownMoveTheSelection() throws Exception {
		// Another test may have left the selection elsewhere, so it is first brought back to 0.
		while (!Phone.get(Phone.menu(), "selectedIndex").equals(0)) {
			Phone.key(-1);
		}
		Phone.key(-2);
		assertEquals(1, Phone.get(Phone.menu(), "selectedIndex"));
		// Up twice from entry 1 wraps past 0 to the last entry, Esci.
		Phone.key(-1);
		Phone.key(-1);
		assertEquals(4, Phone.get(Phone.menu(), "selectedIndex"));
	}

	@Test
	public void sonoroTurnsTheSoundOffAndOn() throws Exception {
		Phone.choose(1);
		assertEquals(-1, Phone.midlet.sonoro);
		// player is cleared so the next heart hit shows whether sound off keeps it from being
		// created.
		Phone.game().player = null;
		hitAHeart();
		assertNull(Phone.game().player);

		Phone.choose(1);
		assertEquals(1, Phone.midlet.sonoro);
		hitAHeart();
		assertNotNull(Phone.game().player);
	}

	private void hitAHeart() throws Exception {
		Phone.startGame();
		Phone.shoot((MovingSprite) Phone.hearts().elementAt(0));
		// The left soft key leaves the game before the next choice.
		Phone.key(-6);
		Phone.waitFor(() -> !Phone.gameThreadAlive());
	}

	@Test
	public void helpShowsTheInstructions() throws Exception {
		Form help = openForm(2, "Help");
		assertEquals(6, help.size());
		assertTrue(((StringItem) help.get(4)).getText().startsWith("Tasti: frecce joystick o tasti 4-6"));
		backToMenu(help);
	}

	@Test
	public void creditsShowTheStudio() throws Exception {
		Form credits = openForm(3, "Credits");
		assertEquals("Example Studio srl\n\n", ((StringItem) credits.get(0)).getText());
		backToMenu(credits);
	}

	private Form openForm(int index, String title) throws Exception {
		Phone.choose(index);
		Phone.waitFor(() -> Phone.current() instanceof Form);
		Form form = (Form) Phone.current();
		assertEquals(title, form.getTitle());
		return form;
	}

	private void backToMenu(Form form) throws Exception {
		// Sends the menu's command as if chosen on the form, which must bring the menu back.
		Phone.display().commandAction(Phone.menu().menuCommand, form);
		Phone.waitFor(() -> Phone.current() == Phone.menu());
	}
}
