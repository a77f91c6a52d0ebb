/*
 * Drives a networked device from an Android app through one shared TCP connection to the selected
 * device on port 50001. Requests are fixed-size packets built by PacketBuilder, and a reply is
 * read after each one. Separate UDP sockets on port 50000 handle discovery, one-way commands and
 * status listening, and a short-lived TCP connection on port 50002 handles login. Most exchanges
 * are queued on one static single-thread executor and run in submission order, while the rest run
 * on their own threads; both kinds hold the registry's semaphore from their first write to their
 * last read. ConnectTask queues the reads that fill the selected device's model and waits on the
 * volatile synced flag, which the last queued read sets, while SyncTask queues the writes that
 * push the model back. Type-3 replies become toasts on the main thread, and other results reach
 * the UI as broadcast intents.
 */
package app.sender;

import app.ui.Constants;
import pl.solnolix.px333_2_teatr.R;
import preferences.PreferencesStore;

import app.device.Device;
import app.device.DeviceModel;
import app.device.DeviceRegistry;
import app.device.Frame;
import app.device.Preset;
import app.device.Track;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * The socket and executor are static, so every instance talks over the connection opened by the
 * latest ConnectTask and feeds the same task queue. The lock, context and handler belong to each
 * instance and are set by whichever constructor built it.
 */
public class DeviceController {

    /**
     * Opens the shared socket and queues the reads that load the selected device's zones, zone
     * labels, configuration and 512 channels into its model. It then keeps its background thread
     * busy until a task sets synced or 40 s pass. The result and the cancelled flag together
     * decide which toast and which broadcast onPostExecute sends.
     */
    public class ConnectTask extends AsyncTask {
        /**
         * Read once when the task object is constructed, so the connection goes to the device that
         * was selected when connect() ran; changing the selection afterwards does not affect this
         * task.
         */
        Device device = DeviceRegistry.getSelectedDevice();
        /**
         * Its thread sets cancelled after 40 s. cancelled is volatile so that the spin loop in
         * doInBackground sees the write made on that other thread.
         */
        Timer timer = new Timer();
        volatile boolean cancelled = false;

        @Override
        protected Boolean doInBackground(Object[] params) {
            // Cleared before anything is queued, so the wait below can only end through a task
            // that sets synced after this point, normally the syncChannels queued last, or through
            // the timer.
            synced = false;
            // A failed connect ends the task with false, before anything is queued. The socket of
            // an earlier connect is closed first.
            try {
                if (socket != null) socket.close();
                socket = new Socket();
                //podłączyc sie do socketa, i zaczac komunikacje
                socket.setSoTimeout(1000);
                socket.setReuseAddress(true);
                // Port 50001 carries all request and reply exchanges on the shared socket; login
                // opens its own connection to 50002 and the UDP paths use 50000.
                InetSocketAddress isa = new InetSocketAddress(device.getAddress(), 50001);
                // No timeout argument is given, so an unreachable address blocks here until the
                // operating system gives up, and the resulting IOException makes the task return
                // false.
                socket.connect(isa);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // Every call below only submits a task and returns at once. The single executor
                // thread runs them after this method has set the socket and in this exact order,
                // so syncChannels, queued last, starts only after all zone, label, config and
                // channel reads have finished.
                for (int i = 0; i < 16; i++) {
                    readZoneState(device, i);
                }
                readZoneLabels(device);
                readConfig(device);
                // One syncChannel task per channel, 512 in all. Each makes a status exchange, plus
                // a name exchange when the channel belongs to a zone.
                for (int i = 0; i < 512; i++) {
                    syncChannel(device, i);
                }
                syncChannels();
                // Armed only after everything is queued, so the 40 s limit covers the queued reads
                // and not the connect itself.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        cancelled = true;
                    }
                }, 40000);
                // waits until the channel data has arrived or the timer has run out
                while (!synced && !cancelled) ;

            } catch (NullPointerException | IndexOutOfBoundsException e) {
                // Catches exceptions raised while tasks are being queued, such as readZoneState
                // calling device.getStatusCode() as its task is built. An exception inside a
                // queued task is kept in that task's Future and never reaches this catch.
                return false;
            }
            // True means only that the wait ended, either through synced or through the timer;
            // showConnectResult tells the two apart by reading cancelled.
            return true;
        }

        protected void showConnectResult(Boolean result) {
            // The wait is over on every outcome, so the timer and its thread end here.
            timer.cancel();
            // There are three outcomes: a good sync, a true result after the 40 s timer fired, or
            // a false result from a failed connect or the catch. Both failure paths broadcast
            // action 1 with the connection-fail title. onPreExecute sends action 0 before the work
            // starts.
            if (!cancelled && result) {
                Log.d(getClass().getCanonicalName(), "po wykonaniu asynctaska");
                // Runs on the main thread once the wait ended through synced and not the timer, so
                // the model has been filled before the configuration_downloaded broadcast lets
                // listeners read it.
                device.getConfig().rebuildVisible();
                sendConfigBroadcast();
                Toast.makeText(context, context.getResources().getString(R.string.sync_good), Toast.LENGTH_SHORT).show();
            } else {
                if (result) {
                    Toast.makeText(context, context.getString(R.string.sync_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.sync_make_sure), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent();
                intent.setAction("pl.solnolix.action.found_progress");
                intent.putExtra("pl.solnolix.var.string.title", context.getString(R.string.connection_fail));
                intent.putExtra("pl.solnolix.var.string.message", context.getString(R.string.devices_search));
                intent.putExtra("pl.solnolix.var.string.action", 1);
                context.sendBroadcast(intent);
            }
            super.onPostExecute(result);
        }

        @SuppressWarnings("unchecked")
        protected void publishUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The raw AsyncTask type delivers an Object here; the cast holds because
            // doInBackground returns only Boolean values.
            showConnectResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            Intent intent = new Intent();
            intent.setAction("pl.solnolix.action.found_progress");
            // Runs on the main thread before doInBackground starts. Receivers of found_progress
            // get the same title and message as on failure, with action 0 in place of 1.
            intent.putExtra("pl.solnolix.var.string.title", context.getString(R.string.connection_fail));
            intent.putExtra("pl.solnolix.var.string.message", context.getString(R.string.devices_search));
            intent.putExtra("pl.solnolix.var.string.action", 0);
            context.sendBroadcast(intent);

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            publishUpdate((Integer[]) values);
        }

    }

    /**
     * Tells receivers that ConnectTask has finished loading the model; the intent carries no
     * extras.
     */
    private void sendConfigBroadcast() {
        Intent intent = new Intent();
        intent.setAction("pl.solnolix.action.configuration_downloaded");
        context.sendBroadcast(intent);
    }

    /**
     * Uploads program index in two queued tasks: sendProgram's header, label and end packets, then
     * one frame packet per frame. Tasks that other threads submit between the two submissions can
     * run between them.
     */
    public void syncZone(final Device device, final int index) {
        // sendProgram and the loop below are queued on the executor in this order, so the program
        // header reaches the device before its frames.
        sendProgram(device, index);
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    // getFrameCount is read again on every pass, so the frame count comes from the
                    // model as the loop runs and not from the moment syncZone was called.
                    for (int i = 0; i < device.getConfig().getProgram(index).getFrameCount(); i++) {
                        // Each frame packet is idOffset bytes and each reply countOffset bytes. An
                        // error reply shows a toast, and the loop still goes on with the next
                        // frame.
                        ByteBuffer send = ByteBuffer.allocate(PacketBuilder.idOffset);
                        PacketBuilder.writeProgramFrame(send, device_id, index, i);
                        os = socket.getOutputStream();
                        os.write(send.array(), 0, PacketBuilder.idOffset);

                        byte[] rec = new byte[PacketBuilder.countOffset];
                        is = socket.getInputStream();
                        // Read whole. Only a stream that ends early leaves bytes zero, which are
                        // parsed as zero.
                        readReply(is, rec);
                        ByteBuffer incoming = ByteBuffer.wrap(rec);
                        if (PacketBuilder.readCountA(incoming) == 3)
                            showError(incoming);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Released only after the whole loop, so the frames go out as one unbroken run
                // with respect to every other holder of the semaphore.
                lock.release();
            }
        });
    }

    /**
     * Sends program index in three request-and-reply steps: a header, the label taken from the
     * model, and an end packet. The program is read from the model when the task runs, not when it
     * is queued.
     */
    public void sendProgram(final Device device, final int index) {
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.levelOffset);
                    PacketBuilder.writeProgramHeader(send, device_id, index);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.levelOffset);
                    Track program = device.getConfig().getProgram(index);
                    // Each reply is read before the next packet is written. This keeps every reply
                    // on the shared stream matched to its own request.
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    // An error reply to the header shows a toast but does not stop the label and
                    // end packets from being sent.
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                    ByteBuffer nameData = ByteBuffer.allocate(PacketBuilder.nameOffset);
                    PacketBuilder.writeProgramLabel(nameData, index, device_id, program.getLabel());
                    os = socket.getOutputStream();
                    os.write(nameData.array(), 0, PacketBuilder.nameOffset);
                    byte[] nameResponse = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, nameResponse);
                    ByteBuffer.wrap(nameResponse);

                    ByteBuffer endData = ByteBuffer.allocate(PacketBuilder.scheduleOffset);
                    PacketBuilder.writeProgramEnd(endData, device_id, index);
                    os = socket.getOutputStream();
                    os.write(endData.array(), 0, PacketBuilder.scheduleOffset);
                    byte[] endResponse = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, endResponse);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        });
    }

    /**
     * Uses the registry's semaphore, so this instance's exchanges are serialized with those of
     * every other controller that shares the registry. The application context outlives any single
     * activity. The Handler on the main looper lets worker threads post toasts.
     */
    public DeviceController(Context ctx) {
        lock = DeviceRegistry.getInstance().getLock();
        context = ctx.getApplicationContext();
        handler = new Handler(ctx.getMainLooper());
    }

    /**
     * Maps the first three flags to 4, 8 and 16, or to 0 when a flag is clear; flags must hold at
     * least three entries. sendConfigPacket adds the results to 2, so {true, false, true} gives
     * {4, 0, 16} and a size of 22.
     */
    private int[] toFlagBits(boolean[] flags) {
        int[] bits = new int[3];
        if (flags[0]) bits[0] = 4;
        else bits[0] = 0;
        if (flags[1]) bits[1] = 8;
        else bits[1] = 0;
        if (flags[2]) bits[2] = 16;
        else bits[2] = 0;
        return bits;
    }

    /**
     * Pushes the selected device's model back to the device: zone settings and labels, channel
     * assignments and names, channel masks, the device title, and the title and flag
     * configuration. doInBackground only queues or starts these exchanges, then waits a fixed time
     * before reporting that it is done.
     */
    public class SyncTask extends AsyncTask {
        Device device = DeviceRegistry.getSelectedDevice();

        @Override
        protected Void doInBackground(Object[] params) {
            // The progress values mark which group has been queued, not which has been sent,
            // because each call below returns as soon as its task is submitted.
            publishProgress(new Integer[]{1});

            for (int i = 0; i < 16; i++) {
                Preset preset = device.getConfig().getChannel(i);
                // Each zone gives two queued exchanges: its settings, then a mode-1 write of entry
                // 13 carrying the zone's number and name, the entry that readZoneLabels reads
                // back.
                sendZoneSettings(device, i, preset.getStartChannel(),
                        preset.getEndChannel(), preset.getDuration(), preset.getPosition());
                sendCommand(device, 13, 1, 16, preset.getNumber(), preset.getName());
            }

            publishProgress(new Integer[]{2});
            for (int i = 0; i < 512; i++) {
                Frame frame = device.getConfig().getLine(i);
                int slider = 0;
                // Slider 0 is sent for a preset index above 16, 2 for a selected line and 1 for
                // any other line; syncChannel treats a returned 2 as selected. Example: a selected
                // line with preset index 3 sends slider 2.
                if (frame.getPresetIndex() > 16) slider = 0;
                else if (frame.isSelected()) slider = 2;
                else slider = 1;
                sendChannelSlider(device, i, slider, frame.getPresetIndex(), frame.getSortOrder());
            }
            // Queued after all 512 channel tasks, so the masks go out after the channels. This
            // task also sets synced when it runs.
            sendChannelFlags();
            publishProgress(new Integer[]{4});
            // Entry 11 in mode 1 with number 4095 carries the selected device's title, taken from
            // the registry at this moment.
            sendCommand(device, 11, 1, 16, 4095, DeviceRegistry.getSelectedDevice().getTitle());
            String[] titles = device.getConfig().getTitles();
            int[] flags = toFlagBits(device.getConfig().getFlags());
            // sendConfigPacket runs on its own thread instead of the executor, so its place among
            // the queued exchanges depends only on when it acquires the semaphore.
            sendConfigPacket(device, titles[0], titles[1], titles[2], flags);
            publishProgress(new Integer[]{3});
            try {
                // doInBackground returns after a fixed 10 s pause; nothing here checks whether the
                // queued exchanges have finished before showSyncDone runs.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Sends found_progress with action 1 and no title or message once the pause has ended.
         */
        protected void showSyncDone(Void result) {
            Intent intent = new Intent();
            intent.setAction("pl.solnolix.action.found_progress");
            intent.putExtra("pl.solnolix.var.string.action", 1);
            context.sendBroadcast(intent);
            super.onPostExecute(result);

        }

        /**
         * Runs on the main thread for each publishProgress call. It sets the selected device's
         * counter to -9 at every step; requestStatus compares this same counter with 2 to decide
         * whether to log out.
         */
        protected void reportProgress(Integer... values) {
            Log.d(getClass().getName(), "Progress on sending " + values[0]);
            if (DeviceRegistry.getSelectedDevice() != null) {
                DeviceRegistry.getSelectedDevice().getConfig().setCounter(-9);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSyncDone((Void) o);
        }

        @Override
        protected void onPreExecute() {
            Intent intent = new Intent();
            intent.setAction("pl.solnolix.action.found_progress");
            intent.putExtra("pl.solnolix.var.string.title", context.getString(R.string.overwriting_settings));
            intent.putExtra("pl.solnolix.var.string.message", context.getString(R.string.devices_search));
            intent.putExtra("pl.solnolix.var.string.action", 0);
            context.sendBroadcast(intent);

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // The values arrive as the Integer arrays that doInBackground passed to
            // publishProgress, which is what makes this cast hold.
            reportProgress((Integer[]) values);
        }
    }

    /**
     * Queues only the 16 zone settings exchanges, without the zone labels that SyncTask also
     * sends.
     */
    public void syncAllZones(Device device) {
        DeviceModel config = device.getConfig();
        for (int i = 0; i < 16; i++) {
            Preset preset = config.getChannel(i);
            sendZoneSettings(device, i, preset.getStartChannel(),
                    preset.getEndChannel(), preset.getDuration(), preset.getPosition());
        }

    }

    /**
     * Sends one zoneSlot-byte little-endian datagram to port 50000 from a fresh thread and reads
     * no reply. The session id comes from the registry's selected device, and the target address
     * comes from the device passed in.
     */
    public void sendUdpCommand(final Device device, final int command, final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The socket is this call's own and is closed however the try ends.
                try (DatagramSocket datagramSocket = new DatagramSocket(null)) {
                    InetAddress target = device.getAddress();

                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(false);
                    // connect limits this socket to the device's address and port; the packet
                    // below names the same address and port, which a connected DatagramSocket
                    // requires.
                    datagramSocket.connect(target, 50000);
                    datagramSocket.setSoTimeout(1000);
                    int length = PacketBuilder.zoneSlot;
                    ByteBuffer packet = ByteBuffer.allocate(length);
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    PacketBuilder.writeOffsetValue(packet, DeviceRegistry.getSelectedDevice().getStatusCode(), command, value);
                    DatagramPacket wake = new DatagramPacket(packet.array(), length, target, 50000);
                    datagramSocket.send(wake);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a mode, three addresses and two strings in one addressSlot-byte datagram, then logs
     * the reply. Each address string goes through InetAddress.getByName: a literal is parsed
     * directly and any other name is looked up. An unknown host throws UnknownHostException, which
     * is caught below, and nothing is sent.
     */
    public void sendNetworkConfig(final Device device, final int mode, final String ip, final String mask,
                                  final String gateway, final String first, final String second) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bound to local port 50000 and closed however the try ends. The receive below
                // waits at most 1 s for one reply of textOffset bytes.
                try (DatagramSocket datagramSocket = new DatagramSocket(50000)) {
                    InetAddress target = device.getAddress();
                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(false);
                    datagramSocket.setSoTimeout(1000);
                    int length = PacketBuilder.addressSlot;
                    ByteBuffer packet = ByteBuffer.allocate(length);
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    InetAddress ipAddress = InetAddress.getByName(ip);
                    InetAddress maskAddress = InetAddress.getByName(mask);
                    InetAddress gatewayAddress = InetAddress.getByName(gateway);
                    PacketBuilder.writeNetworkConfig(packet, mode, ipAddress, maskAddress, gatewayAddress, first, second);
                    DatagramPacket request = new DatagramPacket(packet.array(), length, target, 50000);
                    datagramSocket.send(request);
                    int bufsize = PacketBuilder.textOffset;
                    byte[] buf = new byte[bufsize];
                    DatagramPacket pack = new DatagramPacket(buf, bufsize);
                    datagramSocket.receive(pack);
                    ByteBuffer incoming = ByteBuffer.wrap(pack.getData());
                    // The reply is only logged; the model is not changed.
                    Log.d(getClass().getName(),
                            "komenda " + PacketBuilder.readByteA(incoming) + " w netCOnnf wartosc ver" + PacketBuilder.readByteB(incoming));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void connect(Device device) {
        // ConnectTask uses the registry's selected device, which is read when the task object is
        // created here.
        new ConnectTask().execute();
    }

    /**
     * Polls the session of the logged-in device with a packet that holds only the id. Nothing is
     * queued unless the selected device is locked, which login sets on success. A type-1 reply
     * resets the model's counter. If the counter is 2 or more after the exchange, the device is
     * unlocked and a login=false broadcast is sent.
     */
    public void requestStatus(final Device device) {

        if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()) {
            executor.submit(new Runnable() {
                InputStream is;
                OutputStream os;

                @Override
                public void run() {
                    try {
                        lock.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        int device_id = device.getStatusCode();
                        ByteBuffer send = ByteBuffer.allocate(PacketBuilder.countOffset);
                        byte[] rec = new byte[PacketBuilder.countOffset];
                        PacketBuilder.writeIdOnly(send, device_id);
                        os = socket.getOutputStream();
                        os.write(send.array(), 0, PacketBuilder.countOffset);
                        is = socket.getInputStream();
                        readReply(is, rec);
                        ByteBuffer incoming = ByteBuffer.wrap(rec);
                        // The null check comes first because logout can clear the selection while
                        // this task waits for the semaphore.
                        if (DeviceRegistry.getSelectedDevice() != null && PacketBuilder.readCountA(incoming) == 1) {
                            DeviceRegistry.getSelectedDevice().getConfig().resetCounter();
                        } else if (PacketBuilder.readCountA(incoming) == 3) {
                            showError(incoming);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        DeviceRegistry.getSelectedDevice();
                    }
                    lock.release();
                    // Checked after the semaphore is released, against whatever device is selected
                    // at that moment. Example: a counter still at 2, because no type-1 reply reset
                    // it, logs the device out; the -9 that SyncTask sets does not.
                    if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().getConfig().getCounter() >= 2) {
                        DeviceRegistry.getSelectedDevice().setLocked(false);
                        Intent intent = new Intent();
                        intent.setAction("pl.solnolix.action.login");
                        intent.putExtra("pl.solnolix.var.boolean.login", false);
                        context.sendBroadcast(intent);
                    }
                }
            });
        }

    }

    public void sendCommand(final Device device, final int index, final int mode,
                            final int param, final int number, final String name) {

        // Reads or writes one entry named by index. LookupTables gives each entry's packet sizes,
        // and number picks the record, such as the zone number when readZoneLabels uses entry 13.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    // Mode 2 reads an entry back, with request and reply sizes from readRequestSizes
                    // and readReplySizes at index. Mode 1 writes an entry, with sizes from
                    // writeRequestSizes and writeReplySizes.
                    // Any other mode sends nothing but still takes and releases the lock. index
                    // must lie within the tables.
                    if (mode == 2) {
                        int requestSize = LookupTables.readRequestSizes[index];
                        ByteBuffer request = ByteBuffer.allocate(requestSize);
                        request.order(ByteOrder.LITTLE_ENDIAN);
                        PacketBuilder.writeOffsetEntry(request, device_id, index, number);
                        os = socket.getOutputStream();
                        os.write(request.array(), 0, requestSize);

                        int rspsize = LookupTables.readReplySizes[index];
                        byte[] rsp = new byte[rspsize];
                        is = socket.getInputStream();
                        readReply(is, rsp);
                        ByteBuffer recv = ByteBuffer.wrap(rsp);

                        // nameAt turns an out-of-range code into its number, so an unexpected
                        // reply type or access value still gives a readable line instead of an
                        // exception.
                        final String status = "Command: " +
                                nameAt(Constants.tcpCommandNames, PacketBuilder.readCountA(recv))
                                + "\nVer:" + nameAt(Constants.accessModes, PacketBuilder.readCountC(recv))
                                + "\nindex" + PacketBuilder.readCountB(recv)
                                + "\ndata:" + PacketBuilder.readString(recv, PacketBuilder.ShortNameLayout.secondRange).trim();

                        // The status text is only stored in the registry; no broadcast announces
                        // it.
                        appState.setStatus(status);

                    } else if (mode == 1) {
                        int requestSize = LookupTables.writeRequestSizes[index];
                        ByteBuffer request = ByteBuffer.allocate(requestSize);
                        // No byte order is set here, so the buffer keeps ByteBuffer's big-endian
                        // default while writeTypedEntry fills it.
                        PacketBuilder.writeTypedEntry(request, device_id, index, number, name);
                        os = socket.getOutputStream();
                        os.write(request.array(), 0, requestSize);

                        int rspsize = LookupTables.writeReplySizes[index];
                        byte[] rsp = new byte[rspsize];
                        is = socket.getInputStream();
                        readReply(is, rsp);
                        ByteBuffer recv = ByteBuffer.wrap(rsp);
                        if (PacketBuilder.readCountA(recv) == 3) showError(recv);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        })
        ;
    }

    public void login(final Device device, final int user, final String password) {
        // Opens its own socket to port 50002, sends the user and password, and reads one
        // sizeOffset-byte reply. A type-1 reply makes device the selected one, locks it and stores
        // the session id, which every later request on the shared socket sends as device_id. Any
        // other reply, or an IOException, leaves the device unlocked. A login broadcast reports
        // the result either way.
        executor.submit(new Runnable() {
            Socket loginSocket;
            OutputStream os;
            InputStream is;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    loginSocket = new Socket();
                    loginSocket.setReuseAddress(true);
                    InetSocketAddress isa = new InetSocketAddress(device.getAddress(), 50002);
                    loginSocket.setReceiveBufferSize(4096);
                    loginSocket.setSendBufferSize(4096);
                    // The 1 s limit covers only the connect. This socket sets no read timeout, so
                    // readReply waits until the device answers or closes the connection.
                    loginSocket.connect(isa, 1000);
                    int size = PacketBuilder.terminatorOffset;
                    ByteBuffer send = ByteBuffer.allocate(size);
                    send.order(ByteOrder.LITTLE_ENDIAN);
                    PacketBuilder.writeLogin(send, user, password);
                    os = loginSocket.getOutputStream();
                    os.write(send.array(), 0, size);
                    byte[] rec = new byte[PacketBuilder.sizeOffset];
                    is = loginSocket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    Intent intent = new Intent();
                    intent.setAction("pl.solnolix.action.login");
                    if (PacketBuilder.readCountA(incoming) == 1) {
                        // Closing at this point is fine because incoming wraps bytes that have
                        // already been copied into rec.
                        is.close();
                        os.close();
                        loginSocket.close();
                        appState.setSelectedDevice(device);
                        device.setLocked(true);
                        // From here on, device.getStatusCode() returns the session id that the
                        // other exchanges write as device_id.
                        device.setStatusCode(PacketBuilder.readSessionId(incoming));
                        device.getConfig().setMode(PacketBuilder.readCountC(incoming));
                        intent.putExtra("pl.solnolix.var.boolean.login", true);
                        context.sendBroadcast(intent);
                    } else {
                        if (PacketBuilder.readCountA(incoming) == 3)
                            showError(incoming);
                        device.setLocked(false);
                        is.close();
                        os.close();
                        loginSocket.close();
                        intent.putExtra("pl.solnolix.var.boolean.login", false);
                        context.sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Closing the socket closes its streams too.
                    try {
                        loginSocket.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setAction("pl.solnolix.action.login");
                    device.setLocked(false);
                    intent.putExtra("pl.solnolix.var.boolean.login", false);
                    context.sendBroadcast(intent);
                }
                lock.release();
            }
        });
    }

    public void logout(final Device device) {
        executor.submit(new Runnable() {
            OutputStream os;
            InputStream is;

            @Override
            public void run() {
                // The semaphore is held like in the other TCP exchanges. A closed socket is
                // reported as logged out once, and nothing is sent on it.
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    if (socket.isClosed()) {
                        Intent intent = new Intent();
                        intent.setAction("pl.solnolix.action.login");
                        intent.putExtra("pl.solnolix.var.boolean.login", false);
                        context.sendBroadcast(intent);
                        return;
                    }
                    int device_id = device.getStatusCode();
                    int size = PacketBuilder.countOffset;
                    ByteBuffer send = ByteBuffer.allocate(size);
                    PacketBuilder.writeLogout(send, device_id);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, size);
                    byte[] rec = new byte[PacketBuilder.sizeOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    int response = PacketBuilder.readCountA(incoming);
                    String command = nameAt(Constants.tcpCommandNames, response);
                    String access = nameAt(Constants.accessModes, PacketBuilder.readCountC(incoming));
                    // Only a type-1 reply clears the selection and unlocks the device. An error
                    // reply shows a toast, and the socket is closed below in both cases.
                    if (response == 1) {
                        device.setLocked(false);
                        DeviceRegistry.getInstance().setSelectedDevice(null);
                        Intent intent = new Intent();
                        intent.setAction("pl.solnolix.action.login");
                        intent.putExtra("pl.solnolix.var.boolean.login", false);
                        context.sendBroadcast(intent);
                    } else if (PacketBuilder.readCountA(incoming) == 3) {
                        showError(incoming);
                    }
                    // After any reply the shared socket is closed. Exchanges queued later then
                    // fail with an IOException until ConnectTask opens a new socket.
                    is.close();
                    os.close();
                    socket.close();
                } catch (IOException e) {
                    Intent intent = new Intent();
                    intent.setAction("pl.solnolix.action.login");
                    intent.putExtra("pl.solnolix.var.boolean.login", false);
                    context.sendBroadcast(intent);
                    e.printStackTrace();
                } finally {
                    // Released in finally, so the early return for an already closed socket also
                    // frees the semaphore.
                    lock.release();
                }
            }
        });
    }

    public void readZoneLabels(final Device device) {
        // Reads the names of all 16 zones back from the device into the model, one request and one
        // reply per zone, all within a single hold of the semaphore.
        executor.submit(new Runnable() {
            ByteBuffer recv;
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    for (int i = 0; i < 16; i++) {

                        // Index 13 is the entry SyncTask writes zone labels with through
                        // sendCommand mode 1. Here the mode-2 sizes from readRequestSizes and readReplySizes are
                        // used to read them back.
                        int index = 13;
                        int number = i;
                        int requestSize = LookupTables.readRequestSizes[index];
                        ByteBuffer request = ByteBuffer.allocate(requestSize);
                        request.order(ByteOrder.LITTLE_ENDIAN);
                        PacketBuilder.writeOffsetEntry(request, device_id, index, number);
                        os = socket.getOutputStream();
                        os.write(request.array(), 0, requestSize);

                        int rspsize = LookupTables.readReplySizes[index];
                        byte[] rsp = new byte[rspsize];
                        is = socket.getInputStream();
                        readReply(is, rsp);
                        if (recv != null) recv.clear();
                        recv = ByteBuffer.wrap(rsp);
                        Log.d(getClass().getName(), "Komenda na label strefy " + i + " " +
                                PacketBuilder.readCountA(recv));
                        final String zone = PacketBuilder.readString(recv, PacketBuilder.ShortNameLayout.secondRange).trim();
                        // Each name is stored as soon as its reply arrives. If an IOException ends
                        // the loop at zone i, zones i to 15 keep their previous names.
                        device.getConfig().getChannel(i).setName(zone);
                    }
                }

                catch (IOException e) {
                    e.printStackTrace();
                    Log.d(getClass().getCanonicalName(), "error ");
                }
                lock.release();
            }
        })
        ;
    }

    public void readConfig(final Device device) {
        // Requests the device configuration. A type-10 reply of lengthOffset bytes is handed to
        // PacketBuilder.parseConfig, a type-3 reply shows a toast, and any other type is ignored.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.channelOffset);
                    PacketBuilder.writeConfigQuery(send, device_id);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.channelOffset);
                    byte[] rec = new byte[PacketBuilder.lengthOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 10) {
                        PacketBuilder.parseConfig(incoming);
                    } else if (PacketBuilder.readCountA(incoming) == 3) {
                        showError(incoming);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        });
    }

    public void readZoneState(final Device device, final int channel) {
        // Reads one zone's duration and position from the device into the model's preset at
        // channel. A reply of any type other than 16 or 3 leaves the preset unchanged.
        executor.submit(new Runnable() {
            OutputStream os;
            InputStream is;
            int rangeStart;
            byte[] rec;
            ByteBuffer send;
            ByteBuffer incoming;
            // the device id is taken when the task is queued, not when it runs
            final int device_id;

            {
                device_id = device.getStatusCode();
            }

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    send = ByteBuffer.allocate(PacketBuilder.channelOffset);
                    PacketBuilder.writeZoneQuery(send, device_id, channel);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.channelOffset);
                    is = socket.getInputStream();
                    // The reply buffer is flagOffset bytes. A reply of 16 holds the zone's
                    // range start and end as unsigned bytes.
                    readReply(is, rec = new byte[PacketBuilder.flagOffset]);
                    if (incoming != null) incoming.clear();
                    incoming = ByteBuffer.wrap(rec);
                    Log.d(getClass().getCanonicalName(), "otrzymana komenda na strefe " + PacketBuilder.readCountA(incoming));
                    if (PacketBuilder.readCountA(incoming) == 16) {
                        rangeStart = PacketBuilder.readUnsignedByte(incoming, PacketBuilder.FlagLayout.secondRange.getStart());
                        Preset preset = device.getConfig().getChannel(channel);
                        // Duration and position are the values that SyncTask passes to
                        // sendZoneSettings as delay and timing, so a sync writes back what was
                        // read here.
                        preset.setDuration(rangeStart);
                        preset.setPosition(PacketBuilder.readUnsignedByte(incoming, PacketBuilder.FlagLayout.thirdRange.getStart()));
                    } else if (PacketBuilder.readCountA(incoming) == 3) {
                        showError(incoming);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(getClass().getCanonicalName(), "blad " + channel);
                }

                lock.release();
            }
        })
        ;

    }


    //slide, presetIndex, presetSize => dostać kanały, ustawić indexy przesłać kanał
    public void sendChannelSlider(final Device device, final int channel, final int slide,
                                  final int preset, final int custom) {
        // Sends one channel's zone assignment (slide, preset index, and the custom value that
        // SyncTask fills with the sort order), then the channel's name from the model, each with
        // its own reply. An error reply to the first step shows a toast, and the name is still
        // sent.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.zoneOffset);
                    PacketBuilder.writeZoneIndex(send, device_id, channel, slide,
                            preset, custom);
                    Frame check = device.getConfig().getLine(channel);
                    // Only indexes below 16 name one of the zones, so only those are looked up in
                    // the zone list; any other index is logged as unassigned.
                    if(check.getPresetIndex()<16)
                        Log.d(getClass().getName(), "wlasnie wyslano kanal " +
                                check.getName() + "ze strefy " + DeviceRegistry.getSelectedDevice().getConfig().getChannel(check.getPresetIndex()).getName() + " o indeksie strefy "
                                + check.getPresetIndex() + " czy jest sliderem " + slide);
                    else Log.d(getClass().getName(), "wlasnie wyslano kanal " +
                            check.getName() + "ze strefy (kanal nie przypisany) o indeksie strefy "
                            + check.getPresetIndex() + " czy jest sliderem " + slide);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.zoneOffset);
                    int size = PacketBuilder.countOffset;
                    byte[] rec = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                    ByteBuffer nameData = ByteBuffer.allocate(PacketBuilder.nameOffset);
                    PacketBuilder.writeLabeledEntry(nameData, channel, device_id, check.getName());
                    os = socket.getOutputStream();
                    os.write(nameData.array(), 0, PacketBuilder.nameOffset);
                    byte[] nameResponse = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, nameResponse);
                    incoming = ByteBuffer.wrap(nameResponse);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        })
        ;
    }

    public void sendChannelSliderWithLast(final Device device, final int channel, final int slide,
                                          final int preset, final int custom, final int lastChannel) {
        // Makes the same two exchanges as sendChannelSlider, then marks the selected device's
        // model ready when channel equals lastChannel. The executor runs tasks in submission
        // order, so if a caller queues lastChannel last, ready is set only after the earlier
        // channels have been sent. An IOException on that last channel skips setReady.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.zoneOffset);
                    PacketBuilder.writeZoneIndex(send, device_id, channel, slide,
                            preset, custom);
                    Frame check = device.getConfig().getLine(channel);
                    Log.d(getClass().getName(), "wlasnie wyslano kanal " +
                            check.getName() + "ze strefy " + preset + " a ostatni kanal to " + lastChannel);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.zoneOffset);
                    int size = PacketBuilder.countOffset;
                    byte[] rec = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                    ByteBuffer nameData = ByteBuffer.allocate(PacketBuilder.nameOffset);
                    PacketBuilder.writeLabeledEntry(nameData, channel, device_id, check.getName());
                    os = socket.getOutputStream();
                    os.write(nameData.array(), 0, PacketBuilder.nameOffset);
                    byte[] nameResponse = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, nameResponse);
                    incoming = ByteBuffer.wrap(nameResponse);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                    if (channel == lastChannel) {
                        DeviceRegistry.getSelectedDevice().getConfig().setReady(true);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        });
    }

    public void sendChannelSettings(final Device device, final int channel, final int kind,
                                    final int option) {
        // Sends four packets for one channel, each followed by a countOffset-byte reply: the
        // settings with kind and option, the frame's name, its fade-in, timestamp and fade-out,
        // and its levels. Values come from the model when the task runs. An error reply shows a
        // toast, and the next packet is still sent.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.valueOffset);
                    PacketBuilder.writeChannelSettings(send, device_id, channel, kind, option);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.valueOffset);
                    Frame frame = device.getConfig().getLine(channel);
                    int size = PacketBuilder.countOffset;
                    byte[] rec = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                    ByteBuffer nameData = ByteBuffer.allocate(PacketBuilder.nameOffset);
                    PacketBuilder.writeSettingsLabel(nameData, channel, device_id, frame.getName());
                    os = socket.getOutputStream();
                    os.write(nameData.array(), 0, PacketBuilder.nameOffset);
                    byte[] nameResponse = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, nameResponse);
                    incoming = ByteBuffer.wrap(nameResponse);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                    ByteBuffer rangeData = ByteBuffer.allocate(PacketBuilder.codeOffset);
                    PacketBuilder.writeChannelTimes(rangeData, device_id, channel, frame.getFadeIn(),
                            frame.getTimestamp(), frame.getFadeOut());
                    os = socket.getOutputStream();
                    os.write(rangeData.array(), 0, PacketBuilder.codeOffset);
                    byte[] rangeResponse = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, rangeResponse);
                    incoming = ByteBuffer.wrap(rangeResponse);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);

                    ByteBuffer modeData = ByteBuffer.allocate(PacketBuilder.idOffset);
                    PacketBuilder.writeChannelLevels(modeData, device_id, channel, frame.getLevels());
                    os = socket.getOutputStream();
                    os.write(modeData.array(), 0, PacketBuilder.idOffset);
                    byte[] modeResponse = new byte[size];
                    is = socket.getInputStream();
                    readReply(is, modeResponse);
                    incoming = ByteBuffer.wrap(modeResponse);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        });
    }

    public void sendChannelFlags() {
        // Sends each line's mask as one byte after the channelOffset header, 512 bytes in total.
        // synced is set after the exchange even when it ended with an IOException, and this can
        // also end ConnectTask's wait.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = DeviceRegistry.getSelectedDevice().getStatusCode();
                    ByteBuffer sizes = ByteBuffer.allocate(PacketBuilder.channelOffset + 512);

                    byte[] bytes = new byte[512];
                    int count = 0;
                    for (Object channel : DeviceRegistry.getSelectedDevice().getConfig().getLines()) {
                        // The byte cast keeps only the low 8 bits, so a mask of 0x1FF goes out as
                        // 0xFF. bytes has one slot per line in model order; if there are fewer
                        // than 512 lines, the remaining slots stay zero.
                        bytes[count] = (byte) ((Frame) channel).getMask();
                        count++;
                    }
                    PacketBuilder.writeBytes(sizes, device_id, bytes);
                    os = socket.getOutputStream();
                    os.write(sizes.array(), 0, PacketBuilder.channelOffset + 512);

                    byte[] recp = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, recp);
                    ByteBuffer recc = ByteBuffer.wrap(recp);
                    if (PacketBuilder.readCountA(recc) == 3)
                        showError(recc);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                synced = true;
                lock.release();
            }
        })
        ;

    }

    public void sendChannelStates() {
        // Sends every line's sort order as a 16-bit value: 512 values in 1024 bytes after the
        // channelOffset header.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    Device device = DeviceRegistry.getSelectedDevice();
                    ArrayList<Frame> frames = device.getConfig().getLines();
                    short[] sizes = new short[512];
                    for (int i = 0; i < frames.size(); i++) {
                        // The short cast wraps values above 32767, so 40000 becomes -25536. If
                        // there are fewer than 512 lines, the rest of the array stays zero.
                        sizes[i] = (short) frames.get(i).getSortOrder();
                    }
                    Log.d(getClass().getName(), Arrays.toString(sizes));
                    int device_id = device.getStatusCode();

                    ByteBuffer buffer = ByteBuffer.allocate(PacketBuilder.channelOffset + 1024);
                    PacketBuilder.writeShortArray(buffer, device_id, sizes);

                    os = socket.getOutputStream();
                    // capacity() equals channelOffset + 1024, so the whole buffer is written.
                    os.write(buffer.array(), 0, buffer.capacity());

                    byte[] recp = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, recp);
                    ByteBuffer recc = ByteBuffer.wrap(recp);
                    if (PacketBuilder.readCountA(recc) == 3)
                        showError(recc);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }


        })
        ;

    }

    public void sendSchedule(final Device device, final int[] schedule) {
        // Sends the schedule array in one protocolOffset-byte packet from its own thread; only the
        // semaphore orders it against the queued exchanges.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.protocolOffset);
                    PacketBuilder.writeIntArray(send, device_id, schedule);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.protocolOffset);

                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();

    }

    /**
     * Reads one reply into rec. A single read may return only the first part of a reply, so this
     * reads on until rec is full, the stream ends, or rec holds the 12-byte header of an error
     * reply (type 3), which carries nothing more.
     */
    private static void readReply(InputStream is, byte[] rec) throws IOException {
        // A read that waits longer than the socket's timeout, 1 s on the connect socket, throws
        // SocketTimeoutException to the caller. A read returning -1 ends the loop. Example: with a
        // 40-byte rec, a first read of 12 bytes whose type is 3 stops the loop at once, without
        // waiting for the other 28 bytes.
        int length = 0, count;
        while (length < rec.length
                && !(length >= PacketBuilder.countOffset && PacketBuilder.readCountA(ByteBuffer.wrap(rec)) == 3)
                && (count = is.read(rec, length, rec.length - length)) > 0) {
            length += count;
        }
    }

    private void showError(ByteBuffer incoming) {
        // The index is read on the calling thread, so the posted runnable keeps this value
        // whatever happens to incoming afterwards.
        final int index = PacketBuilder.readCountC(incoming);
        Runnable sToast = new Runnable() {
            @Override
            public void run() {
                String[] errTable = context.getResources()
                        .getStringArray(R.array.errs);
                if (index >= 0 && index < errTable.length) {
                    Toast.makeText(context, errTable[index], Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The toast is posted to the main looper because the callers run on worker threads. An
        // index outside R.array.errs shows nothing.
        handler.post(sToast);

    }

    private static String nameAt(String[] table, int index) {
        // Returns table[index], or the number as text when index lies outside the table; a
        // two-entry table with index 5 gives "5".
        if (index >= 0 && index < table.length) {
            return table[index];
        }
        return String.valueOf(index);
    }

    public void sendNameCommand(final Device device, final int number, final String label) {
        // Sends number and label in one nameOffset-byte packet from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.nameOffset);
                    PacketBuilder.writeNamedEntry(send, device_id, number, label);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.nameOffset);

                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();

    }

    public void sendMode(final Device device, final int mode) {
        // Sends mode in an entryOffset-byte packet from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.entryOffset);
                    PacketBuilder.writeInputActions(send, device_id, mode);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.entryOffset);

                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                    // Mode 8 sets synced once the reply has been read, whatever its type; an
                    // IOException skips this step.
                    if (mode == 8) {
                        synced = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();
    }

    public void sendRefresh(final Device device, final int index, final int mode) {
        // Like sendUdpCommand, sends a single zoneSlot-byte datagram to port 50000 with no reply,
        // filled by writeConfigValue with index and mode; the session id again comes from the
        // selected device.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The socket is this call's own and is closed however the try ends.
                try (DatagramSocket datagramSocket = new DatagramSocket(null)) {
                    InetAddress target = device.getAddress();

                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(false);
                    datagramSocket.connect(target, 50000);
                    datagramSocket.setSoTimeout(1000);
                    int length = PacketBuilder.zoneSlot;
                    ByteBuffer packet = ByteBuffer.allocate(length);
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    PacketBuilder.writeConfigValue(packet, DeviceRegistry.getSelectedDevice().getStatusCode(), index, mode);
                    DatagramPacket wake = new DatagramPacket(packet.array(), length, target, 50000);
                    datagramSocket.send(wake);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendConfigPacket(final Device device,
                                 final String deviceNotes, final String label1,
                                 final String label2, final int[] flags) {
        // Sends three text fields and a size value in one lengthOffset-byte packet from its own
        // thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    // size is 2 plus the flag values, and only this sum goes into the packet.
                    // Example: toFlagBits output {4, 8, 0} gives 14.
                    int size = 2;
                    for (int i : flags) {
                        size += i;
                    }
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.lengthOffset);

                    PacketBuilder.writeNameFields(send, device_id, deviceNotes, label1,
                            label2, size);

                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.lengthOffset);

                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();


    }

    public void sendTextPair(final Device device, final String first, final String second) {
        // Sends two strings in a packet of channelOffset plus 32 bytes from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.channelOffset + 32);
                    PacketBuilder.writeTextPair(send, device_id, first, second);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.channelOffset + 32);
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();


    }

    public void listenForDevices(final Device device) {
        // Listens on UDP port 50000 while a device is selected and not visible. It copies the 64
        // values of each type-9 packet into device and broadcasts update_play. The socket has no
        // timeout, so receive blocks and the loop condition is checked again only after a packet
        // arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The socket is this listener's own and is closed when the loop ends.
                try (DatagramSocket datagramSocket = new DatagramSocket(null)) {
                    device.getAddress();
                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(false);
                    // Address reuse is switched on before bind, which it must be to take effect,
                    // and both listeners bind this same port.
                    datagramSocket.bind(new InetSocketAddress(50000));

                    int bufsize = PacketBuilder.tableOffset;
                    byte[] buf = new byte[bufsize];
                    while (DeviceRegistry.getSelectedDevice() != null && !DeviceRegistry.getSelectedDevice().isVisible()) {
                        DatagramPacket pack = new DatagramPacket(buf, bufsize);
                        datagramSocket.receive(pack);
                        ByteBuffer discovered = ByteBuffer.wrap(pack.getData());
                        if (PacketBuilder.readByteA(discovered) == 9) {
                            int[] buff = PacketBuilder.readIntArray(discovered, PacketBuilder.TableLayout.thirdRange.getStart(), 64);
                            Integer[] values = new Integer[buff.length];
                            for (int i = 0; i < buff.length; i++) {
                                values[i] = buff[i];
                            }
                            device.setChannelValues(values);
                            Intent intent = new Intent();
                            intent.setAction("pl.solnolix.action.update_play");
                            context.sendBroadcast(intent);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Listens on port 50000 while the selected device is visible. For each type-8 packet it
     * compares the 512 received values with each line's repeat count: a line that differs takes
     * the new count and is muted, and a line that matches is unmuted. update_play is then
     * broadcast.
     */
    public void listenForUpdates(final Device device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The socket is this listener's own and is closed when the loop ends.
                try (DatagramSocket datagramSocket = new DatagramSocket(null)) {
                    device.getAddress();
                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(false);
                    datagramSocket.bind(new InetSocketAddress(50000));

                    int bufsize = PacketBuilder.payloadOffset;
                    byte[] buf = new byte[bufsize];
                    while (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isVisible()) {
                        DatagramPacket pack = new DatagramPacket(buf, bufsize);
                        datagramSocket.receive(pack);
                        ByteBuffer discovered = ByteBuffer.wrap(pack.getData());

                        // Decoded before the type check, so every packet is decoded, but only a
                        // type-8 packet is used.
                        int[] buff = PacketBuilder.readIntArray(discovered, PacketBuilder.PayloadLayout.secondRange.getStart(), 512);
                        if (PacketBuilder.readByteA(discovered) == 8) {
                            for (int i = 0; i < 512; i++) {
                                // Lines are updated only while the selected device is locked;
                                // otherwise the loop changes nothing and the broadcast still goes
                                // out.
                                if (DeviceRegistry.getSelectedDevice() != null && DeviceRegistry.getSelectedDevice().isLocked()) {
                                    Frame frame = DeviceRegistry.getSelectedDevice().getConfig().getLine(i);
                                    int current = frame.getRepeatCount();
                                    int previous = buff[i];
                                    // Example: a line with repeat count 3 that receives 4 becomes
                                    // 4 and is muted; receiving 4 again on the next packet unmutes
                                    // it.
                                    if (current != previous) {
                                        frame.setRepeatCount(previous);
                                        frame.setMuted(true);
                                    } else {
                                        frame.setMuted(false);
                                    }
                                }
                            }
                            Intent intent = new Intent();
                            intent.setAction("pl.solnolix.action.update_play");
                            context.sendBroadcast(intent);
                        }


                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void startSync(Device device) {
        // Cleared before queuing, so after this point synced is set again only by a task that runs
        // later, such as this sync's sendChannelFlags. SyncTask works on the registry's selected
        // device.
        synced = false;
        DeviceController.SyncTask sync = new DeviceController.SyncTask();
        sync.execute();
    }

    public void sendChannelOption(final Device device, final int index, final int value,
                                  final int channel) {
        // index selects the packet writer: 2 uses writeLinkB and any other value uses writeLinkA.
        // Both packets are valueOffset bytes and carry channel and value.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.valueOffset);
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    if (index != 2) {
                        PacketBuilder.writeLinkA(send, device_id, channel, value);
                    } else {
                        PacketBuilder.writeLinkB(send, device_id, channel, value);
                    }
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.valueOffset);
                    is = socket.getInputStream();
                    readReply(is, rec);

                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        })
        ;

    }

    public void sendChannelValue(final Device device, final int index, final int value) {
        // Queues one byte value for index in a packet of channelOffset plus 1 bytes.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.channelOffset + 1);
                    PacketBuilder.writeByteValue(send, device_id, index, value);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.channelOffset + 1);

                    byte[] rec = new byte[PacketBuilder.countOffset];

                    is = socket.getInputStream();
                    readReply(is, rec);

                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        })
        ;
    }

    public void sendZoneInfo(final Device device, final int index) {
        // Sends writeSecondaryEntries for index in an entryOffset-byte packet from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();

                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.entryOffset);
                    PacketBuilder.writeSecondaryEntries(send, device_id, index);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.entryOffset);

                    byte[] rec = new byte[PacketBuilder.countOffset];

                    is = socket.getInputStream();
                    readReply(is, rec);

                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();

    }

    public void sendIdCommand(final Device device) {
        // Sends an id packet of channelOffset plus 3 bytes from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.channelOffset + 3);
                    PacketBuilder.writeIdCommand(send, device_id);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.channelOffset + 3);

                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);

                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();
    }


    public void syncChannel(final Device device, final int channel) {
        // Loads one channel from the device into its model line. A status query whose type-17
        // reply gives the zone, the sort order and the selection comes first. Then, if the line
        // belongs to a zone, a name query whose type-14 reply gives the label.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer query = ByteBuffer.allocate(PacketBuilder.channelOffset);
                    PacketBuilder.writeChannelQuery(query, device_id, channel);
                    os = socket.getOutputStream();
                    os.write(query.array(), 0, PacketBuilder.channelOffset);
                    byte[] response = new byte[PacketBuilder.zoneOffset];
                    is = socket.getInputStream();
                    readReply(is, response);
                    Frame frame = device.getConfig().getLine(channel);
                    // 0xff lies outside zones 0 to 15, so the log shows 255 when no type-17 reply
                    // has set this value.
                    short zIndex = 0xff;
                    ByteBuffer incoming = ByteBuffer.wrap(response);
                    if (PacketBuilder.readCountA(incoming) == 17) {
                        zIndex = PacketBuilder.readUnsignedByte(incoming, PacketBuilder.StatusLayout.thirdRange.getStart());
                        // A zone index from 0 to 15 copies that zone's preset into the line; any
                        // other value, such as 255, resets the line.
                        if (zIndex >= 0 && zIndex <= 15)
                            frame.loadPreset(device.getConfig().getChannel(zIndex));
                        else frame.reset();
                        frame.setSortOrder(PacketBuilder.readUnsignedShort(incoming, PacketBuilder.StatusLayout.fourthRange));
                        // 2 is the slider value that SyncTask sends for a selected line.
                        if (PacketBuilder.readUnsignedByte(incoming, PacketBuilder.StatusLayout.secondRange.getStart()) == 2)
                            frame.setSelected(true);
                        else frame.setSelected(false);
                    } else {
                        if (PacketBuilder.readCountA(incoming) == 3)
                            showError(incoming);
                    }
                    ByteBuffer request = ByteBuffer.allocate(PacketBuilder.channelOffset);
                    // The line's preset index is checked after loadPreset or reset above, so the
                    // name query depends on the state the status reply left behind.
                    if (frame.getPresetIndex() < 16) {
                        PacketBuilder.writeChannelLabelQuery(request, channel, device_id);
                        os.write(request.array(), 0, PacketBuilder.channelOffset);
                        byte[] rend = new byte[PacketBuilder.nameOffset];
                        is = socket.getInputStream();
                        readReply(is, rend);
                        incoming = ByteBuffer.wrap(rend);
                        if (PacketBuilder.readCountA(incoming) == 14) {
                            frame.setName(PacketBuilder.readString(incoming, PacketBuilder.ShortNameLayout.secondRange).trim());
                            Log.d(getClass().getName(), "kanal o indeksie " + channel + " label " + frame.getName() + " o indeksie strefy" + zIndex + " zapisany indeks strefy " + frame.getPresetIndex());
                        } else {
                            if (PacketBuilder.readCountA(incoming) == 3) {
                                showError(incoming);
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        });

    }

    public void syncChannels() {
        // Reads 512 values from one type-15 reply of channelOffset plus 512 bytes into the lines'
        // fade times. ConnectTask queues it last, so every earlier read has finished when it runs.
        // It sets synced even after an IOException, which ends ConnectTask's wait.
        executor.submit(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = DeviceRegistry.getSelectedDevice().getStatusCode();
                    ByteBuffer sizes = ByteBuffer.allocate(PacketBuilder.channelOffset);
                    PacketBuilder.writeChannelValuesQuery(sizes, device_id);
                    os = socket.getOutputStream();
                    os.write(sizes.array(), 0, PacketBuilder.channelOffset);
                    byte[] recp = new byte[PacketBuilder.channelOffset + 512];
                    is = socket.getInputStream();
                    readReply(is, recp);
                    ByteBuffer recc = ByteBuffer.wrap(recp);
                    if (PacketBuilder.readCountA(recc) == 15) {
                        ArrayList<Frame> frames = DeviceRegistry.getSelectedDevice().getConfig().getLines();
                        // The values start at the end of PortLayout's third range and are applied
                        // to the lines in order.
                        int[] widths = PacketBuilder.readIntArray(recc, PacketBuilder.PortLayout.thirdRange.getEnd(), 512);
                        for (int i = 0; i < widths.length; i++) {
                            frames.get(i).setFadeTime(widths[i]);
                        }

                    } else {
                        if (PacketBuilder.readCountA(recc) == 3)
                            showError(recc);
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
                synced = true;
                lock.release();

            }
        });

    }

    public void sendMovement(final Device device, final int command, final int sub) {
        // Sends command and sub in a packet of channelOffset plus 1 bytes from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.channelOffset + 1);
                    PacketBuilder.writeMovementBytes(send, device_id, command, sub);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.channelOffset + 1);
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();
    }

    public void sendMovement(final Device device, final int command) {
        // Same as the three-argument form without sub, using a levelOffset-byte packet.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.levelOffset);
                    PacketBuilder.writeMovementBytes(send, device_id, command);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.levelOffset);
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();

    }

    public void sendFadeValues(final Device device, final int index, final int value) {
        // Builds the same packet as one step of syncZone's frame loop, with value in the
        // frame-number slot, and sends it from its own thread.
        new Thread(new Runnable() {
            InputStream is;
            OutputStream os;

            @Override
            public void run() {

                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {

                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.idOffset);
                    PacketBuilder.writeProgramFrame(send, device_id, index, value);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.idOffset);
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();
            }
        }).start();

    }

    /**
     * Written by executor and worker threads and read in ConnectTask's spin loop; volatile makes
     * each write visible to that loop.
     */
    volatile boolean synced = false;
    /**
     * Static and single-threaded: the tasks queued by every controller share one thread and run
     * one at a time in submission order.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so every controller uses the connection opened by the latest ConnectTask; logout
     * closes it.
     */
    private static Socket socket;
    /**
     * Each TCP exchange holds this semaphore from its first write to its last read. With a single
     * permit, this keeps the request and reply of one exchange from interleaving with those of
     * another.
     */
    private Semaphore lock;
    /**
     * Registry singleton that holds the device list, the selection and the status text.
     */
    final DeviceRegistry appState = DeviceRegistry.getInstance();
    /**
     * The application context when built with a context, used for broadcasts, strings, toasts and
     * preferences.
     */
    Context context;
    Handler handler;

    public void searchDevices() {
        // Clears the device list, broadcasts one discovery request, and turns each reply into a
        // Device that is added to the registry with a found_device broadcast. The socket's 1 s
        // timeout normally ends the search: the first wait longer than a second throws
        // SocketTimeoutException, which is caught below.
        appState.clearDevices();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This search's own socket, so no other thread's socket is used or closed here.
                try (DatagramSocket datagramSocket = new DatagramSocket(null)) {
                    // The target comes from saved preferences, with the limited broadcast address
                    // as default; setBroadcast(true) lets the socket send to a broadcast address.
                    InetAddress target = InetAddress.getByName(new PreferencesStore(context).getDeviceAddress("255.255.255.255"));

                    datagramSocket.setReuseAddress(true);
                    datagramSocket.setBroadcast(true);
                    datagramSocket.setSoTimeout(1000);
                    int length = PacketBuilder.textOffset;
                    ByteBuffer packet = ByteBuffer.allocate(length);
                    packet.order(ByteOrder.LITTLE_ENDIAN);
                    PacketBuilder.writeDiscoveryRequest(packet);
                    DatagramPacket wake = new DatagramPacket(packet.array(), length, target, 50000);
                    datagramSocket.send(wake);

                    int bufsize = PacketBuilder.listOffset;
                    byte[] buf = new byte[bufsize];
                    DatagramPacket pack = new DatagramPacket(buf, bufsize);
                    datagramSocket.setBroadcast(false);
                    datagramSocket.receive(pack);
                    ByteBuffer discovered = ByteBuffer.wrap(pack.getData());

                    // every answer of the discovery type and full length describes one device
                    while (PacketBuilder.readByteA(discovered) == 4 && PacketBuilder.readUnsignedShort(discovered,
                            PacketBuilder.ChannelLayout.fifthRange) == PacketBuilder.listOffset) {
                        String macAddress = PacketBuilder.readMacAddress(discovered, PacketBuilder.DeviceLayout.thirdRange);

                        InetAddress address = PacketBuilder.readInetAddress(discovered, PacketBuilder.DeviceLayout.eleventhRange);
                        InetAddress secondary = PacketBuilder.readInetAddress(discovered, PacketBuilder.DeviceLayout.fourteenthRange);

                        String ip = PacketBuilder.readIpString(discovered, PacketBuilder.DeviceLayout.twelfthRange);
                        String notes = PacketBuilder.readIpString(discovered, PacketBuilder.DeviceLayout.fifteenthRange);

                        InetAddress subnet = PacketBuilder.readInetAddress(discovered, PacketBuilder.DeviceLayout.thirteenthRange);
                        InetAddress broadcast = PacketBuilder.readInetAddress(discovered, PacketBuilder.DeviceLayout.sixteenthRange);

                        String stationType = PacketBuilder.readString(discovered, PacketBuilder.DeviceLayout.secondRange).trim();

                        boolean dhcp = PacketBuilder.readBoolean(discovered, PacketBuilder.DeviceLayout.fourthRange);
                        int port = PacketBuilder.readInt(discovered, PacketBuilder.DeviceLayout.sixthRange);
                        double temperature = PacketBuilder.readDecimal(discovered, PacketBuilder.DeviceLayout.seventhRange);
                        double voltage = PacketBuilder.readDecimal(discovered, PacketBuilder.DeviceLayout.ninthRange);

                        Device device = new Device(macAddress, address, ip, subnet, stationType, dhcp, port, temperature, voltage);

                        device.setBroadcastAddress(broadcast);
                        device.setBackupAddress(secondary);
                        device.setNotes(notes);
                        Span flagsRange = PacketBuilder.DeviceLayout.fifthRange;
                        PacketBuilder.readUnsignedByte(discovered, flagsRange.getStart());
                        PacketBuilder.readFlagsInto(discovered, device, flagsRange.getStart());
                        // A value of 1 in the second byte marks the device as modified.
                        if (PacketBuilder.readByteB(discovered) == 1) device.setModified(true);

                        appState.addDevice(device);
                        Intent intent = new Intent();
                        intent.setAction("pl.solnolix.action.found_device");
                        context.sendBroadcast(intent);
                        bufsize = PacketBuilder.listOffset;
                        buf = new byte[bufsize];
                        pack = new DatagramPacket(buf, bufsize);
                        datagramSocket.receive(pack);
                        discovered = ByteBuffer.wrap(pack.getData());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public void sendZoneSettings(final Device device, final int index, final int left,
                                 final int right, final int delay, final int timing) {
        // Sends one zone's start and end channels, delay and timing in a flagOffset-byte packet
        // with a countOffset-byte reply. SyncTask and syncAllZones pass the preset's duration as
        // delay and its position as timing.
        executor.submit(new Runnable() {
            OutputStream os;
            private InputStream is;
            int zoneCount = 16;

            @Override
            public void run() {
                try {
                    lock.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    int device_id = device.getStatusCode();
                    ByteBuffer send = ByteBuffer.allocate(PacketBuilder.flagOffset);
                    PacketBuilder.writeZoneSettings(send, device_id, index, left, right, delay, timing);
                    os = socket.getOutputStream();
                    os.write(send.array(), 0, PacketBuilder.flagOffset);
                    byte[] rec = new byte[PacketBuilder.countOffset];
                    is = socket.getInputStream();
                    readReply(is, rec);
                    ByteBuffer incoming = ByteBuffer.wrap(rec);
                    if (PacketBuilder.readCountA(incoming) == 3)
                        showError(incoming);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                lock.release();

            }
        });

    }

    public DeviceController() {
        // Sets only the lock, and only when a device is selected. context and handler stay null,
        // so broadcasts and toasts need an instance built with the Context constructor.
        if (DeviceRegistry.getSelectedDevice() != null) {
            lock = DeviceRegistry.getInstance().getLock();
        }
    }


}
