/*
 * Provides four parallel tables of 30 ints each, whose entries are either 0 or one of
 * PacketBuilder's offset fields, sometimes plus 3, 16 or 64. Entries line up by index across the
 * tables, so an index's position is the only link between an entry and its counterparts in the
 * other three tables. Indexes 0 to 4 and index 8 are 0 in all four tables. The tables are built
 * from PacketBuilder's fields when this class is initialized, so changing one of those offsets
 * changes every entry built from it.
 */
package app.sender;

/**
 * Being abstract, with only static members, this class cannot be instantiated itself and is used
 * only through its fields. As a worked example, index 12 gives PacketBuilder.channelOffset + 64 in
 * writeRequestSizes and readReplySizes, PacketBuilder.channelOffset in readRequestSizes and
 * PacketBuilder.countOffset in writeReplySizes. Index 10 gives PacketBuilder.lengthOffset in
 * writeRequestSizes and readReplySizes, but the plain channel and count offsets in the other two
 * tables. Editing an entry in only one table therefore breaks this match across the tables at that
 * index.
 */
public abstract class LookupTables {

    //Tables of 30 entries built from the offsets in PacketBuilder.

    public static final int[] writeRequestSizes   = {
            0, 0, 0, 0, 0,
            PacketBuilder.countOffset + 16, PacketBuilder.countOffset + 16, PacketBuilder.countOffset, 0,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.lengthOffset,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 64,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 64,
            PacketBuilder.channelOffset + 64,
            PacketBuilder.codeOffset, PacketBuilder.codeOffset,
            PacketBuilder.valueOffset,
            PacketBuilder.levelOffset,
            PacketBuilder.channelOffset + 3,
            PacketBuilder.flagOffset,
            PacketBuilder.channelOffset,
            PacketBuilder.footerOffset,
            PacketBuilder.entryOffset,
            PacketBuilder.channelOffset
    };

    /**
     * Each table holds exactly 30 entries, so adding or removing one shifts every later index.
     * Here, from index 10 on, every entry is PacketBuilder.channelOffset.
     */
    public static final int[] readRequestSizes   = { 0, 0, 0, 0, 0,
            PacketBuilder.countOffset + 16, PacketBuilder.countOffset + 16, PacketBuilder.countOffset,
            0, 0,
            PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset,
            PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset,
            PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset,
            PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset,
            PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset, PacketBuilder.channelOffset
    };

    /**
     * Unlike writeRequestSizes, index 5 here is PacketBuilder.countOffset rather than PacketBuilder.countOffset + 16, and
     * every entry from index 9 on is PacketBuilder.countOffset.
     */
    public static final int[] writeReplySizes   = {  0, 0, 0, 0, 0,
            PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset,
            0,
            PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset,
            PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset,
            PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset,
            PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset,
            PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset, PacketBuilder.countOffset,
            PacketBuilder.countOffset
    };

    /**
     * This table differs from writeRequestSizes at indexes 5, 6, 9 and 21; e.g.
     * readReplySizes[21] is PacketBuilder.valueOffset where writeRequestSizes[21] is
     * PacketBuilder.codeOffset.
     */
    public static final int[] readReplySizes   = { 0, 0, 0, 0, 0, 0,
            PacketBuilder.countOffset,
            PacketBuilder.countOffset,
            0, 0,
            PacketBuilder.lengthOffset,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 64,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 16,
            PacketBuilder.channelOffset + 64,
            PacketBuilder.channelOffset + 64,
            PacketBuilder.codeOffset,
            PacketBuilder.valueOffset,
            PacketBuilder.valueOffset,
            PacketBuilder.levelOffset,
            PacketBuilder.channelOffset + 3,
            PacketBuilder.flagOffset,
            PacketBuilder.channelOffset,
            PacketBuilder.footerOffset,
            PacketBuilder.entryOffset,
            PacketBuilder.channelOffset
    };
}
