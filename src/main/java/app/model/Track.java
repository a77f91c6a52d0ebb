/*
 * Read-only accessors for a track's index, count, level, mode and active flag.
 */
package app.model;

public interface Track {
    public int getIndex();
    public int getCount();
    public int getLevel();
    public int getMode();
    public boolean isActive();
}
