package pl.solnolix.px333_2_teatr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout is always square: its height is taken from the width spec, and the height given by
 * the parent is ignored.
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure both dimensions with the width spec to keep the layout square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }


}
