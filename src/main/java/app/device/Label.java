/*
 * Holds a text and a weight under a code fixed at construction; text and weight can be changed
 * later, and the usage count starts at zero.
 */
package app.device;

public class Label {

  private final int code;

  private int usageCount = 0;
  private String text;
  private int weight;

  public Label(int code, String text, int weight) {
    this.code = code;
    this.text = text;
    this.weight = weight;

  }

  public int getWeight() {
    return weight;
  }

  public String getText() {
    return text;
  }

  public int getUsageCount() {
    return usageCount;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public void setText(String text) {
    this.text = text;
  }

}
