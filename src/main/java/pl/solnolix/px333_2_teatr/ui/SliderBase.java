/*
 * Shared state and helpers for slider views: size, an off-screen bitmap with its canvas and
 * paints, touch bounds, marker position and alpha, and clamping and rounding helpers. The x and y
 * offsets are static, so all sliders share one pair of offsets. refresh and onLayoutChanged are
 * hooks that subclasses extend with super calls, and in this class they do nothing.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class SliderBase extends SelectableColorView
{
    protected static int offsetX;
    protected static int offsetY;

    protected int height;
    protected int width;

    protected int halfHeight = 0;

    protected Bitmap bitmap;
    protected Canvas canvas;
    protected Paint fillPaint, textPaint;
    protected Rect bounds;

    protected int markerAlpha = 50;
    protected int coordinate = 0;
    /**
     * -1 when no drag is active; BarSlider sets it to 1 on a press inside its bounds.
     */
    protected int touchState = -1;

    public SliderBase(Context context)
    {
        super(context);
    }

    private void onUpdate() { }

    @Override
    public void refresh()
    {
        onUpdate();
    }

    protected void onLayoutChanged()
    {
        onUpdate();
    }

    /**
     * Limits value to 0..max: clamp(-3, 300) gives 0 and clamp(350, 300) gives 300.
     */
    protected float clamp(float value, float max)
    {
        if (value < 0)
            value = 0;
        else if (value > max)
            value = max;

        return value;
    }

    protected int clampByte(int value)
    {
        if (value < 0)
            value = 0;
        else if (value > 255)
            value = 255;

        return value;
    }

    protected int roundToInt(double value)
    {
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(value);
    }

    protected void onValueChanged(int position) { }

    public int getMarkerAlpha()
    {
        return markerAlpha;
    }

    public int getCoordinate()
    {
        return coordinate;
    }

    public abstract void setBaseValue(int value);

    public void setDmxListener(SliderBase.DmxListener listener) { }

    public void setMarkerAlpha(int alpha)
    {
        markerAlpha = alpha;
    }

    public void setCoordinate(int value)
    {
        coordinate = value;
    }

    public interface DmxListener
    {

    }
}
