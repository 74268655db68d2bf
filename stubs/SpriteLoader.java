import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS purchase, a billing service that is not part of the game and is not
 * rebuilt here. It sends no message and reads nothing: every step answers unpaid, unless a test
 * has called setPaid(true).
 */
public final class SpriteLoader {

	private static boolean paid;

	public SpriteLoader(MIDlet midlet, String resource) {
	}

	/**
	 * One purchase step of four; true when the step is paid.
	 */
	public boolean load(int step, boolean confirm) {
		return paid;
	}

	/** For tests only. */
	static void setPaid(boolean value) {
		paid = value;
	}
}
