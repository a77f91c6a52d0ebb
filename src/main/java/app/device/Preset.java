/*
 * Describes one channel range, start to end, with a duration, name, position and brightness, plus
 * a counter that hands out sequence numbers. Frame and Track fetch presets through the selected
 * device's model to bound their levels and set their timing.
 */
package app.device;

public class Preset extends Cell implements Cloneable {

  private int startChannel, endChannel, position, index, brightness = 255, sequence = 0, duration;

  private boolean rangeFiltered = false;

  private String name;

  public Preset(int index, int start, int end, int duration, String label, int count) {
    super(index, 4);
    this.index = index;
    this.startChannel = start;
    this.endChannel = end;

    this.duration = duration;
    this.name = label;
    this.position = count;
  }

  public void setDuration(int value) {
    this.duration = value;
  }

  /**
   * Returns the index given to the constructor.
   */
  @Override
  public int getNumber() {
    return index;
  }

  public int getEndChannel() {
    return endChannel;
  }

  public int getStartChannel() {
    return startChannel;
  }

  public int nextSequence() {
    // Returns the current value and then increments, so starting from 0 successive calls give 0,
    // 1, 2.
    return sequence++;
  }

  public int getPosition() {
    return position;
  }

  public String getName() {
    return name;
  }

  public int getDuration() {
    return duration;
  }

  public boolean isRangeFiltered() {
    return rangeFiltered;
  }

  public void setEndChannel(int endChannel) {
    this.endChannel = endChannel;
  }

  public void setStartChannel(int startChannel) {
    this.startChannel = startChannel;
  }

  public void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setRangeFiltered(boolean rangeFiltered) {
    // Separate from Cell's flagged, which isFlagged reports.
    this.rangeFiltered = rangeFiltered;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

}
