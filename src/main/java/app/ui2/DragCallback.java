package app.ui2;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceRegistry;

/**
 * Drag callback that reports every move to the listener and signals the end of a drag after a move
 * has been recorded.
 */
public class DragCallback extends androidx.recyclerview.widget.f_2.e_2
{
	public interface DragListener {
		boolean onItemMoved(int from, int to);
    void onDragFinished();
	}
	
	DragListener listener;
	
	public DragCallback(DragListener listener) {
		this.listener = listener;
	}
	
	Integer dragFrom, dragTo;

	// grid layouts allow moving in all directions (15) unless the project mode forbids it, lists only up and down (3)
	@Override
	public int k(RecyclerView recyclerView, RecyclerView.G_2 viewHolder) { 
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			// Grid items can be dragged only with no selected device or project mode 1. Any other
			// mode allows no movement in grids.
			if(DeviceRegistry.getSelectedDevice() == null || DeviceRegistry.getSelectedDevice().getProject().getMode()==1) return t(15, 0);
			else return t(0, 0);
		} 
    else { return t(3, 0); }
	}

	@Override
	public void A(RecyclerView.G_2 viewHolder, int direction) { 
    if(direction != 0 && viewHolder instanceof DragStateListener) ((DragStateListener) viewHolder).onItemSelected();
		super.A(viewHolder, direction); 
	}

	/**
	 * Swipe handling is left empty; the swipe flags given above are 0.
	 */
	@Override public void B(RecyclerView.G_2 viewHolder, int i) { }
  
	@Override
	public boolean y(final RecyclerView sourceView, RecyclerView.G_2 sourceHolder, RecyclerView.G_2 targetHolder) {
		// Notify the adapter of the move
		listener.onItemMoved(sourceHolder.m(), targetHolder.m());
		// The last swap is kept, so onDragFinished fires on clear only once some move has been
		// recorded.
		dragFrom = sourceHolder.m();
		dragTo = targetHolder.m();

		return true;
	}

  @Override
  public void c(RecyclerView recyclerView, RecyclerView.G_2 viewHolder) {
    super.c(recyclerView, viewHolder);
    // Restores full opacity when the item is released.
    viewHolder.d.setAlpha(1.0f);
    if (viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onItemClear();
    }
    if (dragFrom != null && dragTo != null) {
      listener.onDragFinished();
    }
  }

} // end DragCallback
