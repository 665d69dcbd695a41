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
    public static final String[] backgroundPaths = {
        "/res/image/ingame/bg1.png",
        "/res/image/ingame/bg2.png",
        "/res/image/ingame/bg3.png",
        "/res/image/ingame/bg4.png"
    };

    /**
     * Holds only static constants and cannot be instantiated.
     */
    private GameConstants()
    {
    }
}
