import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It creates the canvas once, makes it current and runs its
 * frame loop on a thread of its own.
 */
public final class StrongManMIDlet extends MIDlet {

	public static StrongManMIDlet instance;
	/** The sound setting, stored by ScoreBoard.saveSound. */
	public static boolean isMute;
	public static SoundController controller;

	private StrongManCanvas canvas;

	public StrongManMIDlet() {
		instance = this;
		controller = new SoundController();
	}

	protected void startApp() {
		if (canvas == null) {
			isMute = new ScoreBoard().loadSound();
			canvas = new StrongManCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Called when the canvas's run loop ends.
	 */
	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
