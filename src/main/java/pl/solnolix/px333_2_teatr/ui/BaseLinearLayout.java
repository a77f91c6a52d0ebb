/*
 * Abstract LinearLayout base whose constructor passes a null context upward.
 */
package pl.solnolix.px333_2_teatr.ui;

import android.widget.LinearLayout;

public abstract class BaseLinearLayout extends LinearLayout
{
    protected BaseLinearLayout()
    {
        super(null);
    }
}
