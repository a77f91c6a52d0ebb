/*
 * Channel layout with code 7: the four channels of code 6 followed by Bass, Treble and Balance.
 */
package app.led.layout;

import item.ItemKey;

public class Audio7ChLayout implements ChannelLayout {
    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.Play, ItemKey.Track, ItemKey.Mode, ItemKey.Volume, ItemKey.Bass, ItemKey.Treble, ItemKey.Balance};
    }

    @Override
    public int getCode() {
        return 7;
    }
}
