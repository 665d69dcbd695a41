package unnamed;

import com.jarbull.jbf.Framework;

import javax.microedition.media.Manager;

/**
 * The game's sound: the looping music and the effects. A phone that can't play them leaves the
 * game silent.
 */
public final class GameManager {
    private static final String[] EFFECTS = {"/res/sound/shot.wav"};
    private static GameManager instance;
    private boolean enabled;
    private javax.microedition.media.Player music;
    private javax.microedition.media.Player effect;

    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }

        return instance;
    }

    /**
     * Starts the music, looping, while the Sound setting is on.
     */
    public final void play() {
        if (Framework.getInstance().isSoundEnabled()) {
            this.stop();
            this.music = this.start("/res/sound/music.wav", -1);
        }
    }

    public final void stop() {
        if (this.music != null) {
            this.music.close();
            this.music = null;
        }
    }

    public final void enableSound() {
        this.enabled = true;
    }

    public final void disableSound() {
        this.enabled = false;
        this.stop();
    }

    public final void playEffect(int index) {
        if (this.enabled && Framework.getInstance().isSoundEnabled()) {
            if (this.effect != null) {
                this.effect.close();
            }

            this.effect = this.start(EFFECTS[index], 1);
        }
    }

    // Returns null when the phone refuses to play.
    private javax.microedition.media.Player start(String path, int loopCount) {
        try {
            javax.microedition.media.Player player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
