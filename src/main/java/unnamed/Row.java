/*
 * Holds a fixed number of cells, each a SpriteStack made with the given depth, and a row height
 * that stays 0 until setHeight; Grid.paint moves down by this height after drawing each row.
 */
package unnamed;

/**
 * One row of the grid: its cells and its height.
 */
public final class Row {
    private final SpriteStack[] cells;
    private int height;

    public Row(int columnCount, int depth) {
        this.cells = new SpriteStack[columnCount];

        for (int column = columnCount - 1; column >= 0; --column) {
            this.cells[column] = new SpriteStack(depth);
        }
    }

    public final SpriteStack getCell(int column) {
        return this.cells[column];
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }
}
