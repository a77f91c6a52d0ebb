/*
 * Callback that switches scrolling on or off by a flag.
 */
package pl.solnolix.px333_2_teatr.ui;

public interface ScrollEnabler
{
    void setEnableScroll(boolean enabled);
}
