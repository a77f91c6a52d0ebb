package app.ui;

import pl.solnolix.px333_2_teatr.R;

/**
 * Each array lists attribute ids by position. An index into an array selects one entry, so
 * reordering or inserting shifts every lookup that relies on that position.
 */
public abstract class StyleableAttrs {
    public static final int[] attrsCore = {
            16843003,
            16843004,
            16843006,
            16843009,
            16843051,
            16843313,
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
            16842930,
            16843049,
            R.attr.toggleOffDrawable,
            R.attr.scaleAlignment,
            R.attr.scaleDrawable,
            R.attr.scaleDrawableEnd,
            R.attr.scaleDrawableStart,
            R.attr.stretchAspectRatio
    };
}
