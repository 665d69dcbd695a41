package com.jarbull.jbf;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What the game asks of its framework: the settings, text images and commands for the MIDlet.
 */
public final class Framework {
    private static Framework instance;
    public final Settings settings = new Settings();
    JBMIDlet midlet;

    private Framework() {
    }

    public static Framework getInstance() {
        if (instance == null) {
            instance = new Framework();
        }

        return instance;
    }

    public final boolean isSoundEnabled() {
        return "on".equals(this.settings.get("M2-sound"));
    }

    /**
     * The text drawn light on a transparent background, cut at the baseline so that an image drawn
     * with a BOTTOM anchor stands on it. The device's small font stands in for the named one.
     */
    public final Image getFontImage(String text, String font) {
        Font face = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int width = face.stringWidth(text);
        int height = face.getBaselinePosition();
        // A mutable image starts white, so the text is drawn dark and every dark pixel is kept.
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.setFont(face);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        for (int index = pixels.length - 1; index >= 0; --index) {
            pixels[index] = (pixels[index] & 255) < 128 ? -1 : 0;
        }

        return Image.createRGBImage(pixels, width, height, true);
    }

    public final void dispatch(Action action) {
        this.midlet.handleCommand(action.command);
    }
}
