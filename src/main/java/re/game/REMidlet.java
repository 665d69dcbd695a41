package re.game;

import com.jarbull.jbf.JBMIDlet;
import com.jarbull.jbf.Framework;

import unnamed.GameManager;
import unnamed.Input;
import unnamed.VibrationManager;

public class REMidlet
  extends JBMIDlet
{
  private GameScreen gameScreen;
  private boolean resumeTimer;
  
  public REMidlet()
  {
    VibrationManager.getInstance().setMidlet(this);
  }
  
  protected final void newGame()
  {
    VibrationManager.getInstance().setEnabled(Framework.getInstance().settings.get("M2-vibration").equals("on"));
    GameManager.getInstance().play();
    // The screen is kept both in gameScreen and in gameCanvas; destroyGame clears gameCanvas only
    // for "killown".
    gameCanvas = this.gameScreen = new GameScreen(this);
    this.resumeTimer = false;
  }
  
  protected final void pauseGame()
  {
    // Only a running level (state 0) is frozen. resumeTimer records this, so resumeGame() restarts
    // only a timer that pauseGame() itself stopped.
    if ((this.gameScreen.getLogic() != null) && (this.gameScreen.getLogic().getState() == 0))
    {
      this.gameScreen.getLogic().cancelTimer();
      this.gameScreen.getLogic().setState((byte)1);
      this.resumeTimer = true;
    }
    try
    {
      Thread.sleep(500L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    this.gameScreen.releaseImages();
  }
  
  protected final void resumeGame()
  {
    if (this.resumeTimer)
    {
      this.resumeTimer = false;
      this.gameScreen.getLogic().startTimer();
      this.gameScreen.getLogic().setState((byte)0);
    }
    this.gameScreen.loadImages();
  }
  
  protected final void destroyGame(String reason)
  {
    // Images are dropped first, before sound stops and the screen reference is cleared.
    this.gameScreen.releaseImages();
    try
    {
      Thread.sleep(100L);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    GameManager.getInstance().stop();
    Input.getInstance().register(null);
    this.gameScreen = null;
    if (reason.equals("killown")) {
      gameCanvas = null;
    }
  }
}
