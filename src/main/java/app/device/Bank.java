package app.device;

import java.util.ArrayList;

/**
 * A bank (cell type 3) with 16 slots; an empty slot is a Cell of type 0, number 65535.
 */
public class Bank extends Cell {

  private ArrayList slots = new ArrayList();

  private int bankNumber;

  public Bank(int number) {
    super(3, number);
    this.bankNumber = number;

    for (int i = 0; i < 16; i++)
      slots.add(new Cell(0, 65535));

  }

  public void reset() {

    slots = new ArrayList();

    for (int i = 0; i < 16; i++)
      slots.add(new Cell(0, 65535));

  }

  public ArrayList getSlots() {
    return slots;
  }

  /**
   * Blanks every slot matching the reference's type and number, then moves blanks to the end.
   */
  public void clearSlot(Cell reference) {

    for (Cell nil : (ArrayList<Cell>) slots) {

      if (nil.getType() == reference.getType() && nil.getNumber() == reference.getNumber()) {
        nil.setNumber(65535);
        nil.setType(0);
      }

    }

    for (int i = 0, end = slots.size() - 1; i < end; i++) {

      if (((Cell) slots.get(i)).getType() == 0) {
        // Appending a fresh blank, then removing the slot, keeps the list at 16 entries. The
        // next slot moves into i and is looked at again; the moved blank needs no second look.
        slots.add(slots.size(), new Cell(0, 65535));
        slots.remove(i--);
        end--;
      }

    }

  }

  /**
   * Blanks only the slot at slotIndex, and only if it matches the reference.
   */
  public void clearSlotAt(Cell reference, int slotIndex) {

    for (int i = 0; i < slots.size(); i++) {

      Cell nil = (Cell) slots.get(i);

      if (i == slotIndex) {
        if (nil.getType() == reference.getType() && nil.getNumber() == reference.getNumber()) {
          nil.setNumber(65535);
          nil.setType(0);
        }
      }
    }

    for (int i = 0, end = slots.size() - 1; i < end; i++) {

      if (((Cell) slots.get(i)).getType() == 0) {
        slots.add(slots.size(), new Cell(0, 65535));
        slots.remove(i--);
        end--;
      }

    }

  }

  /**
   * Compaction runs first, so slotIndex refers to the compacted position; the cell already there
   * is overwritten.
   */
  public void setSlot(int slotIndex, Cell cue) {

    // remove blank slots (type 0)

    for (int i = 0, end = slots.size() - 1; i < end; i++) {

      if (((Cell) slots.get(i)).getType() == 0) {
        slots.add(slots.size(), new Cell(0, 65535));
        slots.remove(i--);
        end--;
      }

    }

    slots.set(slotIndex, cue);

  }

}
