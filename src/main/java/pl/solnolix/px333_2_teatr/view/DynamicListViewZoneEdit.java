package pl.solnolix.px333_2_teatr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import app.device.Device;
import app.device.DeviceRegistry;
import app.sender.DeviceController;
import app.ui2.PatchAdapter;

/**
 * A ListView whose rows are put in a new order by dragging. A long press picks a row up, moving the
 * finger swaps it with each row it passes in the list given to setCheeseList (the adapter's own
 * list, so the adapter is only notified), and lifting the finger drops it and stores the order
 * with saveOrder.
 */
public class DynamicListViewZoneEdit extends ListView {

    private ArrayList cheeseList;
    private int mobilePosition = INVALID_POSITION;
    private BitmapDrawable hoverCell;
    private int hoverTop;
    private int downY;
    private boolean moved = false;

    public DynamicListViewZoneEdit(Context context) {
        super(context);
        init();
    }

    public DynamicListViewZoneEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    /**
     * The list the adapter shows. Drags reorder it in place.
     */
    public void setCheeseList(ArrayList cheeseList) {
        this.cheeseList = cheeseList;
    }

    /**
     * Lifts the row: a picture of it follows the finger until the drop.
     */
    private void startDrag(View row, int position) {
        if (cheeseList == null || row.getWidth() == 0 || row.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        hoverCell = new BitmapDrawable(getResources(), bitmap);
        hoverCell.setAlpha(180);
        hoverTop = row.getTop();
        hoverCell.setBounds(row.getLeft(), hoverTop, row.getRight(), hoverTop + row.getHeight());
        mobilePosition = position;
        moved = false;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    private void dragTo(int y) {
        int top = hoverTop + y - downY;
        hoverCell.setBounds(hoverCell.getBounds().left, top, hoverCell.getBounds().right,
                top + hoverCell.getBounds().height());
        int target = pointToPosition(getWidth() / 2, y);
        if (target != INVALID_POSITION && target != mobilePosition
                && target < cheeseList.size() && mobilePosition < cheeseList.size()) {
            Collections.swap(cheeseList, mobilePosition, target);
            mobilePosition = target;
            moved = true;
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
        // Near the top or bottom edge the list scrolls on, so far rows can be reached.
        int edge = getHeight() / 8;
        int step = (int) (16 * getResources().getDisplayMetrics().density);
        if (y < edge) smoothScrollBy(-step, 0);
        else if (y > getHeight() - edge) smoothScrollBy(step, 0);
        invalidate();
    }

    private void drop() {
        hoverCell = null;
        mobilePosition = INVALID_POSITION;
        invalidate();
        if (moved) saveOrder();
        moved = false;
    }

    /**
     * Stores the new zone order: the model takes a copy of the list, and setVisible renumbers the
     * zones' positions from 0; then every zone's settings are sent again.
     */
    protected void saveOrder() {
        Device device = DeviceRegistry.getSelectedDevice();
        if (device == null) return;
        device.getConfig().setVisible(new ArrayList(cheeseList));
        if (getAdapter() instanceof PatchAdapter) ((PatchAdapter) getAdapter()).rebuildMap();
        if (device.isConnected()) {
            new DeviceController(getContext()).syncAllZones(device);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverCell != null) {
                    dragTo((int) event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hoverCell != null) drop();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) hoverCell.draw(canvas);
    }
}
