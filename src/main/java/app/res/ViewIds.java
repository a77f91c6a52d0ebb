/*
 * Holds one constant integer resource id, assigned when the class is initialized.
 */
package app.res;

public abstract class ViewIds {
    public static final int resId;

    static {
        resId = 2131296677;
    }
}
