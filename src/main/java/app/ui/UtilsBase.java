package app.ui;

/**
 * Common base of the app's static helper classes.
 */
public abstract class UtilsBase {
}
