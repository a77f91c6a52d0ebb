/*
 * Channel layout with code 3 whose channels are Warmth then Brightness, plus a public table of
 * three preset color values.
 */
package app.led.layout;

import item.ItemKey;

public class DynamicWhiteLayout implements ChannelLayout {

    // 预设颜色值
    public static final int[] presetColors = new int[] {
            0xFFFFE99D,
            0xFFFFFFFF,
            0xFFC8F2FF,
    };

    @Override
    public ItemKey[] getChannels() {
        return new ItemKey[]{ItemKey.Warmth, ItemKey.Brightness};
    }

    @Override
    public int getCode() {
        return 3;
    }
}
