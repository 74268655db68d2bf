import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts the game in MicroEmulator's headless phone, as the README's start does, with its record
 * stores in a folder of the test's own. Once started the canvas is put behind a blank screen, so
 * that only the test's frames paint it.
 */
public abstract class Phone {

	static final int UP = -1, LEFT = -2, RIGHT = -5, DOWN = -6, FIRE = -20, SOFT1 = -21, SOFT2 = -22;

	static StrongManCanvas game;
	/** Sprites that frames keeps; the rest, spawned by the run loop, are dropped when set. */
	static Vector kept;
	static Recorder screen;

	/** The emulator keeps its record stores under user.home, chosen once a run; each test clears them. */
	@org.junit.Before
	public void freshPhone() throws Exception {
		if (game == null) {
			System.setProperty("user.home", Files.createTempDirectory(Paths.get("target"), "phone").toString());
		}
		String[] stores = game == null ? null : RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			RecordStore.deleteRecordStore(stores[i]);
		}
		restart();
	}

	/** Ends the running MIDlet the way the player does and starts it again on the same store. */
	static void restart() throws Exception {
		if (game != null && MIDletBridge.getCurrentMIDlet() == StrongManMIDlet.instance) {
			hide();
			game.state = 0;
			game.keyPressed(SOFT2);
		}
		if (game != null) {
			// An ended MIDlet's thread goes on to show the emulator's launcher; a player starts the
			// game again from there, so the new start waits until it shows.
			waitFor(() -> {
				MIDletAccess access = MIDletBridge.getMIDletAccess();
				return access != null && access.midlet instanceof Launcher && access.getDisplayAccess() != null
						&& access.getDisplayAccess().getCurrent() != null;
			});
		}
		// What a new run of the phone starts with.
		StrongManCanvas.level = 0;
		Player.resetAll();
		Player.keptCoins = 0;
		StrongManCanvas.saved = false;
		SpriteLoader.setPaid(false);
		kept = null;
		StrongManCanvas old = game;
		Headless.main(new String[] { "--rms", "file", "--device", "device/strongman.xml", "--appclassloader",
				"system", "StrongManMIDlet" });
		waitFor(() -> StrongManCanvas.instance != old && StrongManCanvas.instance.isShown());
		game = StrongManCanvas.instance;
		screen = new Recorder(Image.createImage(176, 220).getGraphics());
		hide();
	}

	/** Puts a blank screen in front of the canvas, as an incoming call would. */
	static void hide() throws InterruptedException {
		Display.getDisplay(StrongManMIDlet.instance).setCurrent(new Form(""));
		waitFor(() -> !game.isShown());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		Assert.assertTrue("timed out", condition.getAsBoolean());
	}

	static void press(int... keys) {
		for (int key : keys) {
			game.keyPressed(key);
			game.keyReleased(key);
		}
	}

	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			if (kept != null) {
				StrongManCanvas.sprites.retainAll(kept);
			}
			screen.texts.clear();
			game.paint(screen);
		}
	}

	/** Whether the last frame wrote this text. */
	static boolean shown(String text) {
		return screen.texts.contains(text);
	}

	/** The rest of the last frame's text that starts with prefix, or null. */
	static String text(String prefix) {
		for (int i = 0; i < screen.texts.size(); i++) {
			String text = (String) screen.texts.get(i);
			if (text.startsWith(prefix)) {
				return text.substring(prefix.length());
			}
		}
		return null;
	}

	/** Paints a frame every 10 ms until the condition holds, as the phone's loop would. */
	static void playUntil(BooleanSupplier condition) throws InterruptedException {
		waitFor(() -> {
			frames(1);
			return condition.getAsBoolean();
		});
	}

	static Field field(String name) throws NoSuchFieldException {
		Field field = StrongManCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Ends the level's time; the run loop then ends the level and frames walk the player off. */
	static void timeUp() throws Exception {
		field("levelTime").setInt(game, 0);
		waitFor(() -> game.levelEnded);
		framesUntil(() -> game.state != 2, 200);
	}

	/** Paints until the condition holds, at most limit frames; returns the frames painted. */
	static int framesUntil(BooleanSupplier condition, int limit) {
		int count = 0;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("no change after " + limit + " frames", count++ < limit);
			frames(1);
		}
		return count;
	}

	/** Passes the purchase gate with the stand-in's test call and opens the menu. */
	static void toMenu() throws InterruptedException {
		SpriteLoader.setPaid(true);
		press(FIRE);
		waitFor(() -> game.state == 1);
		hide();
	}

	/** Starts level n through its dialog and waits until its loader is done; no hint will show. */
	static void playLevel(int n) throws Exception {
		hide();
		StrongManCanvas.level = n - 1;
		game.state = 4;
		game.dialogFromStart = false;
		press(FIRE);
		Field loadStep = field("loadProgress");
		waitFor(() -> game.state == 2 && getInt(loadStep) == 0);
		game.paused = false;
		game.witchHint = game.thiefHint = game.ruffianHint = 2;
		kept = new Vector();
	}

	static int getInt(Field field) {
		try {
			return field.getInt(game);
		} catch (IllegalAccessException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Puts a sprite of this type at x on the player's row; frames keeps it. */
	static Sprite sprite(int type, int x) {
		Sprite sprite = new Sprite(type, game);
		sprite.x = x;
		sprite.y = game.player.y;
		StrongManCanvas.sprites.addElement(sprite);
		kept.addElement(sprite);
		return sprite;
	}

	/** Paints into an image and keeps the texts of the frame. */
	static final class Recorder extends Graphics {
		final Graphics image;
		final ArrayList texts = new ArrayList();
		int clipWidth;

		Recorder(Graphics image) {
			this.image = image;
		}

		public void drawString(String text, int x, int y, int anchor) {
			texts.add(text);
			image.drawString(text, x, y, anchor);
		}

		public void drawImage(Image img, int x, int y, int anchor) {
			image.drawImage(img, x, y, anchor);
		}

		public void drawRect(int x, int y, int w, int h) {
			image.drawRect(x, y, w, h);
		}

		public void fillRect(int x, int y, int w, int h) {
			image.fillRect(x, y, w, h);
		}

		public void setClip(int x, int y, int w, int h) {
			clipWidth = w;
			image.setClip(x, y, w, h);
		}

		public void setColor(int rgb) {
			image.setColor(rgb);
		}

		public void setGrayScale(int value) {
			image.setGrayScale(value);
		}

		public void setFont(Font font) {
			image.setFont(font);
		}
	}
}
