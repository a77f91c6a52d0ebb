package pl.solnolix.px333_2_teatr.view;

import android.content.Context;
import android.util.AttributeSet;

import app.ui2.ItemAdapter;

/**
 * The drag-to-reorder list for a zone's playlist. A drop writes the cells back slot by slot in
 * their new order and sends the zone (ItemAdapter.saveItems).
 */
public class DynamicListViewListEdit extends DynamicListViewZoneEdit {

    public DynamicListViewListEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void saveOrder() {
        if (getAdapter() instanceof ItemAdapter) ((ItemAdapter) getAdapter()).saveItems();
    }
}
