/*
 * Drives the game by key presses and frames to check the welcome screen (state 0), the purchase
 * prompt (state 60), the stored sms record and the exits.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1, 2 and 22: the welcome screen, the purchase gate and the exits. */
public class StartTest extends Phone {

	@Test
	public void welcomeScreenShowsAndRightSoftKeyEndsTheGame() throws Exception {
		framesUntil(() -> shown("按任意键确定"), 6);
		assertEquals(0, game.state);
		press(SOFT2);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != StrongManMIDlet.instance);
	}

	@Test
	public void unpaidPurchaseReturnsToTheWelcomeScreen() throws Exception {
		press(53);
		waitFor(() -> game.state == 0);
		// An unpaid run must leave no sms record behind.
		assertNull(StrongManCanvas.accessRecordStore(true, null, "sms"));
		// Setting state 60 directly opens the purchase prompt without keying through to it.
		game.state = 60;
		frames(1);
		assertTrue(shown("系统将四次发送文"));
		press(SOFT2);
		assertEquals(0, game.state);
	}

	@Test
	public void paidPurchaseStoresFourStepsAndALaterStartGoesToTheMenu() throws Exception {
		toMenu();
		assertEquals(4, StrongManCanvas.accessRecordStore(true, null, "sms")[0]);
		restart();
		// With the stored record, one UP after a restart reaches state 1, not the welcome screen.
		press(UP);
		assertEquals(1, game.state);
	}

	@Test
	public void menuExitClosesTheMidlet() throws Exception {
		toMenu();
		press(UP, FIRE);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != StrongManMIDlet.instance);
	}
}
