/*
 * Draws the game on a 120 by 160 area centred on the screen and runs the outer loop that leads a
 * GameEngine from stage to stage. run loads the first level and starts the engine thread, then
 * about every 50 ms watches for state 3. On state 3 it snapshots the cleared stage into buffer,
 * adds to the score, loads the next level and scrolls the old picture out to the left. A fire key
 * on the mission screen sets state 0 and starts the timer; keyPressed forwards other keys to the
 * engine. When the loop ends, the scores are saved and an end image is shown.
 */
package re.game;

import com.jarbull.jbf.Action;
import com.jarbull.jbf.BaseCanvas;
import com.jarbull.jbf.Framework;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameConstants;
import unnamed.GameManager;
import unnamed.Input;
import unnamed.LevelException;

public final class GameScreen extends BaseCanvas {
    private GameEngine logic;
    private final int screenWidth;
    private final int screenHeight;
    private final int centerX;
    private final int centerY;
    /**
     * originX and originY are the top-left corner of the 120 by 160 play area, placing it centred
     * on the screen.
     */
    private final int originX;
    private final int originY;
    private REMidlet midlet;
    private Image missionImage;
    private Image backgroundImage;
    private Image bloodImage;
    private Image buffer;
    private Image endImage;
    private Image barImage;
    private Image separatorImage;
    private Image[] digitImages;
    /**
     * Runs from 0 down to -120 during a stage change; at 0 or above the stage is drawn in place.
     */
    private int scrollX;
    /**
     * Counts game-over frames; at 11, paint shows endImage and run leaves its loop.
     */
    private int frameCount;
    /**
     * Read and written by run as well as by keyPressed and paint.
     */
    private volatile boolean inTransition;
    /**
     * Picks the level to load and, capped at the last entry, the background image.
     */
    private int stageIndex;

    public GameScreen(REMidlet midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        Input.getInstance().register(this);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        this.originX = this.centerX - 60;
        this.originY = this.centerY - 80;
        this.loadImages();
        this.logic = new GameEngine();
    }

    public final GameEngine getLogic() {
        return this.logic;
    }

    /**
     * bloodImage and endImage are kept, because the game-over effect and the end screen still draw
     * them.
     */
    public final void releaseImages() {
        this.missionImage = null;
        this.barImage = null;
        this.backgroundImage = null;
        this.buffer = null;
        this.digitImages = null;
        this.separatorImage = null;
    }

    /**
     * A failed load is only printed and leaves that image null; paint checks backgroundImage and
     * missionImage before use. buffer starts as a blank 120 by 160 image and later holds the
     * snapshot of a cleared stage.
     */
    public final void loadImages() {
        try {
            this.missionImage = Image.createImage("/res/image/ingame/mission.png");
            this.barImage = Image.createImage("/res/image/ingame/bar.png");
            this.backgroundImage = Image.createImage(GameConstants.BACKGROUND_IMAGES[this.stageIndex]);
            this.bloodImage = Image.createImage("/res/image/ingame/blood.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.buffer = Image.createImage(120, 160);
        this.digitImages = new Image[10];

        for (int digit = 9; digit >= 0; --digit) {
            this.digitImages[digit] = Framework.getInstance().getFontImage(Integer.toString(digit), "tombique");
        }

        this.separatorImage = Framework.getInstance().getFontImage("/", "tombique");
    }

    // Draws the number right-aligned ending at x and returns the x where its leftmost digit starts.
    private int drawNumber(Graphics g, int value, int x, int y) {
        // Digits go from last to first, each with its right edge at x. Example with digits 6 wide:
        // 305 at x 60 puts 5, 0 and 3 with right edges at 60, 54 and 48, and returns 42. Negative
        // values are drawn as 0.
        if (value < 0) {
            value = 0;
        }

        String text = Integer.toString(value);

        for (int index = text.length() - 1; index >= 0; --index) {
            int digit = Integer.parseInt(text.substring(index, index + 1));
            // With the BOTTOM anchor, y is the baseline of the digits.
            g.drawImage(this.digitImages[digit], x, y, Graphics.BOTTOM | Graphics.RIGHT);
            x -= this.digitImages[digit].getWidth();
        }

        return x;
    }

    /**
     * Tiles bloodImage on a 10-pixel step, 13 columns by 17 rows, to cover the whole 120 by 160
     * area.
     */
    private void drawBloodPattern(Graphics g) {
        for (int column = 12; column >= 0; --column) {
            for (int row = 16; row >= 0; --row) {
                g.drawImage(this.bloodImage, column * 10, row * 10, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final synchronized void paint(Graphics g) {
        // The end image is shown once logic is gone, once the game is won, or once the game-over
        // effect has run for 11 frames; it is centred on the whole screen.
        if (this.logic == null || this.logic.getState() == 4 || this.logic.getState() == 2 && this.frameCount == 11) {
            if (this.endImage != null) {
                g.drawImage(this.endImage, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
            }

        } else {
            // In state 2 the screen is not cleared, so each blood frame is drawn over the last
            // one.
            if (this.logic.getState() != 2) {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            }

            g.setClip(this.originX, this.originY, 120, 160);
            // translate adds to the current offset, so subtracting that offset first makes the
            // play area's origin absolute.
            g.translate(this.originX - g.getTranslateX(), this.originY - g.getTranslateY());
            // Each game-over frame releases images and bumps frameCount, which run watches.
            if (this.logic.getState() == 2) {
                this.releaseImages();
                this.drawBloodPattern(g);
                ++this.frameCount;
            } else if (this.logic.getGrid() == null) {
                g.setColor(0xFFFFFF);
                g.drawString("Loading...", 120, 160, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                if (this.scrollX < 0) {
                    // Slide the previous stage out while the new one comes in from the right.
                    g.drawImage(this.buffer, this.scrollX, 0, Graphics.TOP | Graphics.LEFT);
                    if (this.backgroundImage != null) {
                        g.drawImage(this.backgroundImage, this.scrollX + 120, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // Example: at scrollX -60 the old stage is drawn at -60 and the new one at 60,
                    // so both move left together.
                    this.logic.getGrid().paint(g, this.scrollX + 120, 0);
                } else {
                    if (this.backgroundImage != null) {
                        g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    this.logic.getGrid().paint(g, 0, 0);
                }

                // HUD: "elapsed/required time" ends at x 60 and "hits/required hits" ends at x
                // 118. Health and ammo sit on the bar below.
                if (this.logic.getPlayer() != null && this.logic.getPlayer().getWeapon() != null && this.digitImages != null && this.separatorImage != null) {
                    // Each pair is drawn right to left: first the required value, then the
                    // separator at the x it returns, then the current value to the left of the
                    // separator.
                    int timeX = this.drawNumber(g, this.logic.getRequiredTime(), 60, 8);
                    g.drawImage(this.separatorImage, timeX, 8, Graphics.BOTTOM | Graphics.RIGHT);
                    this.drawNumber(g, this.logic.getCount(), timeX - this.separatorImage.getWidth(), 8);
                    int hitsX = this.drawNumber(g, this.logic.getRequiredHits(), 118, 8);
                    g.drawImage(this.separatorImage, hitsX, 8, Graphics.BOTTOM | Graphics.RIGHT);
                    this.drawNumber(g, this.logic.getHits(), hitsX - this.separatorImage.getWidth(), 8);
                    g.drawImage(this.barImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);
                    this.drawNumber(g, this.logic.getPlayer().getHealth(), 40, 159);
                    this.drawNumber(g, this.logic.getPlayer().getWeapon().getAmmo(), 120, 159);
                    // The weapon is drawn at the horizontal centre of the bottom edge, with a flag
                    // telling whether the scroll has ended.
                    this.logic.getPlayer().getWeapon().paint(g, this.centerX - this.originX, 160, this.scrollX >= 0);
                }

                // Once the engine has set 3, the blood overlay is left off.
                if (this.logic.getState() != 3) {
                    if (this.logic.getPlayer().getHealth() < 10) {
                        this.drawBloodPattern(g);
                    }

                    if (this.logic.getPlayer().isHurt()) {
                        this.drawBloodPattern(g);
                    }
                }

                // The mission screen appears only after the scroll reaches -120, showing the
                // required hits and time of the stage just loaded.
                if (this.inTransition && this.scrollX <= -120 && this.missionImage != null && this.digitImages != null) {
                    g.drawImage(this.missionImage, this.centerX - this.originX, this.centerY - this.originY, Graphics.HCENTER | Graphics.VCENTER);
                    this.drawNumber(g, this.logic.getRequiredHits(), 50, 139);
                    this.drawNumber(g, this.logic.getRequiredTime(), 50, 95);
                }

                // Puts the translation back to zero for whatever draws next.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
        }
    }

    public final synchronized void keyPressed(int keyCode) {
        int key = Input.getInstance().mapKey(keyCode);
        switch(key) {
            case -203:
            case 205:
            case 225:
                // During a transition, fire keys are swallowed until the scroll has reached -120;
                // only then do they start the stage.
                if (this.inTransition) {
                    if (this.scrollX <= -120) {
                        // State 0 is set before the transition ends, so the loop never sees the
                        // cleared state 3 without a transition.
                        this.logic.setState((byte)0);
                        this.inTransition = false;
                        this.scrollX = 0;
                        this.logic.startTimer();
                    }

                    return;
                }
                break;
            // These codes open the pause menu and are never passed to the engine.
            case -202:
            case -201:
                this.midlet.openPauseMenu();
                return;
        }

        // Other keys, and fire keys outside a transition, reach the engine only once a level grid
        // exists.
        if (!this.inTransition && this.logic != null && this.logic.getGrid() != null) {
            this.logic.handleKey(key);
        }

    }

    public final void run() {
        if (Framework.getInstance().isSoundEnabled()) {
            GameManager.getInstance().enableSound();
        } else {
            GameManager.getInstance().disableSound();
        }

        try {
            // Setting scrollX to -120 with inTransition on skips the scroll and shows the mission
            // screen for the first stage at once.
            this.logic.loadLevel(0);
            this.scrollX = -120;
            this.inTransition = true;
        } catch (LevelException e) {
            e.printStackTrace();
        }

        // State 3 keeps the engine thread idle until the mission screen's fire key sets 0;
        // inTransition stops this loop from taking it as a cleared stage.
        this.logic.setState((byte)3);
        this.logic.startGame();

        while (this.running) {
            long startTime = System.currentTimeMillis();
            if (!this.paused) {
                if (!this.inTransition) {
                    // Runs once per cleared stage, because inTransition is set straight away.
                    if (this.logic.getState() == 3) {
                        // Stage cleared: keep a snapshot of it and prepare the next one.
                        int elapsed = this.logic.stopTimer();
                        this.inTransition = true;
                        // This snapshot is what paint slides out to the left during the scroll.
                        this.buffer.getGraphics().drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        this.logic.getGrid().paint(this.buffer.getGraphics(), 0, 0);

                        try {
                            // stageIndex always advances, but the background index is capped at
                            // the last table entry, so stages past the table reuse that image.
                            this.backgroundImage = Image.createImage(GameConstants.BACKGROUND_IMAGES[Math.min(GameConstants.BACKGROUND_IMAGES.length - 1, ++this.stageIndex)]);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Each hit over the required ones adds 10, and each second over the
                            // required time takes 1. Example: 25 hits, 20 required hits, 32 s taken
                            // and 30 s required gives 1000 + 50 - 2 = 1048.
                            this.logic.getPlayer().setScore(this.logic.getPlayer().getScore() + 1000 + (this.logic.getHits() - this.logic.getRequiredHits()) * 10 - (elapsed - this.logic.getRequiredTime()));
                            // Held while paint runs, so it never sees the grid go mid-way.
                            synchronized (this) {
                                // The uncapped stageIndex picks the level, so running out of
                                // levels throws here and ends the game as won.
                                this.logic.loadLevel(this.stageIndex);
                            }
                        } catch (LevelException e) {
                            // No further level: the game is won.
                            this.logic.getPlayer().setScore(this.logic.getPlayer().getScore() + this.logic.getPlayer().getHealth());
                            this.inTransition = false;
                            this.logic.setState((byte)4);
                            this.stop();
                        }
                    }
                } else if (this.scrollX > -120) {
                    // At 3 pixels per tick, going from 0 to -120 takes 40 ticks, about 2 s at 50
                    // ms each, and lands exactly on -120.
                    this.scrollX -= 3;
                }

                this.repaint();
                // Leaves once paint has counted 11 game-over frames.
                if (this.frameCount == 11) {
                    break;
                }
            }

            try {
                // During the game-over effect, frames are 100 ms apart instead of following the 50
                // ms cycle.
                if (this.logic.getState() == 2) {
                    Thread.sleep(100L);
                } else {
                    Thread.sleep(Math.max(0L, 50L - System.currentTimeMillis() + startTime));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The last score is always stored. The top score is replaced when it is lower, and also
        // when reading or parsing it throws, for example when the stored text is not a number.
        Framework.getInstance().settings.put("score:mylast", Integer.toString(this.logic.getPlayer().getScore()));

        try {
            if (Integer.parseInt(Framework.getInstance().settings.get("score:mytop")) < this.logic.getPlayer().getScore()) {
                Framework.getInstance().settings.put("score:mytop", Integer.toString(this.logic.getPlayer().getScore()));
            }
        } catch (Exception e) {
            Framework.getInstance().settings.put("score:mytop", Integer.toString(this.logic.getPlayer().getScore()));
        }

        // States 2 and 4 show their end image for 2 s, then logic is dropped and the menu, action
        // and command calls follow.
        switch(this.logic.getState()) {
            case 2:
            case 4:
                try {
                    if (this.logic.getState() == 4) {
                        this.endImage = Image.createImage("/res/image/ingame/youwin.jpg");
                    } else {
                        this.endImage = Image.createImage("/res/image/ingame/gameover.jpg");
                    }

                    this.repaint();
                    Thread.sleep(2000L);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Held while paint and keyPressed run, so they never see the engine go mid-way.
                synchronized (this) {
                    this.logic = null;
                }

                this.midlet.openPauseMenu();
                Framework.getInstance().dispatch(new Action(this, "TOP:T0"));
                this.midlet.handleCommand("killown");
                return;
            default:
                // Any other state means the loop was stopped from outside; setting 2 ends the
                // engine thread's loop, which stops the launcher and cancels the timer.
                this.logic.setState((byte)2);
                synchronized (this) {
                    this.logic = null;
                }
        }
    }
}
