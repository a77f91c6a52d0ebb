/*
 * Channel layout with code 4 whose channels are R, G and B, in that order.
 */
package app.led.layout;

import item.ItemKey;

public class RgbLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.R, ItemKey.G, ItemKey.B};
    }

    @Override
    public int getCode() {
        return 4;
    }
}
