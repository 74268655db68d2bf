/*
 * A coin effect that adds its amount to Player.coins when it is constructed, then slides one pixel
 * left on each draw unless the game is paused. A coin created at or above y 72 drops to the ledge
 * at 72, and one between 72 and 132 drops to the ground at 132. A coin at rest plays a short
 * animation with a hop at frame 2, and it leaves StrongManCanvas.effects when frame reaches 8.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Coin
{
	private int sizeType;
	public static Image[] images = new Image[3];
	private int x, y;
	private int animTick;
	private int frame;
	private static byte[] widths = {13,14,10};
	private static byte[] heights = {10,15,11};
	
	private boolean
	falling = false,
	landingOnLedge = false;
	
	public Coin(int posX, int posY,int amt)
	{
		// Amounts under 50 give sizeType 0, 50 to 99 give 1, and 100 or more give 2, so 75 picks
		// the middle coin.
		if (amt < 50) sizeType=0;
		else if (amt >= 50 && amt < 100) sizeType=1;
		else sizeType=2;
		x = posX;
		y = posY;
		if (y <= 72) landingOnLedge = true;
		else if (y > 72 && y < 132) falling = true;
		Player.coins+=amt;
	}

	public final void draw(Graphics g)
	{
		// animTick is tested before it is incremented, so frame advances once every three draws.
		if (animTick++ == 2)
		{
			frame++;
			animTick = 0;
		}
		
		if (!StrongManCanvas.gamePaused) x--;
		if (falling || landingOnLedge)
		{
            if (sizeType==0) {
                g.setClip(x, y - heights[sizeType], widths[sizeType], heights[sizeType]);
                // The clip shows one cell, and the strip is shifted up by frame % 4 cells; for the
                // small coin (height 10) at frame 3 the image starts 30 pixels higher.
                g.drawImage(images[sizeType],x, y - heights[sizeType] - (frame % 4) * heights[sizeType], 0);
            }
			else {
				g.setClip(x, y - heights[sizeType], widths[sizeType], heights[sizeType]);
				g.drawImage(images[sizeType], x, y - heights[sizeType], 0);
			}
						
			// The drop grows with the square of frame: 0, 5, 20, then 45 pixels per draw for
			// frames 0 to 3.
			y += frame * frame * 5;
			
			if (landingOnLedge && y >= 72) 
			{
				y = 72;
				landingOnLedge = false;
				frame = 0;
			}

            if (y >= 132) {
                y = 132;
                falling = false;
            }

            return;
		}
		
		if (frame < 2)
        {
            if (sizeType==0) {
                g.setClip(x, y - heights[sizeType], widths[sizeType], heights[sizeType]);
                g.drawImage(images[sizeType], x, y - heights[sizeType] - (frame % 4) * heights[sizeType], 0);
            }
            else {
                g.setClip(x, y - heights[sizeType], widths[sizeType], heights[sizeType]);
                g.drawImage(images[sizeType], x, y - heights[sizeType], 0);
            }
		}
			
		if (frame == 2)
        {
            if (sizeType==0) {
                g.setClip(x, y - heights[sizeType] - 5, widths[sizeType], heights[sizeType]);
                // At frame 2 the clip and the image are both raised 5 pixels, which gives a
                // one-step hop.
                g.drawImage(images[sizeType], x, y - heights[sizeType] - (frame % 4) * heights[sizeType] - 5, 0);
            }
            else {
                g.setClip(x, y - heights[sizeType] - 5, widths[sizeType], heights[sizeType]);
                g.drawImage(images[sizeType], x, y - heights[sizeType] - 5, 0);
            }
		}
		else if (frame > 2 && frame < 8)
        {
            if (sizeType==0) {
                g.setClip(x, y - heights[sizeType], widths[sizeType], heights[sizeType]);
                g.drawImage(images[sizeType], x, y - heights[sizeType] - (frame % 4) * heights[sizeType], 0);
            }
            else {
                g.setClip(x, y - heights[sizeType], widths[sizeType], heights[sizeType]);
                // Larger coins alternate between two cells during frames 3 to 7.
                g.drawImage(images[sizeType], x, y - heights[sizeType] - (frame % 2) * heights[sizeType], 0);
            }
		}
		else if (frame == 8)
		{
			// Nothing is drawn from frame 8 on; the coin drops out of the effects list here.
			StrongManCanvas.effects.removeElement(this);
		}
	}
}
