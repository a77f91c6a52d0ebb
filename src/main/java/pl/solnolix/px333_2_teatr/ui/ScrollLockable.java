/*
 * Interface for an object whose scrolling can be switched on or off.
 */
package pl.solnolix.px333_2_teatr.ui;

public interface ScrollLockable
{
    void setScrollEnabled(boolean enabled);
}
