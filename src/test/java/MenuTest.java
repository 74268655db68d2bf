/*
 * Walks the main menu with key codes, checking the state each entry opens, that the sound setting
 * is stored only on confirm, the rows of the high-score table and the paging of help. Sound is
 * checked across restarts, which keep the record stores.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 3, 19, 20 and 21: the main menu, sound settings, high scores and help. */
public class MenuTest extends Phone {

	@Test
	public void entriesWrapAroundAndOpenTheirScreens() throws Exception {
		toMenu();
		// UP then DOWN returns to the first entry; two RIGHTs reach the third, the sound screen,
		// state 11. SOFT2 goes back with the cursor kept, so one more step gives scores, 12, then
		// help, 13.
		press(UP, DOWN, RIGHT, RIGHT, FIRE);
		assertEquals(11, game.state);
		press(SOFT2, RIGHT, FIRE);
		assertEquals(12, game.state);
		press(SOFT2, DOWN, FIRE);
		assertEquals(13, game.state);
		// From help, three LEFTs and one UP reach the first entry; 53 is MIDP's KEY_NUM5 and
		// selects like FIRE.
		press(SOFT1, LEFT, LEFT, LEFT, UP, 53);
		assertEquals(3, game.state);
	}

	@Test
	public void soundSettingIsSavedOnConfirmAndBackOnTheNextStart() throws Exception {
		toMenu();
		assertFalse(StrongManMIDlet.isMute);
		press(DOWN, DOWN, FIRE, LEFT);
		// The setting changes at once, but SOFT2 leaves without storing it, so the restart brings
		// sound back on.
		assertTrue(StrongManMIDlet.isMute);
		press(SOFT2);
		assertEquals(1, game.state);
		restart();
		assertFalse(StrongManMIDlet.isMute);
		// SOFT1 confirms and stores the change, so it survives the restart.
		press(FIRE, DOWN, DOWN, FIRE, RIGHT, SOFT1);
		assertEquals(1, game.state);
		restart();
		assertTrue(StrongManMIDlet.isMute);
	}

	@Test
	public void highScoresListTheStoredRowsWithTheirPlaces() throws Exception {
		new ScoreBoard().addRanking(0, "Ann*900");
		new ScoreBoard().addRanking(1, "Bob*450");
		toMenu();
		press(UP, UP, UP, FIRE);
		frames(1);
		assertEquals(12, game.state);
		// The second row shows place 2 next to Bob's name and coins.
		assertTrue(shown("2") && shown("Bob") && shown("450") && shown("Ann"));
		press(FIRE);
		assertEquals(1, game.state);
	}

	@Test
	public void helpHasSixPages() throws Exception {
		toMenu();
		press(UP, UP, FIRE, UP);
		frames(1);
		assertTrue(shown("第1页/共6页"));
		// Five DOWNs reach page 6, and KEY_NUM8, 56, does not go past it; KEY_NUM2, 50, goes back
		// one page.
		press(DOWN, DOWN, DOWN, DOWN, DOWN, 56);
		frames(1);
		assertTrue(shown("第6页/共6页"));
		press(50);
		frames(1);
		assertTrue(shown("第5页/共6页"));
		press(SOFT2);
		assertEquals(1, game.state);
	}
}
