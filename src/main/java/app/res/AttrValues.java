/*
 * Exposes a single integer resource id, set once in a static initializer.
 */
package app.res;

public abstract class AttrValues {
    public static final int resId;

    static {
        resId = 2130969656;
    }
}
