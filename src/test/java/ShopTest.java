/*
 * Opens the shop after clearing level 2 and checks its two shelves: three goods and four weapons,
 * each item different. It then buys every slot once, and checks the replay prompts on leaving.
 * Item names and prices are read from the text that the shop paints after its labels.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Jobs 13 and 14: the shop and the replay prompt after it. */
public class ShopTest extends Phone {

	/**
	 * A good's place in GOODS is its powerUnlocked index; the two pets give petKind as the place
	 * less one.
	 */
	static final List GOODS = asList("减速器", "恶狗", "宠物熊", "座钟", "十字架", "护腕", "体力药水");
	static final List WEAPONS = asList("木棒", "石锤", "斧头", "双头斧", "巨型钢锤", "邪神剑");

	/** Clears level 2 with coins to spare and opens the shop. */
	static void openShop(int spare) throws Exception {
		playLevel(2);
		// Level 2 costs 700, so spare is what remains for the shop.
		Player.coins = 700 + spare;
		timeUp();
		press(FIRE);
		assertEquals(7, game.state);
	}

	static String item() {
		frames(1);
		return text("名称:");
	}

	@Test
	public void shelvesOfferDistinctItemsAndTheCursorStaysOnThem() throws Exception {
		openShop(0);
		HashSet goods = new HashSet();
		goods.add(item());
		press(RIGHT);
		goods.add(item());
		press(RIGHT);
		goods.add(item());
		press(RIGHT);
		// A fourth RIGHT on the three-slot shelf stays on its last slot; that slot is read again
		// after returning with UP.
		String last = item();
		assertEquals(3, goods.size());
		assertTrue(GOODS.containsAll(goods));

		HashSet weapons = new HashSet();
		press(DOWN, LEFT, LEFT, LEFT);
		for (int i = 0; i < 4; i++) {
			weapons.add(item());
			press(RIGHT);
		}
		assertEquals(4, weapons.size());
		assertTrue(WEAPONS.containsAll(weapons));
		press(UP);
		// Moving back up lands on the slot last used on that shelf, not on the column used below.
		assertEquals(last, item());
	}

	@Test
	public void eachSlotSellsOnceWhenTheCoinsAreThere() throws Exception {
		openShop(0);
		press(FIRE);
		frames(1);
		// FIRE with no coins shows a message, and any move clears it.
		assertTrue(shown("您的钱不够,多赚"));
		press(LEFT);
		frames(1);
		assertNull(text("您的钱不够"));

		Player.coins = 20000;
		for (int row = 0; row < 2; row++) {
			for (int column = 0; column < 3 + row; column++) {
				String name = item();
				// The price is read from its label with the currency word removed.
				int price = Integer.parseInt(text("价格:").replace("金币", ""));
				int coins = Player.coins;
				press(FIRE);
				assertEquals(coins - price, Player.coins);
				frames(1);
				assertTrue(shown("您购买了" + name + "."));
				if (row == 1) {
					assertEquals(WEAPONS.indexOf(name), Player.weaponLevel);
				} else if (name.equals("恶狗") || name.equals("宠物熊")) {
					assertEquals(GOODS.indexOf(name) - 1, Player.petKind);
				} else {
					assertTrue(Player.powerUnlocked[GOODS.indexOf(name)]);
				}
				press(FIRE);
				// A second FIRE on a slot that is already bought charges nothing.
				assertEquals(coins - price, Player.coins);
				press(RIGHT);
			}
			// DOWN and two LEFTs reach the first weapon slot, since RIGHT moved past the last
			// goods slot.
			press(DOWN, LEFT, LEFT);
		}
	}

	@Test
	public void leavingOffersTwoReplaysThenGoesOnToTheNextLevel() throws Exception {
		openShop(0);
		press(SOFT2);
		// Leaving asks in state 17; SOFT1 replays level 2 from its dialog.
		assertEquals(17, game.state);
		press(SOFT1);
		assertEquals(4, game.state);
		press(FIRE);
		waitFor(() -> game.state == 2 && !game.loading);
		assertEquals(2, StrongManCanvas.level);

		game.paused = false;
		Player.coins = 700;
		timeUp();
		press(FIRE, SOFT2);
		assertEquals(17, game.state);
		press(SOFT2);
		assertEquals(4, game.state);
		// The second prompt is declined, and the dialog opens without the start page.
		assertFalse(game.dialogFromStart);

		openShop(0);
		press(SOFT2);
		// After the two prompts, leaving goes straight to the dialog, and the next level, 3,
		// starts.
		assertEquals(4, game.state);
		press(FIRE);
		waitFor(() -> StrongManCanvas.level == 3);
	}
}
