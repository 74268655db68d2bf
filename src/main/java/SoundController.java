import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game's sound: a short tone when a level is lost, unless the sound setting is off.
 */
public class SoundController {

	public void gameOver() {
		if (StrongManMIDlet.isMute) {
			return;
		}
		try {
			playTone(48, 800, 80);
		} catch (MediaException ex) {
			// A phone without a tone player stays silent.
		}
	}

	void playTone(int note, int duration, int volume) throws MediaException {
		Manager.playTone(note, duration, volume);
	}
}
