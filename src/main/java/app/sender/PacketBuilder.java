/*
 * Builds and parses fixed-layout little-endian byte packets for a device. Nested layout classes
 * chain Span objects so that each span starts where the previous one ends, and the static offsets
 * at the top take their ends as packet sizes. Each write method sets the buffer to little-endian
 * and writes from position 0. It starts with either a 12-byte header or a 16-byte command header
 * that ends in a checksum slot, then appends its fields. Several write methods pull their payload
 * from the device selected in DeviceRegistry. The read helpers take unsigned values, strings and
 * addresses from absolute indices of a received buffer, and parseConfig and readFlagsInto store
 * the decoded titles and flags in a device's config.
 */
package app.sender;

import android.util.Log;

import app.device.Cell;
import app.device.Device;
import app.device.DeviceRegistry;
import app.device.Track;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * All members are static or nested, so the class is used without an instance.
 */
public abstract class PacketBuilder {
    /**
     * Read once when the class loads; writeCommandHeader puts it into the 6-byte name field at
     * 0..5 of every command packet.
     */
    public final static String deviceName = DeviceRegistry.getInstance().getVersion();
    /**
     * Field order matters during class initialization. PortLayout, ZoneLayout and RouteLayout read
     * countOffset, most layouts read channelOffset, and several read textOffset, and a static int
     * read before its assignment gives 0. Each of these three is declared above every field whose
     * layout uses it. countOffset is 12, the end of the packet header mapped by IndexLayout.
     */
    public final static int countOffset = IndexLayout.fifthRange.getEnd();
    /**
     * 16 = the 12-byte header plus two shorts at 12 and 14. Most payloads start here, and the
     * query packets use it as their whole size.
     */
    public final static int channelOffset = PortLayout.thirdRange.getEnd();
    /**
     * 80 = 16 + 64. It is the size of writeProgramFrame and writeChannelLevels, which fits 64
     * level bytes.
     */
    public final static int idOffset = DescriptionLayout.secondRange.getEnd();
    /**
     * 68 = 16 + three 16-byte names + one flag byte + three filler bytes, the size used by
     * writeNameFields.
     */
    public final static int lengthOffset = NameLayout.sixthRange.getEnd();
    /**
     * 18 = 16 + two one-byte fields, the size used by writeZoneSettings.
     */
    public final static int flagOffset = FlagLayout.thirdRange.getEnd();
    /**
     * 28 = 16 + three ints, the size used by writeChannelTimes.
     */
    public final static int codeOffset = CounterLayout.fourthRange.getEnd();
    /**
     * 20 = 16 + two bytes + one short, the size used by writeChannelSettings.
     */
    public final static int valueOffset = ModeLayout.fourthRange.getEnd();
    /**
     * 20, the same shape as valueOffset; writeZoneIndex uses it for its byte, byte and short.
     */
    public final static int zoneOffset = StatusLayout.fourthRange.getEnd();
    /**
     * 24 = 16 + eight one-byte fields, matching writeProgramHeader.
     */
    public final static int levelOffset = OptionLayout.ninthRange.getEnd();
    /**
     * Also 24. writeIntArray uses it as its size, which leaves room for eight bytes after the
     * 16-byte prefix.
     */
    public final static int protocolOffset = ConfigFlagLayout.ninthRange.getEnd();
    /**
     * 80 = 16 + 64. It is the size used by writeInputActions and writeSecondaryEntries, which send
     * 16 cells of four bytes each.
     */
    public final static int entryOffset = LabelLayout.secondRange.getEnd();
    /**
     * 32 = 16 + a 16-byte name at 16..31, which is where writeStringAt places labels.
     */
    public final static int shortNameOffset = ShortNameLayout.secondRange.getEnd();
    /**
     * Same value as shortNameOffset. It is the size of every name packet: writeNamedEntry,
     * writeLabeledEntry, writeProgramLabel and writeSettingsLabel.
     */
    public final static int nameOffset = shortNameOffset;
    /**
     * 272 = 16 + 256, the 64 ints of writeProgramEnd.
     */
    public final static int scheduleOffset = ValueTableLayout.secondRange.getEnd();
    /**
     * 20 = 16 + four one-byte spans.
     */
    public final static int codeFlagsOffset = CodeLayout.fifthRange.getEnd();
    /**
     * 20 = 16 + two shorts, the size of writeLinkA and writeLinkB.
     */
    public final static int addressOffset = PairLayout.thirdRange.getEnd();
    /**
     * 161 = 16 + 144 + 1.
     */
    public final static int blockOffset = BlockLayout.thirdRange.getEnd();
    /**
     * 16, the end of the command header mapped by ChannelLayout. Command-packet layouts start
     * after it, and writeDiscoveryRequest uses it as its total length.
     */
    public final static int textOffset = ChannelLayout.sixthRange.getEnd();
    /**
     * 528 = 16 + 512.
     */
    public final static int payloadOffset = PayloadLayout.secondRange.getEnd();
    /**
     * 84 = 16 + an int + 64 bytes.
     */
    public final static int tableOffset = TableLayout.thirdRange.getEnd();
    /**
     * 17 = 16 + one byte.
     */
    public final static int byteOffset = ByteLayout.secondRange.getEnd();
    /**
     * 72, the end of DeviceLayout.
     */
    public final static int listOffset = DeviceLayout.sixteenthRange.getEnd();
    /**
     * 64, the total length of writeNetworkConfig. It is also the byte count its checksum covers,
     * which is 16 words.
     */
    public final static int addressSlot = NetworkLayout.eighthRange.getEnd();
    /**
     * 84, the end of TimerLayout.
     */
    public final static int portSlot = TimerLayout.thirdRange.getEnd();
    /**
     * 20, the total length of writeConfigValue and writeOffsetValue. Their checksums run over
     * these five words.
     */
    public final static int zoneSlot = SystemLayout.thirdRange.getEnd();
    /**
     * 48, the end of the three filler bytes in NetworkLayout, where the server string starts.
     */
    public final static int networkFlagsOffset = NetworkLayout.seventhRange.getEnd();
    /**
     * 28 = 12-byte record header + 16-byte name, matching writeLogin.
     */
    public final static int terminatorOffset = ZoneLayout.secondRange.getEnd();
    /**
     * Same 12: a packet that is only a header.
     */
    public final static int sizeOffset = countOffset;
    /**
     * 14 = the header + one short.
     */
    public final static int packetEndOffset = RouteLayout.secondRange.getEnd();
    /**
     * 80 = 16 + 64.
     */
    public final static int footerOffset = EntryLayout.secondRange.getEnd();

    /**
     * Writes the string's ISO-8859-2 bytes from the current position, one per character, then pads
     * with paddingChar up to length bytes. A string longer than length is written in full, not
     * cut, so callers must keep it within the field or every later field moves. Example: "Hall"
     * with length 16 gives 4 text bytes and 12 padding bytes.
     */
    private static void writeFixedString(final ByteBuffer buffer, final String string, int length, final char paddingChar) {
        final int stringLength = string.length();
        byte[] stringBytes;
        try {
            stringBytes = string.getBytes("ISO-8859-2");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            stringBytes = null;
        }
        int i;
        for (i = 0; i < stringLength; ++i) {
            buffer.put(stringBytes[i]);
        }
        while (i < length) {
            buffer.put((byte) paddingChar);
            ++i;
        }
    }

    /**
     * Writes the string's ISO-8859-2 bytes at absolute index offset onward without moving the
     * buffer position. It adds one 0 byte after the text only when the string is shorter than
     * maxLength. Bytes after that terminator keep whatever the buffer held. Example: "Hall" at 16
     * with maxLength 16 fills 16..19 and puts 0 at 20, while a 16-character name gets no
     * terminator.
     */
    public static void writeStringAt(final ByteBuffer buffer, final String string, int offset, int maxLength) {
        final int stringLength = string.length();
        byte[] stringBytes;
        try {
            stringBytes = string.getBytes("ISO-8859-2");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            stringBytes = null;
        }
        int i;
        for (i = 0; i < stringLength; ++i) {
            buffer.put(offset, stringBytes[i]);
            ++offset;
        }
        if (i < maxLength) {
            buffer.put(offset, (byte) 0);
        }
    }

    /**
     * Same 12-byte shape as writePacketHeader, except that bytes 6..7 are always 3 and the
     * caller's channel goes to 8..9. writeLogin passes 65535 there, which becomes FF FF.
     */
    private static void writeRecordHeader(final ByteBuffer buffer, int type, int channel, int size) {
        short type1 = (short) type;
        short channel1 = (short) channel;
        buffer.putInt(387);
        buffer.putShort(type1);
        buffer.putShort((short) 3);
        buffer.putShort(channel1);
        buffer.putShort((short) size);
    }

    /**
     * Writes the 12-byte data header: int 387, then type, num, channel and size, each cut to its
     * low 16 bits. Both 65535 and -1 become FF FF. In every caller the size is the total packet
     * length including this header; writeZoneSettings passes 18 = 12 + 2 shorts + 2 bytes. The
     * writes are relative, so the buffer must start at position 0; later absolute writes and
     * checksum() index from 0.
     */
    private static void writePacketHeader(final ByteBuffer buffer, int type, int num, int channel, int size) {
        short type1 = (short) type;
        short num2 = (short) num;
        short channel1 = (short) channel;
        buffer.putInt(387);
        buffer.putShort(type1);
        buffer.putShort(num2);
        buffer.putShort(channel1);
        buffer.putShort((short) size);
    }

    /**
     * Writes the 16-byte command header mapped by ChannelLayout: name at 0..5, commandType byte at
     * 6, port byte at 7, mode short at 8, deviceAddress short at 10 and a zero int at 12. Every
     * caller passes the total packet length as deviceAddress. After appending its payload, each
     * caller overwrites 12..15 with checksum. The zero must already be in place at that point,
     * because checksum also sums that word.
     */
    private static void writeCommandHeader(final ByteBuffer buffer, final int commandType, final int port, int mode, int deviceAddress) {
        writeFixedString(buffer, deviceName, ChannelLayout.firstRange.getLength(), '\0');
        buffer.put((byte) commandType);
        buffer.put((byte) port);
        buffer.putShort((short) mode);
        buffer.putShort((short) deviceAddress);
        buffer.putInt(0);
    }

    public static void writeChannelQuery(final ByteBuffer buffer, final int entryIndex, final int routeValue) {

        // The order must be set before the relative header writes so that the int and the shorts
        // come out little-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Type 17 with num 2. Size 16 covers the header plus routeValue at 12 and 255 at 14. The
        // other query methods repeat this shape with their own type and payload shorts.
        writePacketHeader(buffer, 17, 2, entryIndex, channelOffset);

        buffer.putShort((short) routeValue);
        buffer.putShort((short) 255);
    }

    /**
     * Despite their names, offset becomes the first payload short at 12 and value becomes the
     * header's channel. The packet is type 14 with num 2.
     */
    public static void writeChannelLabelQuery(final ByteBuffer buffer, int offset, int value) {
        short s2 = (short) offset;
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 14, 2, channel, channelOffset);

        buffer.putShort(s2);
        buffer.putShort((short) 255);
    }

    /**
     * Type 10 with num 2, and both payload shorts are FF FF.
     */
    public static void writeConfigQuery(final ByteBuffer buffer, int value) {
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 10, 2, channel, channelOffset);

        buffer.putShort((short) -1);
        buffer.putShort((short) -1);
    }

    /**
     * Joins four unsigned bytes read at absolute indices span.start onward, separated by dots.
     * Example: bytes C0 A8 01 0A give 192.168.1.10. No capacity check is made, so all four bytes
     * must exist.
     */
    public static String readIpString(final ByteBuffer buffer, final Span span) {
        String result = "";
        int i = 0;
        while (i < 4) {
            result += readUnsignedByte(buffer, span.start + i);
            if (i < 3) {
                result += ".";
            }
            ++i;
        }
        return result;
    }

    /**
     * Type 16 with num 2. group is the first payload short and 255 the second.
     */
    public static void writeZoneQuery(final ByteBuffer buffer, int value, final int group) {
        short s2 = (short) group;
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 16, 2, channel, channelOffset);

        buffer.putShort(s2);
        buffer.putShort((short) 255);
    }

    /**
     * Type 15 with num 2, and both payload shorts are FF FF.
     */
    public static void writeChannelValuesQuery(ByteBuffer buffer, int value) {
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 15, 2, channel, channelOffset);

        buffer.putShort((short) -1);
        buffer.putShort((short) -1);
    }

    /**
     * mode becomes the packet type and value the channel. group and 255 are written at absolute
     * indices 12 and 14, so after return the position stays at 12 while the packet spans 16 bytes.
     */
    public static void writeOffsetEntry(ByteBuffer buffer, int value, int mode, int group) {
        short s2 = (short) mode;
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, s2, 2, channel, channelOffset);

        buffer.putShort(PortLayout.secondRange.getStart(), (short) group);
        buffer.putShort(PortLayout.thirdRange.getStart(), (short) 255);
    }

    /**
     * Type 26 with num 1. The header size is always 24, which fits exactly eight array entries
     * after the 16-byte prefix whatever the array's length. Each entry keeps its low byte, so 300
     * is sent as 44.
     */
    public static void writeIntArray(final ByteBuffer buffer, final int value, final int[] array) {
        final short packetNumber = 26;
        final int reserved2 = protocolOffset;
        final short reserved3 = 255;
        final short reserved4 = 255;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 1, value, reserved2);
        buffer.putShort(reserved3);
        buffer.putShort(reserved4);

        for (int i = 0; i < array.length; ++i) {
            buffer.put((byte) array[i]);
        }
    }

    /**
     * Size 19 is 16 plus three bytes, so the selected device's selection is expected to hold three
     * entries, each sent as its low byte. Both payload shorts are 255.
     */
    public static void writeIdCommand(final ByteBuffer buffer, final int channel) {
        final short packetNumber = 24;
        final int offset = channelOffset + 3;
        final int count = 255;
        final int registers = 255;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 1, channel, offset);
        buffer.putShort((short) registers);
        buffer.putShort((short) count);

        int[] array = DeviceRegistry.getSelectedDevice().getConfig().getSelection();
        for (int i = 0; i < array.length; ++i) {
            buffer.put((byte) array[i]);
        }
    }

    /**
     * Type 16 with num 1 and size 32: the header, value's short at 12, 255 at 14 and store at
     * 16..31 via writeStringAt. The shorts and the string are absolute writes, so the position
     * stays at 12, and bytes after a short name's terminator keep their old contents.
     */
    public static void writeNamedEntry(final ByteBuffer buffer, int channel, int value, final String store) {
        int target = channel;
        final int size = 16;

        final short packetNumber = 16;
        final int offset = nameOffset;
        final short count = (short) value;
        final short value2 = 255;

        buffer.order(ByteOrder.LITTLE_ENDIAN);


        writePacketHeader(buffer, packetNumber, 1, target, offset);
        buffer.putShort(PortLayout.secondRange.getStart(), count);
        buffer.putShort(PortLayout.thirdRange.getStart(), value2);

        writeStringAt(buffer, store, ShortNameLayout.secondRange.getStart(), size);
    }

    /**
     * port picks both the packet type and the size from
     * LookupTables.writeRequestSizes. A port outside that
     * table throws ArrayIndexOutOfBoundsException.
     */
    public static void writeTypedEntry(final ByteBuffer buffer, int destination, int port, int state, final String store) {
        int defaultValue = state;
        int target = port;
        final short packetNumber = (short) target;
        final short count = (short) destination;
        final int size = 16;
        // The table entry becomes only the header's size field. The bytes written are always 32:
        // the header, two shorts and the 16-byte string.
        final int offset = LookupTables.writeRequestSizes[target];
        final short value = (short) defaultValue;
        final short value2 = 255;

        buffer.order(ByteOrder.LITTLE_ENDIAN);


        // destination goes into the channel slot at 8, and state becomes the first payload short.
        writePacketHeader(buffer, packetNumber, 1, count, offset);
        buffer.putShort(value);
        buffer.putShort(value2);

        writeFixedString(buffer, store, size, '\0');
    }

    /**
     * Type 9 with num 1. Size 48 = 16 + two 16-byte fields, with endpoint at 16..31 and mode at
     * 32..47 after two FF FF shorts.
     */
    public static void writeTextPair(final ByteBuffer buffer, int port, final String endpoint, final String mode) {
        final int packetNumber = 9;
        final int channel = port;
        final int offset = channelOffset + 32;
        final int size = 16;
        final String value = endpoint;
        final String value2 = mode;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 1, channel, offset);
        buffer.putShort((short) -1);
        buffer.putShort((short) -1);
        writeFixedString(buffer, value, size, '\0');
        writeFixedString(buffer, value2, size, '\0');
    }

    /**
     * Each address contributes getAddress() bytes, which is four for an IPv4 address, and the
     * NetworkLayout offsets depend on exactly four. gatewayAddress keeps only its low byte.
     */
    public static void writeNetworkConfig(final ByteBuffer buffer, final int gatewayAddress, final InetAddress mask, final InetAddress ip, final InetAddress broadcast, final String server, final String dns) {
        int defaultAddress = gatewayAddress;
        final int address1 = 16;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final byte[] maskBytes = mask.getAddress();
        final byte[] ipBytes = ip.getAddress();
        final byte[] broadcastBytes = broadcast.getAddress();

        // Command type 5, port 0, mode FF FF and total length 64.
        writeCommandHeader(buffer, 5, 0, -1, addressSlot);
        writeFixedString(buffer, dns, address1, '\0');

        for (int i = 0; i < maskBytes.length; ++i) {
            buffer.put(maskBytes[i]);
        }

        for (int i = 0; i < ipBytes.length; ++i) {
            buffer.put(ipBytes[i]);
        }

        for (int i = 0; i < broadcastBytes.length; ++i) {
            buffer.put(broadcastBytes[i]);
        }
        // The gateway's low byte goes at 44; for example, 254 is sent as FE.
        buffer.put((byte) defaultAddress);

        // Three bytes of 15 fill 45..47, which puts the server string at 48..63.
        buffer.put((byte) 15);
        buffer.put((byte) 15);
        buffer.put((byte) 15);

        writeFixedString(buffer, server, address1, '\0');

        // Sums all 16 words while 12..15 still hold the zero placeholder, then stores the negated
        // sum there, so the packet's words add to 0 mod 2^32.
        buffer.putInt(ChannelLayout.sixthRange.getStart(), checksum(buffer, addressSlot));
    }

    /**
     * Type 17 with num 1 and size 20: size at 12, 255 at 14, defaultValue byte at 16, index byte
     * at 17 and state short at 18..19.
     */
    public static void writeZoneIndex(final ByteBuffer buffer, int channel, int size, int defaultValue, int index, int state) {
        int defaultValue2 = defaultValue;
        int index2 = index;
        int state2 = state;
        int target = channel;
        final int size2 = size;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 17, 1, target, zoneOffset);

        buffer.putShort((short) size2);
        final short value = 255;
        buffer.putShort(value);
        final byte index3 = (byte) defaultValue2;
        buffer.put(index3);

        final byte count = (byte) index2;
        buffer.put(count);
        // The log prints the signed byte, so index 200 is logged as -56 although the byte sent is
        // C8.
        Log.d("DUP", "zone indeks " + index2 + "skonwertowany do bajta" + count);
        buffer.putShort((short) state2);
    }


    /**
     * Same layout as writeNamedEntry but with packet type 14. value is the short at 12, channel
     * the header channel and store the name at 16..31.
     */
    public static void writeLabeledEntry(final ByteBuffer buffer, int value, int channel, final String store) {
        int defaultValue = value;
        int target = channel;
        final int packetNumber = 14;
        final int size2 = 16;
        final int offset = nameOffset;
        final int start = PortLayout.secondRange.getStart();
        final int value2 = 255;
        final int start2 = PortLayout.thirdRange.getStart();

        final short count = (short) defaultValue;
        final int length = size2;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 1, target, offset);
        buffer.putShort(start, count);
        buffer.putShort(start2, (short) value2);
        writeStringAt(buffer, store, ShortNameLayout.secondRange.getStart(), length);
    }


    /**
     * Type 19 with num 1. Size 1040 = 16 + 1024 fits 512 shorts, each written little-endian from
     * 16 onward. The size stays 1040 whatever the array's length.
     */
    public static void writeShortArray(final ByteBuffer buffer, int entryIndex, final short[] streamCount) {
        int target = entryIndex;
        final int packetNumber = 19;
        final int offset = channelOffset + 1024;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 1, target, offset);
        buffer.putShort((short) -1);
        buffer.putShort((short) -1);

        for (int i = 0; i < streamCount.length; ++i) {
            buffer.putShort(streamCount[i]);
        }
    }


    /**
     * value becomes the channel after a cast to short, mode the first payload short, and group a
     * single byte at 16.
     */
    public static void writeByteValue(final ByteBuffer buffer, int value, int mode, int group) {
        short s2 = (short) value;
        short target = (short) mode;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int packetNumber = 15;
        int offset = channelOffset;
        int reserved2 = 1;

        // reserved2 serves both as num and as the one extra byte, so the size is 16 + 1 = 17.
        writePacketHeader(buffer, packetNumber, reserved2, s2, offset + reserved2);
        buffer.putShort(target);
        buffer.putShort((short) -1);

        buffer.put((byte) group);
    }


    /**
     * Command type 7 with port 0. defaultValue becomes the mode short at 8 and the length is 20.
     * mode goes to 16 and value to 18, then the checksum of five words is stored at 12.
     */
    public static void writeConfigValue(final ByteBuffer buffer, final int defaultValue, int mode, int value) {
        short s2 = (short) defaultValue;
        short target = (short) mode;
        buffer.order(ByteOrder.LITTLE_ENDIAN);


        writeCommandHeader(buffer, 7, 0, s2, zoneSlot);

        buffer.putShort(target);
        buffer.putShort((short) value);

        buffer.putInt(ChannelLayout.sixthRange.getStart(), checksum(buffer, SystemLayout.thirdRange.getEnd()));
    }


    /**
     * Type 15 with num 1. Size 528 = 16 + 512, and values are appended unchanged; the size stays
     * fixed whatever the array's length.
     */
    public static void writeBytes(final ByteBuffer buffer, int value, final byte[] values) {
        final byte[] v = values;
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int defaultValue = 15;

        writePacketHeader(buffer, defaultValue, 1, channel, channelOffset + 512);
        buffer.putShort((short) -1);
        buffer.putShort((short) -1);

        buffer.put(v);
    }


    /**
     * Same offsets that parseConfig parses: names at 16, 32 and 48, flag byte at 64. The trailing
     * 4095 short and 0xFF byte fill 65..67 to reach 68.
     */
    public static void writeNameFields(final ByteBuffer buffer, int arrayNum, final String name, final String icon, final String description, final int index) {
        int defaultValue = index;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final byte size = 16;

        writePacketHeader(buffer, 10, 1, arrayNum, lengthOffset);
        buffer.putShort((short) -1);
        buffer.putShort((short) -1);

        writeFixedString(buffer, name, (int) size, '\0');
        writeFixedString(buffer, icon, (int) size, '\0');
        writeFixedString(buffer, description, (int) size, '\0');
        // Only the low byte of index is kept. parseConfig reads its 4, 8 and 16 bits back as three
        // flags.
        buffer.put((byte) defaultValue);


        buffer.putShort((short) 4095);
        buffer.put((byte) -1);
    }


    /**
     * The offset parameter is sent as the type short at 4, and s is padded to 16 bytes at 12..27.
     * A longer s is not cut.
     */
    public static void writeLogin(final ByteBuffer buffer, int offset, final String s) {
        final int packetNumber = offset;
        int packetType = 65535;
        final int sectionType = terminatorOffset;
        final short channel = 16;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writeRecordHeader(buffer, packetNumber, packetType, sectionType);

        writeFixedString(buffer, s, (int) channel, '\0');
    }


    /**
     * Sums end/4 words from index 0 in a long and keeps the low 32 bits. It returns their
     * two's-complement negation, so a word that was 0 during summing, once set to the result,
     * makes all the words add to 0. readInt ignores the buffer's byte order. Trailing bytes past a
     * whole word are skipped, so end 18 sums four words. Example: words 387, 5, 0, 0 sum to 392,
     * and the result is -392 (FFFFFE78).
     */
    public static int checksum(ByteBuffer buffer, int end) {
        int count = end / 4;
        Span range = new Span(0, 4);
        long sum = 0L;
        for (int i = 0; i < count; ++i) {
            sum += (long) readInt(buffer, range);
            range = range.offset(4);
        }
        return ~(int) sum + 1;
    }

    /**
     * Type 7 with num 0 and size 12, so the packet is only a header. The channel is cut to a short
     * first: 70000 becomes 4464.
     */
    public static void writeLogout(ByteBuffer buffer, int value) {
        int channel = value;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 7, 0, (short) channel, countOffset);
    }

    public static InetAddress readInetAddress(ByteBuffer buffer, Span range) throws UnknownHostException {
        if (buffer.capacity() >= range.getStart() + 4) {
            byte[] ipBytes = new byte[4];
            for (int i = 0, currentOffset = range.getStart(); currentOffset < range.getStart() + 4; ++i, ++currentOffset) {
                ipBytes[i] = buffer.get(currentOffset);
            }
            return InetAddress.getByAddress(ipBytes);
        }
        return InetAddress.getByAddress(new byte[]{0, 0, 0, 0});
    }

    /**
     * Command type 10. mode becomes the port byte at 7, value the short at 8, and the length is
     * 20. group goes to 16 and FF FF to 18, then the checksum of five words is stored at 12.
     */
    public static void writeOffsetValue(ByteBuffer buffer, int value, int mode, int group) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writeCommandHeader(buffer, 10, mode, (short) value, zoneSlot);
        buffer.putShort((short) group);
        buffer.putShort((short) -1);

        buffer.putInt(ChannelLayout.sixthRange.getStart(), checksum(buffer, SystemLayout.thirdRange.getEnd()));
    }

    /**
     * Returns end unsigned bytes (0..255) read from absolute index value onward. end 0 gives an
     * empty array.
     */
    public static int[] readIntArray(ByteBuffer buffer, int value, int end) {
        int[] array = new int[end];
        for (int i = 0; i < end; ++i) {
            array[i] = readUnsignedByte(buffer, value + i);
        }
        return array;
    }

    /**
     * port both picks the program from the selected device's config and is sent as the short at
     * 12.
     */
    public static void writeProgramHeader(final ByteBuffer buffer, final int destination, int port) {
        int target = port;
        final Track outputFrame = DeviceRegistry.getSelectedDevice().getConfig().getProgram(target);
        buffer.order(ByteOrder.LITTLE_ENDIAN);


        writePacketHeader(buffer, 23, 1, destination, levelOffset);
        buffer.putShort((short) target);
        buffer.putShort((short) 255);
        // Seven track values follow as low bytes at 16..22, and FF at 23 completes the 24 bytes.
        buffer.put((byte) outputFrame.getPresetIndex());
        buffer.put((byte) outputFrame.getVolume());
        buffer.put((byte) outputFrame.getFrameCount());
        buffer.put((byte) outputFrame.getRate());
        buffer.put((byte) outputFrame.getFadeOutTime());
        buffer.put((byte) outputFrame.getFadeInTime());
        buffer.put((byte) outputFrame.getDelay());
        buffer.put((byte) -1);
    }

    /**
     * Only spans of length 1 and 2 are read; any other length gives false. A 2-byte span uses
     * getShort, which follows the buffer's current order, unlike readUnsignedShort. The result is
     * true only for exactly 1, so a byte FF (read as -1) and the value 2 both give false.
     */
    public static boolean readBoolean(ByteBuffer buffer, Span range) {
        short bBoolean = range.getLength() == 1 ? (short) buffer.get(range.getStart()) : (range.getLength() == 2 ? buffer.getShort(range.getStart()) : (short) -1);
        return bBoolean == 1;
    }

    /**
     * Same layout as writeLabeledEntry but with packet type 15.
     */
    public static void writeProgramLabel(final ByteBuffer buffer, int value, int channel, final String store) {
        int defaultValue = value;
        int target = channel;
        final int packetNumber = 15;
        final int size2 = 16;
        final int offset = nameOffset;
        final int start = PortLayout.secondRange.getStart();
        final int value2 = 255;
        final int start2 = PortLayout.thirdRange.getStart();

        final short count = (short) defaultValue;
        final int length = size2;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 1, target, offset);
        buffer.putShort(start, count);
        buffer.putShort(start2, (short) value2);
        writeStringAt(buffer, store, ShortNameLayout.secondRange.getStart(), length);
    }

    /**
     * Maps a signed byte to 0..255: 0x9C, read as -100, gives 156.
     */
    public static short readUnsignedByte(ByteBuffer buffer, int start) {
        return (short) ((int) buffer.get(start) >= 0 ? (int) buffer.get(start) : (short) buffer.get(start) + 256);
    }

    /**
     * streamCount both selects the program and is sent as the first short.
     */
    public static void writeProgramEnd(final ByteBuffer buffer, int entryIndex, int streamCount) {
        int target = entryIndex;
        final int streamCount2 = streamCount;
        final int offset = 21;

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        writePacketHeader(buffer, offset, 1, target, scheduleOffset);

        buffer.putShort((short) streamCount2);
        final short value = 255;
        buffer.putShort(value);

        final Track outputFrame = DeviceRegistry.getSelectedDevice().getConfig().getProgram(streamCount2);

        // The first frameCount ints are frame timestamps and the rest repeat the track's duration.
        // With 3 frames, ints 0..2 are timestamps and ints 3..63 the duration. With more than 64
        // frames, only the first 64 are sent. Each long keeps its low 32 bits.
        final int duration = outputFrame.getFrameCount();
        for (int i = 0; i < 64; ++i) {
            if (i < duration) {
                buffer.putInt((int) outputFrame.getFrame(i).getTimestamp());
            } else {
                buffer.putInt((int) outputFrame.getDuration());
            }
        }
    }

    /**
     * Same conversion as readUnsignedByte at the span's start; the span's length is not used.
     */
    public static short readUnsignedByteAt(ByteBuffer buffer, Span idx) {
        int start = idx.getStart();
        return (short) ((int) buffer.get(start) >= 0 ? (int) buffer.get(start) : (short) buffer.get(start) + 256);
    }

    /**
     * Type 19 with num 1. The offset parameter is the header channel and mode the first short.
     * channel is both the second short and the frame index into Track.getCurrent2(). Size 80 fits
     * 64 level bytes after 16.
     */
    public static void writeProgramFrame(final ByteBuffer buffer, int offset, int mode, int channel) {
        int s2 = offset;
        int ii = mode;
        final int channel2 = channel;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int reserved4 = 19;
        int reserved3 = 1;

        writePacketHeader(buffer, reserved4, reserved3, s2, idOffset);
        buffer.putShort((short) ii);
        buffer.putShort((short) channel2);
        buffer.put(Track.getCurrent2().getFrame(channel2).getLevels());
    }


    /**
     * The low byte is read as the digits after the point and the high byte as the whole part,
     * joined as text. Bytes 5 and 12 give 12.5, and bytes 25 and 3 give 3.25.
     */
    public static double readDecimal(ByteBuffer buffer, Span idx) {
        short fraction = readUnsignedByte(buffer, idx.getStart());
        short whole = readUnsignedByte(buffer, idx.getStart() + 1);
        return Double.parseDouble(Short.toString(whole) + "." + Short.toString(fraction));
    }

    /**
     * Type 22 with num 1 and size 20: size at 12, 255 at 14, first at 16, second at 17, and 15 at
     * 18 and 19.
     */
    public static void writeChannelSettings(final ByteBuffer buffer, int channel, int size, final int first, final int second) {
        final short packetNumber = 22;
        final int offset = valueOffset;
        final short count = (short) size;
        final short value = 255;
        final short value2 = 15;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int start = 1;

        writePacketHeader(buffer, packetNumber, start, channel, offset);
        buffer.putShort(count);
        buffer.putShort(value);

        buffer.put((byte) first);
        buffer.put((byte) second);

        buffer.put((byte) value2);
        buffer.put((byte) value2);
    }

    /**
     * Assembles four bytes little-endian whatever the buffer's order. Bytes 01 00 00 80 give
     * 0x80000001, which is -2147483647.
     */
    public static int readInt(ByteBuffer buffer, Span idx) {
        int start = idx.getStart();
        int f2 = (int) buffer.get(start) >= 0 ? (int) buffer.get(start) : buffer.get(start) + 256;
        int s = (int) buffer.get(++start) >= 0 ? (int) buffer.get(start) : (int) (buffer.get(start) + 256);
        int t = (int) buffer.get(++start) >= 0 ? (int) buffer.get(start) : (int) (buffer.get(start) + 256);
        int fo = (int) buffer.get(++start) >= 0 ? (int) buffer.get(start) : (int) (buffer.get(start) + 256);
        return fo << 24 | t << 16 | s << 8 | f2;
    }


    /**
     * Same layout as writeLabeledEntry with type 14. The size parameter is the short at 12 and
     * order is the header channel.
     */
    public static void writeSettingsLabel(final ByteBuffer buffer, int size, int order, final String store) {
        int defaultValue = size;
        int target = order;
        final int size2 = 16;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 14, 1, target, nameOffset);
        buffer.putShort(PortLayout.secondRange.getStart(), (short) defaultValue);
        buffer.putShort(PortLayout.thirdRange.getStart(), (short) 255);

        writeStringAt(buffer, store, ShortNameLayout.secondRange.getStart(), size2);
    }

    /**
     * Joins six bytes as lowercase hex without zero padding, so 00 1A 2B 03 04 05 gives
     * "0:1a:2b:3:4:5". The result is empty when the capacity is below start + 6.
     */
    public static String readMacAddress(ByteBuffer buffer, Span span) {
        String result = "";
        if (buffer.capacity() >= span.getStart() + 6) {
            for (int index = span.getStart(); index < span.getStart() + 6; ++index) {
                result += Integer.toHexString(buffer.get(index) & 0xff);
                if (index != span.getStart() + 5) {
                    result += ":";
                }
            }
        }
        return result;
    }


    /**
     * Type 20 with num 1 and size 28: s2 at 12, 255 at 14, then l1, l2 and l3 as ints at 16, 20
     * and 24, each keeping its low 32 bits.
     */
    public static void writeChannelTimes(final ByteBuffer buffer, int n, int s2, final long l1, final long l2, final long l3) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);


        writePacketHeader(buffer, 20, 1, n, codeOffset);
        buffer.putShort((short) s2);
        final short value = 255;
        buffer.putShort(value);


        buffer.putInt((int) l1);


        buffer.putInt((int) l2);


        buffer.putInt((int) l3);
    }

    /**
     * Assembles two bytes little-endian into 0..65535. Bytes FF 01 give 511.
     */
    public static int readUnsignedShort(ByteBuffer buffer, Span idx) {
        int start = idx.getStart();
        int f2 = buffer.get(start) >= 0 ? (int) buffer.get(start) : (int) buffer.get(start) + 256;
        int s = (int) buffer.get(++start) >= 0 ? (int) buffer.get(start) : (int) (buffer.get(start) + 256);
        return s << 8 | f2;
    }

    /**
     * Type 18 with num 1. i is the channel and j the first short. Size 80 fits 64 bytes of arr
     * from 16.
     */
    public static void writeChannelLevels(final ByteBuffer buffer, int i, int j, final byte[] arr) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);


        writePacketHeader(buffer, 18, 1, i, idOffset);
        buffer.putShort((short) j);
        final short value = 255;
        buffer.putShort(value);


        buffer.put(arr);
    }

    /**
     * Reads bytes 8..9, the slot that writeCommandHeader fills with mode.
     */
    public static int readSessionId(ByteBuffer buffer) {
        return readUnsignedShort(buffer, ChannelLayout.fourthRange);
    }

    /**
     * Command type 3, port 0, mode FF FF and total length 16. The packet has no payload, so the
     * checksum covers just the four header words.
     */
    public static void writeDiscoveryRequest(final ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);


        writeCommandHeader(buffer, 3, 0, -1, textOffset);


        final Span range = ChannelLayout.sixthRange;
        final ByteBuffer buffer2 = buffer;
        final int start = range.getStart();
        final int end = range.getEnd();


        buffer2.putInt(start, checksum(buffer, end));
    }

    /**
     * Copies bytes start..end-1 into an array of length end, so indices below start stay 0 and the
     * text begins with that many NUL characters. Example: NameLayout.secondRange yields 16 NULs
     * followed by the 16 name bytes, and parseConfig's trim removes them together with any
     * trailing padding. Returns an empty string when the capacity is below end.
     */
    public static String readString(ByteBuffer buffer, Span band) {
        String value = "";
        if (buffer.capacity() >= band.getEnd()) {
            byte[] aBand = new byte[band.getEnd()];
            for (int index = band.getStart(); index < band.getEnd(); ++index) {
                aBand[index] = buffer.get(index);

            }
            try {
                value = new String(aBand, "ISO-8859-2");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return value;
    }

    /**
     * Type 16 with num 1: amp at 12, 255 at 14, mask at 16 and value at 17.
     */
    public static void writeZoneSettings(final ByteBuffer buffer, int index, int amp, int time2, int time3, int mask, int value) {
        int target = index;
        int size = flagOffset;
        short channelMask = (short) amp;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, 16, 1, target, size);
        buffer.putShort(channelMask);
        buffer.putShort((short) 255);

        buffer.put((byte) mask);
        buffer.put((byte) value);
    }

    /**
     * Bytes 4..5, where writePacketHeader puts the type.
     */
    public static int readCountA(ByteBuffer buffer) {
        return readUnsignedShort(buffer, IndexLayout.secondRange);
    }

    /**
     * Bytes 12..13, the first payload short.
     */
    public static int readCountB(ByteBuffer buffer) {
        return readUnsignedShort(buffer, PortLayout.secondRange);
    }

    /**
     * Bytes 6..7, where writePacketHeader puts num.
     */
    public static int readCountC(ByteBuffer buffer) {
        return readUnsignedShort(buffer, IndexLayout.thirdRange);
    }

    /**
     * Byte 6, the commandType slot of a command header.
     */
    public static int readByteA(ByteBuffer buffer) {
        return readUnsignedByteAt(buffer, ChannelLayout.secondRange);
    }

    /**
     * Byte 7, the port slot of a command header.
     */
    public static int readByteB(ByteBuffer buffer) {
        return readUnsignedByteAt(buffer, ChannelLayout.thirdRange);
    }

    public static void parseConfig(ByteBuffer buffer) {
        String value1String = readString(buffer, NameLayout.secondRange).trim();
        String value2String = readString(buffer, NameLayout.thirdRange).trim();
        String value3String = readString(buffer, NameLayout.fourthRange).trim();
        short value4 = readUnsignedByteAt(buffer, NameLayout.fifthRange);

        // Bit 4 sets result[0], bit 8 result[1] and bit 16 result[2], and other bits are ignored.
        // A flag byte of 0x0C gives true, true, false.
        boolean[] result = new boolean[3];
        if ((byte) (value4 & 4) == 4) {

            result[0] = true;
        }
        if ((byte) (value4 & 8) == 8) {

            result[1] = true;
        }
        if ((byte) (value4 & 16) == 16) {

            result[2] = true;
        }

        // Titles and flags go to whichever device DeviceRegistry has selected at the time of the
        // call.
        DeviceRegistry.getSelectedDevice().getConfig().setTitles(new String[]{value1String, value2String, value3String});
        DeviceRegistry.getSelectedDevice().getConfig().setFlags(result);
    }

    /**
     * Same bit rule as parseConfig, but reads the byte at absolute index idx and writes into the
     * given device.
     */
    public static void readFlagsInto(ByteBuffer buffer, Device device, int idx) {
        short value4 = readUnsignedByte(buffer, idx);
        // Example: a byte of 0x14 gives true, false, true.
        boolean[] result = new boolean[3];
        if ((byte) (value4 & 4) == 4) {

            result[0] = true;
        }
        if ((byte) (value4 & 8) == 8) {

            result[1] = true;
        }
        if ((byte) (value4 & 16) == 16) {

            result[2] = true;
        }
        device.getConfig().setFlags(result);
    }

    /**
     * Type 18 with num 1 and size 17: group at 12, FF FF at 14 and restart as one byte at 16.
     */
    public static void writeMovementBytes(final ByteBuffer buffer, int target, int group, int restart) {
        final short packetNumber = 18;
        final short count = (short) target;
        final int offset = channelOffset + 1;
        short channelDisplay = -1;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, (int) packetNumber, 1, (int) count, offset);
        buffer.putShort((short) group);
        buffer.putShort(channelDisplay);

        buffer.put((byte) restart);
    }

    /**
     * Type 4 with num 0 and size 12, so the packet is only a header.
     */
    public static void writeIdOnly(final ByteBuffer buffer, int target) {
        final int packetNumber = 4;
        final int channel = target;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 0, channel, countOffset);
    }

    /**
     * Type 20 with num 0 and size 20: FF FF FF FF at 12..15, amp at 16 and group at 18.
     */
    public static void writeLinkA(final ByteBuffer buffer, int target, int group, int amp) {
        final int packetNumber = 20;
        final int channel = target;
        final int offset = addressOffset;
        final int reg_b = -1;
        final int reg_b2 = -1;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 0, channel, offset);
        buffer.putShort((short) reg_b);
        buffer.putShort((short) reg_b2);

        buffer.putShort((short) amp);
        buffer.putShort((short) group);
    }

    /**
     * Identical to writeLinkA except for packet type 21.
     */
    public static void writeLinkB(final ByteBuffer buffer, int target, int group, int amp) {
        final int packetNumber = 21;
        final int channel = target;
        final int offset = addressOffset;
        final int reg_b = -1;
        final int reg_b2 = -1;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 0, channel, offset);
        buffer.putShort((short) reg_b);
        buffer.putShort((short) reg_b2);

        buffer.putShort((short) amp);
        buffer.putShort((short) group);
    }

    /**
     * Type 27 with num 1. group both selects the input row and is sent as the first short.
     */
    public static void writeInputActions(final ByteBuffer buffer, int target, int group) {
        final short packetNumber = 27;
        final int size = entryOffset;
        final int reg_b = 255;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int offset = 1;

        writePacketHeader(buffer, packetNumber, offset, target, size);
        buffer.putShort((short) group);
        buffer.putShort((short) reg_b);

        ArrayList<Cell> cellArrayList = DeviceRegistry.getSelectedDevice().getConfig().getInputRow(group).getCells();
        // Sends type, slot, number and timeout as low bytes for cells 0..15, which is 64 bytes.
        // The row must hold at least 16 cells, or get throws IndexOutOfBoundsException; any
        // further cells are not sent.
        for (int i = 0; i < 16; ++i) {
            buffer.put((byte) cellArrayList.get(i).getType());
            buffer.put((byte) cellArrayList.get(i).getSlot());
            buffer.put((byte) cellArrayList.get(i).getNumber());
            buffer.put((byte) cellArrayList.get(i).getTimeout());
        }
    }


    /**
     * Type 33 with num 0 and size 16. value is the header channel, channel the short at 12 and 255
     * the short at 14.
     */
    public static void writeMovementBytes(final ByteBuffer buffer, int value, int channel) {
        final int packetNumber = 33;
        final int index = value;
        final int offset = channelOffset;
        final short value2 = 255;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        writePacketHeader(buffer, packetNumber, 0, index, offset);
        buffer.putShort((short) channel);
        buffer.putShort(value2);
    }

    /**
     * Same 80-byte size as writeInputActions. Each cell is type, number, then FF FF. interval both
     * selects the zone and is sent as the first short.
     */
    public static void writeSecondaryEntries(final ByteBuffer buffer, int index, int interval) {
        final short packetNumber = 28;
        final int amp = entryOffset;
        final int reg_b = 255;
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        final int offset = 1;

        writePacketHeader(buffer, packetNumber, offset, index, amp);

        buffer.putShort((short) interval);
        buffer.putShort((short) reg_b);

        ArrayList<Cell> cellArrayList = DeviceRegistry.getSelectedDevice().getConfig().getLabel(interval).getSlots();
        // Fewer than 16 slots make get throw IndexOutOfBoundsException.
        for (int i = 0; i < 16; ++i) {
            buffer.put((byte) cellArrayList.get(i).getType());
            buffer.put((byte) cellArrayList.get(i).getNumber());
            buffer.putShort((short) -1);
        }
    }

    /**
     * Maps the command header written by writeCommandHeader: name 0..5, bytes at 6 and 7, shorts
     * at 8..9 and 10..11, and the checksum at 12..15, ending at 16.
     */
    public static abstract class ChannelLayout {
        public final static Span firstRange = new Span(0, 6);
        public final static Span secondRange = new Span(ChannelLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(ChannelLayout.secondRange.getEnd(), 1);
        public final static Span fourthRange = new Span(ChannelLayout.thirdRange.getEnd(), 2);
        public final static Span fifthRange = new Span(ChannelLayout.fourthRange.getEnd(), 2);
        public final static Span sixthRange = new Span(ChannelLayout.fifthRange.getEnd(), 4);
    }

    /**
     * A 4-byte field at 16..19 after the command header, then 64 bytes at 20..83.
     */
    public static abstract class TimerLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(TimerLayout.firstRange.getEnd(), 4);
        public final static Span thirdRange = new Span(TimerLayout.secondRange.getEnd(), 64);
    }

    /**
     * Two shorts at 16 and 18 after the command header, matching the payload of writeConfigValue
     * and writeOffsetValue.
     */
    public static abstract class SystemLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(SystemLayout.firstRange.getEnd(), 2);
        public final static Span thirdRange = new Span(SystemLayout.secondRange.getEnd(), 2);
    }

    /**
     * The two shorts after the 12-byte header, at 12 and 14. The name packets write to these
     * starts with absolute puts.
     */
    public static abstract class PortLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.countOffset);
        public final static Span secondRange = new Span(PortLayout.firstRange.getEnd(), 2);
        public final static Span thirdRange = new Span(PortLayout.secondRange.getEnd(), 2);
    }

    /**
     * Three 16-byte names at 16, 32 and 48, a flag byte at 64 and three bytes up to 68;
     * parseConfig reads these spans.
     */
    public static abstract class NameLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(NameLayout.firstRange.getEnd(), 16);
        public final static Span thirdRange = new Span(NameLayout.secondRange.getEnd(), 16);
        public final static Span fourthRange = new Span(NameLayout.thirdRange.getEnd(), 16);
        public final static Span fifthRange = new Span(NameLayout.fourthRange.getEnd(), 1);
        public final static Span sixthRange = new Span(NameLayout.fifthRange.getEnd(), 3);
    }

    /**
     * One 16-byte name at 16..31.
     */
    public static abstract class ShortNameLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(ShortNameLayout.firstRange.getEnd(), 16);
    }

    /**
     * 64 bytes at 16..79.
     */
    public static abstract class DescriptionLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(DescriptionLayout.firstRange.getEnd(), 64);
    }

    /**
     * Three ints at 16, 20 and 24, the order writeChannelTimes writes them in.
     */
    public static abstract class CounterLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(CounterLayout.firstRange.getEnd(), 4);
        public final static Span thirdRange = new Span(CounterLayout.secondRange.getEnd(), 4);
        public final static Span fourthRange = new Span(CounterLayout.thirdRange.getEnd(), 4);
    }

    /**
     * 64 bytes at 16..79.
     */
    public static abstract class LabelLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(LabelLayout.firstRange.getEnd(), 64);
    }

    /**
     * Two bytes at 16 and 17, matching mask and value in writeZoneSettings.
     */
    public static abstract class FlagLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(FlagLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(FlagLayout.secondRange.getEnd(), 1);
    }

    /**
     * Eight one-byte spans at 16..23.
     */
    public static abstract class ConfigFlagLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(ConfigFlagLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(ConfigFlagLayout.secondRange.getEnd(), 1);
        public final static Span fourthRange = new Span(ConfigFlagLayout.thirdRange.getEnd(), 1);
        public final static Span fifthRange = new Span(ConfigFlagLayout.fourthRange.getEnd(), 1);
        public final static Span sixthRange = new Span(ConfigFlagLayout.fifthRange.getEnd(), 1);
        public final static Span seventhRange = new Span(ConfigFlagLayout.sixthRange.getEnd(), 1);
        public final static Span eighthRange = new Span(ConfigFlagLayout.seventhRange.getEnd(), 1);
        public final static Span ninthRange = new Span(ConfigFlagLayout.eighthRange.getEnd(), 1);
    }

    /**
     * Maps writePacketHeader's output: the int at 0..3, then shorts at 4, 6, 8 and 10, ending at
     * 12.
     */
    public static abstract class IndexLayout {
        public final static Span firstRange = new Span(0, 4);
        public final static Span secondRange = new Span(IndexLayout.firstRange.getEnd(), 2);
        public final static Span thirdRange = new Span(IndexLayout.secondRange.getEnd(), 2);
        public final static Span fourthRange = new Span(IndexLayout.thirdRange.getEnd(), 2);
        public final static Span fifthRange = new Span(IndexLayout.fourthRange.getEnd(), 2);
    }

    /**
     * Byte 16, byte 17 and a short at 18..19, ending at 20.
     */
    public static abstract class ModeLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(ModeLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(ModeLayout.secondRange.getEnd(), 1);
        public final static Span fourthRange = new Span(ModeLayout.thirdRange.getEnd(), 2);
    }

    /**
     * Byte 16, byte 17 and a short at 18..19, the fields writeZoneIndex writes after its two
     * shorts.
     */
    public static abstract class StatusLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(StatusLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(StatusLayout.secondRange.getEnd(), 1);
        public final static Span fourthRange = new Span(StatusLayout.thirdRange.getEnd(), 2);
    }

    /**
     * Eight one-byte spans at 16..23, matching writeProgramHeader's seven track bytes and the
     * trailing FF.
     */
    public static abstract class OptionLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(OptionLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(OptionLayout.secondRange.getEnd(), 1);
        public final static Span fourthRange = new Span(OptionLayout.thirdRange.getEnd(), 1);
        public final static Span fifthRange = new Span(OptionLayout.fourthRange.getEnd(), 1);
        public final static Span sixthRange = new Span(OptionLayout.fifthRange.getEnd(), 1);
        public final static Span seventhRange = new Span(OptionLayout.sixthRange.getEnd(), 1);
        public final static Span eighthRange = new Span(OptionLayout.seventhRange.getEnd(), 1);
        public final static Span ninthRange = new Span(OptionLayout.eighthRange.getEnd(), 1);
    }

    public static abstract class ValueTableLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(ValueTableLayout.firstRange.getEnd(), 256);
    }

    /**
     * Four one-byte spans at 16..19.
     */
    public static abstract class CodeLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(CodeLayout.firstRange.getEnd(), 1);
        public final static Span thirdRange = new Span(CodeLayout.secondRange.getEnd(), 1);
        public final static Span fourthRange = new Span(CodeLayout.thirdRange.getEnd(), 1);
        public final static Span fifthRange = new Span(CodeLayout.fourthRange.getEnd(), 1);
    }

    /**
     * Two shorts at 16 and 18, where writeLinkA and writeLinkB put amp and group.
     */
    public static abstract class PairLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(PairLayout.firstRange.getEnd(), 2);
        public final static Span thirdRange = new Span(PairLayout.secondRange.getEnd(), 2);
    }

    /**
     * 144 bytes at 16..159, then one byte at 160, ending at 161.
     */
    public static abstract class BlockLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(BlockLayout.firstRange.getEnd(), 144);
        public final static Span thirdRange = new Span(BlockLayout.secondRange.getEnd(), 1);
    }

    /**
     * 512 bytes after the command header, ending at 528.
     */
    public static abstract class PayloadLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(PayloadLayout.firstRange.getEnd(), 512);
    }

    /**
     * An int at 16..19, then 64 bytes at 20..83.
     */
    public static abstract class TableLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(TableLayout.firstRange.getEnd(), 4);
        public final static Span thirdRange = new Span(TableLayout.secondRange.getEnd(), 64);
    }

    /**
     * A single byte at 16.
     */
    public static abstract class ByteLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(ByteLayout.firstRange.getEnd(), 1);
    }

    /**
     * After the command header: 16 bytes at 16..31, 6 bytes at 32..37, bytes at 38 and 39, an int
     * at 40..43, four single bytes at 44..47, and six ints from 48 to 71.
     */
    public static abstract class DeviceLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(DeviceLayout.firstRange.getEnd(), 16);
        public final static Span thirdRange = new Span(DeviceLayout.secondRange.getEnd(), 6);
        public final static Span fourthRange = new Span(DeviceLayout.thirdRange.getEnd(), 1);
        public final static Span fifthRange = new Span(DeviceLayout.fourthRange.getEnd(), 1);
        public final static Span sixthRange = new Span(DeviceLayout.fifthRange.getEnd(), 4);
        public final static Span seventhRange = new Span(DeviceLayout.sixthRange.getEnd(), 1);
        public final static Span eighthRange = new Span(DeviceLayout.seventhRange.getEnd(), 1);
        public final static Span ninthRange = new Span(DeviceLayout.eighthRange.getEnd(), 1);
        public final static Span tenthRange = new Span(DeviceLayout.ninthRange.getEnd(), 1);
        public final static Span eleventhRange = new Span(DeviceLayout.tenthRange.getEnd(), 4);
        public final static Span twelfthRange = new Span(DeviceLayout.eleventhRange.getEnd(), 4);
        public final static Span thirteenthRange = new Span(DeviceLayout.twelfthRange.getEnd(), 4);
        public final static Span fourteenthRange = new Span(DeviceLayout.thirteenthRange.getEnd(), 4);
        public final static Span fifteenthRange = new Span(DeviceLayout.fourteenthRange.getEnd(), 4);
        public final static Span sixteenthRange = new Span(DeviceLayout.fifteenthRange.getEnd(), 4);
    }

    /**
     * Mirrors writeNetworkConfig: dns 16..31, mask 32, ip 36, broadcast 40, gateway byte 44,
     * filler 45..47, server 48..63.
     */
    public static abstract class NetworkLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.textOffset);
        public final static Span secondRange = new Span(NetworkLayout.firstRange.getEnd(), 16);
        public final static Span thirdRange = new Span(NetworkLayout.secondRange.getEnd(), 4);
        public final static Span fourthRange = new Span(NetworkLayout.thirdRange.getEnd(), 4);
        public final static Span fifthRange = new Span(NetworkLayout.fourthRange.getEnd(), 4);
        public final static Span sixthRange = new Span(NetworkLayout.fifthRange.getEnd(), 1);
        public final static Span seventhRange = new Span(NetworkLayout.sixthRange.getEnd(), 3);
        public final static Span eighthRange = new Span(NetworkLayout.seventhRange.getEnd(), 16);
    }

    /**
     * 16 bytes after the 12-byte header, the name that writeLogin writes.
     */
    public static abstract class ZoneLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.countOffset);
        public final static Span secondRange = new Span(ZoneLayout.firstRange.getEnd(), 16);
    }

    /**
     * One short at 12..13.
     */
    public static abstract class RouteLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.countOffset);
        public final static Span secondRange = new Span(RouteLayout.firstRange.getEnd(), 2);
    }

    /**
     * 64 bytes at 16..79.
     */
    public static abstract class EntryLayout {
        public final static Span firstRange = new Span(0, PacketBuilder.channelOffset);
        public final static Span secondRange = new Span(EntryLayout.firstRange.getEnd(), 64);
    }
}
