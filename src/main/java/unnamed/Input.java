package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps the phone's key codes to the game's: soft keys -201 and -202, select -203, keypad 1 to 9
 * as 201 to 209, # as 212, and the game actions up, down, left, right and fire as 221 to 225.
 */
public final class Input {
    private static Input instance;
    private Canvas canvas;

    public static Input getInstance() {
        if (instance == null) {
            instance = new Input();
        }

        return instance;
    }

    /**
     * The canvas whose game actions are read. Null when no game is shown.
     */
    public final void register(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Returns 0 for a key the game doesn't use.
     */
    public final int mapKey(int keyCode) {
        switch(keyCode) {
            case -6:
                return -201;
            case -7:
                return -202;
            case -5:
                return -203;
            case Canvas.KEY_POUND:
                return 212;
        }

        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
            return 200 + keyCode - Canvas.KEY_NUM0;
        }

        if (this.canvas != null) {
            switch(this.canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    return 221;
                case Canvas.DOWN:
                    return 222;
                case Canvas.LEFT:
                    return 223;
                case Canvas.RIGHT:
                    return 224;
                case Canvas.FIRE:
                    return 225;
            }
        }

        return 0;
    }
}
