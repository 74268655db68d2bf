/*
 * Animates a pet that stands on the player's row, running a four-phase state machine with one
 * sprite sheet per phase, all loaded in the constructor. setPhase picks a phase's sheet and row
 * height. paint, called once per drawn frame, advances the row every third call and changes phase
 * itself. In phase 0 the pet strikes the first sprite in reach and plays phase 1. Player's swings
 * lower hitsLeft and put a kind 0 pet into phase 3.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PieHazard
{
	private int phase;
	public int timeLeft = 30;
	public int hitsLeft = 3;
	public int kind;

	private StrongManCanvas game;
	private int width;
	private int height;
	private int tick;
	private int frame = 0;
	private Image[] frames = new Image[4];

	public int x = 0;
	public int y = 132;
	/**
	 * Armed on each frame advance in phase 0, so the target scan runs once per frame, not once per
	 * paint.
	 */
	private boolean strikeReady;

	/**
     * 宠物阶段：
     * 0 = 待命，1 = 出击，2 = 两段动画，3 = 闪烁
	 */
	public PieHazard(int kind, StrongManCanvas canvas)
	{
		this.game = canvas;
		this.kind = kind;

		if (kind == 0)
			hitsLeft = 3;
		else
			hitsLeft = 0;

		for (int i = 0; i < 4; ++i)
			frames[i] = ImageLoader.load("/png/pie/pie" + kind + i + ".png");

		setPhase(0);
	}

	/**
	 * 切换宠物阶段并重置帧索引，确保动画不残留。
	 */
	public final synchronized void setPhase(int state)
	{
		phase = state;
		tick = 0;
		frame = 0;
		width = frames[state].getWidth();
		// Each sheet stacks equal rows vertically (4 idle rows, 2 for phases 1 and 2, 1 for phase
		// 3); paint shows a row by shifting the sheet up by row times height inside a one-row
		// clip.
		switch (state)
		{
		case 0: // Idle
			height = frames[state].getHeight() / 4;
			break;
		case 1: // 出击
			height = frames[state].getHeight() / 2;
			break;
		case 2:
			height = frames[state].getHeight() / 2;
			break;
		case 3: // 闪烁
			height = frames[state].getHeight();
			break;
		}
	}

	/**
	 * 渲染宠物，状态机根据阶段驱动帧变化，并与玩家发生碰撞判定。
	 */
	public final synchronized void paint(Graphics g)
	{
		// tick runs 0, 1, 2, so frame rises once every third paint; frame == 12 below therefore
		// takes 36 paints.
		if (tick++ == 2)
		{
			frame++;
			tick = 0;
		}

		g.setClip(x, y - height, width, height);
		switch (phase)
		{
		case 0: // 待命
			if (tick == 0)
				strikeReady = true;
			g.drawImage(frames[phase], x, y - height - frame % 4 * height, Graphics.TOP | Graphics.LEFT);
			if (game.levelEnded)
			{
				x = game.player.x - width; // show behind the player
			}
			else
			{
				// Away from level end, the pet switches between x 0 and 60 every 12 frames.
				if (frame == 12)
				{
					if (x == 0)
						x = 60;
					else
						x = 0;
					frame = 0;
				}
			}

			if (strikeReady && !game.levelEnded)
			{
				strikeReady = false;
				for (int i = 0; i < StrongManCanvas.sprites.size(); i++)
				{
					Sprite sprite = (Sprite) StrongManCanvas.sprites.elementAt(i);
					if (sprite == null || (sprite.type != 1 && sprite.type != 2 && sprite.type != 3 && sprite.type != 7) || sprite.state != 0 || sprite.y != y)
						continue;
					// The pet strikes sprites of types 1, 2, 3 and 7 in state 0 on its row, from
					// 50 pixels in up to its right edge, then plays phase 1.
					if (sprite.x > x + 50 && sprite.x < x + width)
					{
						sprite.setState(1);
						StrongManCanvas.effects.addElement(new Coin(sprite.x + sprite.width / 2, sprite.y, 0));
						setPhase(1);
						return;
					}
				}
				if (kind == 0 && game.player.state == 7 && game.player.x > x)
				{
					game.player.setState(8);
					return;
				}
			}
			break;

		case 1: // 出击
			g.drawImage(frames[phase], x, y - height - frame % 2 * height, Graphics.TOP | Graphics.LEFT);
			if (frame == 3)
			{
				setPhase(0);
				return;
			}
			break;

		case 2:
			if (frame < 2)
			{
				g.drawImage(frames[phase], x, y - height, Graphics.TOP | Graphics.LEFT);
			}
			else if (frame >= 2 && frame < 4)
			{
				g.drawImage(frames[phase], x, y - 2 * height, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				setPhase(0);
				return;
			}
			break;

		case 3: // 闪烁
			// Odd frames skip the draw, which makes the pet blink.
			if (frame % 2 == 0)
				g.drawImage(frames[phase], x, y - height, Graphics.TOP | Graphics.LEFT);
			hitsLeft--;
		}
	}
}
