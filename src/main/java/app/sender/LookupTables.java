package app.sender;

/**
 * Abstract and holding only static tables, so it is not meant to be instantiated.
 */
public abstract class LookupTables {

    //Tables of 30 entries built from the offsets in Props.

    public static final int[] tableA   = {
            0, 0, 0, 0, 0,
            Props.countOffset + 16, Props.countOffset + 16, Props.countOffset, 0,
            Props.channelOffset + 16,
            Props.lengthOffset,
            Props.channelOffset + 16,
            Props.channelOffset + 64,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 64,
            Props.channelOffset + 64,
            Props.codeOffset, Props.codeOffset,
            Props.valueOffset,
            Props.levelOffset,
            Props.channelOffset + 3,
            Props.flagOffset,
            Props.channelOffset,
            Props.entryCountOffset,
            Props.entryOffset,
            Props.channelOffset
    };

    /**
     * Each table holds exactly 30 entries, so adding or removing one shifts every later index.
     * Here, from index 10 on, every entry is Props.channelOffset.
     */
    public static final int[] tableB   = { 0, 0, 0, 0, 0,
            Props.countOffset + 16, Props.countOffset + 16, Props.countOffset,
            0, 0,
            Props.channelOffset, Props.channelOffset, Props.channelOffset, Props.channelOffset,
            Props.channelOffset, Props.channelOffset, Props.channelOffset, Props.channelOffset,
            Props.channelOffset, Props.channelOffset, Props.channelOffset, Props.channelOffset,
            Props.channelOffset, Props.channelOffset, Props.channelOffset, Props.channelOffset,
            Props.channelOffset, Props.channelOffset, Props.channelOffset, Props.channelOffset
    };

    /**
     * Unlike tableA, index 5 here is Props.countOffset rather than Props.countOffset + 16, and
     * every entry from index 9 on is Props.countOffset.
     */
    public static final int[] tableC   = {  0, 0, 0, 0, 0,
            Props.countOffset, Props.countOffset, Props.countOffset,
            0,
            Props.countOffset, Props.countOffset, Props.countOffset, Props.countOffset,
            Props.countOffset, Props.countOffset, Props.countOffset, Props.countOffset,
            Props.countOffset, Props.countOffset, Props.countOffset, Props.countOffset,
            Props.countOffset, Props.countOffset, Props.countOffset, Props.countOffset,
            Props.countOffset, Props.countOffset, Props.countOffset, Props.countOffset,
            Props.countOffset
    };

    /**
     * This table differs from tableA at indexes 5, 6, 9 and 21; e.g. tableD[21] is
     * Props.valueOffset where tableA[21] is Props.codeOffset.
     */
    public static final int[] tableD   = { 0, 0, 0, 0, 0, 0,
            Props.countOffset,
            Props.countOffset,
            0, 0,
            Props.lengthOffset,
            Props.channelOffset + 16,
            Props.channelOffset + 64,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 16,
            Props.channelOffset + 64,
            Props.channelOffset + 64,
            Props.codeOffset,
            Props.valueOffset,
            Props.valueOffset,
            Props.levelOffset,
            Props.channelOffset + 3,
            Props.flagOffset,
            Props.channelOffset,
            Props.entryCountOffset,
            Props.entryOffset,
            Props.channelOffset
    };
}
