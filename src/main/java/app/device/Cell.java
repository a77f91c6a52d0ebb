/*
 * Holds one cell's settings (a type code, number, slot, timeout and a flag) plus one class-wide
 * copy of a current cell. Because setSlot looks at the type, set the type before the slot.
 */
package app.device;

public class Cell implements Cloneable{

    private boolean locked;

    private int slot;

    private int timeout;

    private int number;

    private int type;

    private boolean flagged;

    private static Cell current;


    public Cell(int type, int number) {
        this.locked = false;
        this.timeout = 10;
        this.slot = -1;
        this.type = type;
        // Only type 2 starts flagged, and nothing here changes flagged later, not even setType.
        if(type == 2)
            this.flagged = true;
        this.number = number;
    }

    public static Cell getCurrent() {
        return current;
    }

    public static void setCurrent(Cell current) {
        try {
            // Keeps a copy, so later edits to the passed cell do not reach current; a null
            // argument throws NullPointerException, which this catch does not handle.
            Cell.current = current.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Cell clone() throws CloneNotSupportedException {
        return (Cell)super.clone();
    }

    public int getSlot() {
        return slot;
    }

    public int getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setSlot(int slot) {
        // Type 0 always gets -1, whatever value is passed.
        if (this.type == 0)
            this.slot = -1;
        else
            this.slot = slot;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
