/*
 * Drives the pause menu's continue, save, sound and leave entries, then restarts the game and
 * continues the saved run. restart keeps the record stores, so the save outlives the new start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 11 and 18: the pause menu and continuing a saved game. */
public class SaveTest extends Phone {

	@Test
	public void pauseMenuContinuesSavesSetsTheSoundAndAsksBeforeLeaving() throws Exception {
		playLevel(1);
		press(SOFT1);
		// SOFT1 pauses, and FIRE on the first entry resumes.
		assertTrue(game.paused);
		frames(1);
		assertTrue(shown("继续游戏"));
		press(FIRE);
		assertFalse(game.paused);

		press(SOFT2, DOWN, FIRE);
		// saved becomes true only once the written record reads back.
		assertTrue(StrongManCanvas.saved);
		frames(2);
		assertTrue(shown("保存成功"));
		press(DOWN, FIRE, UP, FIRE);
		frames(1);
		assertTrue(shown("保存游戏"));
		// The change to the sound setting is stored by ScoreBoard.saveSound as soon as it is made,
		// not only at the next start.
		assertTrue(StrongManMIDlet.isMute);
		assertTrue(new ScoreBoard().loadSound());

		press(DOWN, FIRE);
		// Leaving first asks in state 18; SOFT2 goes back to play, and FIRE twice reaches the
		// menu.
		assertEquals(18, game.state);
		press(SOFT2);
		assertEquals(2, game.state);
		press(FIRE, FIRE);
		assertEquals(1, game.state);
	}

	@Test
	public void continueResumesTheSavedRunAfterARestart() throws Exception {
		toMenu();
		press(DOWN, FIRE);
		assertEquals(4, game.state);
		// With nothing saved, continue opens level 1's dialog from the start.
		assertTrue(game.dialogFromStart);

		Player.coins = 1234;
		Player.weaponLevel = 2;
		Player.petKind = 1;
		Player.powerUnlocked[4] = true;
		playLevel(3);
		press(SOFT1, DOWN, FIRE);
		restart();
		press(FIRE, DOWN, FIRE);
		assertEquals(4, game.state);
		assertFalse(game.dialogFromStart);
		// loadGame stores the saved level less one, so the dialog shows 2 and starting play adds 1
		// to reach 3.
		assertEquals(2, StrongManCanvas.level);
		assertEquals(1234, Player.coins);
		assertEquals(2, Player.weaponLevel);
		assertTrue(Player.powerUnlocked[4]);
		press(FIRE);
		waitFor(() -> game.state == 2);
		assertEquals(3, StrongManCanvas.level);
		assertEquals(1, game.pet.kind);
	}
}
