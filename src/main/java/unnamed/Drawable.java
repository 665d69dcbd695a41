/*
 * Holds an image and its top-left position within its cell; draw paints it there, so the caller
 * moves the Graphics origin to the cell first, as Grid.paint does.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image at x, y within its cell.
 */
public class Drawable {
    /**
     * x and y are protected so that a subclass can move the image, as Projectile does when it
     * rises and sinks.
     */
    protected int x;
    protected int y;
    protected Image image;

    public Drawable(Image image, int x, int y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final Image getImage() {
        return this.image;
    }

    public final void draw(Graphics g) {
        g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
    }
}
