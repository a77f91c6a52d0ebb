/*
 * Channel layout with code 0 that has no channels.
 */
package app.led.layout;

import item.ItemKey;

public class NoneLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[0];
    }

    @Override
    public int getCode() {
        return 0;
    }
}
