package androidx.transition;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A transition that runs its children either together or one after another, and reports a single
 * start and end for the whole group.
 */
public class z_2 extends k_2 {
    // number of children that have not ended yet
    int U;

    /**
     * Attached to every child when the set runs. It turns the children's start and end callbacks
     * into one start and one end for the set.
     */
    static class c_2 extends v_2 {
        z_2 a;

        c_2(z_2 transitionSet) {
            this.a = transitionSet;
        }

        @Override
        public void i(k_2 transition) {
            z_2 set = this.a;
            // Only the first child to start also starts the set. V stays true until every child
            // has ended.
            if (!set.V) {
                set.l0();
                this.a.V = true;
            }
        }

        @Override
        public void k(k_2 transition) {
            z_2 set = this.a;
            // A0 set U to the child count, so the set ends exactly once, after its last child
            // ends.
            int remaining = set.U - 1;
            set.U = remaining;
            if (remaining == 0) {
                set.V = false;
                set.s();
            }
            // Detaches itself so that a later run does not count this child twice.
            transition.Z(this);
        }
    }

    ArrayList<k_2> S = new ArrayList<>();
    // true: children run together, false: one after another
    private boolean T = true;
    boolean V = false;
    // settings made on this set that are passed on to children added later
    private int W = 0;

    /**
     * Every child records this set as its parent in u.
     */
    private void q0(k_2 transition) {
        this.S.add(transition);
        transition.u = this;
    }

    /**
     * This must run before any child starts, or an early end would be counted against a stale U.
     */
    private void A0() {
        c_2 listener = new c_2(this);
        Iterator<k_2> it = this.S.iterator();
        while (it.hasNext()) {
            it.next().c(listener);
        }
        this.U = this.S.size();
    }

    /**
     * Adds a child and passes on the settings already made on this set, so adding a child after
     * configuring gives the same result as configuring after adding. A negative duration means
     * none was set, and it is not passed on.
     */
    public z_2 p0(k_2 transition) {
        q0(transition);
        long duration = this.f;
        if (duration >= 0) {
            transition.f0(duration);
        }
        if ((this.W & 1) != 0) {
            transition.h0(v());
        }
        if ((this.W & 2) != 0) {
            z();
            transition.j0(null);
        }
        if ((this.W & 4) != 0) {
            transition.i0(y());
        }
        if ((this.W & 8) != 0) {
            transition.g0(u());
        }
        return this;
    }

    // index of the last child that starts at or before the given time
    private int t0(long time) {
        // This assumes the starts in S ascend, as Y assigns them in sequence. Starts 0, 100 and
        // 250 with time 120 give 1. An empty list gives -1.
        for (int i = 1; i < this.S.size(); i++) {
            if (this.S.get(i).N > time) {
                return i - 1;
            }
        }
        return this.S.size() - 1;
    }

    @Override
    boolean K() {
        for (int i = 0; i < this.S.size(); i++) {
            if (this.S.get(i).K()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean L() {
        // An empty set counts as true.
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            if (!this.S.get(i).L()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0 runs children together and 1 runs them one after another. Any other value throws.
     */
    public z_2 y0(int ordering) {
        if (ordering == 0) {
            this.T = true;
        } else if (ordering != 1) {
            throw new AndroidRuntimeException("Invalid parameter for TransitionSet ordering: " + ordering);
        } else {
            this.T = false;
        }
        return this;
    }

    public k_2 r0(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index < 0 || index >= this.S.size()) {
            return null;
        }
        return this.S.get(index);
    }

    public int s0() {
        return this.S.size();
    }

    @Override
    public z_2 f0(long duration) {
        ArrayList<k_2> list;
        super.f0(duration);
        // This reads the value that super.f0 just stored, so a negative duration is kept on the
        // set but not pushed to the children.
        if (this.f >= 0 && (list = this.S) != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.S.get(i).f0(duration);
            }
        }
        return this;
    }

    @Override
    public z_2 k0(long startDelay) {
        return (z_2) super.k0(startDelay);
    }

    @Override
    public z_2 h0(TimeInterpolator interpolator) {
        // The bit is recorded so that children added later also get this interpolator.
        this.W |= 1;
        ArrayList<k_2> list = this.S;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                this.S.get(i).h0(interpolator);
            }
        }
        return (z_2) super.h0(interpolator);
    }

    @Override
    public z_2 c(k_2.h_2 listener) {
        return (z_2) super.c(listener);
    }

    @Override
    public z_2 Z(k_2.h_2 listener) {
        return (z_2) super.Z(listener);
    }

    @Override
    public z_2 a0(View view) {
        for (int i = 0; i < this.S.size(); i++) {
            this.S.get(i).a0(view);
        }
        return (z_2) super.a0(view);
    }

    @Override
    void k(B_2 values) {
        super.k(values);
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).k(values);
        }
    }

    @Override
    public void i(B_2 values) {
        // Children only see values for a view the set itself targets. Each child that captured
        // them is listed in values.c.
        if (N(values.b)) {
            Iterator<k_2> it = this.S.iterator();
            while (it.hasNext()) {
                k_2 next = it.next();
                if (next.N(values.b)) {
                    next.i(values);
                    values.c.add(next);
                }
            }
        }
    }

    @Override
    public void l(B_2 values) {
        if (N(values.b)) {
            Iterator<k_2> it = this.S.iterator();
            while (it.hasNext()) {
                k_2 next = it.next();
                if (next.N(values.b)) {
                    next.l(values);
                    values.c.add(next);
                }
            }
        }
    }

    @Override
    protected void h() {
        super.h();
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).h();
        }
    }

    @Override
    public void W(View view) {
        super.W(view);
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).W(view);
        }
    }

    @Override
    public void b0(View view) {
        super.b0(view);
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).b0(view);
        }
    }

    @Override
    void Y() {
        // Recomputes the total duration L. Together, it is the longest child: durations 100, 200
        // and 50 give 200. In sequence, the children start at 0, 100 and 300, and L is 350.
        this.L = 0;
        v_2 listener = new v_2() {
            @Override
            public void j(k_2 transition) {
                // A child that reports j is dropped from the set. Once no remaining child returns
                // true from K, the set fires c, marks E and then fires b.
                z_2.this.S.remove(transition);
                if (!z_2.this.K()) {
                    z_2.this.V(k_2.i_2.c, false);
                    k_2 set = z_2.this;
                    set.E = true;
                    set.V(k_2.i_2.b, false);
                }
            }
        };
        for (int i = 0; i < this.S.size(); i++) {
            k_2 child = this.S.get(i);
            child.c(listener);
            child.Y();
            long childDuration = child.H();
            if (this.T) {
                this.L = Math.max(this.L, childDuration);
            } else {
                // in sequence each child starts where the previous ones end
                this.L = (child.N = this.L) + childDuration;
            }
        }
    }

    @Override
    protected void d0() {
        // An empty set starts and ends at once, so its listeners still see both events.
        if (this.S.isEmpty()) {
            l0();
            s();
            return;
        }
        A0();
        // In sequence, each child's end starts the next child, so only the first child is started
        // here. Each chaining listener removes itself after it fires once.
        if (!this.T) {
            for (int i = 1; i < this.S.size(); i++) {
                k_2 previous = this.S.get(i - 1);
                final k_2 next = this.S.get(i);
                previous.c(new v_2() {
                    @Override
                    public void k(k_2 transition) {
                        next.d0();
                        transition.Z(this);
                    }
                });
            }
            k_2 first = this.S.get(0);
            if (first != null) {
                first.d0();
                return;
            }
            return;
        }
        Iterator<k_2> it = this.S.iterator();
        while (it.hasNext()) {
            it.next().d0();
        }
    }

    @Override
    void e0(long playTime, long lastPlayTime) {
        long totalDuration = H();
        // A nested set has nothing to update when its old and new times both lie before 0 or both
        // lie past its duration.
        if (this.u != null && ((playTime < 0 && lastPlayTime < 0) || (playTime > totalDuration && lastPlayTime > totalDuration))) {
            return;
        }
        boolean reverse = playTime < lastPlayTime;
        // Entering the range from either side fires a. Reverse is true when time moves backwards.
        if ((playTime >= 0 && lastPlayTime < 0) || (playTime <= totalDuration && lastPlayTime > totalDuration)) {
            this.E = false;
            V(k_2.i_2.a, reverse);
        }
        if (!this.T) {
            // A sequential seek starts from the child active at the old time. Going forward, it
            // moves on while children have started. Going back, it updates each child until it
            // reaches one that has started by the new time. Times passed down are relative to each
            // child's start.
            int index = t0(lastPlayTime);
            if (playTime >= lastPlayTime) {
                while (index < this.S.size()) {
                    k_2 child = this.S.get(index);
                    long startTime = child.N;
                    long childTime = playTime - startTime;
                    if (childTime < 0) {
                        break;
                    }
                    child.e0(childTime, lastPlayTime - startTime);
                    index++;
                }
            } else {
                while (index >= 0) {
                    k_2 child = this.S.get(index);
                    long startTime = child.N;
                    long childTime = playTime - startTime;
                    child.e0(childTime, lastPlayTime - startTime);
                    if (childTime >= 0) {
                        break;
                    }
                    index--;
                }
            }
        } else {
            for (int i = 0; i < this.S.size(); i++) {
                this.S.get(i).e0(playTime, lastPlayTime);
            }
        }
        // Leaving the range fires b. E is set only when leaving past the end, not when leaving
        // before 0.
        if (this.u != null && ((playTime > totalDuration && lastPlayTime <= totalDuration) || (playTime < 0 && lastPlayTime >= 0))) {
            if (playTime > totalDuration) {
                this.E = true;
            }
            V(k_2.i_2.b, reverse);
        }
    }

    @Override
    public z_2 d(View view) {
        for (int i = 0; i < this.S.size(); i++) {
            this.S.get(i).d(view);
        }
        return (z_2) super.d(view);
    }

    @Override
    public void g0(k_2.e_2 value) {
        super.g0(value);
        this.W |= 8;
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).g0(value);
        }
    }

    @Override
    public void j0(x_2 value) {
        super.j0(value);
        this.W |= 2;
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            this.S.get(i).j0(value);
        }
    }

    @Override
    public void i0(androidx.transition.g_2 value) {
        super.i0(value);
        this.W |= 4;
        if (this.S != null) {
            for (int i = 0; i < this.S.size(); i++) {
                this.S.get(i).i0(value);
            }
        }
    }

    @Override
    String m0(String indent) {
        String result = super.m0(indent);
        for (int i = 0; i < this.S.size(); i++) {
            // Each child goes on its own line, indented two more spaces per level.
            result = result + "\n" + this.S.get(i).m0(indent + "  ");
        }
        return result;
    }

    @Override
    public k_2 clone() {
        z_2 copy = (z_2) super.clone();
        // A fresh list keeps the copy from sharing children with this set. Each child is cloned
        // and reparented to the copy.
        copy.S = new ArrayList<>();
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            copy.q0(this.S.get(i).clone());
        }
        return copy;
    }

    @Override
    void q(ViewGroup sceneRoot, C_2 startValues, C_2 endValues, ArrayList startValuesList, ArrayList endValuesList) {
        long startDelay = C();
        int size = this.S.size();
        for (int i = 0; i < size; i++) {
            k_2 child = this.S.get(i);
            // The set's delay is added to each child's own delay, so a set delay of 50 on a child
            // with 20 gives 70. In sequence, only the first child gets it, because the rest start
            // after it.
            if (startDelay > 0 && (this.T || i == 0)) {
                long childDelay = child.C();
                if (childDelay > 0) {
                    child.k0(childDelay + startDelay);
                } else {
                    child.k0(startDelay);
                }
            }
            child.q(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        }
    }
}
