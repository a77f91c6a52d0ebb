/*
 * Holds one shared Context and notifies listeners when it is set. A listener added while a context
 * is present is called at once with it and is then kept for later setContext calls. clearContext
 * drops the value without notifying anyone.
 */
package app.context;

import android.content.Context;
import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    private volatile Context appContext;
    /**
     * Iteration in setContext sees a snapshot, so listeners added during a callback are not called
     * in that pass, and adding the same listener twice keeps only one.
     */
    private final Set listeners = new CopyOnWriteArraySet();

    public final void addListener(OnContextAvailableListener listener) {
        Context current = this.appContext;
        if (current != null) {
            listener.onContextAvailable(current);
        }
        this.listeners.add(listener);
    }

    public final void setContext(Context context) {
        this.appContext = context;
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((OnContextAvailableListener) it.next()).onContextAvailable(context);
        }
    }

    public final void clearContext() {
        this.appContext = null;
    }
}
