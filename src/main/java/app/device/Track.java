/*
 * Holds an ordered list of at most 64 frames tied through presetIndex to a preset of the selected
 * device, whose start, end and duration are copied into offset, span and level. Frame numbers are
 * kept equal to list positions by appendFrame, setFrame, insertFrames and removeFrame, and
 * resizeFrames grows or shrinks the list through addBlankFrame and removeFrame. buildFrames makes
 * a run of frames that rotate a template frame's slot levels one slot per step, and clone
 * deep-copies the frames.
 */
package app.device;

import app.led.layout.ChannelMode;
import java.util.ArrayDeque;
import java.util.ArrayList;

public class Track extends Cell implements Cloneable {

  private static Track current2;

  private int level, presetIndex;

  private int offset, span, volume = 65535;

  private int index;

  ArrayList frames;

  private long duration = 1000;

  private short fadeInTime = 10, delay = 0, holdTime = 10, fadeOutTime = 10;

  private int rate = 65535, cursor;

  private String label = "";

  private boolean looping = false;

  public Track(int index, int preset, String name) {

    super(2, index);

    this.index = index;
    this.presetIndex = preset;
    this.frames = new ArrayList();
    this.label = name;

    cursor = 0;

  }

  public static void setCurrent(Track track) {
    current2 = track;
  }

  public static ArrayList buildFrames(int frameCount, int rate, int direction, SlotMap slots, Track template) {

    ChannelMode[] channelModes = slots.getTypes();

    // Only slots of the first mode in the slot map take part, and that mode's channel count is the
    // width of each rotated block.
    int slotSize = channelModes[0].channelCount();

    Integer[] slotIndices = slots.getIndicesOfType(channelModes[0]);

    ArrayList frameList = new ArrayList(rate);

    int modeCount = slotIndices.length;

    ArrayDeque<int[]> pattern = new ArrayDeque();

    Frame firstFrame = template.getFrame(frameCount);

    long timestamp = firstFrame.getTimestamp();

    // build initial pattern

    for (int i = 0; i < modeCount; i++) {

      // Each entry lists one slot's channel positions; slots at 0, 3 and 6 of width 3 give
      // [0,1,2], [3,4,5], [6,7,8].
      int[] slotPositions = new int[slotSize];

      for (int j = 0; j < slotSize; j++) {

        slotPositions[j] = slotIndices[i] + j;

      }

      pattern.add(slotPositions);

    }

    // build each frame

    for (int f = frameCount; f < frameCount + rate; f++) {

      // The rotation carries over between frames, so the n-th built frame is shifted n slots. With
      // direction 1 the first frame sees [6,7,8], [0,1,2], [3,4,5]; any other direction gives
      // [3,4,5], [6,7,8], [0,1,2].
      if (direction == 1)
        pattern.addFirst(pattern.pollLast()); // move each step forward one 
      else
        pattern.addLast(pattern.pollFirst()); //  or backward one tier

      // Frames are numbered from frameCount onward and all share the template frame's timestamp.
      Frame nextFrame = new Frame(f, DeviceRegistry.getSelectedDevice().getConfig().getChannel(template.presetIndex));
      nextFrame.setTimestamp(timestamp);

      int k = 0, l = 0;

      for (int[] pat : pattern) {

        for (; l < slotSize; l++) {

          // Slot k takes the template levels at the positions in the k-th deque entry, so in the
          // direction 1 example the slot at 0 gets the levels of channels 6 to 8.
          nextFrame.setLevel(slotIndices[k] + l, firstFrame.getLevel(pat[l]));

        }

        k++;

        l = 0;

      }

      frameList.add(nextFrame);

    }

    return frameList;

  }

  public static Track getCurrent2() {
    return current2;
  }

  public int getFrameCount() {
    return frames.size();
  }

  public short getFadeInTime() {
    return fadeInTime;
  }

  public int getPresetIndex() {
    return presetIndex;
  }

  public int getPresetSize() {

    if (presetIndex <= 15 && presetIndex >= 0)
      return DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetIndex).getDuration();
    else
      return -1;

  }

  public void applyPreset() {

    if (presetIndex <= 15) {

      Preset preset = DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetIndex);

      offset = preset.getStartChannel();
      span = preset.getEndChannel();
      level = preset.getDuration();

    }
  }

  public void removeFrame(int index) {

    frames.remove(index);

    // Later frames shift down and are renumbered so numbers match positions.
    for (int f = index; f < frames.size(); f++)
      ((Frame) frames.get(f)).setNumber(f);

  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void reset() {
    level = offset = span = presetIndex = volume = 65535;
    // setVolume writes to the device model only for volumes up to 15, so with 65535 nothing is
    // written there.
    setVolume(65535);
  }

  public void setVolume(int volume) {

    this.volume = volume;

    // Volumes up to 15 are also pushed to the device model under this track's preset index.
    if (getVolume() <= 15)
      DeviceRegistry.getSelectedDevice().getConfig().setLevel(volume, getPresetIndex());

  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setFadeOutTime(short fadeOut) {
    this.fadeOutTime = fadeOut;
  }

  public void setLooping(boolean looping) {
    this.looping = looping;
  }

  public void setRate(int rate) {
    this.rate = rate;
  }

  public void setDelay(short delay) {
    this.delay = delay;
  }

  public void setFrame(int num, Frame frame) {
    frame.setNumber(num);
    frames.set(num, frame);
  }

  public void resizeFrames(int count) {

    if (count == 0)
      frames.clear();
    else if (count > frames.size()) {

      // addBlankFrame adds nothing when the preset index is outside 0 to 15, so the list can end
      // up shorter than count.
      for (int f = frames.size(); f < count; f++)
        addBlankFrame();

    } else if (count < frames.size()) {

      for (int f = frames.size() - 1; f > count - 1; f--)
        removeFrame(f);

    }

  }

  public void setHoldTime(short holdTime) {
    this.holdTime = holdTime;
  }

  public void setFadeInTime(short fade) {
    this.fadeInTime = fade;
  }

  public void setPresetIndex(int presetInx) {

    if (presetInx < 16 && presetInx >= 0) {

      Preset preset = DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetInx);

      this.presetIndex = presetInx;
      this.level = preset.getDuration();
      this.offset = preset.getStartChannel();
      this.span = preset.getEndChannel();

    } else
      reset();

  }

  @Override
  public int getNumber() {
    return index;
  }

  @Override
  public void setNumber(int number) {
    this.index = number;
  }

  public boolean addBlankFrame() {

    if (frames.size() < 64) {

      if (presetIndex <= 15 && presetIndex >= 0) {

        Frame frame = new Frame(frames.size(), DeviceRegistry.getSelectedDevice().getConfig().getChannel(presetIndex));

        frames.add(frame);

        // The new frame's timestamp is the track duration, which is 1000 when no preset is linked.
        frame.setTimestamp(getDuration());

      }

      // True means there was room, even when no frame was added because the preset index is out of
      // range.
      return true;

    } else
      return false;

  }

  public boolean appendFrame(Frame frame) {

    if (frames.size() < 64) {

      frame.setNumber(frames.size());

      frames.add(frame);

      return true;

    } else
      return false;

  }

  public boolean insertFrames(int insertionPoint, ArrayList newFrames) {

    // The whole batch is refused when it would pass 64 frames, so nothing is inserted.
    if (frames.size() + newFrames.size() > 64)
      return false;

    for (int i = 0; i < newFrames.size(); i++) {

      Frame frameBuffer = (Frame) newFrames.get(i);

      // New frames go after insertionPoint: inserting two at 2 puts them at 3 and 4, and the loop
      // below renumbers from 4 onward.
      frameBuffer.setNumber(insertionPoint + i + 1);

      frames.add(insertionPoint + i + 1, frameBuffer);

    }

    for (int i = insertionPoint + newFrames.size(); i < frames.size(); i++) {
      Frame frameBuffer = (Frame) frames.get(i);
      frameBuffer.setNumber(i);
    }

    return true;

  }

  @Override
  public Track clone() throws CloneNotSupportedException {

    Track clone = (Track) super.clone();

    // super.clone shares the frame list, so a new one is filled with cloned frames that
    // appendFrame renumbers.
    clone.frames = new ArrayList();

    int total = getFrameCount();

    for (int i = 0; i < total; i++)
      clone.appendFrame(getFrame(i).clone());

    return clone;

  }

  public long getDuration() {

    // With no linked preset the stored duration is reset to 1000 before being returned.
    if (getPresetSize() == -1)
      duration = 1000;

    return duration;

  }

  public int getVolume() {
    return volume;
  }

  public String getLabel() {
    return label;
  }

  public short getFadeOutTime() {
    return fadeOutTime;
  }

  public int getRate() {
    return rate;
  }

  public short getDelay() {
    return delay;
  }

  public int getCursor() {
    return cursor;
  }

  public Frame getFrame(int index) {
    return (Frame) frames.get(index);
  }

}
