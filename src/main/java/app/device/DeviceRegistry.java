/*
 * Keeps one process-wide registry, created on the first getInstance call, holding devices keyed by
 * port, the currently selected device, a one-permit fair semaphore that callers can use to take
 * turns on device work, and version, status, scanning and screen width values. Frame and Track
 * read the selected device's model through getSelectedDevice.
 */
package app.device;

import android.content.Context;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import preferences.PreferencesStore;

public class DeviceRegistry {

  private static DeviceRegistry instance;

  /**
   * Static, yet written by an instance method, so one selection is shared across the process.
   */
  private static Device selectedDevice;

  private final Semaphore lock = new Semaphore(1, true);

  private TreeMap devices = new TreeMap<>();

  private int screenWidth;

  private boolean scanning = false;

  private String version = "PXM333", status = "";

  public static DeviceRegistry getInstance() {
    if (instance == null)
      instance = new DeviceRegistry();
    return instance;
  }

  private DeviceRegistry() {
  }

  public void clearDevices() {
    devices.clear();
  }

  public void addDevice(Device device) {
    // A second device with the same port is ignored and the first one stays.
    if (devices.containsKey(device.getPort()) == false)
      devices.put(device.getPort(), device);
  }

  public Device getDevice(int port) {
    if (devices.containsKey(port))
      return (Device) devices.get(port);
    else
      return null;
  }

  public ArrayList getDevices() {
    // A new list on each call, in ascending port order because the map is a TreeMap.
    return new ArrayList(devices.values());
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public Device createOfflineDevice(Context context) {

    Device offlineDevice = null;

    try {

      String address = new PreferencesStore(context).getDeviceAddress("192.168.1.1");
      // The address comes from PreferencesStore with a default; the device gets port 0, range 2 to
      // 2, and is then enabled. If the address cannot be resolved, null is returned.
      offlineDevice = new Device("", InetAddress.getByName(address), "", InetAddress.getByName(address), "PX 333 - offline", true, 0, 2, 2);

      offlineDevice.setEnabled(true);

    } catch (UnknownHostException e1) {
      e1.printStackTrace();
    }

    return offlineDevice;

  }

  public Semaphore getLock() {
    return lock;
  }

  public static Device getSelectedDevice() {
    return selectedDevice;
  }

  public void setSelectedDevice(Device selectedDevice) {
    DeviceRegistry.selectedDevice = selectedDevice;
  }

  public void setScanning(boolean scanning) {
    this.scanning = scanning;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setScreenWidth(int screenWidth) {
    this.screenWidth = screenWidth;
  }

}
