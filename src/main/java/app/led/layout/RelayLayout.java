/*
 * Channel layout with code 1 holding the single key Relay.
 */
package app.led.layout;

import item.ItemKey;

public class RelayLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.Relay};
    }

    @Override
    public int getCode() {
        return 1;
    }
}
