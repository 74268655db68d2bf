/*
 * Plays levels to their end, cleared or failed, and checks the coins paid, the states passed
 * through, the tone, the restored start of a retried level, the ranking prompt and the final
 * level's ending. A fake SoundController counts tones in place of playing them, and ranking
 * entries are read back through ScoreBoard.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Jobs 12 and 15 to 17: a cleared or failed level, the result and the ending. */
public class LevelEndTest extends Phone {

	static ResultScreen resultScreen() throws InterruptedException {
		// The result screen becomes current on the display rather than on the canvas, so the wait
		// watches the display.
		waitFor(() -> Display.getDisplay(StrongManMIDlet.instance).getCurrent() instanceof ResultScreen);
		return (ResultScreen) Display.getDisplay(StrongManMIDlet.instance).getCurrent();
	}

	/** Clears level n with these coins, then goes through its dialog and its picture. */
	static void clearThroughPicture(int n, int coins, String dialog) throws Exception {
		playLevel(n);
		Player.coins = coins;
		timeUp();
		// State 5 is a cleared level; one FIRE closes its dialog and goes to the picture, state
		// 50, and the next FIRE leaves the picture.
		assertEquals(5, game.state);
		frames(1);
		assertTrue(shown(dialog));
		press(FIRE);
		assertEquals(50, game.state);
		frames(1);
		press(FIRE);
	}

	@Test
	public void clearedLevelPaysItsRequirementAndLeadsThroughDialogAndPictureToTheShop() throws Exception {
		clearThroughPicture(1, 450, "爵位有指望了。");
		// 450 coins leave 50, so level 1 costs 400; state 7 is the shop.
		assertEquals(50, Player.coins);
		assertEquals(7, game.state);
	}

	@Test
	public void levelNeedsItsOwnRequirement() throws Exception {
		playLevel(4);
		Player.coins = 2199;
		timeUp();
		// 2199 fails and 2200 clears with nothing left, so level 4 needs exactly 2200 or more.
		assertEquals(6, game.state);
		playLevel(4);
		Player.coins = 2200;
		timeUp();
		assertEquals(5, game.state);
		assertEquals(0, Player.coins);
	}

	@Test
	public void failedLevelSoundsAndRetryRestoresTheLevelStart() throws Exception {
		int[] tones = new int[1];
		// playTone is package-private, so this subclass can count calls instead of sounding a
		// tone.
		StrongManMIDlet.controller = new SoundController() {
			void playTone(int note, int duration, int volume) {
				tones[0]++;
			}
		};
		// These are set before playLevel, so they form the level's starting values; the 300 set
		// after it comes during play.
		Player.coins = 100;
		Player.petKind = 1;
		Player.powerUnlocked[3] = true;
		playLevel(1);
		Player.coins = 300;
		timeUp();
		assertEquals(6, game.state);
		assertEquals(1, tones[0]);
		// 300 is below level 1's 400, so the level fails, one tone sounds, and the power bought
		// earlier is lost.
		assertFalse(Player.powerUnlocked[3]);
		press(FIRE);
		assertEquals(16, game.state);
		press(SOFT1);
		assertEquals(4, game.state);
		assertTrue(game.dialogFromStart);
		assertEquals(100, Player.coins);
		assertEquals(1, Player.petKind);
		// FIRE leads to the retry prompt, state 16; SOFT1 replays from the dialog and brings back
		// the start's 100 coins, pet and power.
		assertTrue(Player.powerUnlocked[3]);

		StrongManMIDlet.isMute = true;
		playLevel(1);
		timeUp();
		assertEquals(6, game.state);
		// With the sound off, gameOver returns before playing, so the count stays at 1.
		assertEquals(1, tones[0]);
	}

	@Test
	public void aScoreThatRanksIsNamedAndStoredOtherwiseTheMenuReturns() throws Exception {
		playLevel(1);
		Player.coins = 300;
		timeUp();
		press(FIRE, SOFT2);
		ResultScreen screen = resultScreen();
		screen.setString("Kim");
		screen.commandAction(new Command("OK", Command.OK, 1), screen);
		assertEquals(1, game.state);
		// returnToMenu clears the coins, but the entry keeps the 300 that ResultScreen copied when
		// it was built.
		assertEquals(0, Player.coins);
		assertArrayEquals(new String[] { "Kim*300" }, new ScoreBoard().loadRanking());

		for (int i = 0; i < 6; i++) {
			// Six entries of 1000 fill the board, so getRank(300) is 6 and no name is asked for.
			new ScoreBoard().addRanking(0, "Top*1000");
		}
		playLevel(1);
		Player.coins = 300;
		timeUp();
		press(FIRE, SOFT2);
		assertEquals(1, game.state);
		assertEquals(6, new ScoreBoard().loadRanking().length);
	}

	@Test
	public void clearingLevelSevenShowsTheEndingThePictureAndTheResult() throws Exception {
		clearThroughPicture(7, 7000, "我会把女儿嫁");
		// After level 7's picture the result screen follows instead of the shop.
		resultScreen();
	}
}
