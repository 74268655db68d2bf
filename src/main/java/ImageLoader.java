import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's pictures. load keeps them in a cache that a level's teardown empties, while
 * loadImage hands out images that the caller holds and releases itself.
 */
public final class ImageLoader {

	/** The four state sheets of each sprite type, filled by loadFrame. */
	public static Image[][] spriteImages = new Image[12][4];

	private static Hashtable cache = new Hashtable();

	public static Image load(String path) {
		Image image = (Image) cache.get(path);
		if (image == null) {
			image = loadImage(path);
			if (image != null) {
				cache.put(path, image);
			}
		}
		return image;
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException ex) {
			System.out.println("LoadImageError:" + path);
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Sheets are named by type and state, so type 3 in state 1 is "/png/sprite/31.png". A sheet
	 * is read once; later levels keep it, as the canvas does with the coin images.
	 */
	public static void loadFrame(int type, int state) {
		if (spriteImages[type][state] == null) {
			spriteImages[type][state] = loadImage("/png/sprite/" + type + state + ".png");
		}
	}

	public static void clear() {
		cache.clear();
	}
}
