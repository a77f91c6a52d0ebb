/*
 * Drives drag-and-drop reordering of a RecyclerView through ItemTouchHelper and reports the
 * results to a DragListener. Each onMove step forwards the source and target positions to
 * onItemMoved and records them. clearView then calls onDragFinished if any move happened, or
 * onItemReleased if the item was only picked up, and resets the record. Holders that implement
 * DragStateListener are told when a drag starts and ends; swiping is never enabled.
 */
package app.ui2;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceRegistry;

public class DragCallback extends ItemTouchHelper.Callback
{
	public interface DragListener {
		boolean onItemMoved(int from, int to);
    void onDragFinished();
    void onItemReleased(int position);
	}
	
	/**
	 * Receives every move step and the final outcome; onMove and clearView call it without a null
	 * check, so it must be set.
	 */
	DragListener listener;
	
	public DragCallback(DragListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Boxed so that null can mean no move since the last clearView. Each onMove overwrites them
	 * with the latest step, and only whether they are null is read.
	 */
	Integer dragFrom, dragTo;

	// grid layouts allow moving in all directions (15) unless the project mode forbids it, lists only up and down (3)
	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) { 
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			// With no selected device the grid stays movable; any config mode other than 1 returns
			// no flags, so items cannot be picked up.
			if(DeviceRegistry.getSelectedDevice() == null || DeviceRegistry.getSelectedDevice().getConfig().getMode()==1) return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
			else return makeMovementFlags(0, 0);
		} 
    else { return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0); }
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) { 
    // Only a non-idle state marks a drag start; the idle call that ends a drag goes straight to
    // super.
    if(actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener) ((DragStateListener) viewHolder).onItemSelected();
		super.onSelectedChanged(viewHolder, actionState); 
	}

	@Override public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }
  
	@Override
	public boolean onMove(final RecyclerView sourceView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
		// Notify the adapter of the move
		listener.onItemMoved(sourceHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
		dragFrom = sourceHolder.getAdapterPosition();
		dragTo = targetHolder.getAdapterPosition();

		// Returned whatever onItemMoved reports, so ItemTouchHelper treats every step as accepted.
		return true;
	}

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    viewHolder.itemView.setAlpha(1.0f);
    if (viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onItemClear();
    }
    if (dragFrom != null && dragTo != null) {
      listener.onDragFinished();
    } else {
      // Picked up and let go without a move.
      listener.onItemReleased(viewHolder.getAdapterPosition());
    }
    // Cleared so the next drag starts with no recorded move.
    dragFrom = dragTo = null;
  }

} // end DragCallback
