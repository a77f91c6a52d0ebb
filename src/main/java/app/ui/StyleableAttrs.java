/*
 * Declares three fixed arrays of attribute ids, each mixing framework android.R.attr entries with
 * the app's own R.attr entries. Passed to obtainStyledAttributes, an array's order sets the index
 * at which each attribute is read back from the TypedArray, so reordering entries shifts every
 * later index.
 */
package app.ui;

import pl.solnolix.px333_2_teatr.R;

public abstract class StyleableAttrs {
    public static final int[] attrsCore = {
            android.R.attr.listSelector,
            android.R.attr.drawSelectorOnTop,
            android.R.attr.scrollingCache,
            android.R.attr.cacheColorHint,
            android.R.attr.choiceMode,
            android.R.attr.smoothScrollbar,
            R.attr.renderTheme,
            R.attr.themeAttr
    };
    public static final int[] attrsSlider = {
            R.attr.arrowDrawable,
            R.attr.markerDrawable,
            R.attr.markerColor,
            R.attr.markerTextColor,
            R.attr.scriptMapping,
            R.attr.dotsOnly,
            R.attr.valueText,
            R.attr.colorRange,
            R.attr.valueTextColor
    };
    public static final int[] attrsStyle = {
            android.R.attr.entries,
            android.R.attr.divider,
            R.attr.toggleOffDrawable,
            R.attr.scaleAlignment,
            R.attr.scaleDrawable,
            R.attr.scaleDrawableEnd,
            R.attr.scaleDrawableStart,
            R.attr.stretchAspectRatio
    };
}
