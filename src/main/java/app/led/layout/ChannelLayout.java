/*
 * Describes a channel layout as a numeric code plus an ordered array of channel keys.
 */
package app.led.layout;

import item.ItemKey;

public interface ChannelLayout {
    int getCode();

    ItemKey[] getChannels();
}
