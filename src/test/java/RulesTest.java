/*
 * Checks rules below the screens: the coins that each strike pays, coin sizes, the ranking's order
 * and its limit of six, and how far the level map repeats. strike measures the coins that one hit
 * adds, and strikes gathers the different amounts that repeated hits give.
 */
import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

/** The rules under the jobs: damage, coin sizes, the ranking and the map's repeat. */
public class RulesTest extends Phone {

	/** The coins that one quick swing or spin takes from a sprite of this type. */
	static int strike(int type, boolean spin) {
		// Clearing kept means only the new sprite is on the level, so the coin difference comes
		// from this one hit.
		kept.removeAllElements();
		int coins = Player.coins;
		sprite(type, spin ? 60 : 50);
		if (spin) {
			// Setting state 4 starts the spin without charging; the spin's target sits at 60 while
			// the swing's sits at 50, as in PlayTest.
			game.player.setState(4);
		} else {
			press(FIRE);
		}
		framesUntil(() -> game.player.state == 0, 30);
		return Player.coins - coins;
	}

	static HashSet strikes(int type, boolean spin) {
		HashSet values = new HashSet();
		// Thirty tries are meant to turn up every amount a hit can pay; the set must equal the
		// expected one, so an amount that never comes up fails the test.
		for (int i = 0; i < 30; i++) {
			values.add(strike(type, spin));
		}
		return values;
	}

	@Test
	public void damageFollowsModeWeaponLevelAndType() throws Exception {
		playLevel(1);
		assertEquals(5, strike(2, false));
		assertEquals(0, strike(0, false));
		Player.weaponLevel = 2;
		assertEquals(37, strike(3, false));
		Player.weaponLevel = 4;
		// At weapon level 4 a spin pays 300 from type 7 and 100 from type 0, which pays nothing to
		// a quick swing at level 0.
		assertEquals(300, strike(7, true));
		assertEquals(100, strike(0, true));
		Player.weaponLevel = 0;
		assertEquals(new HashSet(java.util.Arrays.asList(5, 10, 15)), strikes(4, false));
		Player.weaponLevel = 5;
		// At weapon level 5, a spin at type 1 pays 80, 100 or 120.
		assertEquals(new HashSet(java.util.Arrays.asList(80, 100, 120)), strikes(1, true));
	}

	@Test
	public void coinSizeFollowsItsValue() throws Exception {
		playLevel(1);
		int[] values = { 49, 50, 99, 100 };
		// Drawing a coin adds its value to the coins; the clip width taken from draw gives 13
		// below 50, 14 from 50 to 99, and 10 at 100.
		int[] widths = { 13, 14, 14, 10 };
		for (int i = 0; i < values.length; i++) {
			Player.coins = 0;
			new Coin(40, 132, values[i]).draw(screen);
			assertEquals(values[i], Player.coins);
			assertEquals(widths[i], screen.clipWidth);
		}
	}

	@Test
	public void rankingKeepsTheBestSixInOrder() throws Exception {
		ScoreBoard board = new ScoreBoard();
		assertEquals(0, board.loadRanking().length);
		for (int i = 0; i < 6; i++) {
			// Each score from 0 to 500 goes in at the place getRank gives, so the best, p5*500,
			// ends up first.
			board.addRanking(board.getRank(100 * i), "p" + i + "*" + 100 * i);
		}
		assertEquals("p5*500", board.loadRanking()[0]);
		assertEquals(2, board.getRank(400));
		// 500 and 400 are both at least 400, so 400 goes behind them at place 2; 0 ties every row
		// and gets 6, which is outside.
		assertEquals(6, board.getRank(0));
		board.addRanking(board.getRank(250), "q*250");
		String[] ranking = board.loadRanking();
		assertEquals(6, ranking.length);
		assertEquals("q*250", ranking[3]);
		// 250 goes in behind 500, 400 and 300 at place 3; p0 falls off, so p1 is last.
		assertEquals("p1*100", ranking[5]);
	}

	@Test
	public void mapRepeatsFromItsStartToCoverTheLevelTime() throws Exception {
		playLevel(1);
		assertEquals(130, game.levelMap[7].length);
		// Row 7 has 130 columns, and column 90 repeats column 10, 80 columns further on.
		assertEquals(game.levelMap[7][10], game.levelMap[7][90]);
		assertTrue(game.levelMap[7][10] < 0);
		Player.powerUnlocked[3] = true;
		playLevel(2);
		// With power 3 owned, level 2's row has 160 columns.
		assertEquals(160, game.levelMap[7].length);
	}
}
