/*
 * Channel layout with code 5 whose channels are R, G, B, then W.
 */
package app.led.layout;

import item.ItemKey;

public class RgbwLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.R, ItemKey.G, ItemKey.B, ItemKey.W};
    }

    @Override
    public int getCode() {
        return 5;
    }
}
