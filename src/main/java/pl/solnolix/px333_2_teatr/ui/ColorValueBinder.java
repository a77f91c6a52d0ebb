/*
 * Keeps one shared array of float values and binds color views to chosen slots in it. bindView
 * records which slots a view shows. When a view reports a change, onColorChanged copies its picked
 * values into those slots and then passes the event to the outer listener. setValue writes one
 * slot and pushes it to every view bound there, and updateAll pushes to all views and refreshes
 * them.
 */
package pl.solnolix.px333_2_teatr.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

public class ColorValueBinder
    implements SelectableColorView.ColorListener
{
    /**
     * Views in bind order; a view bound twice is listed twice.
     */
    private ArrayList views = new ArrayList();
    /**
     * Slot index to the views bound to it. The constructor creates a list for each slot from 0 to
     * count-1, and no others.
     */
    private TreeMap viewsByIndex = new TreeMap();
    /**
     * TreeMap keyed by view, ordered through SelectableColorView.compareTo, which compares hash
     * codes.
     */
    private TreeMap indicesByView = new TreeMap();
    private TreeMap locks = new TreeMap();

    private SelectableColorView.ColorListener listener;

    private float[] values;

    public ColorValueBinder(int count, SelectableColorView.ColorListener colorListener)
    {
        super();

        this.listener = colorListener;
        this.values = new float[count];

        for(int index = 0; index < count; ++index)
            this.viewsByIndex.put(index, new ArrayList());
    }

    /**
     * When updatedViews is given, views already in it are skipped and the views pushed now are
     * added to it. With null, every view at the slot is pushed.
     */
    private void notifyViewsAt(
        int index,
        HashSet updatedViews)
    {
        Iterator viewIterator = ((ArrayList)this.viewsByIndex.get(index)).iterator();

        while(viewIterator.hasNext())
        {
            SelectableColorView view = (SelectableColorView)viewIterator.next();

            if(updatedViews == null || !updatedViews.contains(view))
            {
                this.pushValues(view);
                if(updatedViews != null)
                    updatedViews.add(view);
            }
        }
    }

    private void pushValues(
        SelectableColorView view)
    {
        if(this.locks.containsKey(view))
        {
            this.locks.get(view);
            throw null;
        }

        // Builds the array in the view's bind order: a view bound to slots 2 and 0 receives
        // {values[2], values[0]}.
        ArrayList indices =
            (ArrayList)this.indicesByView.get(view);
        float[] newValues = new float[indices.size()];

        for(int index = 0; index < indices.size(); ++index)
        {
            int valueIndex = (Integer)indices.get(index);

            newValues[index] = values[valueIndex];
        }

        view.setPickedValues(newValues);
    }

    /**
     * The indices are kept in the order given, and pushValues and pullValues rely on that order to
     * match array positions to slots.
     */
    public void bindView(
        SelectableColorView view,
        int... valueIndices)
    {
        ArrayList intValueIndices = new ArrayList();

        for(int index = 0; index < valueIndices.length; ++index)
        {
            intValueIndices.add(valueIndices[index]);
            ((ArrayList)this.viewsByIndex
                .get(valueIndices[index]))
                .add(view);
        }

        view.setColorListener(this);
        this.indicesByView.put(view, intValueIndices);
        this.views.add(view);
    }

    public void pullValues(
        SelectableColorView view)
    {
        ArrayList intValueIndices =
            (ArrayList)this.indicesByView.get(view);

        if(this.locks.containsKey(view))
        {
            this.locks.get(view);
            throw null;
        }

        // Picked value i goes to the i-th bound slot, so the view's array must be at least as long
        // as its index list.
        float[] newValues = view.getPickedValues();

        for(int index = 0; index < intValueIndices.size(); ++index)
            this.values
                [(Integer)intValueIndices.get(index)] = newValues[index];
    }

    public float getValue(int index)
    {
        return this.values[index];
    }

    public void updateAll()
    {
        for(int index = 0; index < this.views.size(); ++index)
        {
            SelectableColorView view = (SelectableColorView)this.views.get(index);

            this.pushValues(view);
            view.refresh();
        }
    }

    public void setValue(int index, float value)
    {
        this.values[index] = value;
        this.notifyViewsAt(index, null);
    }

    @Override
    public void onColorChanged(
        SelectableColorView view)
    {
        // The values are stored before the outer listener runs, so that listener already reads the
        // new slots through getValue.
        this.pullValues(view);
        this.listener.onColorChanged(view);
    }
}
