/*
 * Runs the witch, thief and ruffian sprites (types 10, 9 and 11) and the two pets through a
 * started level. Each case places sprites with sprite(), paints single frames, and checks the
 * player's state, the coins and the hint fields. Clearing kept between cases drops the earlier
 * sprites on the next painted frame, so one case's sprites don't reach into the next.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 9 and 10: the witch, the thief, the ruffian, their hints, and the pets. */
public class EnemyTest extends Phone {

	@Test
	public void witchTurnsThePlayerUnlessTheCrossIsOwned() throws Exception {
		playLevel(1);
		sprite(10, 50);
		press(FIRE);
		// Without power 4, the swing at type 10 turns the player to state 7 and pays nothing; the
		// later wait lets state 7 run out before the next case.
		framesUntil(() -> game.player.state == 7, 20);
		assertEquals(0, Player.coins);
		framesUntil(() -> game.player.state == 0, 40);

		kept.removeAllElements();
		// With power 4 the same swing leaves the witch in state 2 and pays 20.
		Player.powerUnlocked[4] = true;
		Sprite witch = sprite(10, 50);
		press(FIRE);
		framesUntil(() -> game.player.state != 1, 9);
		assertEquals(2, witch.state);
		assertEquals(20, Player.coins);

		kept.removeAllElements();
		// The type 9 sprite is given type 12 after it is built; striking it pays another 20, for
		// 40 in all.
		sprite(9, 50).type = 12;
		press(FIRE);
		framesUntil(() -> game.player.state != 1, 9);
		assertEquals(40, Player.coins);
	}

	@Test
	public void thiefTakesAFifthOfTheCoinsUnlessThePlayerJumps() throws Exception {
		playLevel(1);
		Player.coins = 250;
		sprite(9, 40);
		frames(4);
		// A fifth of 250 is 50, so 200 remain; the jump pressed next keeps the second thief from
		// taking any.
		assertEquals(200, Player.coins);
		press(UP);
		sprite(9, 40);
		frames(4);
		assertEquals(200, Player.coins);
	}

	@Test
	public void ruffianKnocksThePlayerBack() throws Exception {
		playLevel(1);
		Sprite ruffian = sprite(11, 45);
		framesUntil(() -> game.player.state == 10, 4);
		assertEquals(3, ruffian.state);
	}

	@Test
	public void eachHintShowsOnceAndClosesOnASoftKeyOrAfterFiveSeconds() throws Exception {
		playLevel(1);
		game.witchHint = 0;
		game.ledgeAhead = true;
		for (int i = 0; i < 20; i++) {
			// Twenty witches built a millisecond apart must each start at y 132, even with a ledge
			// ahead.
			assertEquals(132, new Sprite(10, game).y);
			Thread.sleep(1);
		}
		sprite(10, 100);
		framesUntil(() -> shown("攻击女巫她会把"), 3);
		press(SOFT2);
		// SOFT2 closes the hint for good: witchHint becomes 2, play is not paused, and the next
		// witch shows no text.
		assertEquals(2, game.witchHint);
		assertFalse(game.paused);
		sprite(10, 100);
		frames(2);
		assertNull(text("攻击女巫"));

		game.thiefHint = 0;
		sprite(9, 100);
		framesUntil(() -> shown("当他与你擦身而"), 3);
		// No key is pressed here, so the hint must close on its own; waitFor's ten-second limit
		// covers it.
		waitFor(() -> game.thiefHint == 2);
		frames(1);
		assertNull(text("当他与你"));
	}

	@Test
	public void dogStrikesAndBlinksOutAfterThreeOfThePlayersHits() throws Exception {
		Player.petKind = 0;
		playLevel(1);
		PieHazard dog = game.pet;
		assertEquals(0, dog.kind);
		Sprite victim = sprite(2, 75);
		framesUntil(() -> victim.state == 1, 6);
		kept.removeAllElements();
		for (int i = 0; i < 3; i++) {
			framesUntil(() -> game.player.state == 0, 20);
			// hitsLeft reads 3, 2, then 1 before each of the player's hits; after the third, the
			// pet must go.
			assertEquals(3 - i, dog.hitsLeft);
			dog.x = 60;
			press(FIRE);
			framesUntil(() -> game.player.state != 1, 9);
		}
		playUntil(() -> game.pet == null);
	}

	@Test
	public void bearBlinksOutWhenItsTimeRunsOut() throws Exception {
		Player.petKind = 1;
		playLevel(1);
		PieHazard bear = game.pet;
		assertEquals(1, bear.kind);
		bear.timeLeft = 1;
		playUntil(() -> game.pet == null);
	}
}
