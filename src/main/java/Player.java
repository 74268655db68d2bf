/*
 * Drives the hero through one state machine, which setState enters and paint steps once per drawn
 * frame: idle, quick swing, charge, heavy swing, axe spin, jump, fall, knockback, miss, a paused
 * attack, a one-paint pose and the walk-out at level end. setState sizes one row of the state's
 * sheet and resets the counters. paint advances the frame every third call, draws hero and axe,
 * moves y for jumps and falls, and strikes sprites in the shared list, pricing hits with
 * computeDamage. Static fields carry coins, weapon level, pet kind and powers between Player
 * objects, and resetAll clears them.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player
{
	private StrongManCanvas game;

	/**
	 * setState keeps spriteWidth, spriteHeight and the counters in step with this value, so change
	 * it through setState; the pet does so with state 8.
	 */
	public int state = 0;
	/**
	 * Counts paints 0 to 2; frame rises on each third paint, so frame 10 in state 7 comes on the
	 * thirtieth paint after setState(7).
	 */
	private int frameTick;
	/**
	 * Sum and count of hits from one strike pass; hitCount is zeroed every paint, so the combined
	 * coin appears only on the paint that ran the pass.
	 */
	private int damageTotal;
	private int hitCount = 0;
	private int frame = 0;
	/**
	 * Last frame whose y step was applied; setState puts -1 here so frame 0 also moves y in states
	 * 4, 5 and 6.
	 */
	private int lastFrame = -1;
	/**
	 * Paints needed to fill the charge bar: 12, or 6 with powerUnlocked[6]; only state 2 sets it
	 * nonzero.
	 */
	private int chargeLimit;
	public int chargeTick;
	private int spriteWidth;
	private int spriteHeight;

	public int x = 0;
	public int y = 103;
	/**
	 * Lower standing row; the upper row is y 72, and jump, fall and several setState cases snap y
	 * to one of the two.
	 */
	public int groundY = 132;
	private int offsetX = 0;

	/**
	 * Stays true through a quick swing unless a sprite or the pet is hit; at the swing's end, true
	 * means a miss.
	 */
	private boolean ready = true;
	/**
	 * Set on frame 0 of a swing so the strike pass runs when the swing reaches its hit frame.
	 */
	private boolean hitPending;
	/**
	 * Starts true and this class only clears it, so the miss bubble shows only until the first
	 * miss of this Player ends.
	 */
	private boolean showLabel = true;

	private Image[] frames;
	public static int keptCoins;
	/**
	 * 持有的金币数量
	 */
	public static int coins;
	/**
	 * 当前大斧等级
	 */
	public static int weaponLevel = 0;
	/**
	 * 所带宠物：0 恶狗，1 宠物熊，-1 没有
	 */
	public static int petKind = -1;
	private int weaponWidth;
	private int weaponHeight;
	private Image weaponImage;
	/**
	 * 能量槽
	 */
	private Image chargeBar;
	/**
	 * 能量槽边框
	 */
	private Image chargeImage;
	/**
	 * 提示气泡
	 */
	private Image bubbleImage;

	/**
	 * Indices read here: 4 lets strikes damage the high types (9 and above in the quick swing; 9,
	 * 10 and 12 in the spin), 5 skips the miss state, 6 halves the charge time.
	 */
	public static boolean powerUnlocked[] = new boolean[7];
	private Random random;
	private int column;

	public Player(StrongManCanvas canvas)
	{
		this.game = canvas;
		loadResources();
		random = new Random();
	}

	/**
	 * This clears the per-run statics; keptCoins is left unchanged.
	 */
	public static void resetAll()
	{
		for (int i = 0; i < powerUnlocked.length; ++i)
			powerUnlocked[i] = false;
		coins = 0;
		weaponLevel = 0;
		petKind = -1;
	}

	/**
	 * 初始化资源
	 */
	public final void loadResources()
	{
		// Images load once per Player. Later calls keep them and reset only position, weapon and
		// pet.
		if (frames == null)
		{
			// Sheet index by state: 0 for idle, charge and walk-out; 1 quick swing; 2 heavy swing;
			// 3 spin; 4 jump, fall and state 11; 5 state 7; 6 state 8; 7 miss; 8 state 10.
			frames = new Image[9];
			frames[0] = ImageLoader.load("/png/hero/hero0.png");
			frames[1] = ImageLoader.load("/png/hero/hero1.png");
			frames[2] = ImageLoader.load("/png/hero/hero3.png");
			frames[3] = ImageLoader.load("/png/hero/hero4.png");
			frames[4] = ImageLoader.load("/png/hero/hero5.png");
			frames[5] = ImageLoader.load("/png/hero/hero7.png");
			frames[6] = ImageLoader.load("/png/hero/hero8.png");
			frames[7] = ImageLoader.load("/png/hero/hero9.png");
			frames[8] = ImageLoader.load("/png/hero/hero10.png");
		}

		if (chargeBar == null)
			chargeBar = ImageLoader.load("/png/hero/powerT.png");

		if (chargeImage == null)
			chargeImage = ImageLoader.load("/png/hero/powerC.png");

		if (bubbleImage == null)
			bubbleImage = ImageLoader.load("/png/other/lk.png");

		x = 0;
		y = groundY;
		setWeapon(weaponLevel);

		// A pet kept in petKind is rebuilt on each load.
		if (petKind != -1)
			game.pet = new PieHazard(petKind, game);

		// Besides resetting the counters, setState(0) clears StrongManCanvas.gamePaused.
		setState(0);
	}

	/**
	 * 更换大斧
	 * 
	 * @param level
	 */
	private void setWeapon(int level)
	{
		// The modulo keeps weaponLevel in 0..5, the column range of baseDamage in computeDamage.
		weaponLevel = level % 6;

		weaponImage = ImageLoader.load("/png/weapon/1" + level + ".png");

		weaponWidth = weaponImage.getWidth();

		// The axe sheet has three rows; swing poses show the third row by drawing the sheet 2 *
		// weaponHeight higher.
		weaponHeight = weaponImage.getHeight() / 3;
	}

	/**
	 * 设置精灵状态
	 * 
	 * @param state
	 */
	public final void setState(int state)
	{
		// Every call restarts the animation and the charge counters, even when the state does not
		// change.
		frameTick = 0;
		frame = 0;
		chargeLimit = 0;
		lastFrame = -1;
		chargeTick = 0;

		// spriteWidth and spriteHeight describe one row of the chosen sheet, and the divisor is
		// that sheet's row count.
		switch (state)
		{
		case 0: // Idle
			spriteWidth = frames[0].getWidth();
			StrongManCanvas.gamePaused = false;

			spriteHeight = frames[0].getHeight() / 3;
			break;

		case 1: // 快速挥击
			spriteWidth = frames[1].getWidth();
			spriteHeight = frames[1].getHeight() / 2;
			break;

		case 2: // 蓄力阶段
			spriteWidth = frames[0].getWidth();
			// paint divides by this, and it is 12 or 6, so the division in state 2 never sees
			// zero.
			chargeLimit = 12 / (powerUnlocked[6] ? 2 : 1);
			StrongManCanvas.gamePaused = false;
			spriteHeight = frames[0].getHeight() / 3;
			break;

		case 3: // 重击挥动
			spriteWidth = frames[2].getWidth();
			spriteHeight = frames[2].getHeight() / 2;
			break;

		case 4: // 旋转斧头攻击
			spriteWidth = frames[3].getWidth();
			spriteHeight = frames[3].getHeight() / 4;
			break;

		case 5: // 跳跃
			spriteWidth = frames[4].getWidth();
			// Snaps y to a row: at or above 72 goes to 72, anything lower goes to groundY; for
			// example y 100 becomes 132.
			if (y <= 72)
				y = 72;
			else
				y = groundY;
			spriteHeight = frames[4].getHeight() / 3;
			break;

		case 6: // 下落
			spriteWidth = frames[4].getWidth();
			spriteHeight = frames[4].getHeight() / 3;
			break;

		case 7: // 打到人
			spriteWidth = frames[5].getWidth();
			if (y <= 72)
				y = 72;
			else
				y = groundY;
			spriteHeight = frames[5].getHeight() / 2;
			break;

		case 8: // 弹飞
			spriteWidth = frames[6].getWidth();
			if (y <= 72)
				y = 72;
			else
				y = groundY;
			// Pauses the game until paint reaches frame 10 of state 8 and clears the flag.
			StrongManCanvas.gamePaused = true;
			spriteHeight = frames[6].getHeight() / 2;
			break;

		case 9: // 浪费攻击
			spriteWidth = frames[7].getWidth();
			spriteHeight = frames[7].getHeight() / 3;
			break;

		case 10: // 跟踪攻击
			spriteWidth = frames[8].getWidth();
			spriteHeight = frames[8].getHeight() / 3;
			// paint clears gamePaused again at frame 5 of this state.
			game.pause();
			break;

		case 11:// 击中怪物
			spriteWidth = frames[4].getWidth();
			spriteHeight = frames[4].getHeight() / 3;
			break;

		case 12: // 走向城门
			spriteWidth = frames[0].getWidth();
			spriteHeight = frames[0].getHeight() / 3;
			break;
		}

		this.state = state;
	}

	/**
	 * 主绘制入口：负责动画帧推进、状态机驱动、命中判定与特效生成。
	 */
	public final void paint(Graphics g)
	{
		// A full 128 by 149 clip lets the charge frame at (5,5) draw before any sprite clip is
		// set.
		g.setClip(0, 0, 128, 149);
		g.drawImage(chargeImage, 5, 5, Graphics.TOP | Graphics.LEFT);
		if (frameTick++ == 2)
		{
			frame++;
			frameTick = 0;
		}

		switch (state)
		{
		case 0: // 待机状态
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[0], x, y - spriteHeight - (frame % 3) * spriteHeight, Graphics.TOP | Graphics.LEFT);

			// The axe sits one pixel lower except on the third idle row, which makes hero and axe
			// bob together.
			if (frame % 3 == 2)
			{
				g.setClip(x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setClip(x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26) + 1, weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26) + 1, Graphics.TOP | Graphics.LEFT);
			}

			// On the upper row, a nonnegative entry in map row 7 at the column just ahead of the
			// hero starts a fall. For instance, if blockSize were 16, x 40, scrollX 0 and
			// spriteWidth 32 would give column 102 / 16 = 6, and index 5 would be read.
			if (y != groundY)
			{
				column = (x - game.scrollX + spriteWidth + 30) / game.blockSize;
				if (game.levelMap[7][column - 1] >= 0)
				{
					setState(6);
					return;
				}
			}
			return;

		case 1:
			hitCount = 0;
			// Frame 0 arms the strike and draws the wind-up, frame 1 draws the swing and strikes
			// once, and frame 2 ends the swing.
			if (frame == 0)
			{
				hitPending = true;
				damageTotal = 0;
				g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
				g.drawImage(frames[1], x, y - spriteHeight, Graphics.TOP | Graphics.LEFT);
				g.setClip(x - (weaponWidth - 15), y - spriteHeight - (weaponHeight - 19), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 15), y - spriteHeight - (weaponHeight - 19), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				int hitX = 0, hitY = 0;
				if (frame == 1)
				{
					g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
					g.drawImage(frames[1], x, y - spriteHeight - spriteHeight, Graphics.TOP | Graphics.LEFT);
					g.setClip(x + spriteWidth - 2, y - spriteHeight + (28 - weaponHeight / 2), weaponWidth, weaponHeight);
					g.drawImage(weaponImage, x + spriteWidth - 2, y - spriteHeight + (28 - weaponHeight / 2) - 2 * weaponHeight, Graphics.TOP | Graphics.LEFT);

					if (hitPending)
					{
						hitPending = false;
						for (int i = 0; i < StrongManCanvas.sprites.size(); i++)
						{
							Sprite sprite = (Sprite) StrongManCanvas.sprites.elementAt(i);
							// Targets must be in state 0 on the hero's row and not of type 0;
							// reach runs from half the hero's width to the axe tip.
							if (sprite == null || sprite.type == 0 || sprite.state != 0 || sprite.y != y)
								continue;
							if (sprite.x > x + spriteWidth / 2 && sprite.x < x + spriteWidth + weaponWidth)
							{
								hitX = sprite.x + sprite.width / 2;
								hitY = sprite.y;
								// Types 9 and above take damage only with powerUnlocked[4];
								// without it, type 10 moves to state 3 and the others are left
								// alone.
								if (sprite.type >= 9)
								{
									if (powerUnlocked[4])
									{
										if (sprite.type == 10)
											sprite.setState(2);
										else
											sprite.setState(1);

										int dmg = computeDamage(0, sprite.type);
										StrongManCanvas.effects.addElement(new Coin(hitX, hitY, dmg));
										damageTotal += dmg;
										hitCount++;
										ready = false;
									}
									else
									{
										if (sprite.type == 10)
											sprite.setState(3);
									}
								}
								else
								{
									sprite.setState(1);
									int dmg = computeDamage(0, sprite.type);
									StrongManCanvas.effects.addElement(new Coin(hitX, hitY, dmg));
									damageTotal += dmg;
									hitCount++;
									ready = false;
								}
							}
						}
						// The pet counts swings only while petKind is 0 and the pet is
						// on the same row, ahead of the player. On the last hit, kind 0 switches
						// to its blinking phase 3.
						if (game.pet != null && petKind == 0 && y == game.pet.y && x < game.pet.x)
						{
							ready = false;
							game.pet.hitsLeft--;
							if (game.pet.hitsLeft == 0 && game.pet.kind == 0)
								game.pet.setPhase(3);
						}
					}
					// 一次命中多个目标时追加一次合计伤害提示
					if (hitCount >= 2)
					{
						// hitX and hitY are those of the last sprite hit; for example, hits of 10
						// and 15 make damageTotal 25, so this coin shows 12.
						StrongManCanvas.effects.addElement(new Coin(hitX, hitY, damageTotal / 2));
						hitCount = 0;
					}
				}
				else
				{
					g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
					g.drawImage(frames[1], x, y - spriteHeight - spriteHeight, Graphics.TOP | Graphics.LEFT);
					g.setClip(x + spriteWidth - 2, y - spriteHeight + (28 - weaponHeight / 2), weaponWidth, weaponHeight);
					g.drawImage(weaponImage, x + spriteWidth - 2, y - spriteHeight + (28 - weaponHeight / 2) - 2 * weaponHeight, Graphics.TOP | Graphics.LEFT);
					// With no sprite or pet hit, the swing becomes the miss state unless
					// powerUnlocked[5] is set. ready is set back afterwards so the next swing
					// starts armed.
					if (ready && !powerUnlocked[5])
						setState(9);
					else
						setState(0);
					ready = true;
				}
			}
			return;

		case 2: // 蓄力阶段
			chargeTick++;
			g.setClip(10, 10, 56, 6);
			// With chargeLimit 12 and chargeTick 6, fill is 28 and the bar image sits at x -18;
			// over a full charge it slides right by 56 pixels inside the 56-pixel clip.
			int fill = 56 * chargeTick / chargeLimit;
			g.drawImage(chargeBar, -46 + fill, 10, Graphics.TOP | Graphics.LEFT);
			// Reaching the limit starts the heavy swing, state 3.
			if (chargeTick == chargeLimit)
			{
				chargeTick = 0;
				setState(3);
			}

			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[0], x, y - spriteHeight - (frame % 3) * spriteHeight, Graphics.TOP | Graphics.LEFT);

			if (frame % 3 == 2)
			{
				g.setClip(x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setClip(x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26) + 1, weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26) + 1, Graphics.TOP | Graphics.LEFT);
			}

			// This is the same ledge check as in state 0.
			if (y != groundY)
			{
				int col = (x - game.scrollX + spriteWidth + 30) / game.blockSize;
				if (game.levelMap[7][col - 1] >= 0)
				{
					setState(6);
					return;
				}
			}
			return;

		case 3: // 重击挥动
			g.setClip(10, 10, 56, 6);
			// The bar is drawn full at rest and the pose alternates two rows; paint itself leaves
			// state 3 only through the fall check below.
			g.drawImage(chargeBar, 10, 10, Graphics.TOP | Graphics.LEFT);
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[2], x, y - spriteHeight - (frame % 2) * spriteHeight, Graphics.TOP | Graphics.LEFT);
			g.setClip(x - (weaponWidth - 28), y - spriteHeight - (weaponHeight - 26), weaponWidth, weaponHeight);
			g.drawImage(weaponImage, x - (weaponWidth - 28), y - spriteHeight - (weaponHeight - 26), Graphics.TOP | Graphics.LEFT);

			if (y != groundY)
			{
				// This check reads the column under x + 15 rather than one column ahead.
				int col = (x - game.scrollX + 15) / game.blockSize;
				if (game.levelMap[7][col] >= 0)
				{
					setState(6);
					return;
				}
			}
			return;

		case 4: // 旋转斧头攻击
		{
			int hitX = 0, hitY = 0;
			// Frames 0 and 1 each lift the hero 30 pixels and frames 2 and 3 lower it 30, so on
			// frame 3 y is back where the spin began and the hit test uses the usual row.
			// lastFrame makes each step happen once per frame.
			if (frame != lastFrame)
			{
				if (frame < 2)
					y -= 30;
				else if (frame < 4)
					y += 30;
				lastFrame = frame;
			}

			hitCount = 0;
			g.setClip(x + offsetX, y - spriteHeight, spriteWidth, spriteHeight);
			// The spin sheet has four rows, and frames 0 to 3 index them directly.
			g.drawImage(frames[3], x + offsetX, y - spriteHeight - frame * spriteHeight, Graphics.TOP | Graphics.LEFT);

			if (frame == 0)
			{
				hitPending = true;
				damageTotal = 0;
				g.setClip(x - (weaponWidth - 31), y - spriteHeight - (weaponHeight - 44), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 31), y - spriteHeight - (weaponHeight - 44), Graphics.TOP | Graphics.LEFT);
			}
			else if (frame == 1)
			{
				g.setClip(x - (weaponWidth - 40), y - spriteHeight - (weaponHeight - 30), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 40), y - spriteHeight - (weaponHeight - 30), Graphics.TOP | Graphics.LEFT);
			}
			else if (frame == 2)
			{
				g.setClip(x - (weaponWidth - 40), y - spriteHeight, weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 40), y - spriteHeight - weaponHeight, Graphics.TOP | Graphics.LEFT);
			}
			else if (frame == 3)
			{
				g.setClip(x + spriteWidth, y - spriteHeight + (50 - weaponHeight / 2), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x + spriteWidth, y - spriteHeight + (50 - weaponHeight / 2) - 2 * weaponHeight, Graphics.TOP | Graphics.LEFT);

				// hitPending is cleared here only by the pet branch, so this pass can
				// repeat on each paint of frame 3. Sprites it strikes leave state 0 and are
				// skipped on later passes.
				if (hitPending)
				{
					for (int i = 0; i < StrongManCanvas.sprites.size(); i++)
					{
						Sprite sprite = (Sprite) StrongManCanvas.sprites.elementAt(i);
						if (sprite == null || sprite.state != 0)
							continue;
						if (y == sprite.y && sprite.x > x + spriteWidth / 2 && sprite.x < x + spriteWidth + weaponWidth)
						{
							hitX = sprite.x + sprite.width / 2;
							hitY = sprite.y;
							// Types 9, 10 and 12 need powerUnlocked[4] here too, with the same
							// state-3 case for type 10.
							if (sprite.type == 10 || sprite.type == 9 || sprite.type == 12)
							{
								if (powerUnlocked[4])
								{
									sprite.setState(2);
									int dmg = computeDamage(0, sprite.type);
									StrongManCanvas.effects.addElement(new Coin(hitX, hitY, dmg));
									damageTotal += dmg;
									hitCount++;
								}
								else
								{
									if (sprite.type == 10)
										sprite.setState(3);
								}
							}
							else
							{
								// Unlike the quick swing, this pass also strikes type 0, which
								// goes to state 1 while other types go to state 2; damage uses
								// mode 1.
								if (sprite.type == 0)
									sprite.setState(1);
								else
									sprite.setState(2);
								int dmg = computeDamage(1, sprite.type);
								StrongManCanvas.effects.addElement(new Coin(hitX, hitY, dmg));
								damageTotal += dmg;
								hitCount++;
							}
						}
					}
					if (game.pet != null && petKind == 0 && y == game.pet.y && x < game.pet.x)
					{
						hitPending = false;
						game.pet.hitsLeft--;
						if (game.pet.hitsLeft == 0 && game.pet.kind == 0)
							game.pet.setPhase(3);
					}
				}
				if (hitCount >= 2)
				{
					StrongManCanvas.effects.addElement(new Coin(hitX, hitY, damageTotal / 2));
					hitCount = 0;
				}
			}
			else
			{
				g.setClip(x + offsetX, y - spriteHeight, spriteWidth, spriteHeight);
				g.drawImage(frames[3], x + offsetX, y - spriteHeight - 3 * spriteHeight, Graphics.TOP | Graphics.LEFT);
				g.setClip(x + spriteWidth, y - spriteHeight + (50 - weaponHeight / 2), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x + spriteWidth, y - spriteHeight + (50 - weaponHeight / 2) - 2 * weaponHeight, Graphics.TOP | Graphics.LEFT);
				setState(0);
			}
			return;
		}

		case 5: // 跳跃
			if (frame != lastFrame)
			{
				// The jump rises (4 - frame)^2 * 2 pixels per frame (32, 18, 8, 2), so from the
				// ground at 132 it reaches 72 exactly on frame 3.
				y -= (4 - frame) * (4 - frame) * 6 / 3;
				lastFrame = frame;
			}

			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[4], x, y - 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);
			g.setClip(x - (weaponWidth - 38), y - spriteHeight - (weaponHeight - 23), weaponWidth, weaponHeight);
			g.drawImage(weaponImage, x - (weaponWidth - 38), y - spriteHeight - (weaponHeight - 23), Graphics.TOP | Graphics.LEFT);

			// A negative entry under the hero's front edge, with y at 72 or lower on screen, lands
			// the hero on the upper row; otherwise the hero falls. A jump from 72 peaks at 12 and
			// so always falls.
			if (frame == 3)
			{
				byte tile = game.levelMap[7][(x - game.scrollX + spriteWidth) / game.blockSize];
				if (tile < 0 && y >= 72)
					setState(0);
				else
					setState(6);
			}
			return;

		case 6: // 下落
			if (frame != lastFrame)
			{
				// The fall drops frame^2 * 2 pixels per frame (0, 2, 8, 18), 28 in total.
				y += (frame) * (frame) * 6 / 3;
				lastFrame = frame;
			}

			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[4], x, y - 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);

			g.setClip(x - (weaponWidth - 38), y - spriteHeight - (weaponHeight - 23), weaponWidth, weaponHeight);
			g.drawImage(weaponImage, x - (weaponWidth - 38), y - spriteHeight - (weaponHeight - 23), Graphics.TOP | Graphics.LEFT);

			if (frame == 3)
			{
				// Frame 3 snaps y to a row: a fall from 72 reaches 100 and lands at groundY, while
				// a fall from 12 reaches 40 and lands at 72.
				if (y > 72)
					y = groundY;
				else
					y = 72;


				// On the upper row, a nonnegative entry under x + spriteWidth + 15 restarts the
				// fall, which then ends on the ground.
				if (y == 72)
				{
					if (game.levelMap[7][(x - game.scrollX + spriteWidth + 15) / game.blockSize] >= 0)
					{
						setState(6);
						return;
					}
				}
				setState(0);
			}
			return;

		case 7: // 打到人
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[5], x, y - spriteHeight - frame % 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);

			if (frame == 10)
				setState(0);
			return;

		case 8: // 弹飞
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			if (frame != lastFrame)
				lastFrame = frame;

			// Row 0 shows for frames 0 to 4 and row 1 for frames 5 to 9; frame 10 ends the pause
			// and returns to idle.
			if (frame < 5)
			{
				g.drawImage(frames[6], x, y - spriteHeight, Graphics.TOP | Graphics.LEFT);
			}
			else if (frame >= 5 && frame < 10)
			{
				g.drawImage(frames[6], x, y - 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);
			}
			else if (frame >= 10)
			{
				g.drawImage(frames[6], x, y - 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);
				StrongManCanvas.gamePaused = false;
				setState(0);
			}
			return;

		case 9: // 浪费攻击
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[7], x, y - spriteHeight - frame % 3 * spriteHeight, Graphics.TOP | Graphics.LEFT);

			// The axe sits 4 pixels in from the hero's edge on frames 0 and 3 and 2 pixels in
			// otherwise; the bubble and text draw in both branches.
			if (frame % 3 == 0)
			{
				g.setClip(x + spriteWidth - 4, y - spriteHeight + (25 - weaponHeight / 2), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x + spriteWidth - 4, y - spriteHeight + (25 - weaponHeight / 2) - 2 * weaponHeight, Graphics.TOP | Graphics.LEFT);

				if (showLabel)
				{
					g.setClip(x + spriteWidth, y - spriteHeight - 5, 69, 27);
					g.drawImage(bubbleImage, x + spriteWidth, y - spriteHeight - 5, Graphics.TOP | Graphics.LEFT);
					g.drawString("打空了!", x + spriteWidth + 2, y - spriteHeight - 3, Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				g.setClip(x + spriteWidth - 2, y - spriteHeight + (25 - weaponHeight / 2), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x + spriteWidth - 2, y - spriteHeight + (25 - weaponHeight / 2) - 2 * weaponHeight, Graphics.TOP | Graphics.LEFT);
				if (showLabel)
				{
					g.setClip(x + spriteWidth, y - spriteHeight - 5, 69, 27);
					g.drawImage(bubbleImage, x + spriteWidth, y - spriteHeight - 5, Graphics.TOP | Graphics.LEFT);
					g.drawString("打空了!", x + spriteWidth + 2, y - spriteHeight - 3, Graphics.TOP | Graphics.LEFT);
				}
			}

			// On the upper row, a nonnegative entry at the column after the hero's x starts a fall
			// and ends the bubble. setState resets frame, so the frame 3 check below cannot also
			// fire.
			if (y != groundY)
			{
				if (game.levelMap[7][(x - game.scrollX) / game.blockSize + 1] >= 0)
				{
					frame = 0;
					setState(6);
					showLabel = false;
				}
			}

			if (frame == 3)
			{
				setState(0);
				showLabel = false;
			}
			return;

		case 10: // 跟踪攻击
			if (frame != lastFrame)
				lastFrame = frame;

			if (frame < 3)
			{
				// State 10 draws 32 pixels left of x; frames 3 and 4 hold row 2 another 5 pixels
				// left, and frame 5 ends the pause started in setState.
				g.setClip(x - 32, y - spriteHeight, spriteWidth, spriteHeight);
				g.drawImage(frames[8], x - 32, y - spriteHeight - frame % 3 * spriteHeight, Graphics.TOP | Graphics.LEFT);
			}
			else if (frame >= 3 && frame < 5)
			{
				g.setClip(x - 32 - 5, y - spriteHeight, spriteWidth, spriteHeight);
				g.drawImage(frames[8], x - 32 - 5, y - spriteHeight - 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);
			}
			else if (frame >= 5)
			{
				g.setClip(x - 32 - 5, y - spriteHeight, spriteWidth, spriteHeight);
				g.drawImage(frames[8], x - 32 - 5, y - spriteHeight - 2 * spriteHeight, Graphics.TOP | Graphics.LEFT);
				StrongManCanvas.gamePaused = false;
				setState(0);
			}
			return;

		case 11://击中怪物状态
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			// State 11 shows one jump-sheet row for a single paint and returns to idle.
			g.drawImage(frames[4], x, y - spriteHeight, Graphics.TOP | Graphics.LEFT);
			setState(0);
			return;
			
		case 12: // 走向城门
			// The hero walks 4 pixels per paint until half of it passes x 128; with spriteWidth 32
			// that means x 112, 28 paints from x 0.
			x += 4;
			g.setClip(x, y - spriteHeight, spriteWidth, spriteHeight);
			g.drawImage(frames[0], x, y - spriteHeight - (frame % 3) * spriteHeight, Graphics.TOP | Graphics.LEFT);

			if (frame % 3 == 2)
			{
				g.setClip(x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26), weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26), Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.setClip(x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26) + 1, weaponWidth, weaponHeight);
				g.drawImage(weaponImage, x - (weaponWidth - 32), y - spriteHeight - (weaponHeight - 26) + 1, Graphics.TOP | Graphics.LEFT);
			}

			if (x >= 128 - spriteWidth / 2)
			{
				// Level teardown releases level images and per-level powers and the pet before
				// clearing the loader cache. loadResources reloads the weapon; the hero frames are
				// kept.
				for (int i = 0; i < powerUnlocked.length; ++i)
					powerUnlocked[i] = false;
				petKind = -1;
				game.pet = null;
				weaponImage = null;
				game.levelMap = null;
				game.backgroundImage = null;
				ImageLoader.clear();

				// Only a cleared level charges coins; otherwise the controller's gameOver runs and
				// coins are kept.
				if (game.levelCleared)
				{
					coins -= StrongManCanvas.getRequiredMoney(StrongManCanvas.level - 1);
					game.state = 5;
				}
				else
				{
					game.state = 6;
					StrongManMIDlet.controller.gameOver();
				}
				// Both lists are emptied after the game state changes, whichever outcome was
				// taken.
				StrongManCanvas.sprites.removeAllElements();
				StrongManCanvas.effects.removeAllElements();
			}
			return;
		}
	}

	/**
	 * 根据模式与敌人/障碍类型计算命中伤害。
	 */
	private int computeDamage(int mode, int enemyType)
	{
		// Rows are mode 0 (quick swing) and mode 1 (spin), columns are weapon levels 0 to 5, and
		// both tables are built again on each call.
		int[][] baseDamage = new int[][]{{10, 15, 25, 40, 60, 70}, {15, 20, 35, 70, 100, 80}};
		int[] typeMultiplier = new int[]{10, 10, 5, 15, 5, 10, 10, 30, 15, 20, 20, 30, 20};
		int base = 0;
		// A spin at level 5 deals 100 plus 0, 20 or 40; Math.abs keeps the remainder of nextInt %
		// 3 in 0..2.
		if (mode == 1 && weaponLevel == 5)
			base = baseDamage[1][5] + Math.abs(random.nextInt() % 3) * 20;
		else
			base = baseDamage[mode][weaponLevel];

		// enemyType is 0..12, as in Sprite; the thieves 9 and 12 share 20. Type 4 adds 0, 5 or
		// 10 to its 5.
		int multiplier = typeMultiplier[enemyType];
		if (enemyType == 4)
			multiplier += Math.abs(random.nextInt() % 3) * 5;

		// For example, a quick swing at weapon level 2 on type 7 gives 25 * 30 / 10 = 75, and on
		// type 2 gives 25 * 5 / 10 = 12.
		return base * multiplier / 10;
	}
}
