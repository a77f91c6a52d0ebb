/*
 * Horizontal slider view that maps a touch x position across its width to a value from 0 to 255.
 * onMeasure sizes the off-screen bitmap, the paints and the touch bounds, then calls
 * onLayoutChanged. Touches move the coordinate field and call onValueChanged. drawMarker paints a
 * line at the coordinate and a translucent fill from the left edge up to it, and subclasses supply
 * the rest of the drawing.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public abstract class BarSlider extends SliderBase
{
    public BarSlider(Context context)
    {
        super(context);
    }

    /**
     * Clips to the bar area, then draws the marker line at full opacity, h/24 pixels to each side
     * of coord; height 48 gives a line from coord-2 to coord+2. The fill up to coord uses the
     * marker alpha, so the alpha is changed between the two draws.
     */
    protected void drawMarker(Canvas canvas, int coord)
    {
        fillPaint.setColor(currentColor);
        fillPaint.setAlpha(255);
        int h;

        Path path = new Path();
        // clip
        path.addRect(new RectF(0, 0, width, height), Path.Direction.CW);
        canvas.clipPath(path);
        // draw line
        h = height;
        canvas.drawRect(new Rect((coord - (h/24)), 0, ((h/24) + coord), h), fillPaint);

        fillPaint.setAlpha(getMarkerAlpha());

        canvas.drawRect(new Rect(0, 0, coord, height), fillPaint);
    }

    public int positionToValue(int position)
    {
        // Scales position by its share of the width: position 150 on width 300 gives 127.5, which
        // is truncated to 127. Positions past either end are clamped to 0 or 255.
        float floatValue = (position / (float) width) * 255;

        floatValue = clampByte((int) floatValue);

        return (int) floatValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size in either spec skips all setup, so the bitmap, paints and bounds keep their
        // old values, which are null before the first nonzero measure.
        if(w > 0 && h > 0)
        {
            halfHeight = h/2;

            height = h;
            width = w;

            // offsetY is static in SliderBase, so every slider's bounds use the same vertical
            // offset.
            bounds = new Rect(0, offsetY, width, offsetY + height);

            // Subclasses draw into this bitmap through the canvas field; RGB_565 keeps no alpha
            // channel.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);

            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(halfHeight);
            textPaint.setColor(Color.BLACK);

            onLayoutChanged();
            invalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float touchX = event.getX();
        float touchY = event.getY();

        // The position is the touch x relative to offsetX, rounded and clamped into 0..width,
        // while the bounds test below uses the raw touch point.
        int position = (int) clamp(roundToInt(touchX - offsetX), width);
        boolean mouseInBounds = bounds.contains(roundToInt(touchX), roundToInt(touchY));
        switch (event.getAction())
        {
            // ACTION_DOWN has no break, so it falls through to the move case: a press inside
            // bounds sets touchState to 1 and updates the value at once.
            case MotionEvent.ACTION_DOWN:
                touchState = -1;
                if (mouseInBounds)
                    touchState = 1;
            case MotionEvent.ACTION_MOVE:
                // Only a drag that began inside bounds moves the marker, and only when the
                // position changed, so repeated events at one pixel do not report again.
                if(touchState == 1
                        && coordinate != position)
                {
                    coordinate = position;

                    onValueChanged(position);
                }
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                touchState = -1;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void setBaseValue(int value)
    {
        // Inverse of positionToValue: value 128 on width 300 gives round(150.59) = 151.
        setCoordinate(Math.round(width * (value / 255f)));

        onValueChanged(getCoordinate());
    }
}
