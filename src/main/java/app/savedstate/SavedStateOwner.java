package app.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

/**
 * A {@link LifecycleOwner} that also provides a {@link SavedStateRegistry}.
 */
public interface SavedStateOwner extends SavedStateRegistryOwner {
    /**
     * Gives callers the registry tied to this owner's lifecycle.
     */
    SavedStateRegistry getSavedStateRegistry();
}
