/*
 * A scrolling sprite of type 0 to 12 that starts at the right edge (x 128), either on the ground
 * at y 132 or on the upper level at y 72, and moves left on each draw. Each of its four states has
 * an image from ImageLoader.spriteImages that is a vertical strip of animation cells. setState
 * resets the frame counters and derives the cell width and height for the state and type. draw
 * advances the counters, shows the current cell and runs type-specific checks against game.player.
 * When an animation finishes, draw either returns the sprite to state 0 or removes it from
 * StrongManCanvas.sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public int type;
    /**
     * One strip per state, indexed by state 0 to 3.
     */
    private Image[] frames = new Image[4];
    public int state;
    private int frameTick;
    /**
     * frameCounter drives cell choice and state changes; setState zeroes it, so each state's
     * counts start from 0.
     */
    private int frameCounter = 0;
    public int x, y;
    public int width;
    public int height;
    /**
     * Extra leftward pixels per draw on top of the base 2, indexed by type.
     */
    private int[] extraSpeed = new int[] {2, 1, 1, 2, 0, 0, 0, 2, 0, 3, 2, 2, 3};
    private StrongManCanvas game;
    private boolean stole;
    /**
     * Set when a raised sprite finds a non-negative row-7 map cell under it; it then drops until
     * it reaches 132.
     */
    private boolean falling;
    
    public Sprite(int type, StrongManCanvas game) {
        this.game = game;
        this.type = type;
        // Spawns at the 128-pixel right edge on the ground line, y 132.
        x = 128;
        y = 132;
        // With a ledge ahead, types other than 4, 5, 6 and 8 spawn on the upper level (y 72) about
        // half the time, chosen by the parity of the clock.
        if (this.game.ledgeAhead && this.type != 4 && this.type != 5 && this.type != 6 && this.type != 8 && System.currentTimeMillis() % 2L == 0L) {
            y = 72;
        }
        // Types 10, 9 and 11 stay on the ground while the game's matching witchHint, thiefHint or
        // ruffianHint is still 0, overriding the ledge choice above.
        if (this.type == 10 && this.game.witchHint == 0|| this.type == 9 && this.game.thiefHint == 0 || this.type == 11 && this.game.ruffianHint == 0) {
            y = 132;
        }
        // Copies references to this type's four state images, so every sprite of a type draws from
        // the same Image objects.
        for (int i = 0; i < 4; i++) {
            frames[i] = ImageLoader.spriteImages[this.type][i];
        }
        // setState reads frames[state], so it must run after the loop fills frames.
        setState(0);
    }
    
    public final synchronized void setState(int state) {
        this.state = state;
        frameTick = 0;
        frameCounter = 0;
        // height is one cell: the strip height divided by its cell count, so a 60-pixel state-0
        // strip for type 3 gives 20-pixel cells. Combinations not listed keep the height from the
        // previous state, such as state 2 for types 0, 4 and 5, or state 3 for any type but 11.
        width = frames[state].getWidth();
        switch (state) {
            case 0:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                        height = frames[state].getHeight() / 2;
                        break;
                    case 3:
                    case 7:
                    case 11:
                        height = frames[state].getHeight() / 3;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        height = frames[state].getHeight();
                        break;
                    case 9:
                    case 12:
                        height = frames[state].getHeight() / 4;
                        break;
                }
                break;
            case 1:
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 11:
                    case 12:
                        height = frames[state].getHeight() / 2;
                        break;
                    case 10:
                        height = frames[state].getHeight();
                        break;
                }
                break;
            case 2:
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        height = frames[state].getHeight();
                        break;         
                    case 8:
                        height = frames[state].getHeight() / 2;
                        break;
                }
                break;
            case 3:
                switch (type) {
                    case 11:
                        height = frames[state].getHeight() / 2;
                        break;
                }
                break;
        }
    }
    
    public final void draw(Graphics g) {
        // Types 4, 5, 6 and 8 stand still while the game is paused; every other type keeps moving.
        if (StrongManCanvas.gamePaused && (type == 4 || type == 5 || type == 8 || type == 6)) {
            x -= 0;
        } else if (Player.powerUnlocked[0]) {
            x -= 2 + extraSpeed[type] / 2;
        } else {
            x -= 2 + extraSpeed[type];
        }
        // frameTick is tested before it is incremented, so frameCounter advances once every two
        // draws.
        if (frameTick++ == 1) {
            frameCounter++;
            frameTick = 0;
        }
        g.setClip(x, y - height, width, height);
        switch (state) {
            case 0:
                if (falling) {
                    // The drop grows with the square of the counter: a counter of 4 adds 8 pixels,
                    // and the sprite is clamped at the ground, 132.
                    y += frameCounter * frameCounter / 2;
                    if (y >= 132) {
                        y = 132;
                        falling = false;
                    }
                }
                // The clip is set again because the fall may have changed y since the first clip.
                g.setClip(x, y - height, width, height);
                switch (type) {
                    case 0:
                        // Type 0 is drawn 30 pixels above y in state 0 and 50 pixels above it in
                        // state 1.
                        g.setClip(x, y - height - 30, width, height);
                        // Shifting the strip up by frameCounter % 2 cells puts that cell in the
                        // clip; with 20-pixel cells and a counter of 3, the image starts 20 pixels
                        // higher.
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height - 30, 0);
                        break;
                    case 1:
                    case 2:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        break;
                    case 3:
                        // Types 3 and 7 cycle three cells, matching their one-third height in
                        // state 0.
                        g.drawImage(frames[state], x, y - height - frameCounter % 3 * height, 0);
                        break;
                    case 7:
                        g.drawImage(frames[state], x, y - height - frameCounter % 3 * height, 0);
                        break;
                    case 11:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        // Triggers when the player is in state 0, 2, 3 or 9, on the same level, with this
                        // sprite 30 to 40 pixels to its right. The player then goes to state 10 and
                        // this sprite to state 3.
                        if ((game.player.state == 0 || game.player.state == 2 || game.player.state == 3 || game.player.state == 9) && game.player.y == y && this.x > game.player.x + 30 && this.x < game.player.x + 40) {
                            game.player.setState(10);
                            setState(3);
                        }
                        break;
                    case 10:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        break;
                    case 9:
                    case 12:
                        // Types 9 and 12 cycle four cells, matching the quarter height setState
                        // gives them in state 0.
                        g.drawImage(frames[state], x, y - height - frameCounter % 4 * height, 0);
                        // stole limits this to one theft per sprite. Type 9 keeps 80% of the coins
                        // and type 12 keeps half, so 250 becomes 200 or 125.
                        if (!game.levelEnded && !stole && game.player.state != 5 && game.player.state != 6 && game.player.state != 4 && game.player.state != 1 && game.player.y == y && this.x > game.player.x + 20 && this.x < game.player.x + 30) {
                            stole = true;
                            if (type == 9) {
                                Player.coins = Player.coins * 8 / 10;
                            } else {
                                Player.coins /= 2;
                            }
                        }
                        break;
                    case 5:
                    case 8:
                    case 4:
                    case 6:
                        g.drawImage(frames[state], x, y - height, 0);
                        break;
                }
                // A raised sprite checks the row-7 map cell under it, tile = (x - scrollX + 15) /
                // blockSize. A non-negative cell starts a fall and shifts the sprite 2 pixels left.
                if (type != 0 && y != 132) {
                    int tile = (x - game.scrollX + 15) / game.blockSize;
                    if (game.levelMap[7][tile] >= 0) {
                        x -= 2;
                        falling = true;
                        break;
                    }
                }
                break;
            // State 1 is a one-shot animation for most types: after a type-specific count the
            // sprite returns to state 0 (count 3, or 4 for type 3 and 2 for type 6). Type 10 is
            // removed at count 2, type 5 moves to state 2 at count 1, and types 4 and 8 stay in
            // state 1.
            case 1:
                switch (type) {
                    case 0:
                        g.setClip(x, y - height - 50, width, height);
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height - 50, 0);
                        if (frameCounter == 3) {
                            setState(0);
                        }
                        break;
                    case 2:
                    case 1:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        if (frameCounter == 3) {
                            setState(0);
                        }
                        break;
                    case 3:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        if (frameCounter == 4) {
                            setState(0);
                        }
                        break;
                    case 6:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        if (frameCounter == 2) {
                            setState(0);
                        }
                        break;
                    case 7:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        if (frameCounter == 3) {
                            setState(0);
                        }
                        break;
                    case 11:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        if (frameCounter == 3) {
                            setState(0);
                        }
                        break;
                    case 9:
                    case 12:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        if (frameCounter == 3) {
                            setState(0);
                        }
                        break;
                    case 10:
                        // Type 10's state-1 strip is a single full-height cell, so no cell offset
                        // is applied.
                        g.drawImage(frames[state], x, y - height, 0);
                        if (frameCounter == 2) {
                            StrongManCanvas.sprites.removeElement(this);
                        }
                        break;
                    case 4:
                        g.drawImage(frames[state], x, y - height, 0);
                        break;
                    case 5:
                        // Type 5 steps through its cells without a modulo, showing cell 0 and then
                        // cell 1 before switching state.
                        g.drawImage(frames[state], x, y - height - frameCounter * height, 0);
                        if (frameCounter == 1) {
                            setState(2);
                        }
                        break;
                    case 8:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        break;
                }
                break;
            case 2:
                switch (type) {
                    case 1:
                    case 2:
                        // The sprite is drawn only on even counts, so it blinks at counts 0 and 2
                        // and is removed from the sprites list at count 3.
                        if (frameCounter % 2 == 0) {
                            g.drawImage(frames[state], x, y - height, 0);
                        }
                        if (frameCounter == 3) {
                            StrongManCanvas.sprites.removeElement(this);
                        }
                        break;
                    case 3:
                        if (frameCounter % 2 == 0) {
                            g.drawImage(frames[state], x, y - height, 0);
                        }
                        if (frameCounter == 3) {
                            StrongManCanvas.sprites.removeElement(this);
                        }
                        break;
                    case 10:
                    case 11:
                        if (frameCounter % 2 == 0) {
                            g.drawImage(frames[state], x, y - height, 0);
                        }
                        if (frameCounter == 3) {
                            StrongManCanvas.sprites.removeElement(this);
                        }
                        break;
                    case 7:
                        if (frameCounter % 2 == 0) {
                            g.drawImage(frames[state], x, y - height, 0);
                        }
                        if (frameCounter == 3) {
                            StrongManCanvas.sprites.removeElement(this);
                        }
                        break;
                    case 9:
                    case 12:
                        if (frameCounter % 2 == 0) {
                            g.drawImage(frames[state], x, y - height, 0);
                        }
                        if (frameCounter == 3) {
                            StrongManCanvas.sprites.removeElement(this);
                        }
                        break;
                    // No count ends state 2 for types 8, 4, 6 and 5 in this method.
                    case 8:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        break;
                    case 4:
                        g.drawImage(frames[state], x, y - height, 0);
                        break;
                    case 6:
                        g.drawImage(frames[state], x, y - height, 0);
                        break;
                    case 5:
                        // Type 5 keeps its state-1 height, since setState sets none for it in
                        // state 2, and is drawn two such heights above y.
                        g.drawImage(frames[state], x, y - 2 * height, 0);
                        break;
                }
                break;
            case 3:
                switch (type) {
                    case 10:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        // At step 5 the player is set to state 7, and at step 10 this sprite returns
                        // to state 0.
                        if (frameCounter == 5) {
                            game.player.setState(7);
                        } else if (frameCounter == 10) {
                            setState(0);
                        }
                        break;
                    case 11:
                        g.drawImage(frames[state], x, y - height - frameCounter % 2 * height, 0);
                        // Type 11 returns to state 0 at count 3, after its check against the
                        // player in state 0 moved it to state 3.
                        if (frameCounter == 3) {
                            setState(0);
                        }
                        break;
                }
                break;
        }
    }
}
