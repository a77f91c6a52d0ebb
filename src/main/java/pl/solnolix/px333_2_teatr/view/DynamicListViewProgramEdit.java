package pl.solnolix.px333_2_teatr.view;

import android.content.Context;
import android.util.AttributeSet;

import app.ui2.TrackListAdapter;

/**
 * The drag-to-reorder list for a program's steps. A drop renumbers the steps in their new order
 * and sends the program (TrackListAdapter.saveItems).
 */
public class DynamicListViewProgramEdit extends DynamicListViewZoneEdit {

    public DynamicListViewProgramEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void saveOrder() {
        if (getAdapter() instanceof TrackListAdapter) ((TrackListAdapter) getAdapter()).saveItems();
    }
}
