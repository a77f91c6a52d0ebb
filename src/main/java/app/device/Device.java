/*
 * Holds one networked device's identity, addresses, value range and state flags, plus a 64-entry
 * channel value array and its own DeviceModel configuration. DeviceRegistry files each Device
 * under its port, and Frame and Track reach the selected device's model through getConfig. Login
 * and running state are read through isConnected and isSynced, which combine the locked and active
 * flags set by setLocked and setRunning.
 */
package app.device;

import java.net.InetAddress;

public class Device {

  private String name, model;

  private String description = "";

  private String title, notes = "";

  private InetAddress address, gateway, backupAddress = null, broadcastAddress = null;

  private double minValue, maxValue;

  private boolean active = false, enabled = false, locked = false, modified = false, visible = true;

  boolean online;

  private int priority = 1, statusCode;

  /**
   * Entries start as null until values are stored; setChannelValues swaps in the caller's array as
   * a whole.
   */
  private Integer[] channelValues = new Integer[64];

  /**
   * Final because DeviceRegistry uses it as the map key, so a device always stays filed under the
   * port it was built with.
   */
  private final int port;

  private DeviceModel config;

  public Device(String name, InetAddress address, String model, InetAddress gateway, String title, boolean online, int port, double minValue,
      double maxValue) {

    this.name = name;
    this.address = address;
    this.model = model;
    this.gateway = gateway;
    this.title = title;
    this.online = online;

    this.port = port;
    this.minValue = minValue;
    this.maxValue = maxValue;

    // Each device starts with its own fresh model; setConfig can replace it.
    this.config = new DeviceModel();

  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public void setBroadcastAddress(InetAddress broadcastAddress) {
    this.broadcastAddress = broadcastAddress;
  }

  public void setBackupAddress(InetAddress backupAddress) {
    this.backupAddress = backupAddress;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  public double getMinValue() {
    return minValue;
  }

  public DeviceModel getConfig() {
    return config;
  }

  public double getMaxValue() {
    return maxValue;
  }

  public InetAddress getAddress() {
    return address;
  }

  public String getTitle() {
    return title;
  }

  public int getPort() {
    return port;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public InetAddress getBroadcastAddress() {
    return broadcastAddress;
  }

  public InetAddress getBackupAddress() {
    return backupAddress;
  }

  public String getNotes() {
    return notes;
  }

  public String formatAddress(InetAddress address) {
    return address.toString().substring(1);
  }

  /**
   * Same slash stripping as formatAddress, applied to the gateway given to the constructor.
   */
  public String getGatewayText() {
    return gateway.toString().substring(1);
  }

  public String getAddressText() {
    return address.toString().substring(1);
  }

  public Integer[] getChannelValues() {
    return channelValues;
  }

  public boolean isModified() {
    return modified;
  }

  public boolean isOnline() {
    return online;
  }

  public boolean isLocked() {
    return locked;
  }

  public String getModel() {
    return model;
  }

  public String getName() {
    return name;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public void setConfig(DeviceModel config) {
    this.config = config;
  }

  public void setChannelValues(Integer[] channelValues) {
    this.channelValues = channelValues;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /** Logged in: from a successful login until logout or a lost poll. */
  public boolean isConnected() {
    // Reports the locked flag, so setLocked is what marks a login or logout.
    return locked;
  }

  /** Logged in and the main screen running, so live values may be sent and received. */
  public boolean isSynced() {
    return locked && active;
  }

  public void setRunning(boolean running) {
    this.active = running;
  }

}
