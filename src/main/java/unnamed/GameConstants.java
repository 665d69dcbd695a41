package unnamed;

/**
 * Game constants.
 */


public final class GameConstants
{    
    /**
     * Separator characters.
     */
    public static final int[] separators = {',', '.', ':'};
    
    /**
     * Background image asset paths.
     */
    public static final String[] BACKGROUND_IMAGES = {
        "/res/image/ingame/bg1.png",
        "/res/image/ingame/bg2.png",
        "/res/image/ingame/bg3.png",
        "/res/image/ingame/bg4.png"
    };

    /**
     * Height of each level row, top to bottom. The three rows fill 150 px of the 160 px play area.
     */
    public static final int[] ROW_HEIGHTS = {40, 50, 60};

    /**
     * Holds only static constants and cannot be instantiated.
     */
    private GameConstants()
    {
    }
}
