/*
 * Runs an in-game shop on a 128 by 149 screen with two shelves. Shelf 0 shows 3 of 7 catalogue
 * items and shelf 1 shows 4 of 6, picked at random without repeats when the screen is built.
 * handleKey moves a row/column cursor over the slots, buys the selected item or leaves the shop.
 * paint draws the background, coin total, item icons and cursor, plus a text line chosen by the
 * flags handleKey sets. A purchase deducts the catalogue price from Player.coins and sets petKind,
 * powerUnlocked or weaponLevel. It then refreshes the cached money text that paint reads.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
    private Image backgroundImage, moneyImage, numberImage;
    /**
     * Indexed [shelf][slot]; itemIndices maps each slot to a catalogue index into itemNames and
     * itemPrices, and itemImages holds the matching icon.
     */
    private Image[][] itemImages = new Image[2][];
    private int[][] itemIndices = new int[2][];
    private Image selectImage;
    private Random random;
    /**
     * Cursor position: row picks the shelf and column the slot, 0 to 2 on row 0 and 0 to 3 on row
     * 1.
     */
    private int column = 0;
    private int row = 0;
    // 金币显示
    private String moneyText;
    private int moneyX;
    private int moneyIconX;
    private int moneyTextLength;
    // 商品数据
    private String[][] itemNames = new String[2][];
    private int[][] itemPrices = new int[2][];
    /**
     * Marks slots, not catalogue entries, as bought; a bought slot cannot be bought again.
     */
    private boolean[][] purchased = new boolean[2][];
    /**
     * Cleared by a successful purchase so paint shows only the bought message; handleKey sets it
     * back on the next key.
     */
    private boolean showPrice = true;
    private boolean notEnough = false; // 余额不足标志
    
    public ShopScreen() {
        itemIndices[0] = new int[3];
        itemIndices[1] = new int[4];
        itemImages[0] = new Image[3];
        itemImages[1] = new Image[4];
        purchased[0] = new boolean[3];
        purchased[1] = new boolean[4];
        random = new Random();
        backgroundImage = ImageLoader.load("/png/goods/main.png");
        selectImage = ImageLoader.load("/png/goods/select.png");
        moneyImage = ImageLoader.load("/png/goods/money.png");
        numberImage = ImageLoader.load("/png/goods/num.png");
        // loadItems needs the arrays sized and random created above, so these calls must follow
        // them.
        loadItems(0);
        loadItems(1);
        updateMoney(Player.coins);
        // Names and prices share catalogue order: 7 entries for shelf 0 and 6 for shelf 1, the
        // counts loadItems draws from.
        itemNames[0] = new String[]{"减速器", "恶狗", "宠物熊", "座钟", "十字架", "护腕", "体力药水"};
        itemNames[1] = new String[]{"木棒", "石锤", "斧头", "双头斧", "巨型钢锤", "邪神剑"};
        itemPrices[0] = new int[]{100, 400, 700, 500, 600, 800, 750};
        itemPrices[1] = new int[]{100, 240, 450, 800, 1500, 3000};
    }
    
    public final void paint(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, 0);
        g.drawImage(moneyImage, moneyIconX, 5, 0);
        for (int i = 0; i < moneyText.length(); i++) {
            // Each digit gets an 8 by 9 clip spaced 9 pixels apart; shifting numberImage left by
            // (9 - num) * 8 exposes digit 9 at the strip's start and digit 0 at offset 72.
            g.setClip(moneyX + i * 9, 5, 8, 9);
            int num = moneyText.charAt(i) - '0';
            g.drawImage(numberImage, moneyX + i * 9 - (9 - num) * 8, 5, 0);
        }
        for (int m = 0; m < itemIndices.length; m++) {
            for (int n = 0; n < itemIndices[m].length; n++) {
                // Slots step 38 pixels on shelf 0 from x 15 at y 21, and 32 pixels on shelf 1 from
                // x 6 at y 50.
                g.setClip(15 - m * 9 + (38 - m * 6) * n, 21 + m * 29, itemImages[m][n].getWidth(), itemImages[m][n].getHeight());
                g.drawImage(itemImages[m][n], 15 - m * 9 + (38 - m * 6) * n, 21 + m * 29, 0);
            }
        }
        // The cursor is two 6 by 10 clips around the slot; the right one draws selectImage 6
        // pixels left of its clip, so it shows the image's second 6-pixel column.
        g.setClip(9 - row * 9 + (38 - row * 6) * column, 31 + row * 38, 6, 10);
        g.drawImage(selectImage, 9 - row * 9 + (38 - row * 6) * column, 31 + row * 38, 0);
        g.setClip(34 - row * 9 + (38 - row * 6) * column, 31 + row * 38, 6, 10);
        g.drawImage(selectImage, 28 - row * 9 + (38 - row * 6) * column, 31 + row * 38, 0);
        g.setColor(255, 255, 255);
        // Resets the clip so the text below is not cut to the last cursor clip.
        g.setClip(0, 0, 128, 149);
        if (showPrice) {
            if (notEnough) {
                g.drawString("您的钱不够,多赚", 25, 98, 0);
                g.drawString("点再来吧!", 25, 113, 0);
            } else if (purchased[row][column]) {
                g.drawString("您购买了" + itemNames[row][itemIndices[row][column]] + ".", 25, 98, 0);
            } else {
                g.drawString("名称:" + this.itemNames[row][itemIndices[row][column]], 25, 98, 0);
                g.drawString("价格:" + this.itemPrices[row][itemIndices[row][column]] + "金币", 25, 113, 0);
            }
        } else {
            g.drawString("您购买了" + this.itemNames[row][itemIndices[row][column]] + ".", 25, 108, 0);
        }
        g.drawString("购买", 5, 149, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("继续", 123, 149, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    private void loadItems(int shelf) {
        int itemCount = shelf == 0 ? 7 : 6;
        for (int i = 0; i < itemIndices[shelf].length; i++) {
            itemIndices[shelf][i] = -1;
        }
        // nextInt() % itemCount lies in -(itemCount-1)..itemCount-1, so abs gives a valid index.
        // The file name is the shelf followed by the index, so shelf 1 index 3 loads
        // "/png/goods/13.png".
        itemIndices[shelf][0] = Math.abs(random.nextInt() % itemCount);
        itemImages[shelf][0] = ImageLoader.load("/png/goods/" + shelf + itemIndices[shelf][0] + ".png");
        int index = Math.abs(random.nextInt() % itemCount);
        for (int j = 1; j < itemIndices[shelf].length; j++) {
            boolean duplicate;
            // Draws again until the index differs from every earlier slot; a free index always
            // exists because 3 < 7 and 4 < 6.
            do {
                index = Math.abs(random.nextInt() % itemCount);
                duplicate = false;
                for (int k = 0; k < j; k++) {
                    if (itemIndices[shelf][k] == index) {
                        duplicate = true;
                    }
                }
            } while (duplicate);
            itemIndices[shelf][j] = index;
            itemImages[shelf][j] = ImageLoader.load("/png/goods/" + shelf + index + ".png");
        }
    }
    
    public final void handleKey(int keyCode) {
        // Both flags reset on every key, so the shortage and bought messages last only until the
        // next key press.
        showPrice = true;
        notEnough = false;
        switch (keyCode) {
            case -22:
            case 22:
                // Post-decrement: the test uses the old replaysLeft value, and replaysLeft is
                // lowered either way. Coins are copied to keptCoins on both exit paths.
                if (StrongManCanvas.instance.replaysLeft-- > 0) {
                    Player.keptCoins = Player.coins;
                    StrongManCanvas.instance.state = 17;
                    StrongManCanvas.instance.subScreen = null;
                    return;
                }
                Player.keptCoins = Player.coins;
                // With no replays left the shop switches to state 4, and dialogFromStart is true
                // only on level 0.
                StrongManCanvas.instance.state = 4;
                if (StrongManCanvas.level == 0) {
                    StrongManCanvas.instance.dialogFromStart = true;
                } else {
                    StrongManCanvas.instance.dialogFromStart = false;
                }
                StrongManCanvas.instance.subScreen = null;
                break;
            case Canvas.KEY_NUM2:
            case 1:
            case -1:
                if (row == 1) {
                    row--;
                }
                if (column == 3) {
                    // Row 0 has only slots 0 to 2, so a cursor coming up from slot 3 moves to slot
                    // 2.
                    column = 2;
                    return;
                }
                break;
            case Canvas.KEY_NUM4:
            case 2:
            case -2:
                if (column != 0) {
                    column--;
                    return;
                }
                break;
            case Canvas.KEY_NUM6:
            case 5:
            case -5:
                switch (row) {
                    case 0:
                        if (column != 2) {
                            column++;
                            break;
                        }
                        break;
                    case 1:
                        if (column != 3) {
                            column++;
                            break;
                        }
                        break;
                }
                break;
            case Canvas.KEY_NUM8:
            case 6:
            case -6:
                if (row == 0) {
                    // Going down keeps the column, which always exists since row 1 has more slots.
                    row++;
                    return;
                }
                break;
            case 21:
            case Canvas.KEY_NUM5:
            case 20:
            case -21:
            case -20:
                // Prices are looked up by catalogue index; with 500 coins, a 400-coin item leaves
                // 100.
                if (!purchased[row][column]) {
                    if (Player.coins >= itemPrices[row][itemIndices[row][column]]) {
                        showPrice = false;
                        purchased[row][column] = true;
                        Player.coins -= itemPrices[row][itemIndices[row][column]];
                        switch (row) {
                            case 0:
                                if (itemIndices[row][column] == 1 || itemIndices[row][column] == 2) {
                                    // Items 1 and 2 set petKind to 0 or 1. Every other row-0
                                    // item unlocks powerUnlocked at its own index.
                                    Player.petKind = itemIndices[row][column] - 1;
                                    break;
                                }
                                Player.powerUnlocked[itemIndices[row][column]] = true;
                                break;
                            case 1:
                                // The weapon shelf stores the catalogue index itself, 0 to 5, as
                                // weaponLevel.
                                Player.weaponLevel = itemIndices[row][column];
                                break;
                        }
                        updateMoney(Player.coins);
                        return;
                    } else {
                        // Nothing is deducted; paint shows the shortage message until the next
                        // key.
                        notEnough = true;
                    }
                }
                break;
        }
    } 

    private void updateMoney(int num) {
        moneyText = String.valueOf(num);
        moneyTextLength = moneyText.length();
        // Centres the icon and digits as a block of (digits + 2) * 8 pixels in the 128-pixel
        // width; 250 gives (128 - 40) / 2 = 44 for the icon and 54 for the first digit.
        moneyIconX = (128 - (moneyTextLength + 2) * 8) / 2;
        moneyX = moneyIconX + 10;
    }
}
