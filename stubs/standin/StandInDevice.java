// A stand-in for the lighting controller hardware ("the device"). It speaks the app's own protocol
// (as app/sender/PacketBuilder writes and reads it, all fields little-endian) on loopback and keeps
// the device state in memory, for tests and the start command. JDK only, no Android classes.
//
// Ports: UDP 50000 (discovery, commands, pushes), TCP 50002 (login, one request per connection),
// TCP 50001 (session, many requests per connection). Bind it to an address of its own such as
// 127.0.0.2: the app binds UDP 50000 on the wildcard address, so a push sent to 127.0.0.1:50000
// reaches the app, and a datagram sent to 127.0.0.2:50000 reaches the stand-in (most specific bind).
// Broadcasts to 255.255.255.255 do NOT reach a socket bound to 127.0.0.2: discover it by unicast.
//
// State: every written packet is kept as sent, keyed by (type, index at 12..13, length), and a read
// is answered from the packet of the same (type, index, reply length). Type 16 (18-byte zone settings
// vs 32-byte input label) and type 15 (528-byte value table, 17-byte single value, 32-byte program
// label) carry more than one layout, which the length keeps apart.
//
// Session framing: a request is framed by its size field (bytes 10..11). Bytes that do not start a
// header (int 387) are skipped; this absorbs zero padding sent behind the size the field gives
// (sendMovement(dev,cmd): size 16, 24 sent).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.*;

public final class StandInDevice implements AutoCloseable {
    public static final int UDP_PORT = 50000, SESSION_PORT = 50001, LOGIN_PORT = 50002;
    /**
     * Error index put in bytes 6..7 of every type-3 reply (wrong password, unknown session, not
     * logged in, wrong old admin password). The app shows R.array.errs[index]; index 1 is its
     * "Wrong password" entry.
     */
    public static final int ERROR_INDEX = 1;
    static final int MAGIC = 387, ACK = 1, ERROR = 3, ACCESS_WRITE = 1, ACCESS_READ = 2, ALL = 0xFFFF;
    static final Charset TEXT = Charset.forName("ISO-8859-2");
    /** LookupTables.readReplySizes: reply length of a read (num 2) per type; 16 and 17 are overridden. */
    static final int[] READ_SIZE = {0, 0, 0, 0, 0, 0, 12, 12, 0, 0, 68, 32, 80, 32, 32, 32, 32, 32, 80, 80,
            28, 20, 20, 24, 19, 18, 16, 80, 80, 16};

    private final InetAddress address;
    private final int udpPort, sessionPort, loginPort;
    private String stationName, adminPassword;
    private byte[] ipAddress, netMask = {(byte) 255, 0, 0, 0}, gateway;
    private boolean dhcp, modified;

    private final Map<Long, byte[]> state = new HashMap<>();      // (type, index, length) -> packet
    private final Map<Integer, byte[]> last = new HashMap<>();    // type<<16|index -> last packet
    private final Map<Integer, byte[]> lastUdp = new HashMap<>(); // UDP byte 6 -> last datagram
    private final List<byte[]> received = new ArrayList<>();      // every request, TCP and UDP
    private final Map<Integer, Integer> counts = new HashMap<>(); // TCP type -> requests
    private final Map<Integer, Integer> sessions = new HashMap<>(); // session id -> access mode
    private int nextSession = 1, failNext = -1;
    private volatile boolean verbose, running, splitNext;

    private DatagramSocket udp;
    private ServerSocket sessionServer, loginServer;
    private Thread[] acceptors = {};
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<>());

    public StandInDevice(InetAddress address, String stationName, String adminPassword) {
        this(address, stationName, adminPassword, UDP_PORT, SESSION_PORT, LOGIN_PORT);
    }

    public StandInDevice(InetAddress address, String stationName, String adminPassword,
                         int udpPort, int sessionPort, int loginPort) {
        this.address = address;
        this.stationName = stationName;
        this.adminPassword = adminPassword == null ? "admin" : adminPassword;
        this.udpPort = udpPort;
        this.sessionPort = sessionPort;
        this.loginPort = loginPort;
        this.ipAddress = address.getAddress();
        this.gateway = address.getAddress();
        seed();
    }

    /** Initial state: zones 0..3 shown at list positions 0..3, 4 scenes each (the 4th a slider). */
    private void seed() {
        for (int z = 0; z < 16; z++) {
            byte[] zone = packet(16, z, 18);
            zone[16] = (byte) (z < 4 ? z : 255);   // list position, 255 = hidden
            zone[17] = 4;                          // grid size (Preset.position default)
            put(zone);
            put(text(packet(13, z, 32), 16, "Zone " + (z + 1)));
        }
        for (int s = 0; s < 512; s++) {
            byte[] scene = packet(17, s, 20);
            boolean assigned = s < 16;
            scene[16] = (byte) (assigned ? (s % 4 == 3 ? 2 : 1) : 0); // 2 = slider, 1 = button
            scene[17] = (byte) (assigned ? s / 4 : 255);               // zone
            putShort(scene, 18, assigned ? s % 4 : 0);                 // sort order
            put(scene);
            put(text(packet(14, s, 32), 16, "Scene " + (s + 1)));
        }
        put(packet(15, ALL, 528));                                     // 512 scene values, all 0
        byte[] config = packet(10, ALL, 68);                           // writeNameFields layout
        config[64] = 2;                                                // no client active
        putShort(config, 65, 4095);
        config[67] = (byte) 0xFF;
        put(config);
        put(text(packet(11, 4095, 32), 16, stationName));
    }

    // ---------------------------------------------------------------- lifecycle

    public synchronized void start() throws IOException {
        if (running) return;
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);                 // before bind: the app binds 50000 with reuse too
        udp.bind(new InetSocketAddress(address, udpPort));
        sessionServer = server(sessionPort);
        loginServer = server(loginPort);
        running = true;
        daemon("standin-udp", this::udpLoop);
        acceptors = new Thread[]{daemon("standin-session", () -> acceptLoop(sessionServer, true)),
                daemon("standin-login", () -> acceptLoop(loginServer, false))};
    }

    public void stop() {
        running = false;
        closeQuietly(udp);
        closeQuietly(sessionServer);
        closeQuietly(loginServer);
        // A closed server socket keeps its port until the thread in accept() has left it.
        for (Thread t : acceptors) {
            try {
                t.join(2000);
            } catch (InterruptedException ignored) {
            }
        }
        synchronized (clients) {
            for (Socket s : clients) closeQuietly(s);
            clients.clear();
        }
    }

    @Override
    public void close() {
        stop();
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private ServerSocket server(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(address, port));
        return s;
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- TCP

    private void acceptLoop(ServerSocket server, boolean session) {
        while (running) {
            try {
                Socket s = server.accept();
                clients.add(s);
                daemon(session ? "standin-session-conn" : "standin-login-conn", () -> {
                    try (s) {
                        if (session) serveSession(s); else serveLogin(s);
                    } catch (IOException ignored) {
                    } finally {
                        clients.remove(s);
                    }
                });
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    /** One 28-byte login request per connection, one 12-byte reply. */
    private void serveLogin(Socket s) throws IOException {
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        byte[] req = new byte[28];
        int len = 0, n;
        while (len < req.length && (n = in.read(req, len, req.length - len)) > 0) len += n;
        if (len < 12) return;
        byte[] reply = handleLogin(req);
        s.getOutputStream().write(reply);
        s.getOutputStream().flush();
    }

    /** Frames requests by the size field, answers each with exactly one write. */
    private void serveSession(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        byte[] buf = new byte[8192];
        int len = 0, n;
        while (running && (n = in.read(buf, len, buf.length - len)) > 0) {
            len += n;
            int pos = 0;
            while (true) {
                while (pos + 4 <= len && intAt(buf, pos) != MAGIC) pos++;   // skip padding
                if (len - pos < 12) break;
                int size = Math.max(12, u16(buf, pos + 10));
                if (size > 4096) { pos++; continue; }                      // not a header
                if (len - pos < size) break;                               // wait for the rest
                byte[] req = Arrays.copyOfRange(buf, pos, pos + size);
                pos += size;
                byte[] reply = handleSession(req);
                int first = splitNext && reply.length > 12 ? 12 : reply.length;   // splitNext(): header first
                out.write(reply, 0, first);
                out.flush();
                if (first < reply.length) {
                    splitNext = false;
                    pause(50);
                    out.write(reply, first, reply.length - first);
                    out.flush();
                }
            }
            System.arraycopy(buf, pos, buf, 0, len - pos);
            len -= pos;
        }
    }

    synchronized byte[] handleLogin(byte[] r) {
        int type = u16(r, 4);
        record(r, "login");
        if (failNext >= 0) return failure(type, 0);
        String pw = str(r, 12, 16);
        int access = type == 5 && pw.equals(adminPassword) ? ACCESS_WRITE
                : type == 6 && clientMatches(pw) ? ACCESS_READ : 0;
        if (access == 0) return header(12, ERROR, ERROR_INDEX, 0);
        int sid = nextSession;
        nextSession = nextSession >= 0xFFFE ? 1 : nextSession + 1;        // never 0 or FFFF
        sessions.put(sid, access);
        return header(12, ACK, access, sid);
    }

    synchronized byte[] handleSession(byte[] r) {
        int type = u16(r, 4), num = u16(r, 6), sid = u16(r, 8);
        int index = r.length >= 14 ? u16(r, 12) : ALL;
        record(r, "session");
        if (failNext >= 0) return failure(type, sid);
        if (!sessions.containsKey(sid)) return header(12, ERROR, ERROR_INDEX, sid);
        if (type == 4) return header(12, ACK, num, sid);                   // ping
        if (type == 7) {                                                  // logout
            sessions.remove(sid);
            return header(12, ACK, num, sid);
        }
        if (num == ACCESS_READ) return readReply(type, index, num, sid);
        // Any write (num 1) or command (num 0): apply it, keep it, ACK it.
        if (type == 9 && r.length >= 48) {                                 // old 16..31, new 32..47
            if (!str(r, 16, 16).equals(adminPassword)) return header(12, ERROR, ERROR_INDEX, sid);
            adminPassword = str(r, 32, 16);
        }
        if (type == 11 && r.length >= 32) stationName = str(r, 16, 16);
        if (type == 15 && r.length == 17 && index < 512) get(15, ALL, 528)[16 + index] = r[16];
        put(r);
        return header(12, ACK, num, sid);
    }

    private byte[] readReply(int type, int index, int num, int sid) {
        int n = type == 15 && index == ALL ? 528 : type == 16 ? 18 : type == 17 ? 20
                : type >= 0 && type < READ_SIZE.length && READ_SIZE[type] > 0 ? READ_SIZE[type] : 12;
        byte[] out = new byte[n];
        byte[] src = state.get(key(type, index, n));
        if (src != null) System.arraycopy(src, 0, out, 0, n);
        else if (n >= 16) putShort(out, 14, 255);
        System.arraycopy(header(12, type, num, sid), 0, out, 0, 12);
        if (n >= 14) putShort(out, 12, index);
        return out;
    }

    private byte[] failure(int type, int sid) {
        int e = failNext;
        failNext = -1;
        return header(12, ERROR, e, sid);
    }

    private boolean clientMatches(String pw) {
        byte[] c = get(10, ALL, 68);
        for (int u = 0; u < 3; u++)
            if ((c[64] & (4 << u)) != 0 && str(c, 16 + 16 * u, 16).equals(pw)) return true;
        return false;
    }

    private void record(byte[] r, String where) {
        received.add(r.clone());
        counts.merge(u16(r, 4), 1, Integer::sum);
        if (verbose) System.out.printf("[standin] %s type=%d num=%d sid=%d index=%d length=%d%n", where,
                u16(r, 4), u16(r, 6), u16(r, 8), r.length >= 14 && where.equals("session") ? u16(r, 12) : -1, r.length);
    }

    // ---------------------------------------------------------------- UDP

    private void udpLoop() {
        byte[] buf = new byte[2048];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] reply = handleUdp(Arrays.copyOf(p.getData(), p.getLength()), p.getSocketAddress());
                if (reply != null) udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    synchronized byte[] handleUdp(byte[] p, SocketAddress from) {
        if (p.length < 16 || !new String(p, 0, 6, TEXT).equals("PXM333")) return null;
        int cmd = p[6] & 0xFF;
        received.add(p.clone());
        lastUdp.put(cmd, p.clone());
        if (verbose) System.out.printf("[standin] udp cmd=%d sub=%d from=%s length=%d%n", cmd, p[7] & 0xFF, from, p.length);
        if (cmd == 3) return discoveryReply();
        if (cmd == 5 && p.length >= 64) {                      // writeNetworkConfig layout
            netMask = Arrays.copyOfRange(p, 32, 36);
            ipAddress = Arrays.copyOfRange(p, 36, 40);
            gateway = Arrays.copyOfRange(p, 40, 44);
            dhcp = p[44] == 1;
            stationName = str(p, 48, 16);
            modified = true;                                   // byte 7 of the discovery reply
            return command(16, 5, 0);
        }
        return null;                                           // 7 (sendRefresh), 10 (sendUdpCommand)
    }

    /** The 72-byte reply as DeviceController.searchDevices reads it (DeviceLayout). */
    private byte[] discoveryReply() {
        byte[] d = command(72, 4, modified ? 1 : 0);
        text(d, 16, stationName);
        byte[] a = address.getAddress();
        byte[] mac = {2, 0, a[0], a[1], a[2], a[3]};
        System.arraycopy(mac, 0, d, 32, 6);
        d[38] = (byte) (dhcp ? 1 : 0);
        d[39] = (byte) (get(10, ALL, 68)[64] & 0x1C);          // client lock flags 0x04/0x08/0x10
        System.arraycopy(a, 0, d, 40, 4);                      // device key (registry key)
        d[44] = 5;  d[45] = 31;                                // temperature 31.5
        d[46] = 0;  d[47] = 12;                                // voltage 12.0
        System.arraycopy(a, 0, d, 48, 4);                      // the address the app will use
        System.arraycopy(netMask, 0, d, 52, 4);
        System.arraycopy(gateway, 0, d, 56, 4);
        System.arraycopy(netMask, 0, d, 60, 4);                // shown as net mask
        System.arraycopy(ipAddress, 0, d, 64, 4);              // shown as IP address
        System.arraycopy(gateway, 0, d, 68, 4);                // shown as gateway
        return checksum(d);
    }

    /** UDP type 8 to to:50000, 512 per-scene state bytes at 16..527 (listenForUpdates). */
    public void pushStates(InetAddress to, byte[] states512) throws IOException {
        byte[] p = command(528, 8, 0);
        System.arraycopy(states512, 0, p, 16, Math.min(512, states512.length));
        udp.send(new DatagramPacket(checksum(p), p.length, to, UDP_PORT));
    }

    /** UDP type 9 to to:50000, 64 level bytes at 20..83 (listenForDevices). */
    public void pushLevels(InetAddress to, byte[] levels64) throws IOException {
        byte[] p = command(84, 9, 0);
        System.arraycopy(levels64, 0, p, 20, Math.min(64, levels64.length));
        udp.send(new DatagramPacket(checksum(p), p.length, to, UDP_PORT));
    }

    // ---------------------------------------------------------------- accessors for tests

    public synchronized byte[] stored(int type, int index) { byte[] p = last.get(type << 16 | index); return p == null ? null : p.clone(); }
    public synchronized String zoneName(int zone) { return str(get(13, zone, 32), 16, 16); }
    public synchronized int zonePosition(int zone) { return get(16, zone, 18)[16] & 0xFF; }
    public synchronized int zoneGridSize(int zone) { return get(16, zone, 18)[17] & 0xFF; }
    public synchronized String sceneName(int scene) { return str(get(14, scene, 32), 16, 16); }
    public synchronized int sceneSlider(int scene) { return get(17, scene, 20)[16] & 0xFF; }
    public synchronized int sceneZone(int scene) { return get(17, scene, 20)[17] & 0xFF; }
    public synchronized int sceneOrder(int scene) { return u16(get(17, scene, 20), 18); }
    public synchronized int sceneValue(int scene) { return get(15, ALL, 528)[16 + scene] & 0xFF; }
    public synchronized String adminPassword() { return adminPassword; }
    public synchronized String stationName() { return stationName; }
    /** user 0..2 = the three client passwords at 16, 32, 48 of the type-10 record. */
    public synchronized String clientPassword(int user) { return str(get(10, ALL, 68), 16 + 16 * user, 16); }
    public synchronized boolean clientActive(int user) { return (get(10, ALL, 68)[64] & (4 << user)) != 0; }
    public synchronized void setClientPassword(int user, String password, boolean active) {
        byte[] c = get(10, ALL, 68);
        Arrays.fill(c, 16 + 16 * user, 32 + 16 * user, (byte) 0);
        text(c, 16 + 16 * user, password);
        c[64] = (byte) (active ? c[64] | 4 << user : c[64] & ~(4 << user));
    }
    public synchronized List<byte[]> received() { List<byte[]> l = new ArrayList<>(); for (byte[] p : received) l.add(p.clone()); return l; }
    public synchronized byte[] lastUdp(int command) { byte[] p = lastUdp.get(command); return p == null ? null : p.clone(); }
    /** Number of TCP requests (login and session ports) of this type. */
    public synchronized int requestCount(int type) { return counts.getOrDefault(type, 0); }
    public synchronized boolean hasSession(int sid) { return sessions.containsKey(sid); }
    /** The next TCP reply (either port) is a 12-byte type-3 error with this index. */
    public synchronized void failNext(int errorIndex) { failNext = errorIndex; }
    /** The next session reply longer than 12 bytes comes in two parts: its header, then 50 ms later the rest. */
    public void splitNext() { splitNext = true; }

    // ---------------------------------------------------------------- packets

    private static long key(int type, int index, int length) { return (long) type << 32 | (long) index << 16 | length; }
    private void put(byte[] p) { state.put(key(u16(p, 4), u16(p, 12), p.length), p); last.put(u16(p, 4) << 16 | u16(p, 12), p); }
    private byte[] get(int type, int index, int length) {
        byte[] p = state.get(key(type, index, length));
        return p != null ? p : packet(type, index, length);       // blank, not stored
    }

    /** A write packet: header (num 1), index at 12..13, 255 (FFFF for index FFFF) at 14..15. */
    private static byte[] packet(int type, int index, int length) {
        byte[] p = header(length, type, ACCESS_WRITE, 0);
        putShort(p, 12, index);
        putShort(p, 14, index == ALL ? ALL : 255);
        return p;
    }

    /** The 12-byte data header of writePacketHeader: int 387, type, num, session id, size. */
    private static byte[] header(int length, int type, int num, int sid) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(MAGIC).putShort((short) type).putShort((short) num).putShort((short) sid).putShort((short) length);
        return b.array();
    }

    /** The 16-byte UDP command header of writeCommandHeader; the checksum is added by checksum(). */
    private static byte[] command(int length, int cmd, int sub) {
        byte[] p = new byte[length];
        System.arraycopy("PXM333".getBytes(TEXT), 0, p, 0, 6);
        p[6] = (byte) cmd;
        p[7] = (byte) sub;
        putShort(p, 8, ALL);
        putShort(p, 10, length);
        return p;
    }

    /** PacketBuilder.checksum: negated sum of all little-endian words, stored at 12..15. */
    private static byte[] checksum(byte[] p) {
        int sum = 0;
        for (int i = 0; i + 4 <= p.length; i += 4) sum += intAt(p, i);
        ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).putInt(12, -sum);
        return p;
    }

    private static byte[] text(byte[] p, int off, String s) {
        byte[] t = s.getBytes(TEXT);
        System.arraycopy(t, 0, p, off, Math.min(16, t.length));
        return p;
    }

    /** ISO-8859-2 text of at most max bytes, cut at the first NUL. */
    private static String str(byte[] p, int off, int max) {
        int end = off;
        while (end < Math.min(p.length, off + max) && p[end] != 0) end++;
        return new String(p, off, end - off, TEXT);
    }

    private static int u16(byte[] p, int o) { return (p[o] & 0xFF) | (p[o + 1] & 0xFF) << 8; }
    private static int intAt(byte[] p, int o) { return u16(p, o) | u16(p, o + 2) << 16; }
    private static void putShort(byte[] p, int o, int v) { p[o] = (byte) v; p[o + 1] = (byte) (v >> 8); }

    /** Args: [bind address, default 127.0.0.2] [admin password, default "admin"]. Runs until killed. */
    public static void main(String[] args) throws Exception {
        InetAddress addr = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.2");
        String pw = args.length > 1 ? args[1] : "admin";
        StandInDevice d = new StandInDevice(addr, "StandIn", pw);
        d.setVerbose(true);
        d.start();
        Runtime.getRuntime().addShutdownHook(new Thread(d::stop));
        System.out.printf("[standin] lighting controller stand-in on %s: UDP %d, TCP %d session, TCP %d login; "
                + "admin password \"%s\"; discover it by unicast to %s:%d%n",
                addr.getHostAddress(), UDP_PORT, SESSION_PORT, LOGIN_PORT, pw, addr.getHostAddress(), UDP_PORT);
        Thread.currentThread().join();
    }
}
