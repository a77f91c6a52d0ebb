package androidx.appcompat.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

/**
 * A StatefulDrawable is a container drawable that associates a list of {@code states} with
 * its child drawables. Subclasses decide which child is drawn when the state changes.
 */
public abstract class StatefulDrawable extends DrawableContainerCompat {

    /**
     * All cached constant state information.
     */
    private StateCache constantState;

    /** Set once the constant state has been mutated, so it is only mutated once. */
    private boolean mutated;

    /**
     * A null state leaves constantState unset; it is set only once setConstantState receives a
     * StateCache.
     */
    StatefulDrawable(final StateCache state) {
        if (state != null) {
            this.setConstantState(state);
        }
    }

    @Override
    public void applyTheme(final Resources.Theme theme) {
        super.applyTheme(theme);

        // Theming can change the children, so the current state is applied again to pick the child
        // that now matches.
        this.onStateChange(getState());
    }

    @Override
    void setConstantState(final DrawableContainerCompat.DrawableContainerState state) {
        super.setConstantState(state);

        // Other container states reach only the parent; constantState keeps its previous value.
        if (state instanceof StateCache) {
            this.constantState = (StateCache) state;
        }
    }

    /**
     * Returns an array of {@link StateSet} integer values, based on the provided {@code set}
     * of data; every attribute except {@code id} and {@code drawable} becomes a state,
     * negated when its boolean value is {@code false}.
     *
     * @param set   The {@link AttributeSet} to extract from
     *
     * @return An array of extracted {@link StateSet} integer values.
     */
    int[] extractStateSet(final AttributeSet set) {
        final int countAttributes = set.getAttributeCount();

        int index = 0;
        int[] stateSet = new int[countAttributes];
        for (int i = 0; i < countAttributes; ++i) {
            final int attr = set.getAttributeNameResource(i);

            // A resource id of 0 means the attribute has no resource id; id and drawable describe
            // the item rather than a state.
            if (attr == 0 || attr == android.R.attr.id || attr == android.R.attr.drawable) {
                continue;
            }

            // A false value is stored negated, e.g. state_pressed="false" becomes
            // -android.R.attr.state_pressed, which StateSet matching reads as "must not be set".
            stateSet[index++] = set.getAttributeBooleanValue(i, false) ? attr : -attr;
        }

        // The array was sized for every attribute; e.g. drawable plus one state gives 2 attributes
        // trimmed to 1 entry.
        return StateSet.trimStateSet(stateSet, index);
    }

    /**
     * Constant state of a {@link StatefulDrawable}; keeps the state set of each child.
     */
    @SuppressWarnings("unused")
    abstract static class StateCache extends DrawableContainerCompat.DrawableContainerState {

        /**
         * The state sets, indexed like the children.
         */
        int[][] states;

        /**
         * Initialize this ConstantState object.
         *
         * @param orig The original ConstantState object to copy, or {@code null}.
         * @param owner The drawable that owns this state.
         * @param res The resources passed on to the parent state.
         */
        StateCache(final StateCache orig, final StatefulDrawable owner,
                    final Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                // The array is shared, not copied, so a state added through either cache is
                // visible in both.
                this.states = orig.states;
            } else {
                // Sized to the parent's capacity so states[i] lines up with child i.
                this.states = new int[this.getCapacity()][];
            }
        }

        /**
         * Searches the list of states that this drawable has for {@code stateSet};
         * returning its index or {@code -1} if it doesn't exist.
         *
         * @param stateSet  The {@code StateSet} object to search for
         *
         * @return The index of the {@code stateSet} inside {@link #states}; {@code -1} if not found.
         */
        int indexOfState(final int[] stateSet) {
            final int[][] state = this.states;
            final int count = this.getChildCount();

            // The first match wins, so add order sets priority; an empty state set matches any
            // state and belongs last.
            for (int i = 0; i < count; ++i) {
                if (StateSet.stateSetMatches(state[i], stateSet)) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public void growArray(final int from, final int to) {
            // The parent grows first, so the children and states arrays reach the same length
            // together.
            super.growArray(from, to);

            final int[][] data = new int[to][];

            // Only the first from entries are copied; the new slots stay null.
            System.arraycopy(this.states, 0, data, 0, from);

            this.states = data;
        }

        /**
         * Adds a drawable together with the state it is shown for.
         *
         * @param stateSet  The state to add
         * @param drawable  The drawable to add
         *
         * @return  The index of the added drawable
         */
        @SuppressWarnings("UnusedReturnValue")
        int addState(final int[] stateSet, final Drawable drawable) {
            final int i = this.addChild(drawable);

            // Stored at the child's index, which assumes states is at least as long as the
            // children array.
            this.states[i] = stateSet;

            return i;
        }

        /**
         * Makes this state independent of the state it was copied from.
         */
        @Override
        abstract void mutate();
    }

    @Override
    protected abstract boolean onStateChange(final int[] stateSet);

    @Override
    public Drawable mutate() {
        // The flag keeps the constant state from being mutated twice, and it is mutated only when
        // the parent returns this drawable.
        if (!this.mutated && super.mutate() == this) {
            this.constantState.mutate();
            this.mutated = true;
        }
        return this;
    }
}
