/*
 * Channel layout with code 6 that maps four positions to Play, Track, Mode and Volume.
 */
package app.led.layout;

import item.ItemKey;

public class AudioLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.Play, ItemKey.Track, ItemKey.Mode, ItemKey.Volume};
    }

    @Override
    public int getCode() {
        return 6;
    }
}
