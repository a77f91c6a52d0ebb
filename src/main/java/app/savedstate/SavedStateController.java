/*
 * Ties a SavedStateRegistry to an owner's lifecycle. attach adds a Recreator observer and attaches
 * the registry, and is allowed only while the lifecycle is INITIALIZED; performRestore attaches
 * first if needed and must run before the owner reaches STARTED; saveState writes the registry
 * into a Bundle. Instances come from create, which goes through the shared Factory.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SavedStateController {
    public final static Factory FACTORY = new Factory(null);

    private final SavedStateOwner owner;
    private final SavedStateRegistry registry;
    private boolean restored;

    public SavedStateController(SavedStateOwner owner, DefaultConstructorMarker marker) {
        // The marker is ignored; this only forwards to the private constructor.
        this(owner);
    }

    private SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        this.registry = new SavedStateRegistry();
    }

    public static final SavedStateController create(SavedStateOwner owner) {
        return FACTORY.create(owner);
    }

    public final SavedStateRegistry getSavedStateRegistry() {
        return this.registry;
    }

    public final void attach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        } else {
            lifecycle.addObserver(new Recreator(owner));
            registry.performAttach$savedstate_release(lifecycle);
            // Records the attach so performRestore does not attach a second time.
            restored = true;
        }
    }

    public final void performRestore(Bundle savedState) {
        if(!restored){
            attach();
        }
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is refused in STARTED and RESUMED, so it has to happen during creation.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is " + lifecycle.getCurrentState());
        } else {
            registry.performRestore$savedstate_release(savedState);
        }
    }

    public final void saveState(Bundle outBundle) {
        // A null bundle is rejected with an exception before the registry is touched.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        registry.performSave(outBundle);
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        private Factory() {
        }

        public final SavedStateController create(SavedStateOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateController(owner, null);
        }
    }
}
