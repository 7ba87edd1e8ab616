/*
 * Pressing up and then select on the fresh menu must end the MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class EsciTest {
	@Test
	public void esciDestroysTheMIDlet() throws Exception {
		Phone.start();
		Phone.key(-1);
		Phone.display().keyPressed(-5);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
	}
}
