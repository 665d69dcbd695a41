/*
 * Holds the game's play state and advances it on its own thread. The constructor gives a player
 * 100 health and a launcher, and loadLevel builds a grid of items from level data and aims every
 * projectile item at the player. handleKey moves a cursor over columns and rows 0 to 2, or fires
 * at the cursor's cell. While state is 0, run updates the items about every 50 ms. A
 * java.util.Timer drives count; run sets state 3 once hits and count reach the level's targets and
 * 2 when health runs out, and states 2 and 4 end run's loop.
 */
package re.game;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import unnamed.Drawable;
import unnamed.GameConstants;
import unnamed.Grid;
import unnamed.Launcher;
import unnamed.Level;
import unnamed.LevelException;
import unnamed.Player;
import unnamed.Projectile;

public final class GameEngine implements Runnable {
    public static final Random random = new Random();
    /**
     * Starts at 1, which run neither updates nor exits on; GameScreen later sets 3 and then 0 to
     * begin play.
     */
    private byte state = 1;
    private Level levelData;
    private Grid grid;
    private Player player;
    private Launcher weapon;
    private Timer timer;
    /**
     * Advanced through incrementCount, read by run against requiredTime, and zeroed by stopTimer
     * and loadLevel.
     */
    private int count;
    private int hitCount;
    private int requiredTime;
    private int requiredHits;
    /**
     * cursor[0] is the column and cursor[1] the row; handleKey keeps each within 0 to 2.
     */
    private int[] cursor = new int[2];

    public GameEngine() {
        this.levelData = new Level();
        this.player = new Player();
        this.player.setHealth(100);

        // An IOException from the launcher setup is only printed, so construction still returns.
        try {
            this.weapon = new Launcher(14);
            this.weapon.setDamage(50);
            this.weapon.setReloadTime(1200);
            this.weapon.setFireDelay(400);
            this.weapon.loadFrames("/res/image/ingame/weapons/weapon-0-%.png");
            this.player.setWeapon(this.weapon);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * A cancelled Timer cannot be scheduled again, so each call makes a fresh one; the task runs
     * at once and then every 1000 ms.
     */
    public final void startTimer() {
        this.timer = new Timer();
        this.timer.schedule(new TickTask(this), 0L, 1000L);
    }

    /**
     * Returns count as it stood and zeroes it, or 0 if no timer was ever started; cancelling stops
     * further ticks.
     */
    public final int stopTimer() {
        if (this.timer == null) {
            return 0;
        } else {
            this.timer.cancel();
            int elapsed = this.count;
            this.count = 0;
            return elapsed;
        }
    }

    public final void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    /**
     * The grid is dropped before loading, so GameScreen's paint shows its loading text until the
     * new grid is assigned, and a LevelException leaves it null. Grid width comes from row 0's
     * column count, and each row's height comes from ROW_HEIGHTS, which needs an entry for every
     * level row.
     */
    public final void loadLevel(int levelIndex) throws LevelException {
        this.count = 0;
        this.hitCount = 0;
        this.grid = null;
        this.levelData.load(levelIndex);
        this.requiredTime = this.levelData.getRequiredTime();
        this.requiredHits = this.levelData.getRequiredHits();
        this.grid = new Grid(this.levelData.getRowCount(), this.levelData.getColumnCount(0), 3);

        for (int row = 0; row < this.levelData.getRowCount(); ++row) {
            for (int column = 0; column < this.levelData.getColumnCount(row); ++column) {
                Drawable[] items = this.levelData.getItems(row, column);

                // Each item goes into the cell at the same index it has in the level's list for
                // that cell.
                for (int index = 0; index < items.length; ++index) {
                    // Projectiles get the player as their target, and the level's speed, fire
                    // interval and damage are the values left in place.
                    if (items[index] instanceof Projectile) {
                        Projectile projectile = (Projectile)items[index];
                        projectile.setTarget(this.player);
                        projectile.setDamage(50);
                        projectile.setFireInterval(1000);
                        projectile.setSpeed(1);
                        projectile.setSpeed(this.levelData.getSpeed());
                        projectile.setFireInterval(this.levelData.getFireInterval());
                        projectile.setDamage(this.levelData.getDamage());
                        projectile.setActive(true);
                    }

                    this.grid.getRow(row).getCell(column).setItem(items[index], index);
                }

                // Cells are 40 wide, the same step moveCursor uses to turn a column into an x.
                this.grid.getRow(row).getCell(column).setWidth(40);
            }

            this.grid.getRow(row).setHeight(GameConstants.ROW_HEIGHTS[row]);
        }

        // Starts the cursor at column 1, row 1, the middle of the range handleKey allows.
        this.moveCursor(1, 1);
    }

    // Places the weapon over the item in the given cell, or at a default spot if none is shown.
    private void moveCursor(int column, int row) {
        this.cursor[0] = column;
        this.cursor[1] = row;
        this.player.getWeapon().setColumn((byte)column);
        int offsetX;
        int y = 0;
        // An item counts only when its state is 1. Then x is its horizontal centre and y starts a
        // quarter of the way down its image, minus half the row height that the loop below adds
        // back.
        if (this.grid.getRow(row).getCell(column).getCurrent() != null && this.grid.getRow(row).getCell(column).getCurrent().getState() == 1) {
            offsetX = this.grid.getRow(row).getCell(column).getCurrent().getX() + this.grid.getRow(row).getCell(column).getCurrent().getImage().getWidth() / 2;
            y = this.grid.getRow(row).getCell(column).getCurrent().getY() + this.grid.getRow(row).getCell(column).getCurrent().getImage().getHeight() / 4 - GameConstants.ROW_HEIGHTS[row] / 2;
        } else {
            offsetX = 20;
        }

        // Adds half of this row's height plus the full height of every row above it. Example with
        // heights 40, 50 and 60, row 2 and no item: y is 30 + 50 + 40 = 120, and x is 2 * 40 + 20
        // = 100.
        for (int rowIndex = row; rowIndex >= 0; --rowIndex) {
            y += rowIndex == row ? GameConstants.ROW_HEIGHTS[rowIndex] / 2 : GameConstants.ROW_HEIGHTS[rowIndex];
        }

        this.weapon.setPosition(column * 40 + offsetX, y);
    }

    /**
     * Set state before calling, since run returns at once if state is 2 or 4.
     */
    public final void startGame() {
        new Thread(this).start();
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final Grid getGrid() {
        return this.grid;
    }

    public final Player getPlayer() {
        return this.player;
    }

    public final int getCount() {
        return this.count;
    }

    public final int getRequiredTime() {
        return this.requiredTime;
    }

    public final int getHits() {
        return this.hitCount;
    }

    public final int getRequiredHits() {
        return this.requiredHits;
    }

    /**
     * key is an already mapped code. The fire codes add a hit only when fire returns true for the
     * cell's current item. The move codes shift the cursor by one and do nothing at the edge of 0
     * to 2.
     */
    public final void handleKey(int key) {
        switch(key) {
            case -203:
            case 205:
            case 225:
                if (this.player.getWeapon().fire(this.grid.getRow(this.cursor[1]).getCell(this.cursor[0]).getCurrent())) {
                    ++this.hitCount;
                }
                break;
            case 202:
            case 221:
                if (this.cursor[1] > 0) {
                    this.moveCursor(this.cursor[0], this.cursor[1] - 1);
                }
                break;
            case 204:
            case 223:
                if (this.cursor[0] > 0) {
                    this.moveCursor(this.cursor[0] - 1, this.cursor[1]);
                }
                break;
            case 206:
            case 224:
                if (this.cursor[0] < 2) {
                    this.moveCursor(this.cursor[0] + 1, this.cursor[1]);
                }
                break;
            case 208:
            case 222:
                if (this.cursor[1] < 2) {
                    this.moveCursor(this.cursor[0], this.cursor[1] + 1);
                }
                break;
            case 212:
                this.player.getWeapon().reload();
        }

    }

    /**
     * Each pass times its own work and sleeps for the rest of 50 ms, or not at all if the work
     * took longer.
     */
    public final void run() {
        while (this.state != 2 && this.state != 4) {
            long startTime = System.currentTimeMillis();
            if (this.state == 0) {
                // Stage goal reached: take every shown item down and mark the stage cleared.
                if (this.hitCount >= this.requiredHits && this.count >= this.requiredTime) {
                    for (int row = this.grid.getRowCount() - 1; row >= 0; --row) {
                        for (int column = this.grid.getColumnCount() - 1; column >= 0; --column) {
                            if (this.grid.getRow(row).getCell(column).getCurrent() != null) {
                                this.grid.getRow(row).getCell(column).getCurrent().hide();
                            }
                        }
                    }

                    // In state 3 the loop keeps running but only sleeps, until GameScreen sets 0
                    // again.
                    this.state = 3;
                }

                // Items are still updated in the same pass that clears the stage.
                for (int row = this.grid.getRowCount() - 1; row >= 0; --row) {
                    for (int column = this.grid.getColumnCount() - 1; column >= 0; --column) {
                        if (this.grid.getRow(row).getCell(column).getCurrent() != null) {
                            this.grid.getRow(row).getCell(column).getCurrent().update();
                        }
                    }
                }

                // An empty launcher reloads by itself without a key press.
                if (this.player.getWeapon().getAmmo() == 0) {
                    this.player.getWeapon().reload();
                }

                // Recomputed every tick because the item under the cursor may move or change
                // state.
                this.moveCursor(this.cursor[0], this.cursor[1]);
                // Health at or below zero sets 2 and leaves at once, skipping the sleep.
                if (this.player.getHealth() <= 0) {
                    this.state = 2;
                    break;
                }
            }

            try {
                Thread.sleep(Math.max(0L, 50L - System.currentTimeMillis() + startTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reached on every exit, so the launcher stops and the timer is cancelled after a game
        // over as well.
        this.player.getWeapon().stop();
        this.cancelTimer();
    }

    /**
     * Returns count before the increment; count is private, so this static method lets code
     * elsewhere in the package advance it.
     */
    static int incrementCount(GameEngine engine) {
        return engine.count++;
    }
}
