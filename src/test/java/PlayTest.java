/*
 * Checks a new game from the menu to level 1, then play itself: scrolling and spawning, the quick
 * swing and its miss, the charged spin, jumps onto and off a ledge, and the pause when the canvas
 * is hidden. Most cases start through playLevel and paint frames by hand while the run loop moves
 * the level on its own thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Jobs 4 to 8 and 23: a new game, play, the swing, the charged spin, jumps and hiding. */
public class PlayTest extends Phone {

	@Test
	public void newGameGoesThroughStoryAndDialogToLevelOne() throws Exception {
		toMenu();
		// The first FIRE picks the first entry and the second opens the story; the dialog that
		// follows, state 4, has two pages before loading, 9, and play, 2.
		press(FIRE, FIRE);
		frames(1);
		assertTrue(shown("来一个的爵士，那老"));
		press(FIRE);
		assertEquals(4, game.state);
		frames(1);
		assertTrue(shown("老头，听说你"));
		press(FIRE);
		frames(1);
		assertTrue(shown("看来你是身无"));
		press(FIRE);
		assertEquals(9, game.state);
		waitFor(() -> game.state == 2);
		assertEquals(1, StrongManCanvas.level);
	}

	@Test
	public void playScrollsSpawnsAndTheTimeHintFadesThenThePlayerWalksOff() throws Exception {
		playLevel(1);
		// With kept null, frames no longer drops the sprites that the run loop spawns.
		kept = null;
		frames(1);
		assertTrue(shown("你掠夺的时间只有60秒!"));
		// scrollX below -80 and more than two sprites show the loop scrolling and spawning with no
		// frames painted.
		waitFor(() -> game.scrollX < -80 && StrongManCanvas.sprites.size() > 2);
		frames(20);
		assertFalse(shown("你掠夺的时间只有60秒!"));
		timeUp();
		// With no coins earned, the level fails, state 6, after the player walks off to x 112 or
		// beyond, and the map is dropped.
		assertTrue(game.player.x >= 112);
		assertEquals(6, game.state);
		assertNull(game.levelMap);
	}

	@Test
	public void quickSwingStrikesWhatIsInReachAndShowsAMiss() throws Exception {
		playLevel(1);
		Sprite near = sprite(1, 50);
		press(FIRE);
		// FIRE starts the quick swing, state 1; it ends within 9 frames and pays 10 for the type 1
		// sprite in reach.
		assertEquals(1, game.player.state);
		framesUntil(() -> game.player.state != 1, 9);
		assertEquals(0, game.player.state);
		assertEquals(1, near.state);
		assertEquals(10, Player.coins);

		kept.removeAllElements();
		sprite(1, 44);
		sprite(3, 52);
		press(FIRE);
		framesUntil(() -> game.player.state != 1, 9);
		// Both sprites, at 44 and 52, are in reach of one swing: 15 and 12 come on top of the
		// earlier 10.
		assertEquals(10 + 10 + 15 + 12, Player.coins);

		kept.removeAllElements();
		press(FIRE);
		framesUntil(() -> game.player.state != 1, 9);
		// A swing that hits nothing leaves the player in state 9 until it wears off; with power 5
		// the miss goes straight back to state 0.
		assertEquals(9, game.player.state);
		framesUntil(() -> game.player.state == 0, 20);
		Player.powerUnlocked[5] = true;
		press(FIRE);
		framesUntil(() -> game.player.state != 1, 9);
		assertEquals(0, game.player.state);
	}

	@Test
	public void heldFireChargesAndReleaseSpins() throws Exception {
		playLevel(1);
		game.keyPressed(FIRE);
		waitFor(() -> game.player.state == 2);
		// A held FIRE charges in state 2 and takes 12 frames to reach state 3; the release then
		// spins, state 4.
		assertEquals(12, framesUntil(() -> game.player.state == 3, 20));
		kept.removeAllElements();
		Sprite near = sprite(1, 60);
		game.keyReleased(FIRE);
		assertEquals(4, game.player.state);
		framesUntil(() -> game.player.state == 0, 20);
		// The spin reaches the sprite at 60, leaving it in state 2 and paying 15.
		assertEquals(2, near.state);
		assertEquals(15, Player.coins);

		Player.powerUnlocked[6] = true;
		game.keyPressed(FIRE);
		waitFor(() -> game.player.state == 2);
		// Power 6 halves the charge to 6 frames.
		assertEquals(6, framesUntil(() -> game.player.state == 3, 20));
		game.keyReleased(FIRE);
		framesUntil(() -> game.player.state == 0, 20);

		game.keyPressed(FIRE);
		waitFor(() -> game.player.state == 2);
		game.keyReleased(FIRE);
		// Releasing before the charge is full falls back to the quick swing, state 1.
		assertEquals(1, game.player.state);
	}

	@Test
	public void jumpLandsOnALedgeAndDownDropsOrTheJumpFalls() throws Exception {
		playLevel(1);
		// At this scroll a ledge lies over the player, so the jump, state 5, lands at y 72; DOWN
		// drops, state 6, back to 132.
		game.scrollX = -100;
		press(UP);
		assertEquals(5, game.player.state);
		framesUntil(() -> game.player.state != 5, 15);
		assertEquals(0, game.player.state);
		assertEquals(72, game.player.y);
		press(DOWN);
		assertEquals(6, game.player.state);
		framesUntil(() -> game.player.state == 0, 15);
		assertEquals(132, game.player.y);

		game.scrollX = -300;
		// At -300 there is no ledge: KEY_NUM2, 50, jumps like UP, and the jump ends in the fall,
		// state 6.
		press(50);
		framesUntil(() -> game.player.state != 5, 15);
		assertEquals(6, game.player.state);
		framesUntil(() -> game.player.state == 0, 15);
		assertEquals(132, game.player.y);
	}

	@Test
	public void hidingTheCanvasPausesPlay() throws Exception {
		playLevel(1);
		Display.getDisplay(StrongManMIDlet.instance).setCurrent(game);
		waitFor(() -> game.isShown());
		hide();
		// The canvas must be shown before hiding counts, so it is made current first; hiding it
		// pauses play and paints the pause menu.
		assertTrue(game.paused);
		frames(1);
		assertTrue(shown("继续游戏"));
	}
}
