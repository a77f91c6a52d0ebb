/*
 * Describes one entry that starts at index and covers as many positions as its ChannelMode has
 * channels, with a name of at most 16 characters.
 */
package app.device;

import app.led.layout.ChannelMode;

public class ProgramEntry implements Cloneable{

    private int index;

    private String name;

    boolean visible;

    private ChannelMode type;

    public ProgramEntry(ChannelMode type) {
        this.name = "";
        this.index = 0;
        this.visible = true;
        this.type = type;
    }

    @Override
    public ProgramEntry clone(){
        // Copies type, index and name; visible is not copied and starts true again.
        ProgramEntry copy = new ProgramEntry(this.getType());
        copy.setIndex(this.index);
        copy.setName(this.getName());
        return copy;
    }

    public int getLength() {
        return type.channelCount();
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public ChannelMode getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
        // Longer names are cut to their first 16 characters; a null name throws
        // NullPointerException here.
        if (this.name.length() > 16) {
            this.name = this.name.substring(0, 16);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
