package app.savedstate;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stores a {@link SavedStateOwner} on a {@link View} as a tag.
 */
public abstract class ViewTreeOwners {

    public static final void setOwner(View view, SavedStateOwner value) {
        // The view must not be null. A null value is stored as is under the key.
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagKeys.viewTagKey, value);
    }
}
