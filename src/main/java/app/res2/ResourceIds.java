/*
 * Holds a single int constant, titleRes, set once in the static initializer.
 */
package app.res2;

public abstract class ResourceIds {
    public static final int titleRes;

    static {
        titleRes = 2131886131;
    }
}
