/*
 * Holds one step of 64 channel levels, tied by presetIndex to one of the selected device's 16
 * presets, whose start and end channels bound the levels that count. The channel getters reread
 * that range from DeviceRegistry's selected device on every call, so a device must be selected
 * before they run. Frames sort by sortOrder, reset unlinks the preset and sends the frame last,
 * and clone copies the level array so a copy can be edited alone. A single static current frame is
 * shared through setCurrent.
 */
package app.device;

import java.util.Arrays;

public class Frame extends Cell implements Cloneable, Comparable {

  private static Frame current3;

  private int index;

  private int presetIndex, startChannel, endChannel;

  private boolean selected = false, muted = false, reversed = false;

  private String name = "";

  private long timestamp = -1, fadeIn = 100, fadeOut = 100;

  private int sortOrder, fadeTime = 0, mask = 65535, repeatCount, slotLength;

  /**
   * Levels are 0 to 255 stored in signed bytes: setLevel keeps the low 8 bits and getLevel masks
   * with 0xFF, so 200 is stored as -56 and read back as 200.
   */
  byte[] levels = new byte[64];

  public Frame(int index, Preset attached) {

    super(1, index);

    this.index = index;
    this.presetIndex = attached.getNumber();
    this.startChannel = attached.getStartChannel();
    this.endChannel = attached.getEndChannel();

    Arrays.fill(this.levels, (byte) 0);
  }

  public static void setCurrent(Frame frame) {
    current3 = frame;
  }

  public static Frame getCurrent3() {
    return current3;
  }

  public int getFadeTime() {
    return fadeTime;
  }

  public int getPresetIndex() {
    return presetIndex;
  }

  public int getPresetSize() {

    // Returns the linked preset's duration for indexes 0 to 15, and -1 otherwise.
    if (presetIndex <= 15 && presetIndex >= 0)
      return DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetIndex).getDuration();
    else
      return -1;

  }

  public boolean isReversed() {
    return reversed;
  }

  public boolean isSelected() {
    return selected;
  }

  public boolean isMuted() {
    return muted;
  }

  public void fillLevels(byte value) {

    int startIndex = 0, endIndex = 0;

    DeviceModel config = DeviceRegistry.getSelectedDevice().getConfig();

    SlotMap slotMap = config.getSlotMap();

    // These calls also refresh the startChannel and endChannel fields from the preset, which the
    // loop below compares against.
    startIndex = getStartChannel();
    endIndex = getEndChannel();

    for (int s = 0; s < slotMap.getSize(); s++) {

      ProgramEntry slot = slotMap.getSlotAt(s);

      int slotStart = slot.getIndex();
      int slotEnd = slotStart + slot.getLength() - 1;

      // A slot straddling the start moves startIndex to its last channel; one straddling the end
      // moves endIndex to its first. Example: start 10 and a slot at 8 of length 4 ending at 11
      // give startIndex 11, so channels 0 to 11 are zeroed below.
      if (slotStart < startChannel && slotEnd >= startChannel)
        startIndex = slotEnd;
      else if (slotStart <= endChannel && slotEnd > endChannel)
        endIndex = slotStart;
    }

    Arrays.fill(levels, value);

    // Zeroing happens only when a straddling slot changed a bound; otherwise every channel keeps
    // the fill value.
    if (startIndex != startChannel)
      for (int i = 0; i <= startIndex; i++)
        levels[i] = 0;

    if (endIndex != endChannel)
      for (int i = endIndex; i < levels.length; i++)
        levels[i] = 0;

  }

  public void setLevel(int index, short value) {
    levels[index] = (byte) value;
  }

  public void setLevels(byte[] buffer) {
    // A buffer of any other length is ignored and the old levels are kept.
    if (buffer.length == 64)
      levels = Arrays.copyOf(buffer, 64);
  }

  public void setLevelsChecked(byte[] buffer) {

    byte[] tempLevels = new byte[64];

    for (int c = 0; c < 64; c++) {

      // A preset index below 16 copies the first 64 buffer bytes; any higher index yields all
      // zeros.
      if (getPresetIndex() < 16)
        tempLevels[c] = buffer[c];
      else
        tempLevels[c] = 0;

    }

    levels = tempLevels;
  }

  public void reset() {
    // An index outside 0 to 15 makes the channel getters return 65535, and the maximum sort order
    // places the frame last in compareTo. Levels, name and mute are left as they are.
    presetIndex = 0xFFFFFF;
    mask = 65535;
    sortOrder = Integer.MAX_VALUE;
    selected = false;
    slotLength = startChannel = endChannel = 65535;
    fadeIn = fadeOut = 100;
    timestamp = -1;
  }

  public void setFadeOut(long time) {
    fadeOut = time;
  }

  public void setReversed(boolean reversed) {
    this.reversed = reversed;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
  }

  public void setFadeIn(long fadeIn) {
    this.fadeIn = fadeIn;
  }

  public void setRepeatCount(int repeatCount) {
    this.repeatCount = repeatCount;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  public void setFadeTime(int fadeTime) {
    this.fadeTime = fadeTime;
  }

  public void loadPreset(Preset attached) {

    presetIndex = attached.getNumber();
    slotLength = attached.getDuration();
    startChannel = attached.getStartChannel();
    endChannel = attached.getEndChannel();

  }

  @Override
  public int compareTo(Object obj) {

    Frame step = (Frame) obj;

    if (getSortOrder() < step.getSortOrder())
      return -1;
    if (getSortOrder() > step.getSortOrder())
      return 1;
    else
      return 0;

  }

  @Override
  public int getNumber() {
    return index;
  }

  @Override
  public void setNumber(int value) {
    this.index = value;
  }

  @Override
  public Frame clone() throws CloneNotSupportedException {

    // super.clone shares the level array, so a fresh one is filled to keep edits to the copy apart
    // from the original.
    Frame clone = (Frame) super.clone();

    clone.levels = new byte[64];

    for (int i = 0; i < 64; i++)
      clone.levels[i] = levels[i];

    return clone;

  }

  public short getLevel(int index) {
    return (short) (levels[index] & 0xFF);
  }

  public byte[] getLevels() {
    return levels;
  }

  public byte[] getActiveLevels() {

    byte[] levels = new byte[64];

    for (int i = 0; i < 64; i++) {

      // Channels outside the preset range are zeroed; with no linked preset the range starts at
      // 65535, so every entry is zero.
      if (i >= getStartChannel() && i <= getEndChannel())
        levels[i] = this.levels[i];
      else
        levels[i] = 0;
    }

    return levels;

  }

  public int getEndChannel() {

    if (presetIndex <= 15 & presetIndex >= 0)
      return endChannel = DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetIndex).getEndChannel();
    else
      return 65535;
  }

  public int getStartChannel() {

    if (presetIndex <= 15 & presetIndex >= 0)
      return startChannel = DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetIndex).getStartChannel();
    else
      return 65535;
  }

  public long getFadeOut() {

    return fadeOut;

  }

  public int getMask() {
    return mask;
  }

  public String getName() {
    return name;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  public long getFadeIn() {

    return fadeIn;

  }

  public int getRepeatCount() {
    return repeatCount;
  }

}
