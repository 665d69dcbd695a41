/*
 * One shared instance vibrates the phone only while its flag is set, and the flag starts false, so
 * nothing vibrates until setEnabled(true).
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Vibrates the phone while vibration is on.
 */
public final class VibrationManager {
    private static VibrationManager instance;
    private MIDlet midlet;
    private boolean enabled;

    public static VibrationManager getInstance() {
        if (instance == null) {
            instance = new VibrationManager();
        }

        return instance;
    }

    /**
     * Must be set before vibrate is called while enabled, because Display.getDisplay needs the
     * MIDlet.
     */
    public final void setMidlet(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void vibrate(int duration) {
        if (this.enabled) {
            Display.getDisplay(this.midlet).vibrate(duration);
        }
    }
}
