package app.savedstate;

import pl.solnolix.px333_2_teatr.R;

/**
 * Resource id used as the view tag key under which the saved-state owner is stored.
 */
public abstract class ViewTagKeys{
    /**
     * Passed to View.setTag(int, Object), which needs an application resource id as the key.
     */
    public final static int viewTagKey = R.id.view_tree_saved_state_registry_owner;
}
