package re.game;

import java.util.TimerTask;

/**
 * Adds a second to the engine's count on each run.
 */
final class TickTask extends TimerTask {
    private final GameEngine engine;

    TickTask(GameEngine engine) {
        this.engine = engine;
    }

    public final void run() {
        GameEngine.incrementCount(this.engine);
    }
}
