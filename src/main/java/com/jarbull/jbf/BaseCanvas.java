package com.jarbull.jbf;

import javax.microedition.lcdui.Canvas;

/**
 * A game screen with its own loop. The MIDlet sets running before it starts the thread, and
 * paused while its menu is open.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    /**
     * run() loops while this is true.
     */
    protected volatile boolean running;
    /**
     * While true, run() keeps looping without moving the game on.
     */
    protected volatile boolean paused;

    /**
     * Ends the run() loop.
     */
    public final void stop() {
        this.running = false;
    }
}
