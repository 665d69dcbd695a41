/*
 * Runs one level of a shooting game on its own thread. loadLevel fills a Grid from the
 * LevelLoader, links enemies to the shared Player, and centres the aiming cursor. handleKey moves
 * the cursor, fires at the aimed cell's target or reloads. While state is 0, run ticks about every
 * 50 ms to update targets, reload an empty weapon and re-aim. The level ends when both shots and
 * score reach the loaded goals, or when health runs out; grid users such as handleKey and run need
 * loadLevel called first.
 */
package re.game;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import unnamed.Enemy;
import unnamed.GameData;
import unnamed.GameObject;
import unnamed.Grid;
import unnamed.LevelException;
import unnamed.LevelLoader;
import unnamed.Player;
import unnamed.Weapon;

public final class GameLogic
  implements Runnable
{
  public static final Random random = new Random();
  /**
   * Loop state: run() works only in 0, sets 3 when the goal is met and 2 when health runs out, and
   * exits on 2 or 4. It starts at 1, so the loop idles until setState(0).
   */
  private byte state = 1;
  private LevelLoader levelLoader;
  private Grid grid;
  private Player player;
  private Weapon weapon;
  private Timer timer;
  private int score;
  private int shotCount;
  /**
   * Holds the level's required time, the score goal checked in run(); height holds the required
   * hits, the shotCount goal.
   */
  private int width;
  private int height;
  /**
   * Aimed cell as {column, row}; handleKey keeps each value within 0..2.
   */
  private int[] cursor = new int[2];
  
  public GameLogic()
  {
    this.levelLoader = new LevelLoader();
    this.player = new Player();
    this.player.setHealth(100);
    try
    {
      this.weapon = new Weapon(14);
      this.weapon.setDamage(50);
      this.weapon.setReloadTime(1200);
      this.weapon.setFireDelay(400);
      this.weapon.loadFrames("/res/image/ingame/weapons/weapon-0-%.png");
      
      this.player.setWeapon(this.weapon);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  public final void startTimer()
  {
    this.timer = new Timer();
    // Runs TimerTickTask at once and then every 1000 ms. A cancelled java.util.Timer cannot be
    // rescheduled, so each call makes a new one.
    this.timer.schedule(new TimerTickTask(this), 0L, 1000L);
  }
  
  public final int takeScore()
  {
    // With no timer ever started, the score is returned as 0 and left unchanged.
    if (this.timer == null) {
      return 0;
    }
    this.timer.cancel();
    int i = this.score;
    this.score = 0;
    return i;
  }
  
  public final void stopTimer()
  {
    if (this.timer == null) {
      return;
    }
    this.timer.cancel();
  }
  
  public final void loadLevel(int level)
    throws LevelException
  {
    this.score = 0;
    this.shotCount = 0;
    // Cleared first so that a LevelException from load leaves no grid from the previous level.
    this.grid = null;
    this.levelLoader.load(level);
    int i = this.levelLoader.getRequiredTime();
    int j = this.levelLoader.getRequiredHits();
    this.width = i;
    this.height = j;
    // Row 0's column count sizes the whole grid, while the loop below reads each row's own count.
    this.grid = new Grid(
      this.levelLoader.getRowCount(), 
      this.levelLoader.getColumnCount(0), 
      3);
    for (int i1 = 0; i1 < this.levelLoader.getRowCount(); i1++)
    {
      for (int i2 = 0; i2 < this.levelLoader.getColumnCount(i1); i2++)
      {
        GameObject[] objects = this.levelLoader.getObjects(i1, i2);
        for (int i3 = 0; i3 < objects.length; i3++)
        {
          if ((objects[i3] instanceof Enemy))
          {
            Enemy enemy = (Enemy)objects[i3];
            enemy.setPlayer(this.player);
            enemy.setDamage(50);
            enemy.setFireInterval(1000);
            enemy.setLevel(1);
            enemy.setLevel(this.levelLoader.getEnemyLevel());
            enemy.setFireInterval(this.levelLoader.getEnemyFireInterval());
            enemy.setDamage(this.levelLoader.getEnemyDamage());
            enemy.setActive(true);
          }
          // Each object keeps its index from the loader as its slot in the cell.
          this.grid.getRow(i1).getCell(i2).setObject(objects[i3], i3);
        }
        // 56 px matches the column step and the 28 px half-width used in moveCursor.
        this.grid.getRow(i1).getCell(i2).setWidth(56);
      }
      this.grid.getRow(i1).setHeight(GameData.rowHeights[i1]);
    }
    // Starts the cursor at the middle cell of the 0..2 range.
    moveCursor(1, 1);
  }
  
  // Aims the weapon at the given cell, at the visible target if there is one.
  private void moveCursor(int column, int row)
  {
    this.cursor[0] = column;
    this.cursor[1] = row;
    this.player.getWeapon().setColumn((byte)column);
    int i = 0;
    // j is the x offset within the cell. It is 28 (half the 56 px cell) unless a target in state 1
    // moves it to the target's horizontal centre; i starts at 0 or at the target's offset.
    int j = 28;
    if ((this.grid.getRow(row).getCell(column).getTarget() != null) && (this.grid.getRow(row).getCell(column).getTarget().getState() == 1))
    {
      j = this.grid.getRow(row).getCell(column).getTarget().getX() + this.grid.getRow(row).getCell(column).getTarget().getImage().getWidth() / 2;
      
      i = this.grid.getRow(row).getCell(column).getTarget().getY() + this.grid.getRow(row).getCell(column).getTarget().getImage().getHeight() / 4 - 
        GameData.rowHeights[row] / 2;
    }
    // Adds half of this row's height plus the full height of every row above. For example, heights
    // 40 and 60 with row 1 and no target give i = 30 + 40 = 70; column 2 gives x = 112 + 28 = 140.
    for (int k = row; k >= 0; k--) {
      i += (k == row ? GameData.rowHeights[k] / 2 : GameData.rowHeights[k]);
    }
    this.weapon.setPosition(column * 56 + j, i);
  }
  
  public final void startThread()
  {
    new Thread(this).start();
  }
  
  public final byte getState()
  {
    return this.state;
  }
  
  public final void setState(byte state)
  {
    this.state = state;
  }
  
  public final Grid getGrid()
  {
    return this.grid;
  }
  
  public final Player getPlayer()
  {
    return this.player;
  }
  
  public final int getScore()
  {
    return this.score;
  }
  
  public final int getWidth2()
  {
    return this.width;
  }
  
  public final int getShotCount()
  {
    return this.shotCount;
  }
  
  public final int getHeight2()
  {
    return this.height;
  }
  
  public final void handleKey(int key)
  {
    switch (key)
    {
    case -203: 
    case 205: 
    case 225: 
      // A shot counts toward shotCount only when fire() returns true.
      if (this.player.getWeapon().fire(this.grid.getRow(this.cursor[1]).getCell(this.cursor[0]).getTarget())) {
        this.shotCount += 1;
      }
      break;
    case 212: 
      this.player.getWeapon().reload();
      break;
    case 204: 
    case 223: 
      // Moves past the edge are ignored, keeping the cursor within 0..2.
      if (this.cursor[0] > 0) {
        moveCursor(this.cursor[0] - 1, this.cursor[1]);
      }
      break;
    case 206: 
    case 224: 
      if (this.cursor[0] < 2) {
        moveCursor(this.cursor[0] + 1, this.cursor[1]);
      }
      break;
    case 202: 
    case 221: 
      if (this.cursor[1] > 0) {
        moveCursor(this.cursor[0], this.cursor[1] - 1);
      }
      break;
    case 208: 
    case 222: 
      if (this.cursor[1] < 2) {
        moveCursor(this.cursor[0], this.cursor[1] + 1);
      }
      break;
    }
  }
  
  public final void run()
  {
    while (this.state != 2)
    {
      if (this.state == 4) {
        break;
      }
      long l = System.currentTimeMillis();
      if (this.state == 0)
      {
        // level goal reached: take all targets away and end the level
        if ((this.shotCount >= this.height) && (this.score >= this.width))
        {
          for (int i = this.grid.getRowCount() - 1; i >= 0; i--) {
            for (int i1 = this.grid.getColumnCount() - 1; i1 >= 0; i1--) {
              if (this.grid.getRow(i).getCell(i1).getTarget() != null) {
                this.grid.getRow(i).getCell(i1).getTarget().hide();
              }
            }
          }
          this.state = 3;
        }
        // Targets are still updated on the tick the goal is met, right after being hidden.
        for (int i = this.grid.getRowCount() - 1; i >= 0; i--) {
          for (int i1 = this.grid.getColumnCount() - 1; i1 >= 0; i1--) {
            if (this.grid.getRow(i).getCell(i1).getTarget() != null) {
              this.grid.getRow(i).getCell(i1).getTarget().update();
            }
          }
        }
        if (this.player.getWeapon().getAmmo() == 0) {
          this.player.getWeapon().reload();
        }
        // Re-aims every tick so the weapon follows a target that moves.
        moveCursor(this.cursor[0], this.cursor[1]);
        if (this.player.getHealth() <= 0)
        {
          this.state = 2;
          break;
        }
      }
      try
      {
        // Sleeps out the rest of 50 ms; a 12 ms pass sleeps 38 ms, and a pass over 50 ms sleeps 0.
        Thread.sleep(Math.max(0L, 50L - System.currentTimeMillis() + l));
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
    }
    // Reached after state 2 or 4, including the health break, so the weapon and timer stop when
    // the loop ends.
    this.player.getWeapon().stop();
    if (this.timer != null) {
      this.timer.cancel();
    }
  }
  
  static int incrementScore(GameLogic logic)
  {
    // Post-increment: returns the score from before the raise, and is static so other code in this
    // package can add a point.
    return logic.score++;
  }
}
