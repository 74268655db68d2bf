import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the game keeps on the phone: the saved game, the sound setting and the ranking, each as
 * record 1 of a record store of its own.
 */
public final class ScoreBoard {

	/** The ranking holds at most this many entries. */
	private static final int RANKS = 6;

	/**
	 * Stores the level, coins, weapon, pet and items. saved is set once the record reads back.
	 */
	public void saveGame() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(StrongManCanvas.level);
			out.writeInt(Player.coins);
			out.writeInt(Player.keptCoins);
			out.writeInt(Player.weaponLevel);
			out.writeInt(Player.petKind);
			for (int i = 0; i < Player.powerUnlocked.length; i++) {
				out.writeBoolean(Player.powerUnlocked[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		StrongManCanvas.accessRecordStore(false, bytes.toByteArray(), "save");
		StrongManCanvas.saved = StrongManCanvas.accessRecordStore(true, null, "save") != null;
	}

	/**
	 * Puts the saved run back. level is set one lower, because startGame adds 1 to it. With
	 * nothing stored the new-game values stay.
	 */
	public void loadGame() {
		byte[] data = StrongManCanvas.accessRecordStore(true, null, "save");
		if (data == null) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			StrongManCanvas.level = in.readInt() - 1;
			Player.coins = in.readInt();
			Player.keptCoins = in.readInt();
			Player.weaponLevel = in.readInt();
			Player.petKind = in.readInt();
			for (int i = 0; i < Player.powerUnlocked.length; i++) {
				Player.powerUnlocked[i] = in.readBoolean();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void saveSound(boolean mute) {
		StrongManCanvas.accessRecordStore(false, new byte[] { (byte) (mute ? 1 : 0) }, "sound");
	}

	/**
	 * The stored sound setting; sound is on when none is stored.
	 */
	public boolean loadSound() {
		byte[] data = StrongManCanvas.accessRecordStore(true, null, "sound");
		return data != null && data[0] == 1;
	}

	/**
	 * The stored entries, best first, each as "name*money".
	 */
	public String[] loadRanking() {
		byte[] data = StrongManCanvas.accessRecordStore(true, null, "rank");
		if (data == null) {
			return new String[0];
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		try {
			String[] names = new String[in.readByte()];
			for (int i = 0; i < names.length; i++) {
				names[i] = in.readUTF();
			}
			return names;
		} catch (IOException ex) {
			ex.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * The place 0..5 that a score of coins takes, behind entries of the same money, or 6 when it
	 * does not get in.
	 */
	public int getRank(int coins) {
		String[] names = loadRanking();
		int rank = 0;
		while (rank < names.length
				&& Integer.parseInt(names[rank].substring(names[rank].lastIndexOf('*') + 1)) >= coins) {
			rank++;
		}
		return rank < RANKS ? rank : RANKS;
	}

	/**
	 * Puts entry at place rank; the entries behind it move down and the seventh falls off.
	 */
	public void addRanking(int rank, String entry) {
		String[] names = loadRanking();
		int count = Math.min(names.length + 1, RANKS);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(count);
			for (int i = 0; i < count; i++) {
				if (i < rank) {
					out.writeUTF(names[i]);
				} else if (i == rank) {
					out.writeUTF(entry);
				} else {
					out.writeUTF(names[i - 1]);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}
		StrongManCanvas.accessRecordStore(false, bytes.toByteArray(), "rank");
	}
}
