package unnamed;

/**
 * A level that can't be had: after the last one, there is no next level.
 */
public final class LevelException extends Exception {
    public LevelException(String message) {
        super(message);
    }
}
