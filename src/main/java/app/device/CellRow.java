package app.device;

import java.util.ArrayList;

/**
 * Always holds 16 cells, created with numbers 0 to 15 in order.
 */
public class CellRow{
    private ArrayList cells;

    private int index;

    public CellRow(int index) {
        this.cells = new ArrayList();
        this.index = index;
        for(int i = 0; i < 16; i++){
            this.cells.add(new Cell(0, i));
        }
    }

    public ArrayList getCells() {
        return cells;
    }

    // Puts a fresh empty cell at the index, then drops that position and moves the previous cell, emptied, to the end
    public void resetCell(int index){
        // The list keeps 16 items. Cells after index move down one place, so their numbers stop
        // matching their positions.
        Cell oldCell = (Cell) this.cells.set(index, new Cell(0, index));
        oldCell.setType(0);
        oldCell.setSlot(-1);
        oldCell.setTimeout(10);

        cells.remove(index);
        cells.add(oldCell);
    }

    public void setCell(int index, Cell cell){
        this.cells.set(index, cell);
    }
}
