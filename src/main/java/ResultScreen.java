import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks a player whose score ranks for a name. OK stores "name*coins" at that place and goes back
 * to the menu.
 */
public final class ResultScreen extends TextBox implements CommandListener {

	private int rank;
	private int coins;

	public ResultScreen(int rank) {
		super("恭喜进入排行榜,请输入名字", "", 6, TextField.ANY);
		this.rank = rank;
		// returnToMenu clears the coins, so the score is kept here.
		coins = Player.coins;
		addCommand(new Command("确定", Command.OK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		new ScoreBoard().addRanking(rank, getString() + "*" + coins);
		StrongManCanvas.instance.returnToMenu();
	}
}
