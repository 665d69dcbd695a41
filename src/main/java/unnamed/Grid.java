package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The rows of a stage, top to bottom, each a line of cells.
 */
public final class Grid {
    private final Row[] rows;
    private final int columnCount;

    public Grid(int rowCount, int columnCount, int depth) {
        this.rows = new Row[rowCount];
        this.columnCount = columnCount;

        for (int row = rowCount - 1; row >= 0; --row) {
            this.rows[row] = new Row(columnCount, depth);
        }
    }

    public final Row getRow(int row) {
        return this.rows[row];
    }

    public final int getRowCount() {
        return this.rows.length;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Draws each cell at its column times the cell width, below the rows above it. Items are
     * placed relative to their cell and row top.
     */
    public final void paint(Graphics g, int x, int y) {
        for (int row = 0; row < this.rows.length; ++row) {
            for (int column = 0; column < this.columnCount; ++column) {
                SpriteStack cell = this.rows[row].getCell(column);
                int cellX = x + column * cell.getWidth();
                g.translate(cellX, y);
                cell.draw(g);
                g.translate(-cellX, -y);
            }

            y += this.rows[row].getHeight();
        }
    }
}
