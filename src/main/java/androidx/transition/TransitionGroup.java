/*
 * Groups child transitions and runs them either all at once or one after another, passing its own
 * settings down to each child. Children live in S in the order they were added. addTransition
 * links each child to this set and gives it the set's duration and any interpolator, propagation,
 * path motion or epicenter already set, as recorded in changeFlags. runAnimators attaches one
 * TransitionSetListener to every child, so the set starts with its first child and ends with its
 * last; in sequence mode each child's end runs the next child. For seeking,
 * prepareAnimatorsForSeeking computes the total duration and each child's offset, which
 * setCurrentPlayTimeMillis then uses to hand play times to the right children.
 */
package androidx.transition;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class TransitionGroup extends TransitionSet {
    // number of children that have not ended yet
    int currentListeners;

    /**
     * One shared instance is attached to every child by setupStartEndListeners, and it turns child
     * start and end events into the set's own start and end.
     */
    static class TransitionSetListener extends TransitionListenerAdapter {
        TransitionGroup transitionSet;

        TransitionSetListener(TransitionGroup transitionSet) {
            this.transitionSet = transitionSet;
        }

        @Override
        public void onTransitionStart(Transition transition) {
            TransitionGroup set = this.transitionSet;
            // Only the first child to start also starts the set. started stays true until every child
            // has ended.
            if (!set.started) {
                set.start();
                this.transitionSet.started = true;
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            TransitionGroup set = this.transitionSet;
            // setupStartEndListeners set currentListeners to the child count, so the set ends exactly once, after its last child
            // ends.
            int remaining = set.currentListeners - 1;
            set.currentListeners = remaining;
            if (remaining == 0) {
                set.started = false;
                set.end();
            }
            // The listener detaches itself once its child ends. If it stayed, a listener left from
            // an earlier run would also decrement currentListeners when that child ended again in
            // a later run.
            transition.removeListener(this);
        }
    }

    /**
     * Children in the order they were added. In sequence mode this is the play order, and the seek
     * offsets ascend along it.
     */
    ArrayList<Transition> S = new ArrayList<>();
    // true: children run together, false: one after another
    private boolean playTogether = true;
    /**
     * Set by the first child to start and cleared when currentListeners reaches zero, so start()
     * fires only once per run.
     */
    boolean started = false;
    // settings made on this set that are passed on to children added later
    private int changeFlags = 0;

    /**
     * Every child records this set as its parent in mParent.
     */
    private void addTransitionInternal(Transition transition) {
        this.S.add(transition);
        transition.mParent = this;
    }

    /**
     * This must run before any child starts, or an early end would be counted against a stale currentListeners.
     */
    private void setupStartEndListeners() {
        TransitionSetListener listener = new TransitionSetListener(this);
        Iterator<Transition> it = this.S.iterator();
        while (it.hasNext()) {
            it.next().addListener(listener);
        }
        // Counted from the current size after the listener is attached. An empty set would give 0,
        // but runAnimators handles that case before it calls here.
        this.currentListeners = this.S.size();
    }

    public TransitionGroup addTransition(Transition transition) {
        addTransitionInternal(transition);
        long duration = this.mDuration;
        // Only a non-negative mDuration overrides the child's own duration; a negative value
        // leaves the child unchanged.
        if (duration >= 0) {
            transition.setDuration(duration);
        }
        // Bit 1 is the interpolator, 2 propagation, 4 path motion and 8 the epicenter callback.
        // The matching setter below sets each bit, so a child added after that setter gets the
        // same value.
        if ((this.changeFlags & 1) != 0) {
            transition.setInterpolator(getInterpolator());
        }
        if ((this.changeFlags & 2) != 0) {
            transition.setPropagation(getPropagation());
        }
        if ((this.changeFlags & 4) != 0) {
            transition.setPathMotion(getPathMotion());
        }
        if ((this.changeFlags & 8) != 0) {
            transition.setEpicenterCallback(getEpicenterCallback());
        }
        return this;
    }

    // index of the last child that starts at or before the given time
    private int indexOfTransition(long time) {
        // This assumes the starts in S ascend, as prepareAnimatorsForSeeking assigns them in sequence. Starts 0, 100 and
        // 250 with time 120 give 1. An empty list gives -1.
        for (int i = 1; i < this.S.size(); i++) {
            if (this.S.get(i).mSeekOffsetInParent > time) {
                return i - 1;
            }
        }
        // No later child starts after the given time, so the last index is returned; a set with
        // one child gives 0.
        return this.S.size() - 1;
    }

    @Override
    boolean hasAnimators() {
        // Returns true as soon as any child has animators; an empty set gives false.
        for (int i = 0; i < this.S.size(); i++) {
            if (this.S.get(i).hasAnimators()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSeekingSupported() {
        // Seeking needs every child to support it, so one child without support makes the whole
        // set unseekable; an empty set reports true.
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            if (!this.S.get(i).isSeekingSupported()) {
                return false;
            }
        }
        return true;
    }

    public TransitionGroup setOrdering(int ordering) {
        // 0 plays the children together and 1 plays them in sequence. Any other value throws and
        // leaves the ordering unchanged.
        if (ordering == 0) {
            this.playTogether = true;
        } else if (ordering != 1) {
            throw new AndroidRuntimeException("Invalid parameter for TransitionSet ordering: " + ordering);
        } else {
            this.playTogether = false;
        }
        return this;
    }

    public Transition getTransitionAt(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= this.S.size()) {
            return null;
        }
        return this.S.get(index);
    }

    public int getTransitionCount() {
        return this.S.size();
    }

    @Override
    public TransitionGroup setDuration(long duration) {
        ArrayList<Transition> list;
        super.setDuration(duration);
        // This reads the value that super.setDuration just stored, so a negative duration is kept on the
        // set but not pushed to the children.
        if (this.mDuration >= 0 && (list = this.S) != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.S.get(i).setDuration(duration);
            }
        }
        return this;
    }

    @Override
    public TransitionGroup setStartDelay(long startDelay) {
        return (TransitionGroup) super.setStartDelay(startDelay);
    }

    @Override
    public TransitionGroup setInterpolator(TimeInterpolator interpolator) {
        // The flag is set along with the loop, so children added later pick the interpolator up
        // through getInterpolator() in addTransition.
        this.changeFlags |= 1;
        ArrayList<Transition> list = this.S;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.S.get(i).setInterpolator(interpolator);
            }
        }
        return (TransitionGroup) super.setInterpolator(interpolator);
    }

    @Override
    public TransitionGroup addListener(Transition.TransitionListener listener) {
        return (TransitionGroup) super.addListener(listener);
    }

    @Override
    public TransitionGroup removeListener(Transition.TransitionListener listener) {
        return (TransitionGroup) super.removeListener(listener);
    }

    @Override
    public TransitionGroup removeTarget(View view) {
        // The capture methods require both the set and the child to target a view, so the view is
        // removed from every child as well as from the set.
        for (int i = 0; i < this.S.size(); i++) {
            this.S.get(i).removeTarget(view);
        }
        return (TransitionGroup) super.removeTarget(view);
    }

    @Override
    void capturePropagationValues(TransitionValues values) {
        // The set records its own values first, then each child is given the same values object in
        // list order.
        super.capturePropagationValues(values);
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).capturePropagationValues(values);
        }
    }

    @Override
    public void captureEndValues(TransitionValues values) {
        // Children only see values for a view the set itself targets. Each child that captured
        // them is listed in values.mTargetedTransitions.
        if (isValidTarget(values.view)) {
            Iterator<Transition> it = this.S.iterator();
            while (it.hasNext()) {
                Transition next = it.next();
                if (next.isValidTarget(values.view)) {
                    next.captureEndValues(values);
                    values.mTargetedTransitions.add(next);
                }
            }
        }
    }

    @Override
    public void captureStartValues(TransitionValues values) {
        // Uses the same double target check as captureEndValues, here for start values.
        if (isValidTarget(values.view)) {
            Iterator<Transition> it = this.S.iterator();
            while (it.hasNext()) {
                Transition next = it.next();
                if (next.isValidTarget(values.view)) {
                    next.captureStartValues(values);
                    values.mTargetedTransitions.add(next);
                }
            }
        }
    }

    @Override
    protected void cancel() {
        // The set is cancelled before its children; pause and resume below use the same
        // set-then-children order.
        super.cancel();
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).cancel();
        }
    }

    @Override
    public void pause(View view) {
        super.pause(view);
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).pause(view);
        }
    }

    @Override
    public void resume(View view) {
        super.resume(view);
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).resume(view);
        }
    }

    @Override
    void prepareAnimatorsForSeeking() {
        // Recomputes mTotalDuration. Together, it is the longest child: durations 100, 200 and 50
        // give 200. In sequence, the children start at 0, 100 and 300, and it is 350.
        this.mTotalDuration = 0;
        // A fresh listener is made on each call and attached to every child in the loop below.
        TransitionListenerAdapter listener = new TransitionListenerAdapter() {
            @Override
            public void onTransitionCancel(Transition transition) {
                // A child that is cancelled is dropped from the set. Once no remaining child has
                // animators, the set fires ON_CANCEL, sets mEnded and then fires ON_END.
                TransitionGroup.this.S.remove(transition);
                if (!TransitionGroup.this.hasAnimators()) {
                    TransitionGroup.this.notifyListeners(Transition.TransitionNotification.ON_CANCEL, false);
                    Transition set = TransitionGroup.this;
                    set.mEnded = true;
                    set.notifyListeners(Transition.TransitionNotification.ON_END, false);
                }
            }
        };
        for (int i = 0; i < this.S.size(); i++) {
            Transition child = this.S.get(i);
            child.addListener(listener);
            // Each child prepares first, so its getTotalDurationMillis is current before it is
            // folded into the set's total.
            child.prepareAnimatorsForSeeking();
            long childDuration = child.getTotalDurationMillis();
            if (this.playTogether) {
                this.mTotalDuration = Math.max(this.mTotalDuration, childDuration);
            } else {
                // in sequence each child starts where the previous ones end
                this.mTotalDuration = (child.mSeekOffsetInParent = this.mTotalDuration) + childDuration;
            }
        }
    }

    @Override
    protected void runAnimators() {
        // An empty set still starts and ends once, so its listeners see a complete run.
        if (this.S.isEmpty()) {
            start();
            end();
            return;
        }
        setupStartEndListeners();
        if (!this.playTogether) {
            // Chains each child to the one before it. With children A, B and C, only A is run
            // here; B runs when A ends and C runs when B ends, each through a one-shot listener.
            for (int i = 1; i < this.S.size(); i++) {
                Transition previous = this.S.get(i - 1);
                final Transition next = this.S.get(i);
                previous.addListener(new TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        next.runAnimators();
                        transition.removeListener(this);
                    }
                });
            }
            Transition first = this.S.get(0);
            if (first != null) {
                first.runAnimators();
                return;
            }
            return;
        }
        // In together mode every child is run right away, in list order.
        Iterator<Transition> it = this.S.iterator();
        while (it.hasNext()) {
            it.next().runAnimators();
        }
    }

    @Override
    void setCurrentPlayTimeMillis(long playTime, long lastPlayTime) {
        long totalDuration = getTotalDurationMillis();
        // A nested set skips the call when both times lie on the same side outside
        // 0..totalDuration, because the play head did not cross its range.
        if (this.mParent != null && ((playTime < 0 && lastPlayTime < 0) || (playTime > totalDuration && lastPlayTime > totalDuration))) {
            return;
        }
        boolean reverse = playTime < lastPlayTime;
        // Entering the range from either side fires ON_START. Reverse is true when time moves backwards.
        if ((playTime >= 0 && lastPlayTime < 0) || (playTime <= totalDuration && lastPlayTime > totalDuration)) {
            this.mEnded = false;
            notifyListeners(Transition.TransitionNotification.ON_START, reverse);
        }
        if (!this.playTogether) {
            // Sequence mode starts at the child that was active at lastPlayTime and walks toward
            // playTime, so children the play head passed over also receive their final time.
            int index = indexOfTransition(lastPlayTime);
            if (playTime >= lastPlayTime) {
                // Forward example, with offsets 0, 100 and 300 from durations 100, 200 and 50,
                // lastPlayTime 50 and playTime 320. The index starts at 0. Child 0 gets 320 and
                // 50, child 1 gets 220 and -50, and child 2 gets 20 and -250. The loop then stops
                // at the end of the list.
                while (index < this.S.size()) {
                    Transition child = this.S.get(index);
                    long startTime = child.mSeekOffsetInParent;
                    long childTime = playTime - startTime;
                    if (childTime < 0) {
                        break;
                    }
                    child.setCurrentPlayTimeMillis(childTime, lastPlayTime - startTime);
                    index++;
                }
            } else {
                // Backward example with the same offsets, lastPlayTime 320 and playTime 50. The
                // index starts at 2. Child 2 gets -250 and 20, then child 1 gets -50 and 220.
                // Child 0 gets 50 and 320, and since its time is not negative the loop breaks.
                while (index >= 0) {
                    Transition child = this.S.get(index);
                    long startTime = child.mSeekOffsetInParent;
                    long childTime = playTime - startTime;
                    child.setCurrentPlayTimeMillis(childTime, lastPlayTime - startTime);
                    if (childTime >= 0) {
                        break;
                    }
                    index--;
                }
            }
        } else {
            // In together mode every child receives the same two times unchanged.
            for (int i = 0; i < this.S.size(); i++) {
                this.S.get(i).setCurrentPlayTimeMillis(playTime, lastPlayTime);
            }
        }
        // Leaving the range fires ON_END. mEnded is set only when leaving past the end, not when
        // leaving before 0.
        if (this.mParent != null && ((playTime > totalDuration && lastPlayTime <= totalDuration) || (playTime < 0 && lastPlayTime >= 0))) {
            if (playTime > totalDuration) {
                this.mEnded = true;
            }
            notifyListeners(Transition.TransitionNotification.ON_END, reverse);
        }
    }

    @Override
    public TransitionGroup addTarget(View view) {
        // The view is added to every child too, so the double isValidTarget check in the capture
        // methods passes for it.
        for (int i = 0; i < this.S.size(); i++) {
            this.S.get(i).addTarget(view);
        }
        return (TransitionGroup) super.addTarget(view);
    }

    @Override
    public void setEpicenterCallback(Transition.EpicenterCallback value) {
        super.setEpicenterCallback(value);
        // Recorded so addTransition hands this callback to children added later.
        this.changeFlags |= 8;
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).setEpicenterCallback(value);
        }
    }

    @Override
    public void setPropagation(TransitionPropagation value) {
        super.setPropagation(value);
        // Recorded so addTransition hands this propagation to children added later.
        this.changeFlags |= 2;
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).setPropagation(value);
        }
    }

    @Override
    public void setPathMotion(androidx.transition.PathMotion value) {
        super.setPathMotion(value);
        // Recorded so addTransition hands this path motion to children added later.
        this.changeFlags |= 4;
        if (this.S != null) {
            for (int i = 0; i < this.S.size(); i++) {
                this.S.get(i).setPathMotion(value);
            }
        }
    }

    @Override
    String toString(String indent) {
        String result = super.toString(indent);
        // Each child is printed on its own line with two more spaces of indent, so nested sets
        // print as a tree.
        for (int i = 0; i < this.S.size(); i++) {
            result = result + "\n" + this.S.get(i).toString(indent + "  ");
        }
        return result;
    }

    @Override
    public Transition clone() {
        TransitionGroup copy = (TransitionGroup) super.clone();
        // The copy gets its own list holding clones of each child, reparented to the copy through
        // addTransitionInternal, rather than the original children.
        copy.S = new ArrayList<>();
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            copy.addTransitionInternal(this.S.get(i).clone());
        }
        return copy;
    }

    @Override
    void createAnimators(ViewGroup sceneRoot, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList startValuesList, ArrayList endValuesList) {
        long startDelay = getStartDelay();
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            Transition child = this.S.get(i);
            // The set's start delay is added to every child when they play together, but only to
            // the first child in sequence, because later children begin when the one before them
            // ends. For example, a set delay of 100 with a child delay of 50 gives 150, and with a
            // child delay of 0 it gives 100.
            if (startDelay > 0 && (this.playTogether || i == 0)) {
                long childDelay = child.getStartDelay();
                if (childDelay > 0) {
                    child.setStartDelay(childDelay + startDelay);
                } else {
                    child.setStartDelay(startDelay);
                }
            }
            child.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }
    }
}
