package com.jarbull.jbf;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: a menu that starts, continues and leaves the game and switches vibration and
 * sound, and the hooks a game writes to build, freeze, resume and tear down its screen.
 */
public abstract class JBMIDlet extends MIDlet implements CommandListener {
    /**
     * The live game's canvas, null while no game is live.
     */
    protected BaseCanvas gameCanvas;
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    private List menu;
    private boolean started;

    protected JBMIDlet() {
        Framework.getInstance().midlet = this;
    }

    /**
     * Builds a new game and sets gameCanvas to its canvas.
     */
    protected abstract void newGame();

    /**
     * Freezes the live game.
     */
    protected abstract void pauseGame();

    /**
     * Resumes the game that pauseGame() froze.
     */
    protected abstract void resumeGame();

    /**
     * Tears the live game down.
     */
    protected abstract void destroyGame(String reason);

    protected void startApp() {
        if (!this.started) {
            this.started = true;
            this.showMenu();
        }
    }

    protected void pauseApp() {
        this.openPauseMenu();
    }

    protected void destroyApp(boolean unconditional) {
        this.endGame();
    }

    public final void openPauseMenu() {
        if (this.gameCanvas != null) {
            this.gameCanvas.paused = true;
            this.pauseGame();
        }

        this.showMenu();
    }

    public final void handleCommand(String command) {
        if (command.equals("killown")) {
            this.destroyGame(command);
        } else if (command.equals("TOP:T0")) {
            Form form = new Form("Top score");
            form.append("Top: " + Framework.getInstance().settings.get("score:mytop") + "\n");
            form.append("Last: " + Framework.getInstance().settings.get("score:mylast"));
            form.addCommand(this.backCommand);
            form.setCommandListener(this);
            Display.getDisplay(this).setCurrent(form);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.showMenu();
            return;
        }

        switch(this.menu.getSelectedIndex()) {
            case 0:
                if (this.gameCanvas == null) {
                    this.newGame();
                    Display.getDisplay(this).setCurrent(this.gameCanvas);
                    this.gameCanvas.running = true;
                    new Thread(this.gameCanvas).start();
                } else {
                    this.gameCanvas.paused = false;
                    this.resumeGame();
                    Display.getDisplay(this).setCurrent(this.gameCanvas);
                }
                break;
            case 1:
                this.toggle("M2-vibration");
                break;
            case 2:
                this.toggle("M2-sound");
                break;
            default:
                this.endGame();
                this.notifyDestroyed();
        }
    }

    private void toggle(String setting) {
        Settings settings = Framework.getInstance().settings;
        settings.put(setting, "on".equals(settings.get(setting)) ? "off" : "on");
        this.showMenu();
    }

    // The menu is built anew each time, so its first entry and the switches show what holds now.
    private void showMenu() {
        Settings settings = Framework.getInstance().settings;
        this.menu = new List("Menu", List.IMPLICIT);
        this.menu.append(this.gameCanvas != null ? "Continue" : "New game", null);
        this.menu.append("Vibration: " + settings.get("M2-vibration"), null);
        this.menu.append("Sound: " + settings.get("M2-sound"), null);
        this.menu.append("Exit", null);
        this.menu.setCommandListener(this);
        Display.getDisplay(this).setCurrent(this.menu);
    }

    private void endGame() {
        if (this.gameCanvas != null) {
            this.gameCanvas.stop();
            this.destroyGame("exit");
            this.gameCanvas = null;
        }
    }
}
