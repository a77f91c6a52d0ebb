/*
 * Single-value slider that keeps one value from 0 to 255 and draws a flat bar in the main color
 * with a marker at the matching x position. Touches set the value through positionToValue and
 * report it to the color listener. setPickedValues and setValue only store the value. refresh or a
 * layout change redraws the bar into the bitmap and moves the marker to match the stored value.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import pl.solnolix.px333_2_teatr.R;

public class GradientSlider
        extends BarSlider
{
    private int[] pickedValue = new int[1];
    private int mainColor;

    /**
     * alighCenter switches the current and deselected colors to white; the marker fill is always
     * drawn at alpha 50.
     */
    public GradientSlider(boolean alighCenter, Context context)
    {
        super(context);

        mainColor = getResources().getColor(R.color.md_blue_grey_100);

        if(alighCenter)
        {
            currentColor = getResources().getColor(R.color.md_white_1000);
            deselectedColor = currentColor;
        }

        setMarkerAlpha(50);
    }

    /**
     * Copies the bar bitmap at the shared offset and puts the marker on top. save and restore undo
     * both the translate and the clip that drawMarker sets.
     */
    private void drawBar(Canvas canvas)
    {
        Bitmap bitmap = this.bitmap;
        Paint paint = null;

        canvas.save();

        canvas.translate(offsetX, offsetY);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        drawMarker(canvas, coordinate);

        canvas.restore();
    }

    private void updateMarker()
    {
        drawGradient();

        // Value to x: on width 300, value 51 gives 60 and value 255 gives the full width.
        coordinate = (int) (width * (pickedValue[0] / 255f));
    }

    private void drawGradient()
    {
        // Both gradient stops are the main color, so the bar is one flat color with a border h/24
        // wide in the current color, drawn into the bitmap through the canvas field.
        int[] array = {mainColor, mainColor};
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, array);
        int h = height;

        gradientDrawable.setDither(true);
        gradientDrawable.setLevel(10000);
        gradientDrawable.setBounds(0, 0, width, h);
        gradientDrawable.setStroke((h / 24), currentColor);

        gradientDrawable.draw(canvas);
    }

    public int getMainColor()
    {
        return mainColor;
    }

    @Override public void refresh()
    {
        updateMarker();
        super.refresh();
        invalidate();
    }

    @Override
    protected void onLayoutChanged()
    {
        updateMarker();
        super.onLayoutChanged();
    }

    @Override public float[] getPickedValues()
    {
        return new float[] {pickedValue[0]};
    }

    @Override
    protected void onValueChanged(int position)
    {
        super.onValueChanged(position);

        // The value is stored before the listener call, so a listener reading getPickedValues sees
        // the new value.
        pickedValue[0] = positionToValue(position);

        colorListener.onColorChanged(this);

        drawGradient();
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas)
    {
        drawBar(canvas);
    }

    public void setMainColor(int color)
    {
        mainColor = color;
    }

    @Override public void setPickedValues(float[] floatValues)
    {
        // Only the first element is read and truncated to int; the marker does not move until
        // refresh or a layout change.
        pickedValue[0] = (int) floatValues[0];
        invalidate();
    }

    public int getValue()
    {
        return pickedValue[0];
    }

    public void setValue(int value)
    {
        pickedValue[0] = value;
    }
}
