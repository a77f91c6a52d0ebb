/*
 * Lists each channel mode with its layout. Each mode copies its layout's channels into a list when
 * it is constructed, and getChannel and channelCount read that list.
 */
package app.led.layout;

import item.ItemKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public enum ChannelMode {
    None(new NoneLayout()),
    Empty(new EmptyLayout()),
    Relay(new RelayLayout()),
    Monochromatic(new MonochromaticLayout()),
    DynamicWhite(new DynamicWhiteLayout()),
    RGB(new RgbLayout()),
    RGBW(new RgbwLayout()),
    Audio(new AudioLayout()),
    Audio7Ch(new Audio7ChLayout());

    /**
     * Filled by the static block in declaration order. None and Empty both report code 0, so
     * Empty, declared later, replaces None under that key.
     */
    private static LinkedHashMap codeMap = new LinkedHashMap();
    private ArrayList channels = new ArrayList();
    private ChannelLayout layout;

    static {
        ChannelMode[] modes = values();
        for (ChannelMode mode : modes) {
            codeMap.put(Integer.valueOf(mode.getCode()), mode);
        }
    }

    ChannelMode(ChannelLayout layout) {
        this.layout = layout;
        this.channels.addAll(Arrays.asList(layout.getChannels()));
    }

    public int getCode() {
        return this.layout.getCode();
    }

    /**
     * Positions follow the layout's array order. None has no channels, so any position throws
     * IndexOutOfBoundsException.
     */
    public ItemKey getChannel(int position) {
        return (ItemKey) this.channels.get(position);
    }

    public int channelCount() {
        return this.channels.size();
    }
}
