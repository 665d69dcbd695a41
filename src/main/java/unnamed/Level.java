/*
 * Reads a whole level file into one string and takes values from between tag pairs: five integers
 * for the goal and the enemies, then the nested row, cell and item tags. Each row becomes a Vector
 * of cells, and each cell an array of Drawables, where an item whose enemy tag is 1 becomes a
 * Projectile. The parsed rows replace the old ones only once every row is done, so an IOException
 * keeps the previous rows, though the five integers are set as they are read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A stage read from /res/level/levelN.txt: its goal, its enemies' strength and, row by row, the
 * items of each cell. Slot 0 of a cell is drawn on top.
 */
public final class Level {
    private int requiredTime;
    private int requiredHits;
    private int speed;
    private int fireInterval;
    private int damage;
    private Vector rows = new Vector();

    public final void load(int index) throws LevelException {
        InputStream in = this.getClass().getResourceAsStream("/res/level/level" + index + ".txt");
        // getResourceAsStream gives null for a missing file, which is how asking past the last
        // level ends in LevelException.
        if (in == null) {
            throw new LevelException("No level " + index);
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // Copies the stream a byte at a time until -1; new String then decodes the bytes with
            // the platform's default encoding.
            for (int data = in.read(); data != -1; data = in.read()) {
                bytes.write(data);
            }

            in.close();
            String text = new String(bytes.toByteArray());
            this.requiredTime = SpriteStack.extractIntTag(text, "time");
            this.requiredHits = SpriteStack.extractIntTag(text, "hits");
            this.speed = SpriteStack.extractIntTag(text, "speed");
            this.fireInterval = SpriteStack.extractIntTag(text, "fire");
            this.damage = SpriteStack.extractIntTag(text, "damage");
            Vector loaded = extractAll(text, "row");

            for (int row = 0; row < loaded.size(); ++row) {
                Vector cells = extractAll((String)loaded.elementAt(row), "cell");

                for (int column = 0; column < cells.size(); ++column) {
                    Vector tags = extractAll((String)cells.elementAt(column), "item");
                    Drawable[] items = new Drawable[tags.size()];

                    for (int slot = 0; slot < items.length; ++slot) {
                        String item = (String)tags.elementAt(slot);
                        Image image = Image.createImage(SpriteStack.extractTag(item, "image"));
                        int x = SpriteStack.extractIntTag(item, "x");
                        int y = SpriteStack.extractIntTag(item, "y");
                        // Projectile takes y as where it stands and sinks itself by its image
                        // height, while a plain Drawable stays at y.
                        items[slot] = SpriteStack.extractIntTag(item, "enemy") == 1 ? new Projectile(image, x, y) : new Drawable(image, x, y);
                    }

                    // The cell's tag text is swapped in place for its item array, and the row's
                    // text for its Vector of cells, so loaded ends up holding the parsed
                    // structure.
                    cells.setElementAt(items, column);
                }

                loaded.setElementAt(cells, row);
            }

            this.rows = loaded;
        } catch (IOException e) {
            throw new LevelException(e.getMessage());
        }
    }

    // Each text between <tag> and </tag>, in order.
    private static Vector extractAll(String text, String tag) {
        Vector parts = new Vector();
        String end = "</" + tag + ">";

        // Each pass takes one part, then cuts the text just past the first closing tag; for
        // "<a>1</a><a>2</a>" and tag a there are two passes and two parts.
        for (int index = text.indexOf(end); index != -1; index = text.indexOf(end)) {
            parts.addElement(SpriteStack.extractTag(text, tag));
            text = text.substring(index + end.length());
        }

        return parts;
    }

    public final int getRequiredTime() {
        return this.requiredTime;
    }

    public final int getRequiredHits() {
        return this.requiredHits;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getFireInterval() {
        return this.fireInterval;
    }

    public final int getDamage() {
        return this.damage;
    }

    public final int getRowCount() {
        return this.rows.size();
    }

    /**
     * Rows can differ in length, since each row has as many cells as it had cell tags.
     */
    public final int getColumnCount(int row) {
        return ((Vector)this.rows.elementAt(row)).size();
    }

    /**
     * Returns the parsed array itself, so changing its items changes the level.
     */
    public final Drawable[] getItems(int row, int column) {
        return (Drawable[])((Vector)this.rows.elementAt(row)).elementAt(column);
    }
}
