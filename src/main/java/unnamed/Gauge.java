/*
 * Draws one of two aim images, chosen by state and centred on the point last passed to update;
 * load must run before draw, since both image slots start null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The aim mark, centred on where the weapon points. State 0 ready, 1 reloading.
 */
public final class Gauge {
    private final Image[] images = new Image[2];
    private int x;
    private int y;
    private int state;

    public final void load() throws IOException {
        // Loads aim-1 and aim-0 into the slots of the same number; a missing file throws
        // IOException.
        for (int state = 1; state >= 0; --state) {
            this.images[state] = Image.createImage("/res/image/ingame/aim-" + state + ".png");
        }
    }

    public final void update(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Only 0 and 1 have images; any other state makes draw index outside the array.
     */
    public final void setState(int state) {
        this.state = state;
    }

    public final void draw(Graphics g) {
        g.drawImage(this.images[this.state], this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
