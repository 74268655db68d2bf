/*
 * Runs the whole game on one full-screen 128x149 canvas: the integer state picks what paint draws
 * and how keyPressed reacts, and key handlers, worker threads and the frame loop move between
 * screens by assigning it. run is the frame loop, with at least 50 ms per frame; while state is 2
 * and nothing is paused it calls updateGame, which scrolls the map, spawns sprites and counts
 * level time. updateGame and the game branch of paint both hold lock, so the sprite list and map
 * are not changed during a draw. startGame loads a level on its own thread and sets state 2 when
 * done; finishLevel ends the level when its time runs out. A one-byte progress record is kept
 * through accessRecordStore, and saves, sound and ranking go through ScoreBoard.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class StrongManCanvas extends Canvas implements Runnable {

	/**
	 * The canvas most recently constructed; the level-start thread hands it to new Player objects.
	 */
	public static StrongManCanvas instance;
	private Image startLogo;
	private Image soundIcon;
	private Image inMenuImage;

	/**
	 * Step counter of the level-start thread, drawn as the state 9 progress bar and reset to 0
	 * when that thread finishes.
	 */
	private int loadProgress = 0;
	/**
	 * Horizontal map offset in pixels: 0 at level start, minus one on each frame that is not
	 * paused; map column c is drawn at c * 12 + scrollX.
	 */
	public int scrollX;
	/**
	 * Edge in pixels of a map cell and of each cell in the cellTiles sheet.
	 */
	public final int blockSize = 12;
	/**
	 * Offset of the two background copies; it runs from 0 down to -128 and then wraps back to 0.
	 */
	public int backgroundX = 0;

	/**
	 * Tile codes indexed [row][col]: 0 is empty, any other value draws tile abs(value), and a
	 * negative value also marks the cell for the row 6/7 overlay and ledgeAhead.
	 */
	public byte[][] levelMap;
	/**
	 * Only used while loadLevel widens the map; null before and after.
	 */
	public byte[][] mapBuffer;
	private int mapWidth;
	private int mapHeight;
	/**
	 * Number of tile columns in the cellTiles sheet, rounded up in loadLevel.
	 */
	private int cellsPerRow;

	private Image menuBackground;
	private Image wordImage;
	private Image selectIcon;
	public Image backgroundImage;
	public Image cellTiles;
	private Image goldDigits;
	private Image timeDigits;
	private Image tipImage;
	private Image goldIcon;
	private Image timeIcon;
	private Image winImage;
	private Image dialogImage;
	private Image pictureImage;

	/**
	 * Shows the level-time banner until 10 elapsed ticks have passed; returnToMenu turns it back
	 * on.
	 */
	private boolean showTimeHint = true;
	private Image[] moneyImages;
	/**
	 * Help page 0 to 5, clamped at both ends in keyPressed.
	 */
	private int helpPage = 0;
	/**
	 * Frame counter for the start screen, 0 to 60, that drives the blinking prompt.
	 */
	private int animFrame = 0;
	/**
	 * In the pause menu, true replaces the menu list with the sound toggle.
	 */
	private boolean soundMenuOpen;

	/**
	 * Ends the run loop, which then calls StrongManMIDlet.exitApp.
	 */
	private boolean stopped = false;

	private Font font;

	/**
	 * Frames since the last tick; a tick happens when it reaches 6, so one tick is 7 frames.
	 */
	private long tickCounter;
	/**
	 * Level time in ticks; two ticks count as one second of levelTime, as drawHud shows levelTime
	 * - elapsedTicks / 2.
	 */
	private long elapsedTicks = 0L;
	private long hintStartTime;
	/**
	 * elapsedTicks when the fire key went down (or when pause was called); updateGame compares it
	 * with elapsedTicks to detect a held key.
	 */
	private long timeMark;

	private SpriteLoader assetLoader;
	/**
	 * True while the level-start thread runs; startGame returns at once while it is set.
	 */
	public boolean loading;
	/**
	 * Read by the loader thread; when true that thread stops and goes back to state 0.
	 */
	private boolean loadFailed;

	/**
	 * Current level number: 0 before the first level, and startGame raises it by one before
	 * loading, so play uses 1 to 7.
	 */
	public static int level = 0;
	/**
	 * Cursor shared by the main menu (0 to 5) and the pause menu (0 to 3); both wrap around.
	 */
	private int menuIndex = 0;
	/**
	 * Seconds per level, 60 or 75, set at level start.
	 */
	private int levelTime = 60;
	public ShopScreen subScreen;
	/**
	 * Ranking rows for state 12, each holding a '*' between the name part and the amount part.
	 */
	private String[] rankNames;

	public boolean paused = false;

	private boolean showingHint;

	/**
	 * Number of completed loader steps, kept in the record store "sms"; 4 or more means done,
	 * which picks the second start-screen image and lets any key go straight to the menu.
	 */
	private byte saveByte;

	/**
	 * Page 0 of the intro shows the first six lines, page 1 the rest.
	 */
	private final String[] storyLines = {
			"\u5728\u4e2d\u4e16\u7eaa\u7684\u6b27\u6d32\uff0c\u7531",
			"\u4e8e\u653f\u5e9c\u7684\u5012\u53f0\uff0c\u843d\u9b44",
			"\u7235\u58eb\u500d\u53d7\u6076\u9738\u7684\u6b3a\u538b",
			"\u6211\u662f\u4e2a\u6076\u9738\uff0c\u6211\u6015\u8c01\u3002",
			"\u54c8\u54c8\u54c8\u54c8\uff01",
			"\u542c\u8bf4\u6700\u8fd1\u8fd9\u4e2a\u9547\u65b0\u642c",
			"\u6765\u4e00\u4e2a\u7684\u7235\u58eb\uff0c\u90a3\u8001",
			"\u5934\u6ca1\u4ec0\u4e48\u53ef\u662f\u4ed6\u7684\u5973",
			"\u513f\u5374\u5f88\u6f02\u4eae\uff0c\u6211\u8981\u628a",
			"\u4ed6\u7684\u5973\u513f\u5a36\u6765\uff0c\u563f\u563f" };
	private int storyPage = 0;

	/**
	 * Indexed [scene][speaker][line]: speaker 0 is drawn at the top from x 30, speaker 1 lower
	 * from x 1, y 64. Scene 0 is shown only before the first level; otherwise scene level + 1 is
	 * shown.
	 */
	private final String[][][] dialogLines = {
			{
					{ "\u8001\u5934\uff0c\u542c\u8bf4\u4f60", "\u521a\u642c\u6765\u7684\uff0c\u53eb",
							"\u4f60\u5973\u513f\u51fa\u6765\uff0c", "\u6211\u8981\u5e26\u8d70\u5979\u3002" },
					{ "\u4f60\uff0c\u4f60\u4e0d\u80fd\u8fd9", "\u4e48\u505a\uff0c\u90a3\u662f\u6211",
							"\u552f\u4e00\u7684\u5973\u513f\uff0c", "\u6211\u7edd\u4e0d\u4f1a\u8ba9\u4f60", "\u5e26\u8d70\u5979" } },
			{
					{ "\u770b\u6765\u4f60\u662f\u8eab\u65e0", "\u5206\u6587\u4e86\uff0c\u6211\u53ef",
							"\u4ee5\u5e2e\u4f60\u6062\u590d\u8eab", "\u4efd\uff0c\u4f46\u5fc5\u987b\u628a",
							"\u5973\u513f\u5ac1\u7ed9\u6211" },
					{ "\u597d\u5427\uff0c\u6211\u7b54\u5e94", "\u4f60\u7684\u6761\u4ef6\uff0c\u5148",
							"\u62ff400\u78c5\u6765\uff0c", "\u6211\u8981\u95ee\u95ee\u5927\u4e3b", "\u6559\u7684\u610f\u601d" } },
			{
					{ "\u8fd9\u662f400\u78c5\uff0c", "\u5feb\u53eb\u4f60\u5973\u513f\u8ddf", "\u6211\u8d70\u5427" },
					{ "\u8fd9\u70b9\u94b1\u4e0d\u591f\u554a\uff0c", "\u518d\u53bb\u627e700\u78c5",
							"\u5427\uff0c\u5927\u4e3b\u6559\u8bf4", "\u8981\u62ff\u94b1\u53bb\u758f\u901a", "\u5173\u7cfb" } },
			{
					{ "\u8fd9\u662f\u4f60\u8981\u7684\uff0c", "\u5dee\u4e0d\u591a\u4e86\u5427\uff0c",
							"\u5148\u53eb\u4f60\u5973\u513f\u51fa", "\u6765" },
					{ "\u8fd8\u5dee\u5f88\u591a\u5462\uff0c", "\u518d\u62ff1300\u78c5\u6765\uff0c",
							"\u5927\u4e3b\u6559\u529e\u8fd9\u4e8b", "\u5f88\u9700\u8981\u94b1\u5462" } },
			{
					{ "\u8fd9\u56de\u591f\u4e86\u5427\uff0c", "\u5feb\u628a\u4f60\u5973\u513f\u4ea4", "\u51fa\u6765" },
					{ "\u5927\u4e3b\u6559\u5df2\u7ecf\u56de", "\u8bdd\u4e86\u5c31\u5dee\u5730\u65b9",
							"\u5b98\u4e86,\u518d\u641e2200", "\u78c5\u5427\u3002\u6211\u5973\u513f", "\u5f88\u60f3\u4f60\u54e6\u3002" } },
			{
					{ "\u8fd9\u662f\u6700\u540e\u4e00\u6b21", "\u4e86\uff0c\u628a\u94b1\u62ff\u8d70\uff0c",
							"\u5feb\u53eb\u4f60\u5973\u513f\u51fa", "\u6765" },
					{ "\u522b\u6025\uff0c\u5927\u4e3b\u6559", "\u8bf4\u518d\u90013400\u78c5",
							"\u5c31\u53ef\u4ee5\u4e86\uff0c\u5feb", "\u53bb\u51c6\u5907\u5427" } },
			{
					{ "\u8981\u4e0d\u662f\u4e3a\u4e86\u4f60", "\u5973\u513f\u6211\u4f1a\u6740\u6389", "\u4f60\u7684" },
					{ "\u6709\u94b1\u5c31\u662f\u597d\u554a\uff0c", "\u8fd9\u6b21\u662f4900\u78c5\uff0c",
							"\u5927\u4e3b\u6559\u8981\u5e26\u6211", "\u9762\u89c1\u56fd\u738b\u4e86" } },
			{
					{ "\u8001\u5934\uff0c\u6211\u7684\u5fcd", "\u8010\u662f\u7531\u9650\u5ea6\u7684\uff0c",
							"\u5feb\u4ea4\u51fa\u4f60\u5973\u513f\uff01", "\u5c0f\u5fc3\u6211\u4e0d\u5ba2\u6c14", "\u4e86\u3002" },
					{ "\u8fd9\u662f\u6700\u540e\u4e00\u6b21", "\u4e86\uff0c\u8fd8\u9700\u8981", "6700\u78c5\u5c31\u6062\u590d",
							"\u4e86\uff0c\u5feb\u53bb\u5427" } } };
	/**
	 * When true, state 4 shows scene 0 and the next confirm key only clears this flag, so a new
	 * game shows scene 0 and then scene 1 before startGame runs.
	 */
	public boolean dialogFromStart = true;

	public Player player;
	/**
	 * Stops scrolling in updateGame; set by pause and cleared at level start.
	 */
	public static boolean gamePaused;
	/**
	 * Drives the pause menu's save label; cleared on each key press in the pause menu, on pause
	 * toggles and at level start.
	 */
	public static boolean saved;
	public int state = 0;

	/**
	 * Moving objects of the current level; each is dropped once its x reaches -width or less.
	 */
	public static Vector sprites;
	/**
	 * Coin objects drawn after the sprites and pet each frame.
	 */
	public static Vector effects;

	public PieHazard pet;
	private Random random;
	/**
	 * Set by a key press in play and cleared by menu and hint keys; keyReleased acts only while it
	 * is true.
	 */
	public boolean keyHeld;
	/**
	 * True while fire is held from a press in player state 0; after one tick updateGame clears it
	 * and moves the player to state 2.
	 */
	public boolean holdingFire;
	public boolean levelCleared;
	public boolean levelEnded;
	/**
	 * Recomputed on each game frame from row 7 of the map.
	 */
	public boolean ledgeAhead;

	/**
	 * At most one of these three is 1 at a time, because drawGameScreen, which raises them, is not
	 * run while a hint is showing.
	 */
	public int witchHint;
	public int thiefHint;
	public int ruffianHint;
	/**
	 * Top-left of the hint bubble: 90 px left of the sprite and its height plus 55 px above it,
	 * clamped to y 0.
	 */
	private int hintX;
	private int hintY;
	/**
	 * savedMoney, savedUnlocks and savedPetKind hold the level-start snapshot that state 16
	 * restores.
	 */
	private int savedMoney;
	private boolean[] savedUnlocks = new boolean[7];
	private int savedPetKind = -1;
	/**
	 * Last level number reached; replaysLeft is reset to 2 only when level differs from it.
	 */
	private int lastLevel = 0;
	public int replaysLeft = 2;
	/**
	 * Pause menu labels; the entry at index 1 is replaced after a save and restored on the next
	 * key press in the pause menu.
	 */
	private final String[] menuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f",
			"\u58f0\u97f3\u8bbe\u7f6e", "\u8fd4\u56de\u83dc\u5355" };

	/**
	 * Held by updateGame and the state 2 branch of paint, so a frame never draws a half-updated
	 * sprite list.
	 */
	private Object lock = new Object();

	/**
	 * Clip and font are set first because the screen helpers leave the clip narrowed; states with
	 * no case here, such as 10 or 15, draw nothing more.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, 128, 149);
		g.setFont(font);
		int i;
		switch (state) {
		case 0: // Welcome Screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			drawStartScreen(g);
			break;

		case 1: // Main Menu
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			drawMenuScreen(g);
			break;

		case 2: // Game Screen
			synchronized (lock) {
				// While a hint shows, only the tip bubble and its text are drawn, and run does not
				// call updateGame, so play is frozen.
				if (showingHint) {
					g.drawImage(tipImage, hintX, hintY, Graphics.TOP
							| Graphics.LEFT);
					g.setClip(0, 0, 128, 149);
					if (witchHint == 1) {
						g.drawString("\u653b\u51fb\u5973\u5deb\u5979\u4f1a\u628a", hintX + 3, hintY + 3, Graphics.TOP
								| Graphics.LEFT);
						g.drawString("\u4f60\u53d8\u6210\u732b\uff0c\u9664\u975e", hintX + 3,
								hintY + 18, Graphics.TOP | Graphics.LEFT);
						g.drawString("\u4f60\u62e5\u6709\u5341\u5b57\u67b6!", hintX + 3, hintY + 33,
								Graphics.TOP | Graphics.LEFT);
					} else if (ruffianHint == 1) {
						g.drawString("\u666e\u901a\u653b\u51fb\u5bf9\u4ed6\u65e0", hintX + 3, hintY + 3, Graphics.TOP
								| Graphics.LEFT);
						g.drawString("\u6548\u5fc5\u987b\u4f7f\u7528\u84c4\u529b", hintX + 3,
								hintY + 18, Graphics.TOP | Graphics.LEFT);
						g.drawString("\u624d\u80fd\u5c06\u5176\u6253\u5012!", hintX + 3,
								hintY + 33, Graphics.TOP | Graphics.LEFT);
					} else if (thiefHint == 1) {
						g.drawString("\u5f53\u4ed6\u4e0e\u4f60\u64e6\u8eab\u800c", hintX + 3, hintY + 3, Graphics.TOP
								| Graphics.LEFT);
						g.drawString("\u8fc7\u65f6\u4f1a\u5077\u8d70\u4f60\u7684", hintX + 3,
								hintY + 17, Graphics.TOP | Graphics.LEFT);
						g.drawString("\u91d1\u94b1\u8df3\u8d77\u8eb2\u907f\u662f",
								hintX + 3, hintY + 31, Graphics.TOP | Graphics.LEFT);
						g.drawString("\u4e2a\u4e0d\u9519\u7684\u529e\u6cd5!", hintX + 3,
								hintY + 45, Graphics.TOP | Graphics.LEFT);
					}
				} else if (paused) {
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, 128, 149);
					// The toggle clips a 15x15 window at (56, 74) out of the soundIcon sheet: mute
					// shows the part 8 px in and 28 px down, sound on the part 37 px in at the
					// same height.
					if (soundMenuOpen) {
						g.drawImage(inMenuImage, 0, 16, Graphics.TOP
								| Graphics.LEFT);
						g.drawImage(soundIcon, 64, 74, Graphics.HCENTER
								| Graphics.VCENTER);
						g.setColor(12, 12, 232);
						g.fillRect(40, 74, 50, 20);
						g.setClip(56, 74, 15, 15);
						if (StrongManMIDlet.isMute) {
							g.drawImage(soundIcon, 48, 46, Graphics.TOP
									| Graphics.LEFT);
						} else {
							g.drawImage(soundIcon, 19, 46, Graphics.TOP
									| Graphics.LEFT);
						}
						g.setClip(0, 0, 128, 149);
						g.setGrayScale(255);
						g.drawString("\u786e\u5b9a", 5, 149, Graphics.BOTTOM
								| Graphics.LEFT);
						g.drawString("\u8fd4\u56de", 123, 149, Graphics.BOTTOM
								| Graphics.RIGHT);
					} else {
						g.drawImage(inMenuImage, 0, 16, Graphics.TOP
								| Graphics.LEFT);
						// The selected entry is drawn in black, the rest in white, each 20 px
						// below the last from y 30.
						for (i = 0; i < menuItems.length; ++i) {
							if (i == menuIndex) {
								g.setColor(0, 0, 0);
							} else {
								g.setColor(255, 255, 255);
							}
							g.drawString(menuItems[i], 64, 30 + i * 20,
									Graphics.HCENTER | Graphics.BASELINE);
						}
						g.setColor(255, 255, 255);
						// The label changes after the list is drawn, so the new text appears from
						// the next frame.
						if (saved) {
							menuItems[1] = "\u4fdd\u5b58\u6210\u529f";
						}
						g.drawString("\u786e\u5b9a", 5, 149, Graphics.BOTTOM
								| Graphics.LEFT);
						g.drawString("\u7ee7\u7eed", 123, 149, Graphics.BOTTOM
								| Graphics.RIGHT);
					}
				} else {
					drawGameScreen(g);
				}
			}
			break;

		case 3: // Story Intro
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFEA06);
			g.drawString("\u80cc\u666f\u8bf4\u660e", 64, 0, Graphics.TOP
					| Graphics.HCENTER);
			g.setGrayScale(255);
			// Page 0 draws storyLines 0 to 5; page 1 draws the remaining lines from index 6, 16 px
			// apart.
			if (storyPage == 0) {
				for (i = 0; i < 6; ++i) {
					g.drawString(storyLines[i], 64, 16 + i * 16,
							Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				for (i = 0; i < storyLines.length - 6; ++i) {
					g.drawString(storyLines[i + 6], 64, 16 + i * 16,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			g.drawString("\u7ee7\u7eed", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			break;

		case 4: // Dialog
			g.setClip(0, 0, 128, 149);
			if (dialogImage == null) {
				dialogImage = ImageLoader.loadImage("/png/other/dialog.png");
			}
			g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xffffff);
			int lineIndex;
			// Scene level + 1 follows a finished level: after level 2, scene 3 is shown.
			if (!dialogFromStart) {
				for (lineIndex = 0; lineIndex < dialogLines[level + 1][0].length; lineIndex++) {
					g.drawString(dialogLines[level + 1][0][lineIndex], 30, 2 + lineIndex * 12, Graphics.TOP
							| Graphics.LEFT);
				}
				for (lineIndex = 0; lineIndex < dialogLines[level + 1][1].length; lineIndex++) {
					g.drawString(dialogLines[level + 1][1][lineIndex], 1, 64 + lineIndex * 12, Graphics.TOP
							| Graphics.LEFT);
				}
			} else {
				for (lineIndex = 0; lineIndex < dialogLines[0][0].length; lineIndex++) {
					g.drawString(dialogLines[0][0][lineIndex], 30, 2 + lineIndex * 12, Graphics.TOP
							| Graphics.LEFT);
				}
				for (lineIndex = 0; lineIndex < dialogLines[0][1].length; lineIndex++) {
					g.drawString(dialogLines[0][1][lineIndex], 1, 64 + lineIndex * 12, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			break;

		case 5: // After dialog / end of story
			g.fillRect(0, 0, 128, 149);
			if (dialogImage == null) {
				dialogImage = ImageLoader.loadImage("/png/other/dialog.png");
			}
			g.drawImage(dialogImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setGrayScale(255);
			// Level 7 has its own closing text in place of the shop prompt.
			if (level != 7) {
				g.drawString("\u7235\u4f4d\u6709\u6307\u671b\u4e86\u3002", 1, 64, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u6211\u5973\u513f\u5bf9\u4f60\u4e5f", 1, 76, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u5f88\u671f\u671b\u3002\u4f60\u5e94", 1, 88, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u8be5\u53bb\u5546\u5e97\u770b\u770b\uff0c", 1, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u6709\u4f60\u8981\u7684\u4e1c\u897f\u3002", 1, 112, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u8fd9\u662f\u7ed9\u4f60\u7684\u94b1\uff0c", 30, 2, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u62ff\u597d\u4e86\u3002", 30, 14, Graphics.TOP
						| Graphics.LEFT);
			} else {
				g.drawString("\u6211\u4f1a\u628a\u5973\u513f\u5ac1", 1, 64, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u7ed9\u4f60\u7684\uff0c\u4ee5\u540e", 1, 76, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u4f60\u5c31\u7559\u5728\u8fd9\u91cc", 1, 88, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u5427\uff0c\u4e0d\u8981\u518d\u53bb", 1, 100, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u5e72\u90a3\u4e9b\u4e8b\u4e86\u3002", 1, 112, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u662f\uff0c\u6211\u5c0a\u656c\u7684", 30, 2, Graphics.TOP
						| Graphics.LEFT);
				g.drawString("\u5cb3\u7236\u5927\u4eba\u3002", 30, 14, Graphics.TOP
						| Graphics.LEFT);
			}
			break;

		case 6: // Level failed screen
			g.fillRect(0, 0, 128, 149);
			g.setGrayScale(255);
			g.drawString("\u7235\u58eb\u7684\u7235\u4f4d\u6ca1", 64, 20, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString("\u80fd\u6062\u590d\uff0c\u4f60\u4e5f", 64, 40, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString("\u6ca1\u80fd\u5a36\u5230\u7235\u58eb", 64, 60, Graphics.TOP
					| Graphics.HCENTER);
			g.drawString("\u7684\u5973\u513f\u3002", 64, 80, Graphics.TOP
					| Graphics.HCENTER);
			break;

		case 7: // Shop screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			if (subScreen != null) {
				subScreen.paint(g);
			}
			break;

		case 8: // Ending screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			if (winImage == null) {
				winImage = ImageLoader.loadImage("/png/win.png");
			}
			g.drawImage(winImage, 64, 74, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(255, 255, 255);
			g.drawString("\u901a\u5173\u4e86", 64, 140, Graphics.BASELINE | Graphics.HCENTER);
			break;

		case 9: // Level start charge screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.drawString("\u7b2c" + level + "\u5173", 64, 50, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("\u957f\u63095\u952e\u84c4\u529b", 64, 70, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("\u529b\u91cf\u6ee1\u540e\u91ca\u653e\u66b4\u51fb", 64, 90, Graphics.BASELINE | Graphics.HCENTER);
			g.drawRect(3, 139, 122, 10);
			// loadProgress counts load steps in the level-start thread. It reaches 65 by the time
			// state switches to 2, so the bar peaks at 122 * 65 / 67 = 118 px.
			g.fillRect(3, 139, 122 * loadProgress / 67, 10);
			break;

		case 11: // Sound settings screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.drawImage(soundIcon, 64, 74, Graphics.HCENTER | Graphics.VCENTER);
			g.setClip(37, 0, 54, 13);
			// wordImage holds labels in 13 px rows shown through a 54x13 clip; offsets -26, -39
			// and -52 select rows 2, 3 and 4.
			g.drawImage(wordImage, 37, -26, Graphics.TOP | Graphics.LEFT);
			g.setColor(12, 12, 232);
			g.setClip(40, 74, 50, 20);
			g.fillRect(40, 74, 50, 20);
			g.setClip(56, 74, 15, 15);
			if (StrongManMIDlet.isMute) {
				g.drawImage(soundIcon, 48, 46, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(soundIcon, 19, 46, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, 128, 149);
			g.setGrayScale(255);
			g.drawString("\u786e\u5b9a", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u8fd4\u56de", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 12: // High scores screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setClip(37, 0, 54, 13);
			g.drawImage(wordImage, 37, -39, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.setClip(0, 0, 128, 149);
			g.drawString("\u540d\u6b21", 0, 16, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u6635\u79f0", 20, 16, Graphics.TOP | Graphics.LEFT);
			g.drawString("\u91d1\u94b1", 80, 16, Graphics.TOP | Graphics.LEFT);
			// Each entry must contain '*': the part before it is drawn at x 22 and the part after
			// at x 82, one 16 px row per rank.
			for (int rankIndex = 0; rankIndex < rankNames.length; rankIndex++) {
				String entry = rankNames[rankIndex];
				int index = entry.indexOf("*");
				g.drawString("" + (rankIndex + 1), 2, 32 + rankIndex * 16, Graphics.TOP | Graphics.LEFT);
				g.drawString(entry.substring(0, index), 22, 32 + rankIndex * 16, Graphics.TOP | Graphics.LEFT);
				g.drawString(entry.substring(index + 1), 82, 32 + rankIndex * 16, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("\u786e\u5b9a", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u7b2c1\u9875/\u51711\u9875", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 13: // Help screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setClip(37, 0, 54, 13);
			g.drawImage(wordImage, 37, -52, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.setClip(0, 0, 128, 149);
			// Six help pages, 0 to 5, moved through by the up and down keys in keyPressed.
			if (helpPage == 0) {
				g.drawString("\u6e38\u620f\u8bf4\u660e\uff1a", 0, 16, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u52a8\u4f5c\u76ca\u667a\u7c7b\u6e38\u620f.", 0, 30, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u6e38\u620f\u89c4\u5219\uff1a", 0, 44, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u63a7\u5236\u731b\u7537\u5728\u89c4\u5b9a\u65f6", 0, 58, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u95f4\u5185\u63a0\u593a\u91d1\u94b1.", 0, 72, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u6e38\u620f\u73a9\u6cd5\uff1a", 0, 86, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5408\u7406\u4f7f\u7528\u9053\u5177\u548c\u6b66", 0, 100, Graphics.TOP | Graphics.LEFT);
			} else if (helpPage == 1) {
				g.drawString("\u5668\uff0c\u7075\u654f\u7684\u53cd\u5e94\u662f", 0, 16, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u6e38\u620f\u83b7\u80dc\u7684\u5173\u952e.", 0, 30, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u64cd\u4f5c\u8bf4\u660e\uff1a", 0, 44, Graphics.TOP | Graphics.LEFT);
				g.drawString("5\u952e:\u653b\u51fb,\u957f\u63095", 0, 58, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u952e\u91ca\u653e\u4e3a\u84c4\u529b\u653b\u51fb.", 0, 72, Graphics.TOP | Graphics.LEFT);
				g.drawString("2\u952e\u6216\u4e0a\u952e:\u5411\u4e0a\u8df3.", 0, 86, Graphics.TOP | Graphics.LEFT);
				g.drawString("8\u952e\u6216\u4e0b\u952e:\u5411\u4e0b\u8df3.", 0, 100, Graphics.TOP | Graphics.LEFT);
			} else if (helpPage == 2) {
				g.drawString("\u6bcf\u5173\u7ed3\u675f\u540e\u53ef\u5728\u5546", 0, 16, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5e97\u8d2d\u4e70\u6b66\u5668\u548c\u9053\u5177\uff0c", 0, 30, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5584\u4e8e\u4f7f\u7528\u9053\u5177\u4f1a\u7ed9", 0, 44, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u4f60\u5e26\u6765\u610f\u5916\u7684\u60ca\u559c\uff01", 0, 58, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u7269\u54c1\u8bf4\u660e:", 0, 72, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u51cf\u901f\u5668:\u53ef\u4f7f\u4e0b\u4e00", 0, 86, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5173\u4e2d\u654c\u4eba\u51cf\u6162.", 0, 100, Graphics.TOP | Graphics.LEFT);
			} else if (helpPage == 3) {
				g.drawString("\u6076\u72d7:\u4e70\u4e00\u6761\u6076\u72d7", 0, 16, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5e2e\u52a9\u73a9\u5bb6\u8fdb\u884c\u53cc\u91cd", 0, 30, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5265\u524a,\u4f46\u662f\u4e0d\u5c0f\u5fc3", 0, 44, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u662f\u5f88\u5bb9\u6613\u8bef\u4f24\u81ea\u5df1", 0, 58, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u72d7\u72d7\u7684\u54e6.", 0, 72, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u718a:\u9ad8\u7ea7\u5ba0\u7269,30\u79d2.", 0, 86, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5ea7\u949f:\u4f7f\u4e0b\u4e00\u5173\u7684", 0, 100, Graphics.TOP | Graphics.LEFT);
			} else if (helpPage == 4) {
				g.drawString("\u65f6\u95f4\u5ef6\u957f15\u79d2.", 0, 16, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5341\u5b57\u67b6:\u53ef\u4ee5\u653b\u51fb", 0, 30, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u5973\u5deb \u5c0f\u5077\u548c\u5730\u75de.", 0, 44, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u62a4\u8155:\u73a9\u5bb6\u653b\u51fb\u6ca1", 0, 58, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u6709\u547d\u4e2d,\u5219\u4e0d\u9700\u8981", 0, 72, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u4f11\u606f\u5c31\u53ef\u518d\u653b\u51fb.", 0, 86, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u4f53\u529b\u836f\u6c34:\u4f7f\u73a9\u5bb6", 0, 100, Graphics.TOP | Graphics.LEFT);
			} else if (helpPage == 5) {
				g.drawString("\u5728\u4e0b\u4e00\u5173\u4e2d\u84c4\u529b\u6240", 0, 16, Graphics.TOP | Graphics.LEFT);
				g.drawString("\u82b1\u8d39\u7684\u65f6\u95f4\u51cf\u5c11.", 0, 30, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("\u786e\u5b9a", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u7b2c" + (helpPage + 1) + "\u9875/\u51716\u9875", 123, 149,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 14: // Hall of fame screen
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setClip(61, 20, 54, 13);
			g.drawImage(wordImage, 61, -45, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			g.setClip(0, 0, 128, 149);
			g.drawString("\u7b2c1\u9875/\u51711\u9875", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 16: // Restart level confirmation
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setGrayScale(255);
			g.drawString("\u91cd\u73a9\u6b64\u5173\u5417?", 64, 74, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("\u662f", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u5426", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 17: // Level cleared confirmation
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setGrayScale(255);
			g.drawString("\u5728\u672c\u5173\u518d\u63a0\u593a\u4e00\u6b21?", 64, 74, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("\u662f", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u4e0b\u4e00\u5173", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 18: // Return to menu confirmation
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 128, 149);
			g.drawImage(inMenuImage, 0, 16, Graphics.TOP | Graphics.LEFT);
			g.setGrayScale(255);
			g.drawString("\u8fd4\u56de\u5c06\u653e\u5f03\u672c\u6b21\u6e38\u620f", 64, 50,
					Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355?", 64, 70, Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("\u662f", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("\u5426", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
			break;

		case 50: // Show level picture
			// State 50 is only entered after levels 1, 4 and 7, the three cases loaded here; the
			// image is cached until the shop clears it.
			if (pictureImage == null) {
				switch (level) {
				case 1:
					pictureImage = ImageLoader.loadImage("/pic1.png");
					break;
				case 4:
					pictureImage = ImageLoader.loadImage("/pic2.png");
					break;
				case 7:
					pictureImage = ImageLoader.loadImage("/pic3.png");
					break;
				}
			}
			g.drawImage(pictureImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;

		case 60: // SMS notice screen
			g.setColor(0);
			g.fillRect(0, 0, 128, 149);
			g.setColor(0xFFFFFF);
			g.drawString("\u7cfb\u7edf\u5c06\u56db\u6b21\u53d1\u9001\u6587", 64, 30,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u5b57\u77ed\u4fe1\uff0c\u8bf7\u8fde\u7eed\u6309", 64, 50,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("'\u786e\u5b9a'\u952e\uff0c\u5373\u53ef\u5f00", 64, 70,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u59cb\u7cbe\u5f69\u6e38\u620f\uff0c\u8981\u6709", 64, 90,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("\u8010\u5fc3\u54e6\uff01", 64, 110, Graphics.TOP | Graphics.HCENTER);
			break;
		}
	}

	private void drawStartScreen(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, 128, 149);
		g.drawImage(startLogo, 64, 74, Graphics.HCENTER | Graphics.VCENTER);
		// The prompt shows on frames 3 to 5 of every 6, which makes it blink.
		if (animFrame % 6 > 2) {
			drawOutlinedText(g, "\u6309\u4efb\u610f\u952e\u786e\u5b9a", 64,
					74, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 0);
			drawOutlinedText(g, "\u5f00\u542f\u65e0\u9650\u4e50\u8da3", 64,
					74, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
		}
		if (animFrame < 60) {
			animFrame++;
		} else {
			animFrame = 0;
		}
		// The bottom-left image tells whether all 4 loader steps are done.
		if (saveByte >= 4) {
			g.drawImage(moneyImages[1], 0, 149, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			g.drawImage(moneyImages[0], 0, 149, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Draws the text four times shifted 1 px left, up, right and down in outlineColor, then once
	 * in textColor on top, giving a 1 px outline.
	 */
	private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor,
			int textColor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	private void drawMenuScreen(Graphics g) {
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(37, 73, 54, 13);
		// menuIndex picks a 13 px row of wordImage, so index 2 draws at y 73 - 26 = 47; index 5
		// uses row 6, because row 5 is the one state 14 shows.
		if (menuIndex == 5) {
			g.drawImage(wordImage, 37, 73 - 13 * (menuIndex + 1), Graphics.TOP
					| Graphics.LEFT);
		} else {
			g.drawImage(wordImage, 37, 73 - 13 * menuIndex,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(19, 74, 90, 11);
		// selectIcon has two 11 px frames; the current millisecond being even or odd picks the
		// frame, giving a flicker.
		if (System.currentTimeMillis() % 2 == 0) {
			g.drawImage(selectIcon, 19, 74, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(selectIcon, 19, 63, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws one game frame in layers: background, map tiles, sprites (raising hints), pet, coins,
	 * the row 6 overlay with the player, then the HUD. It also updates ledgeAhead from the map.
	 */
	private void drawGameScreen(Graphics g) {
		// Two copies 128 px apart keep the screen covered for every backgroundX from 0 to -128.
		g.drawImage(backgroundImage, backgroundX, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(backgroundImage, 128 + backgroundX, 0, Graphics.TOP | Graphics.LEFT);
		int i;
		// With scrollX -30, startTile is 2 and endTile 13; column 2 draws at x 24 - 30 = -6, so 11
		// columns cover the 128 px width including partial ones.
		int startTile = -scrollX / blockSize;
		int endTile = startTile + 10 + 1;
		for (int row = 0; row < mapHeight; row++) {
			for (int col = startTile; col < endTile && col < mapWidth; col++) {
				int drawX = col * blockSize + scrollX;
				// Map rows are shifted up 7 px, so row 6 lands at y 65, the y the overlay uses.
				int drawY = row * blockSize - 7;
				int tileType = levelMap[row][col];
				if (tileType != 0) {
					// A negative map value draws the same tile as its absolute value. The sign is
					// a separate flag that the row 6/7 overlay and ledgeAhead read.
					if (tileType < 0) {
						tileType = -tileType;
					}
					// Code 1 is the first cell of the sheet. With 8 cells per row, code 11 gives
					// index 10, column 2, row 1; the sheet is drawn 24 px left and 12 px up so the
					// 12x12 clip shows that cell.
					int tileIndex = tileType - 1;
					int tileCol = tileIndex % cellsPerRow;
					int tileRow = tileIndex / cellsPerRow;
					g.setClip(drawX, drawY, blockSize, blockSize);
					g.drawImage(cellTiles, drawX - tileCol * blockSize, drawY - tileRow * blockSize, Graphics.TOP
							| Graphics.LEFT);
				}
			}
		}
		for (i = 0; i < sprites.size(); i++) {
			Sprite sprite = (Sprite) sprites.elementAt(i);
			sprite.draw(g);
			// Each of the three hint flags witchHint, thiefHint and ruffianHint goes 0 (not yet
			// shown), then 1 (showing), then 2 (done). Each hint is triggered once per level run,
			// the first time a matching sprite is fully on screen.
			if (!levelEnded && witchHint == 0 && sprite.type == 10
					&& sprite.x <= 128 - sprite.width) {
				witchHint = 1;
				showingHint = true;
				hintX = sprite.x - 90;
				hintY = sprite.y - sprite.height - 55;
				if (hintY < 0) {
					hintY = 0;
				}
				hintStartTime = System.currentTimeMillis();
			} else if (!levelEnded && thiefHint == 0
					&& (sprite.type == 9 || sprite.type == 12)
					&& sprite.x <= 128 - sprite.width) {
				thiefHint = 1;
				showingHint = true;
				hintX = sprite.x - 90;
				hintY = sprite.y - sprite.height - 55;
				if (hintY < 0) {
					hintY = 0;
				}
				hintStartTime = System.currentTimeMillis();
			} else if (!levelEnded && ruffianHint == 0 && sprite.type == 11
					&& sprite.x <= 128 - sprite.width) {
				showingHint = true;
				ruffianHint = 1;
				hintX = sprite.x - 90;
				hintY = sprite.y - sprite.height - 55;
				if (hintY < 0) {
					hintY = 0;
				}
				hintStartTime = System.currentTimeMillis();
			}
		}
		if (pet != null) {
			pet.paint(g);
		}
		for (i = 0; i < effects.size(); i++) {
			((Coin) effects.elementAt(i)).draw(g);
		}
		// Row 6 tiles over a gap in row 7 are drawn in front of or behind the player
		if (player.y != 72) {
			// Levels 2, 5 and 7 skip the overlay. Away from y 72 the overlay is drawn before the
			// player, so he covers it; at y 72 it is drawn after him and covers him.
			if (level != 2 && level != 5 && level != 7) {
				for (int col = startTile; col < endTile && col < mapWidth; col++) {
					int drawX = col * blockSize + scrollX;
					// Row 6 on screen: 6 * 12 - 7 = 65.
					g.setClip(drawX, 65, blockSize, blockSize);
					byte tileValue = levelMap[6][col];
					if (tileValue > 0 && levelMap[7][col] < 0) {
						int tileIndex = tileValue - 1;
						int tileCol = tileIndex % cellsPerRow;
						int tileRow = tileIndex / cellsPerRow;
						g.drawImage(cellTiles, drawX - tileCol * blockSize, 65 - tileRow * blockSize, Graphics.TOP
								| Graphics.LEFT);
					}
				}
			}
			player.paint(g);
		} else {
			player.paint(g);
			if (level != 2 && level != 5 && level != 7) {
				// Once the level has ended the overlay is not drawn in front of the player.
				for (int col = startTile; col < endTile && !levelEnded && col < mapWidth; col++) {
					int drawX = col * blockSize + scrollX;
					g.setClip(drawX, 65, blockSize, blockSize);
					byte tileValue = levelMap[6][col];
					if (tileValue > 0 && levelMap[7][col] < 0) {
						int tileIndex = tileValue - 1;
						int tileCol = tileIndex % cellsPerRow;
						int tileRow = tileIndex / cellsPerRow;
						g.drawImage(cellTiles, drawX - tileCol * blockSize, 65 - tileRow * blockSize, Graphics.TOP
								| Graphics.LEFT);
					}
				}
			}
		}
		// ledgeAhead is true when row 7 in the column just past the drawn range carries a
		// negative value.
		if (levelMap != null && levelMap[7][endTile] < 0) {
			ledgeAhead = true;
		} else {
			ledgeAhead = false;
		}
		// The HUD sets its own clips, so the banner below resets the clip first.
		drawHud(g);
		if (showTimeHint) {
			g.setClip(0, 0, 128, 149);
			g.drawString("\u4f60\u63a0\u593a\u7684\u65f6\u95f4\u53ea\u670960\u79d2!", 64, 50,
					Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	/**
	 * Levels 1 and 4 use art set 1, levels 2, 5 and 7 set 2, levels 3 and 6 set 3, and any other
	 * number set 0.
	 */
	private void loadLevel(int levelNumber) {
		int artSet = 0;
		if (levelNumber == 1 || levelNumber == 4) {
			artSet = 1;
		} else if (levelNumber == 2 || levelNumber == 5 || levelNumber == 7) {
			artSet = 2;
		} else if (levelNumber == 3 || levelNumber == 6) {
			artSet = 3;
		}
		try {
			backgroundImage = Image.createImage("/png/level/bk" + artSet + ".png");
			backgroundX = 0;
			cellTiles = Image.createImage("/png/level/cell" + artSet + ".png");
			// The map file holds one skipped byte, width and height as shorts, two skipped bytes,
			// then height * width tile bytes row by row.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/map/map" + levelNumber + ".map"));
			in.readByte();
			mapWidth = in.readShort();
			mapHeight = in.readShort();
			levelMap = new byte[mapHeight][mapWidth];
			in.readByte();
			in.readByte();
			for (int row = 0; row < mapHeight; row++) {
				for (int col = 0; col < mapWidth; col++) {
					levelMap[row][col] = in.readByte();
				}
			}
			in.close();
		} catch (Exception ex) {
			System.out.println("Level:" + levelNumber + "LoadMapError");
			ex.printStackTrace();
		}
		// Repeat the map from its start so it covers the whole level time
		int newWidth;
		// The map must be (levelTime + 5) * 2 columns, 130 for 60 s. A file map of 100 columns
		// keeps columns 0 to 99 and gets columns 100 to 129 copied from 0 to 29; the fill reads
		// from the start of the file map, so that map must be at least half the new width.
		if ((newWidth = (levelTime + 5) * 2) > mapWidth) {
			mapBuffer = new byte[mapHeight][newWidth];
			for (int row = 0; row < mapHeight; row++) {
				for (int col = 0; col < mapWidth; col++) {
					mapBuffer[row][col] = levelMap[row][col];
				}
			}
			for (int row = 0; row < mapHeight; row++) {
				for (int col = 0; col < newWidth - mapWidth; col++) {
					mapBuffer[row][mapWidth + col] = levelMap[row][col];
				}
			}
			mapWidth = newWidth;
			levelMap = mapBuffer;
			mapBuffer = null;
		}
		// Partial cells count: a sheet 100 px wide gives 8 full cells plus 1, so 9 per row.
		cellsPerRow = cellTiles.getWidth() % blockSize == 0 ? cellTiles.getWidth()
				/ blockSize : cellTiles.getWidth() / blockSize + 1;
	}

	/**
	 * Reads the save byte before the start screen can draw, and loads only the images the start
	 * screen and menus need; level art is loaded per level.
	 */
	public StrongManCanvas() {
		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		random = new Random();
		sprites = new Vector();
		effects = new Vector();
		timeMark = System.currentTimeMillis();
		instance = this;
		loadSaveData();
		moneyImages = new Image[2];
		moneyImages[0] = ImageLoader.loadImage("/money0.png");
		moneyImages[1] = ImageLoader.loadImage("/money1.png");
		inMenuImage = ImageLoader.loadImage("/inmenu.png");
		soundIcon = ImageLoader.loadImage("/png/other/soundSet.png");
		startLogo = ImageLoader.loadImage("/png/other/menu.png");
	}

	/**
	 * level rises before loading, so the map and art match the new number; state 9 shows the
	 * progress bar while the thread works.
	 */
	private void startGame() {
		if (loading) {
			return;
		}
		level++;
		// replaysLeft is reset only when a new level number is reached, so replaying the same
		// level keeps it.
		if (lastLevel != level) {
			lastLevel = level;
			replaysLeft = 2;
		}
		state = 9;
		new Thread() {
			public final void run() {
				// Menu images are released and collected first to free memory before the level art
				// is loaded.
				StrongManCanvas.this.menuBackground = null;
				StrongManCanvas.this.wordImage = null;
				StrongManCanvas.this.selectIcon = null;
				StrongManCanvas.this.dialogImage = null;
				System.gc();
				StrongManCanvas.this.menuIndex = 0;
				loadProgress++;
				StrongManCanvas.this.loading = true;
				loadProgress++;
				loadProgress++;
				StrongManCanvas.this.elapsedTicks = 0L;
				loadProgress++;
				scrollX = 0;
				loadProgress++;
				StrongManCanvas.this.holdingFire = false;
				StrongManCanvas.this.ledgeAhead = false;
				loadProgress++;
				// Unlock 3 makes the level 75 s instead of 60 s.
				if (Player.powerUnlocked[3]) {
					StrongManCanvas.this.levelTime = 75;
				} else {
					StrongManCanvas.this.levelTime = 60;
				}
				loadProgress++;
				StrongManCanvas.this.loadLevel(level);
				loadProgress++;
				// The player is created once and then only reloads its resources on later levels.
				if (StrongManCanvas.this.player == null) {
					StrongManCanvas.this.player = new Player(instance);
				} else {
					StrongManCanvas.this.player.loadResources();
				}
				loadProgress++;
				// Preloads 12 sprite types with 4 states each, 48 steps of the progress bar.
				for (int spriteType = 0; spriteType < 12; spriteType++) {
					for (int spriteState = 0; spriteState < 4; spriteState++) {
						ImageLoader.loadFrame(spriteType, spriteState);
						loadProgress++;
					}
				}
				for (int coinIndex = 0; coinIndex < 3; coinIndex++) {
					if (Coin.images[coinIndex] == null) {
						Coin.images[coinIndex] = ImageLoader.loadImage("/png/other/m"
								+ coinIndex + ".png");
					}
					loadProgress++;
				}
				if (StrongManCanvas.this.tipImage == null) {
					StrongManCanvas.this.tipImage = ImageLoader.loadImage("/png/other/htp.png");
				}
				if (StrongManCanvas.this.goldDigits == null) {
					StrongManCanvas.this.goldDigits = ImageLoader.loadImage("/png/goods/num.png");
				}
				if (StrongManCanvas.this.timeDigits == null) {
					StrongManCanvas.this.timeDigits = ImageLoader
							.loadImage("/png/other/time.png");
				}
				if (StrongManCanvas.this.goldIcon == null) {
					StrongManCanvas.this.goldIcon = ImageLoader.loadImage("/png/goods/money.png");
				}
				if (StrongManCanvas.this.timeIcon == null) {
					StrongManCanvas.this.timeIcon = ImageLoader.loadImage("/png/other/tt.png");
				}
				loadProgress++;
				StrongManCanvas.this.levelCleared = false;
				loadProgress++;
				StrongManCanvas.this.levelEnded = false;
				loadProgress++;
				gamePaused = false;
				loadProgress++;
				StrongManCanvas.this.timeMark = 0L;
				loadProgress++;
				// state becomes 2 before loading is cleared, so startGame keeps refusing calls
				// until the game screen is up.
				StrongManCanvas.this.state = 2;
				loadProgress++;
				StrongManCanvas.this.loading = false;
				instance.repaint();
				saved = false;
				StrongManCanvas.this.keyHeld = false;
				// This is a snapshot of coins, unlocks and petKind at level start. The restart
				// prompt (state 16) restores it.
				StrongManCanvas.this.savedMoney = Player.coins;
				for (int unlockIndex = 0; unlockIndex < Player.powerUnlocked.length; unlockIndex++) {
					StrongManCanvas.this.savedUnlocks[unlockIndex] = Player.powerUnlocked[unlockIndex];
					loadProgress++;
				}
				StrongManCanvas.this.savedPetKind = Player.petKind;
				// The bar is reset so the next level start draws from empty.
				loadProgress = 0;
			}
		}.start();
	}

	/**
	 * Each frame either times out a hint or advances play, then repaints; paused play and other
	 * states only repaint.
	 */
	public final void run() {
		while (!stopped) {
			long currentTimeMillis = System.currentTimeMillis();
			if (showingHint) {
				// A hint closes by itself after 5000 ms, about 100 frames, and its flag moves from
				// 1 to 2.
				if (System.currentTimeMillis() - hintStartTime >= 5000L) {
					showingHint = false;
					if (witchHint == 1) {
						witchHint = 2;
					} else if (thiefHint == 1) {
						thiefHint = 2;
					} else if (ruffianHint == 1) {
						ruffianHint = 2;
					}
				}
			} else if (state == 2 && !paused) {
				updateGame();
			}
			repaint();
			long elapsed = System.currentTimeMillis() - currentTimeMillis;
			// Frames shorter than 50 ms are padded to 50 ms; longer frames go on without sleeping.
			if (elapsed < 50L) {
				try {
					Thread.sleep(50L - elapsed);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		StrongManMIDlet.exitApp();
	}

	/**
	 * Per frame: scroll, drop sprites that left the screen, and on every 7th frame do the tick
	 * work of hints, fire hold, spawning, pet aging and the end-of-level test.
	 */
	private void updateGame() {
		synchronized (lock) {
			if (!gamePaused) {
				scrollX--;
				// The test reads the value before the decrement: at -128 it passes, and -129 is
				// replaced by 0.
				if (backgroundX-- <= -128) {
					backgroundX = 0;
				}
			}
			for (int index = 0; index < sprites.size(); index++) {
				Sprite sprite = (Sprite) sprites.elementAt(index);
				// A sprite is gone once its right edge, x + width, is at or left of x 0.
				if (sprite.x <= -sprite.width) {
					sprites.removeElementAt(index);
				}
			}
			// The post-increment compares 0, 1, ... 6, so the seventh frame fires the tick and the
			// counter restarts at 0.
			if (tickCounter++ == 6L) {
				// 10 ticks is 5 level seconds.
				if (showTimeHint && elapsedTicks >= 10L) {
					showTimeHint = false;
				}
				tickCounter = 0L;
				if (!levelEnded) {
					elapsedTicks++;
				}
				// Fire held for at least one tick switches the player to state 2; releasing in
				// state 0 or 2 then attacks, per keyReleased.
				if (holdingFire && elapsedTicks - timeMark >= 1L) {
					holdingFire = false;
					timeMark = 0L;
					player.setState(2);
				}
				// Every second elapsed tick (14 frames) one sprite is spawned and the pet
				// is aged.
				if (elapsedTicks % 2L == 0L) {
					// Only a kind 1 pet has timeLeft; it loses one per spawn cycle and moves to
					// phase 3 when it reaches 0.
					if (pet != null) {
						if (pet.kind == 1) {
							pet.timeLeft--;
							if (pet.timeLeft == 0) {
								pet.setPhase(3);
							}
						}
						// The pet is dropped once hitsLeft reaches -6.
						if (pet.hitsLeft <= -6) {
							pet = null;
						}
					}
					if (!levelEnded) {
						// abs(nextInt % 100) is 0 to 99, so roll is 1 to 100 and each branch's
						// range is its chance in percent. On level 1, roll 40 falls in 26 to 55
						// and spawns type 1.
						int roll = Math.abs(random.nextInt() % 100) + 1;
						switch (level) {
						case 1:
							if (roll <= 25) {
								sprites.addElement(new Sprite(0, this));
							} else if (roll > 25 && roll <= 55) {
								sprites.addElement(new Sprite(1, this));
							} else if (roll > 55 && roll <= 70) {
								sprites.addElement(new Sprite(5, this));
							} else if (roll > 70 && roll <= 95) {
								sprites.addElement(new Sprite(3, this));
							} else {
								sprites.addElement(new Sprite(10, this));
							}
							break;
						case 2:
							if (roll <= 5) {
								sprites.addElement(new Sprite(11, this));
							} else if (roll > 5 && roll <= 30) {
								sprites.addElement(new Sprite(1, this));
							} else if (roll > 30 && roll <= 45) {
								sprites.addElement(new Sprite(2, this));
							} else if (roll > 45 && roll <= 70) {
								sprites.addElement(new Sprite(3, this));
							} else if (roll > 70 && roll <= 85) {
								sprites.addElement(new Sprite(10, this));
							} else {
								sprites.addElement(new Sprite(8, this));
							}
							break;
						case 3:
							if (roll <= 10) {
								sprites.addElement(new Sprite(11, this));
							} else if (roll > 10 && roll <= 35) {
								sprites.addElement(new Sprite(1, this));
							} else if (roll > 35 && roll <= 50) {
								sprites.addElement(new Sprite(2, this));
							} else if (roll > 50 && roll <= 75) {
								sprites.addElement(new Sprite(3, this));
							} else if (roll > 75 && roll <= 85) {
								sprites.addElement(new Sprite(10, this));
							} else if (roll > 85 && roll <= 95) {
								sprites.addElement(new Sprite(4, this));
							} else {
								sprites.addElement(new Sprite(9, this));
							}
							break;
						case 4:
							if (roll <= 15) {
								sprites.addElement(new Sprite(11, this));
							} else if (roll > 15 && roll <= 25) {
								sprites.addElement(new Sprite(6, this));
							} else if (roll > 25 && roll <= 35) {
								sprites.addElement(new Sprite(3, this));
							} else if (roll > 35 && roll <= 50) {
								sprites.addElement(new Sprite(2, this));
							} else if (roll > 50 && roll <= 65) {
								sprites.addElement(new Sprite(7, this));
							} else if (roll > 65 && roll <= 80) {
								sprites.addElement(new Sprite(10, this));
							} else if (roll > 80 && roll <= 85) {
								sprites.addElement(new Sprite(8, this));
							} else if (roll > 85 && roll <= 90) {
								sprites.addElement(new Sprite(1, this));
							} else {
								sprites.addElement(new Sprite(9, this));
							}
							break;
						case 5:
							if (roll <= 20) {
								sprites.addElement(new Sprite(11, this));
							} else if (roll > 20 && roll <= 30) {
								sprites.addElement(new Sprite(5, this));
							} else if (roll > 30 && roll <= 40) {
								sprites.addElement(new Sprite(3, this));
							} else if (roll > 40 && roll <= 50) {
								sprites.addElement(new Sprite(2, this));
							} else if (roll > 50 && roll <= 70) {
								sprites.addElement(new Sprite(7, this));
							} else if (roll > 70 && roll <= 85) {
								sprites.addElement(new Sprite(10, this));
							} else if (roll > 85 && roll <= 90) {
								sprites.addElement(new Sprite(1, this));
							} else {
								sprites.addElement(new Sprite(9, this));
							}
							break;
						case 6:
							if (roll <= 20) {
								sprites.addElement(new Sprite(11, this));
							} else if (roll > 20 && roll <= 25) {
								sprites.addElement(new Sprite(8, this));
							} else if (roll > 25 && roll <= 40) {
								sprites.addElement(new Sprite(3, this));
							} else if (roll > 40 && roll <= 45) {
								sprites.addElement(new Sprite(2, this));
							} else if (roll > 45 && roll <= 65) {
								sprites.addElement(new Sprite(7, this));
							} else if (roll > 65 && roll <= 80) {
								sprites.addElement(new Sprite(10, this));
							} else if (roll > 80 && roll <= 85) {
								sprites.addElement(new Sprite(1, this));
							} else {
								sprites.addElement(new Sprite(9, this));
							}
							break;
						case 7:
							if (roll <= 25) {
								sprites.addElement(new Sprite(11, this));
							} else if (roll > 25 && roll <= 30) {
								sprites.addElement(new Sprite(6, this));
							} else if (roll > 30 && roll <= 45) {
								sprites.addElement(new Sprite(3, this));
							} else if (roll > 45 && roll <= 50) {
								sprites.addElement(new Sprite(2, this));
							} else if (roll > 50 && roll <= 75) {
								sprites.addElement(new Sprite(7, this));
							} else if (roll > 75 && roll <= 80) {
								sprites.addElement(new Sprite(10, this));
							} else if (roll > 80 && roll <= 85) {
								sprites.addElement(new Sprite(1, this));
							} else {
								sprites.addElement(new Sprite(9, this));
							}
							break;
						}
					}
				}
				// With levelTime 60 the level ends at tick 120.
				if (elapsedTicks / 2L >= levelTime) {
					finishLevel();
				}
			}
		}
	}

	/**
	 * Both positive and negative codes are accepted for soft and direction keys.
	 */
	public final void keyPressed(int keyCode) {
		// Each state reads its own keys; most states ignore keys they do not list.
		switch (state) {
		case 0: // Welcome screen navigation
			switch (keyCode) {
			case -22:
			case 22:
				// On the start screen the right soft key leaves the game.
				stopped = true;
				return;
			default:
				// All loader steps are done, so the start key goes straight to the main menu.
				if (saveByte >= 4) {
					returnToMenu();
					timeMark = 0L;
					animFrame = 0;
					return;
				}
				// State 60 is shown while the loader thread runs. That thread moves the state on
				// when it finishes, so it is set before the thread starts.
				state = 60;
				animFrame = 0;
				assetLoader = new SpriteLoader(StrongManMIDlet.instance, "/game.png");
				(new Thread() {
					// Runs the steps from saveByte + 1 to 4 and stores saveByte after each
					// success, so a restart resumes after the last finished step; with saveByte 2
					// only steps 3 and 4 run. A false result throws out of the loop, the exception
					// is dropped, and the state goes back to 0.
					public final synchronized void run() {
						try {
							int count = 0;
							while (StrongManCanvas.this.saveByte < 4 && !StrongManCanvas.this.loadFailed) {
								boolean loaded;
								if (!(loaded = StrongManCanvas.this.assetLoader.load(
										StrongManCanvas.this.saveByte + 1, true))) {
									throw new Exception();
								}
								StrongManCanvas.this.saveByte++;
								StrongManCanvas.this.storeSaveByte();
							}
						} catch (Exception ex) {
						}
						if (StrongManCanvas.this.loadFailed) {
							StrongManCanvas.this.state = 0;
							return;
						}
						if (StrongManCanvas.this.saveByte >= 4) {
							StrongManCanvas.this.returnToMenu();
							StrongManCanvas.this.animFrame = 0;
							return;
						}
						StrongManCanvas.this.state = 0;
					}
				}).start();
				return;
			}

		case 1: // Main menu navigation
			switch (keyCode) {
			// Up and left move the cursor back, down and right forward, wrapping between 0 and 5.
			case -2:
			case -1:
			case 1:
			case 2:
			case KEY_NUM2:
			case KEY_NUM4:
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 5;
				}
				break;

			case -6:
			case -5:
			case 5:
			case 6:
			case KEY_NUM6:
			case KEY_NUM8:
				menuIndex++;
				if (menuIndex > 5) {
					menuIndex = 0;
				}
				break;

			case -21:
			case -20:
			case 20:
			case 21:
			case KEY_NUM5:
				switch (menuIndex) {
				// 0 opens the intro, 1 loads a saved game and opens its dialog, 2 sound, 3
				// ranking, 4 help, and 5 stops the loop, which exits.
				case 0:
					state = 3;
					break;
				case 1:
					new ScoreBoard().loadGame();
					state = 4;
					if (level == 0) {
						dialogFromStart = true;
					} else {
						dialogFromStart = false;
					}
					break;
				case 2:
					state = 11;
					break;
				case 3:
					rankNames = new ScoreBoard().loadRanking();
					state = 12;
					break;
				case 5:
					stopped = true;
					break;
				case 4:
					state = 13;
					break;
				}
				break;
			}
			return;

		case 2: // In-game controls
			if (paused) {
				// Any key in the pause menu clears the save mark and restores the save label.
				saved = false;
				menuItems[1] = "\u4fdd\u5b58\u6e38\u620f";
				keyHeld = false;
				if (!soundMenuOpen) {
					switch (keyCode) {
					case -1:
					case 1:
					case KEY_NUM2:
						menuIndex--;
						if (menuIndex < 0) {
							menuIndex = 3;
						}
						break;

					case -6:
					case 6:
					case KEY_NUM8:
						menuIndex++;
						if (menuIndex > 3) {
							menuIndex = 0;
						}
						break;

					case -22:
					case 22:
						paused = false;
						break;

					case -21:
					case -20:
					case 20:
					case 21:
					case KEY_NUM5:
						switch (menuIndex) {
						case 0:
							// paused is true in this branch, so this resumes the game.
							paused = !paused;
							break;
						case 1:
							if (!saved) {
								new ScoreBoard().saveGame();
							}
							break;
						case 3:
							state = 18;
							break;
						case 2:
							soundMenuOpen = true;
							break;
						}
						break;
					}
				} else {
					switch (keyCode) {
					case -6:
					case -5:
					case 5:
					case 6:
					case KEY_NUM6:
					case KEY_NUM8:
					case -2:
					case -1:
					case 1:
					case 2:
					case KEY_NUM2:
					case KEY_NUM4:
						StrongManMIDlet.isMute = !StrongManMIDlet.isMute;
						break;

					case -22:
					case 22:
						soundMenuOpen = false;
						break;

					case -21:
					case -20:
					case 20:
					case 21:
					case KEY_NUM5:
						new ScoreBoard().saveSound(StrongManMIDlet.isMute);
						soundMenuOpen = false;
						break;
					}
				}
				return;
			}

			// From here keys drive the player; keyHeld lets the matching release be handled.
			keyHeld = true;
			switch (keyCode) {
			case -20:
			case 20:
			case KEY_NUM5:
				// Fire starts a hold only from player state 0; timeMark notes the tick for the
				// hold test in updateGame.
				if (player.state == 0) {
					timeMark = elapsedTicks;
					holdingFire = true;
				}
				break;

			case -6:
			case 6:
			case KEY_NUM8:
				// Down acts only at y 72; up acts at y 72 or at the player's groundY, both only in
				// state 0.
				if (player.y == 72 && player.state == 0) {
					player.setState(6);
				}
				break;

			case -1:
			case 1:
			case KEY_NUM2:
				if ((player.y == 72 || player.y == player.groundY)
						&& player.state == 0) {
					player.setState(5);
				}
				break;

			case -21:
			case 21:
				// With a hint showing, a soft key closes it and marks it done; otherwise it
				// toggles the pause menu.
				if (showingHint) {
					showingHint = false;
					if (witchHint == 1) {
						witchHint = 2;
					} else if (thiefHint == 1) {
						thiefHint = 2;
					} else if (ruffianHint == 1) {
						ruffianHint = 2;
					}
					keyHeld = false;
					break;
				} else {
					saved = false;
					keyHeld = false;
					paused = !paused;
					break;
				}

			case -22:
			case 22:
				if (showingHint) {
					showingHint = false;
					if (witchHint == 1) {
						witchHint = 2;
					} else if (thiefHint == 1) {
						thiefHint = 2;
					} else if (ruffianHint == 1) {
						ruffianHint = 2;
					}
					keyHeld = false;
					break;
				} else {
					saved = false;
					keyHeld = false;
					paused = !paused;
					break;
				}

			default:
				break;
			}
			return;

		case 3: // Story intro view/paging
			// Confirm turns to page 1, then opens the dialog and resets the page for the next
			// time.
			if (keyCode == -21 || keyCode == 21 || keyCode == -20 || keyCode == 20 || keyCode == KEY_NUM5) {
				if (storyPage == 0) {
					storyPage++;
				} else {
					state = 4;
					if (level == 0) {
						dialogFromStart = true;
					} else {
						dialogFromStart = false;
					}
					storyPage = 0;
				}
			}
			break;

		case 4: // Dialog view
			switch (keyCode) {
			case -21:
			case 21:
			case -20:
			case 20:
			case KEY_NUM5:
				// A scene 0 dialog first moves on to the next scene; only the second confirm
				// starts the level.
				if (!dialogFromStart) {
					startGame();
					keyHeld = false;
				} else {
					dialogFromStart = false;
				}
				break;
			}
			break;

		case 5: // Continue to shop after dialog
			// Levels 1, 4 and 7 show a picture before the shop; others go straight to the shop,
			// freeing the end-screen images first.
			switch (level) {
			case 1:
			case 4:
			case 7:
				state = 50;
				return;
			default:
				winImage = null;
				dialogImage = null;
				pictureImage = null;
				subScreen = new ShopScreen();
				state = 7;
				break;
			}
			break;

		case 6: // Level failed, retry option
			// Any key moves from the failed screen to the restart prompt.
			state = 16;
			return;

		case 7: // Shop navigation
			subScreen.handleKey(keyCode);
			break;

		case 8: // Ending confirmation
			showResult();
			return;

		case 11: // Sound settings controls
			switch (keyCode) {
			case -6:
			case -5:
			case 5:
			case 6:
			case KEY_NUM6:
			case KEY_NUM8:
			case -2:
			case -1:
			case 1:
			case 2:
			case KEY_NUM2:
			case KEY_NUM4:
				StrongManMIDlet.isMute = !StrongManMIDlet.isMute;
				break;

			case -22:
			case 22:
				returnToMenu();
				break;

			case -21:
			case -20:
			case 20:
			case 21:
			case KEY_NUM5:
				returnToMenu();
				new ScoreBoard().saveSound(StrongManMIDlet.isMute);
				break;
			}
			return;

		case 12: // High scores navigation
			switch (keyCode) {
			case -22:
			case 22:
			case -21:
			case 21:
			case -20:
			case 20:
				returnToMenu();
				rankNames = null;
				break;
			}
			return;

		case 13: // Help navigation
			switch (keyCode) {
			case -22:
			case -21:
			case -20:
			case 20:
			case 21:
			case 22:
				returnToMenu();
				return;

			case -6:
			case 6:
			case KEY_NUM8:
				helpPage++;
				if (helpPage > 5) {
					helpPage = 5;
				}
				return;

			case -1:
			case 1:
			case KEY_NUM2:
				helpPage--;
				if (helpPage < 0) {
					helpPage = 0;
				}
				return;
			}
			return;

		case 14: // Hall of fame navigation
			switch (keyCode) {
			case -22:
			case -21:
			case -20:
			case 20:
			case 21:
			case 22:
				returnToMenu();
				return;
			}
			return;

		case 16: // Restart level confirmation
			switch (keyCode) {
			case -22:
			case 22:
				showResult();
				return;

			case 21:
			case -21:
				// Restores the level-start snapshot and steps level back, since startGame adds one
				// again: failing level 3 leads to scene 3 with level 2, and starting gives level 3
				// again.
				for (int index = 0; index < savedUnlocks.length; index++) {
					Player.powerUnlocked[index] = savedUnlocks[index];
				}
				Player.coins = savedMoney;
				Player.petKind = savedPetKind;
				level--;
				state = 4;
				if (level == 0) {
					dialogFromStart = true;
				} else {
					dialogFromStart = false;
				}
				return;
			}
			return;

		case 17: // Repeat level after clear
			switch (keyCode) {
			case -22:
			case 22:
				// Keeps the current coins as keptCoins and moves on to the next level's dialog.
				Player.keptCoins = Player.coins;
				state = 4;
				if (level == 0) {
					dialogFromStart = true;
				} else {
					dialogFromStart = false;
				}
				return;

			case 21:
			case -21:
				// Replays the level without restoring the snapshot, so coins from this run are
				// kept.
				level--;
				state = 4;
				if (level == 0) {
					dialogFromStart = true;
				} else {
					dialogFromStart = false;
				}
				return;
			}
			return;

		case 18: // Return to main menu confirmation
			switch (keyCode) {
			case -22:
			case 22:
				// paused is still true, so this returns to the pause menu rather than live play.
				state = 2;
				return;

			case -21:
			case -20:
			case 20:
			case 21:
			case KEY_NUM5:
				menuIndex = 0;
				returnToMenu();
				return;
			}
			return;

		case 50: // Level picture view
			if (level == 7) {
				showResult();
				return;
			}
			winImage = null;
			dialogImage = null;
			pictureImage = null;
			subScreen = new ShopScreen();
			state = 7;
			break;

		case 60: // SMS notice screen
			// The right soft key leaves this screen for state 0, while the loader thread keeps
			// running and may still change the state.
			if (keyCode == -22 || keyCode == 22) {
				state = 0;
			}
			break;
		}
	}

	/**
	 * Releasing fire fires a charged attack when player.state is 3, or a normal attack when
	 * it is 0 or 2. chargeTick is reset either way.
	 */
	public final void keyReleased(int keyCode) {
		if (state == 2 && keyHeld) {
			// Any key release ends the fire hold timer.
			holdingFire = false;
			switch (keyCode) {
			case -20:
			case 20:
			case KEY_NUM5:
				player.chargeTick = 0;
				if (player.state == 3) {
					player.setState(4);
					return;
				}
				if (player.state == 0 || player.state == 2) {
					player.setState(1);
				}
				break;
			}
		}
	}

	/**
	 * Going to the background during play or level loading sets paused, so the game resumes in the
	 * pause menu; paint is forced now through serviceRepaints.
	 */
	public final void hideNotify() {
		if (state == 2 || state == 9) {
			paused = true;
		}
		repaint();
		serviceRepaints();
	}

	/**
	 * Stops scrolling and marks the current tick in timeMark.
	 */
	public final void pause() {
		gamePaused = true;
		timeMark = elapsedTicks;
	}

	/**
	 * Ends the level: the player is put on the ground, the pet is reset, and the level counts as
	 * cleared if coins meet this level's requirement.
	 */
	private void finishLevel() {
		levelEnded = true;
		player.setState(12);
		player.y = player.groundY;
		if (pet != null) {
			pet.setPhase(0);
		}
		// Level 1 needs 400 coins and level 7 needs 6700; index level - 1 maps levels 1 to 7 onto
		// the table.
		if (Player.coins >= getRequiredMoney(level - 1)) {
			levelCleared = true;
		}
	}

	/**
	 * Valid indexes are 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static int getRequiredMoney(int index) {
		return new int[] { 400, 700, 1300, 2200, 3400, 4900, 6700 }[index];
	}

	/**
	 * Draws the remaining seconds and the coin count as digit images, one 9 px slot per character.
	 */
	private void drawHud(Graphics g) {
		g.setClip(80, 5, 13, 13);
		g.drawImage(timeIcon, 80, 5, Graphics.TOP | Graphics.LEFT);
		String remaining = String.valueOf(levelTime - elapsedTicks / 2L);
		for (int i = 0; i < remaining.length(); i++) {
			// The digit sheets hold 8 px cells ordered 9 down to 0, so digit d sits at cell 9 - d.
			// For "45" the 4 is drawn at x 95 - 40 = 55, and the clip from 95 to 103 shows cell 5.
			int digit = remaining.charAt(i) - '0';
			g.setClip(95 + i * 9, 8, 8, 9);
			g.drawImage(timeDigits, 95 + 9 * i - (9 - digit) * 8, 8,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(80, 20, 8, 9);
		g.drawImage(goldIcon, 80, 20, Graphics.TOP | Graphics.LEFT);
		String coinText = String.valueOf(Player.coins);
		for (int i = 0; i < coinText.length(); i++) {
			int digit = coinText.charAt(i) - '0';
			g.setClip(90 + i * 9, 20, 8, 9);
			g.drawImage(goldDigits, 90 + 9 * i - (9 - digit) * 8, 20,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Resets the game and frees all level art. Menu images are loaded only if missing. The canvas
	 * is made current again when another screen, such as a result screen, is shown.
	 */
	public final void returnToMenu() {
		helpPage = 0;
		level = 0;
		Player.resetAll();
		player = null;
		pet = null;
		levelMap = null;
		backgroundImage = null;
		cellTiles = null;
		tipImage = null;
		goldDigits = null;
		timeDigits = null;
		goldIcon = null;
		timeIcon = null;
		winImage = null;
		startLogo = null;
		moneyImages = null;
		if (menuBackground == null) {
			menuBackground = ImageLoader.loadImage("/png/other/menu.png");
			wordImage = ImageLoader.loadImage("/png/other/word.png");
			selectIcon = ImageLoader.loadImage("/png/other/select.png");
		}
		if (!(Display.getDisplay(StrongManMIDlet.instance).getCurrent() instanceof StrongManCanvas)) {
			Display.getDisplay(StrongManMIDlet.instance).setCurrent(this);
		}
		state = 1;
		keyHeld = false;
		paused = false;
		// Also resets the play-once hints and the time banner for the next game.
		replaysLeft = 2;
		showTimeHint = true;
		System.gc();
	}

	/**
	 * ScoreBoard.getRank takes the coin total; a result of 6 goes straight to the menu, any other
	 * shows a ResultScreen with it.
	 */
	private void showResult() {
		int result = new ScoreBoard().getRank(Player.coins);
		if (result == 6) {
			returnToMenu();
			return;
		}
		Display.getDisplay(StrongManMIDlet.instance).setCurrent(new ResultScreen(result));
	}

	/**
	 * Leaves saveByte at 0 when no "sms" record exists.
	 */
	private synchronized void loadSaveData() {
		byte[] data;
		if ((data = accessRecordStore(true, null, "sms")) != null) {
			saveByte = data[0];
		}
	}

	public final synchronized void storeSaveByte() {
		accessRecordStore(false, new byte[] { saveByte }, "sms");
	}

	/**
	 * Reading opens the store, creating it if missing, and returns record 1, or null when the
	 * store is empty. Writing deletes the store first, so the data is normally added as a new
	 * record 1, and setRecord runs only if that delete failed. Any failure is dropped and gives
	 * null; a write with null data does nothing.
	 */
	static byte[] accessRecordStore(boolean read, byte[] data, String recordName) {
		byte[] result = null;
		if (data == null && !read) {
			return null;
		}
		if (!read) {
			try {
				RecordStore.deleteRecordStore(recordName);
			} catch (Exception ex) {
			}
		}
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(recordName, true))
					.getNumRecords() == 0) {
				if (!read) {
					store.addRecord(data, 0, data.length);
				}
			} else if (read) {
				result = store.getRecord(1);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		return result;
	}
}
