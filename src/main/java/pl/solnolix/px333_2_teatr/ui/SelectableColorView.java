/*
 * Abstract color view that keeps a selected state and picks its current drawing color from a
 * selected and a deselected color. Subclasses exchange their values as float arrays through
 * getPickedValues and setPickedValues and report changes to a single ColorListener. Views order by
 * hash code, so they can serve as TreeMap keys.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.view.View;

import pl.solnolix.px333_2_teatr.R;

public abstract class SelectableColorView
    extends View
    implements Comparable
{
    /**
     * getId and setId read and write this field instead of the id kept by View; it starts at -1.
     */
    private int viewId = -1;

    public int selectedColor, deselectedColor;

    protected float[] predictedValues = new float[3];
    private boolean predictEnabled = false;
    private boolean selected = false;
    protected int currentColor = 0;

    protected ColorListener colorListener = null;

    public interface ColorListener
    {
        void onColorChanged(SelectableColorView picker);
    }

    public SelectableColorView(Context context)
    {
        super(context);

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        this.currentColor = getResources().getColor(R.color.md_grey_700);
        this.selectedColor = getResources().getColor(R.color.colorCyan);
        this.deselectedColor = getResources().getColor(R.color.md_grey_700);
    }

    public abstract void refresh();

    public abstract void setPickedValues(float[] bytes);

    public abstract float[] getPickedValues();

    /**
     * Orders by hash codes. Two distinct views with equal hash codes compare as 0, and a TreeMap
     * keyed by views then treats them as one key.
     */
    @Override
    public int compareTo(Object other)
    {
        int thisHash = super.hashCode(), otherHash = other.hashCode();

        if(thisHash > otherHash)
            return 1;
        else if(thisHash < otherHash)
            return -1;
        else
            return 0;
    }

    public ColorListener getColorListener()
    {
        return colorListener;
    }

    public int getDeselectedColor()
    {
        return deselectedColor;
    }

    @Override
    public int getId()
    {
        return viewId;
    }

    public float[] getPredictedColor()
    {
        return predictedValues;
    }

    public int getSelectedColor()
    {
        return selectedColor;
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setColorListener(ColorListener listener)
    {
        colorListener = listener;
    }

    public void setDeselectedColor(int deselectColor)
    {
        // Re-applying the selected state makes currentColor take the new color at once;
        // setSelectedColor does the same.
        deselectedColor = deselectColor;

        setSelected(selected);
    }

    @Override
    public void setId(int id)
    {
        viewId = id;
    }

    public void setPredictColor(boolean enableColor)
    {
        predictEnabled = enableColor;
    }

    public void setPredictedColor(float[] dStroke)
    {
        System.arraycopy(dStroke, 0, predictedValues, 0, 3);

        predictedValues = dStroke;
    }

    @Override
    public void setSelected(boolean isSelected)
    {
        // selected and currentColor are kept in step here, and currentColor is what subclasses
        // draw with.
        selected = isSelected;

        if(!isSelected)
            currentColor = deselectedColor;
        else
            currentColor = selectedColor;
    }

    public void setSelectedColor(int selectColor)
    {
        selectedColor = selectColor;

        setSelected(selected);
    }
}
