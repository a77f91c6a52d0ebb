/*
 * Channel layout with code 0 holding the single key Empty.
 */
package app.led.layout;

import item.ItemKey;

public class EmptyLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.Empty};
    }

    @Override
    public int getCode() {
        return 0;
    }
}
