/**
 * Lets one thread block in waitForSignal until another calls signal; an interruption simply
 * returns.
 */
public class Monitor {
	public final synchronized void waitForSignal() {
		try {
			this.wait();
		} catch (InterruptedException e) {
		}
	}

	public final synchronized void signal() {
		this.notify();
	}
}
