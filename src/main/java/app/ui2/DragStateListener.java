package app.ui2;

/**
 * Implemented by view holders that react when a drag starts and when it is finished.
 */
public interface DragStateListener {

  /**
   * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper.Callback} first
   * registers that an item is being dragged
   */
  void onItemSelected();

  /**
   * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper.Callback} is
   * completely done with the drag-and-drop and this item's View is back
   * to normal
   */
  void onItemClear();

}
