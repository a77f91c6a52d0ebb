/*
 * Channel layout with code 2 whose only channel is Brightness.
 */
package app.led.layout;

import item.ItemKey;

public class MonochromaticLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.Brightness};
    }

    @Override
    public int getCode() {
        return 2;
    }
}
