/*
 * StandInDvr - a stand-in for the DVR device's server.
 *
 * The real server runs on the recorder and can't be had here, so this small plain-Java program
 * takes its place for the app's live-view and archive jobs and for manual runs. It is written
 * from what the app's VideoConnection (port P), CmdConnection (port P+1) and CheckConnection send
 * and read: every message has an 8-byte header (code, then payload length, both little-endian
 * 32-bit) and a payload laid out as the app's Message classes read and write it. It is not the
 * device's software and answers only what the app uses; every answer is built from what it was
 * sent and from its own state (settings, console, camera PTZ state), never canned.
 *
 * Times on the wire are Windows FILETIME values (100 ns units since 1601-01-01 UTC).
 * Frames are JPEG key frames drawn per camera: name, time, PTZ position, the asked zoom rect and a
 * mark moving with the time; with delta frames on, a camera's first live frame is a key frame and
 * the next ones carry only the 8x8 blocks that changed.
 *
 * Run: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.StandInDvr
 *        -Dexec.args="--port 9000 --user admin --password 1234 --cameras 'Cam 1,Cam 2' --ptz 1
 *                     --inputs 'In 1,In 2' --outputs 'Out 1'"
 * then type console commands (help lists them). Tests use the constructor, start(0) and stop().
 */
package standin;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.*;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class StandInDvr {

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    /** Protocol number the stand-in reports in its challenges and auth answers. */
    private static final int PROTOCOL = 5;
    /** FILETIME of the Java epoch, in milliseconds. */
    private static final long EPOCH_DIFF_MS = 11644473600000L;
    /** Archive "recording" rate: one frame every 200 ms. */
    private static final long ARCHIVE_STEP = 200L * 10_000L;
    private static final int MAX_FPS = 25, DEFAULT_W = 352, DEFAULT_H = 288, NORM = 10000;

    private final String user, password;
    private final String[] cameras, inputs, outputs;
    private final boolean[] ptz, inputOn, outputOn;
    private final double[][] ptzState;          // per camera: pan, tilt (degrees), zoom factor
    private final int[] lastPreset;
    private final TreeMap<Long, String> bookmarks = new TreeMap<>();  // FILETIME -> title
    private volatile long motionMask, recordingMask;
    private volatile int subProtocol = 0x01;
    private volatile boolean verbose, deltaFrames;

    private final Set<VideoSession> videoSessions = ConcurrentHashMap.newKeySet();
    private final Set<CmdSession> cmdSessions = ConcurrentHashMap.newKeySet();
    private final AtomicLong liveFrames = new AtomicLong(), archiveFrames = new AtomicLong();
    private volatile int lastFps = -1, lastQuality = -1, lastCodec = -1, lastArchiveCmd = -1;
    private volatile long lastCameraMask = -1;
    private ServerSocket videoServer, cmdServer;
    private ScheduledExecutorService timer;
    private final SecureRandom random = new SecureRandom();

    public StandInDvr(String user, String password, String[] cameraNames, boolean[] ptz,
                      String[] inputNames, String[] outputNames) {
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        this.cameras = cameraNames.clone();
        this.inputs = inputNames == null ? new String[0] : inputNames.clone();
        this.outputs = outputNames == null ? new String[0] : outputNames.clone();
        if (cameras.length > 32 || inputs.length > 32 || outputs.length > 32)
            throw new IllegalArgumentException("at most 32 cameras, inputs and outputs (32-bit masks)");
        this.ptz = Arrays.copyOf(ptz == null ? new boolean[0] : ptz, cameras.length);
        this.inputOn = new boolean[inputs.length];
        this.outputOn = new boolean[outputs.length];
        this.ptzState = new double[cameras.length][];
        this.lastPreset = new int[cameras.length];
        for (int i = 0; i < cameras.length; i++) { ptzState[i] = new double[] {0, 0, 1}; lastPreset[i] = -1; }
    }

    // ------------------------------------------------------------------ public API

    /** Adds a bookmark at a Java time (ms since 1970 UTC); the wire carries it as FILETIME. */
    public void addBookmark(long javaMillis, String title) {
        synchronized (bookmarks) { bookmarks.put(toFileTime(javaMillis), title == null ? "" : title); }
    }

    /** Sub-protocol announced to clients; below 0x33 the app uses MessageCamMask/ArchSeek2,
     *  from 0x33 MessageVideoEnabled/ArchSeekEx. Default 0x01. Set before clients connect. */
    public void setSubProtocol(int subProtocol) { this.subProtocol = subProtocol; }

    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    /** Live frames after a camera's first (key) frame as delta frames. Set before clients connect. */
    public void setDeltaFrames(boolean deltaFrames) { this.deltaFrames = deltaFrames; }

    /** Binds the video port P and the command port P+1 on 127.0.0.1; port 0 picks a free pair. Returns P. */
    public int start(int port) throws IOException { return start("127.0.0.1", port); }

    public synchronized int start(String bindAddress, int port) throws IOException {
        if (videoServer != null) throw new IllegalStateException("already started");
        InetAddress addr = InetAddress.getByName(bindAddress);
        for (int attempt = 0; ; attempt++) {
            ServerSocket v = new ServerSocket();
            v.setReuseAddress(true);
            v.bind(new InetSocketAddress(addr, port), 50);
            int p = v.getLocalPort();
            try {
                ServerSocket c = new ServerSocket();
                c.setReuseAddress(true);
                c.bind(new InetSocketAddress(addr, p + 1), 50);
                videoServer = v;
                cmdServer = c;
                break;
            } catch (IOException | IllegalArgumentException e) {   // P+1 taken or past 65535
                v.close();
                if (port != 0 || attempt > 50) throw e;
            }
        }
        ServerSocket vs = videoServer, cs = cmdServer;
        timer = Executors.newScheduledThreadPool(2, r -> daemon(r, "standin-frames"));
        daemon(() -> acceptLoop(vs, true), "standin-video-accept").start();
        daemon(() -> acceptLoop(cs, false), "standin-cmd-accept").start();
        return videoServer.getLocalPort();
    }

    public synchronized void stop() {
        closeQuietly(videoServer);
        closeQuietly(cmdServer);
        for (VideoSession s : videoSessions) s.close();
        for (CmdSession s : cmdSessions) s.close();
        if (timer != null) timer.shutdownNow();
        videoServer = cmdServer = null;
        timer = null;
    }

    /** Console: an input alarm goes on or off; sent as MessageNotify 12/13 to logged-in command clients. */
    public void raiseInput(int input, boolean on) {
        if (input < 0 || input >= inputs.length) throw new IllegalArgumentException("no input " + input);
        synchronized (inputOn) { inputOn[input] = on; }
        broadcastNotify(on ? 12 : 13, input);
    }

    /** Console: cameras with motion; pushed as MessageServerStateNotify to clients that asked for state. */
    public void setMotionMask(long mask) {
        motionMask = mask & allCameras();
        pushState();
    }

    /** Console: cameras recording; pushed as MessageServerStateNotify, and MessageNotify 21/20 for each
     *  changed camera to clients that enabled rec-state notifications (MessageRecStateCmd). */
    public void setRecordingMask(long mask) {
        long old = recordingMask;
        recordingMask = mask & allCameras();
        pushState();
        for (int i = 0; i < cameras.length; i++) {
            long bit = 1L << i;
            if (((old ^ recordingMask) & bit) == 0) continue;
            int code = (recordingMask & bit) != 0 ? 21 : 20;
            for (CmdSession s : cmdSessions) if (s.authed && s.recNotify) s.send(notify(code, i));
        }
    }

    public boolean outputState(int output) { synchronized (outputOn) { return outputOn[output]; } }
    public boolean inputState(int input) { synchronized (inputOn) { return inputOn[input]; } }
    /** {pan degrees, tilt degrees, zoom factor} of a camera (non-PTZ cameras stay at 0, 0, 1). */
    public double[] ptzState(int cam) { synchronized (ptzState) { return ptzState[cam].clone(); } }
    /** Last preset recalled on a camera, -1 if none. */
    public int lastPreset(int cam) { synchronized (ptzState) { return lastPreset[cam]; } }
    public long liveFramesSent() { return liveFrames.get(); }
    public long archiveFramesSent() { return archiveFrames.get(); }
    /** Last MessageVideoFps wire value received on any video connection (-1 before any). */
    public int lastFps() { return lastFps; }
    /** Last MessageQuality key quality received (-1 before any). */
    public int lastQuality() { return lastQuality; }
    /** Last MessageVideoCodec codec received (-1 before any). */
    public int lastCodec() { return lastCodec; }
    /** Live camera mask of the video connection that last changed it (-1 before any). */
    public long lastCameraMask() { return lastCameraMask; }
    /** dwCmd of the last archive request answered (-1 before any). */
    public int lastArchiveCmd() { return lastArchiveCmd; }
    public int videoClients() { return videoSessions.size(); }
    public int commandClients() { return cmdSessions.size(); }

    public static long toFileTime(long javaMillis) { return (javaMillis + EPOCH_DIFF_MS) * 10_000L; }
    public static long toJavaMillis(long fileTime) { return fileTime / 10_000L - EPOCH_DIFF_MS; }

    // ------------------------------------------------------------------ sessions

    private void acceptLoop(ServerSocket server, boolean video) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                Session session = video ? new VideoSession(s) : new CmdSession(s);
                daemon(session::readLoop, (video ? "standin-video-" : "standin-cmd-") + s.getPort()).start();
            } catch (IOException e) {
                if (!server.isClosed()) log("accept failed: " + e);
            }
        }
    }

    private abstract class Session {
        final Socket socket;
        final OutputStream out;
        volatile boolean authed;
        byte[] challenge;           // the 96-byte random field last sent, until answered

        Session(Socket socket) throws IOException { this.socket = socket; this.out = socket.getOutputStream(); }

        void readLoop() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                byte[] header = new byte[8];
                while (true) {
                    in.readFully(header);
                    ByteBuffer h = le(header);
                    int code = h.getInt(0), len = h.getInt(4);
                    if (len < 0 || len > (1 << 20)) throw new IOException("bad length " + len);
                    byte[] body = new byte[len];
                    in.readFully(body);
                    // Shorter bodies are padded with zeros so fields past the end read as 0.
                    ByteBuffer b = le(Arrays.copyOf(body, Math.max(len, 256)));
                    try {
                        handle(code, b);
                    } catch (RuntimeException e) {
                        log("message " + code + " failed: " + e);
                    }
                }
            } catch (IOException e) {
                // client went away
            } finally {
                close();
            }
        }

        abstract void handle(int code, ByteBuffer b) throws IOException;

        synchronized boolean send(byte[] message) {
            try {
                out.write(message);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() { closeQuietly(socket); }

        /** Plain MessageLogin/MessageLoginControl: login at 0, password at 30 (30 bytes each).
         *  An empty login asks for the MD5 challenge instead. */
        void plainLogin(ByteBuffer b, int challengeCode) {
            String login = cString(b, 0, 30), pass = cString(b, 30, 30);
            if (login.isEmpty()) {
                sendChallenge(challengeCode);
            } else {
                authorize(login.equals(user) && pass.equals(password));
            }
        }

        /** MessageAuthMd5 (32) / MessageAuthCmdMd5 (45): 96 bytes UTF-16LE random text, then
         *  protocol, sub-protocol and five reserved ints (124 bytes). */
        void sendChallenge(int code) {
            StringBuilder rand = new StringBuilder();
            for (int i = 0; i < 16; i++) rand.append(String.format("%02x", random.nextInt(256)));
            challenge = Arrays.copyOf(rand.toString().getBytes(StandardCharsets.UTF_16LE), 96);
            ByteBuffer p = le(124);
            p.put(challenge).putInt(PROTOCOL).putInt(subProtocol);
            send(message(code, p));
        }

        /** MessageLoginMd5 (31) / MessageLoginControlMd5 (44): UTF-16LE login at 0, UTF-16LE
         *  hex MD5 at 96. The answer must be md5 of the first 128 bytes of
         *  UTF-16LE(md5hex(password)) followed by the challenge field. */
        void md5Login(ByteBuffer b) {
            String login = utf16String(b, 0, 96), auth = utf16String(b, 96, 96);
            boolean ok = false;
            if (challenge != null) {
                byte[] pass = md5Hex(password.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_16LE);
                byte[] all = Arrays.copyOf(pass, pass.length + challenge.length);
                System.arraycopy(challenge, 0, all, pass.length, challenge.length);
                String expected = md5Hex(Arrays.copyOf(all, 128));
                ok = login.equals(user) && auth.equalsIgnoreCase(expected);
            }
            challenge = null;
            authorize(ok);
        }

        abstract void authorize(boolean ok);

        /** MessageAuth (4) / MessageAuthCmd (21), 66 bytes: arch sound, protocol, camera access,
         *  arch camera access, input access, output access, sub-protocol, status, live sound, name[30]. */
        byte[] auth(int code, boolean ok) {
            ByteBuffer p = le(66);
            p.putInt(0).putInt(PROTOCOL)
             .putInt(ok ? (int) allCameras() : 0).putInt(ok ? (int) allCameras() : 0)
             .putInt(ok ? (int) mask(inputs.length) : 0).putInt(ok ? (int) mask(outputs.length) : 0)
             .putInt(subProtocol).putInt(ok ? 0 : 1).putInt(0);
            putName(p, "Stand-in DVR");
            return message(code, p);
        }
    }

    /** One client of the video port: login, configuration, live frames and archive. */
    private final class VideoSession extends Session {
        volatile boolean capture, archive;
        volatile long camMask;
        volatile int fps = 4, quality = 75;
        final int[] codec = new int[32], frameNum = new int[32];
        final int[][] size = new int[32][], rect = new int[32][];
        final BufferedImage[] lastSent = new BufferedImage[32];   // what a delta frame changes
        final Object tickLock = new Object();
        volatile ScheduledFuture<?> ticker;
        long archPos, archMask;
        boolean archFresh = true;
        int archNum;

        VideoSession(Socket s) throws IOException {
            super(s);
            Arrays.fill(codec, 2);
            videoSessions.add(this);
        }

        @Override
        void authorize(boolean ok) {
            authed = ok;
            log("video login " + (ok ? "accepted" : "denied") + " from " + socket.getRemoteSocketAddress());
            send(auth(4, ok));
        }

        @Override
        void handle(int code, ByteBuffer b) throws IOException {
            if (code == 3) { plainLogin(b, 32); return; }
            if (code == 31) { md5Login(b); return; }
            if (!authed) return;
            switch (code) {
                case 5 -> configGet(b.get(0), b.get(1) & 0xFF);
                case 11 -> { capture = b.getInt(0) != 0; Arrays.fill(lastSent, null); reschedule(); }
                case 12 -> { quality = b.getInt(0); lastQuality = quality; }
                case 13 -> setCamMask(b.getInt(0) & 0xFFFFFFFFL);
                case 21 -> { }  // MessageVideoRes: frame size comes from MessageVideoSize instead
                case 22 -> { int v = b.get(0) & 0xFF; lastFps = v; fps = v == 0 ? MAX_FPS : Math.min(v, MAX_FPS); reschedule(); }
                case 40 -> { int cam = b.getInt(0);
                             if (cam >= 0 && cam < 32) setCamMask(b.getInt(4) != 0 ? camMask | (1L << cam) : camMask & ~(1L << cam)); }
                case 42 -> { int cam = b.getInt(0); if (cam >= 0 && cam < 32) codec[cam] = b.getInt(4); lastCodec = b.getInt(4); }
                case 44 -> { int cam = b.getInt(0); if (cam >= 0 && cam < 32) size[cam] = new int[] {b.getInt(4), b.getInt(8)}; }
                case 46 -> { int cam = b.getInt(0);
                             if (cam >= 0 && cam < 32) rect[cam] = new int[] {b.getInt(4), b.getInt(8), b.getInt(12), b.getInt(16), b.getInt(20)}; }
                case 15 -> { archive = b.get(0) != 0; reschedule(); }           // MessageArchEnable
                case 1010 -> { archive = b.getInt(0) != 0; reschedule(); }      // MessageArchEnable2
                case 16 -> archiveMap(b.getInt(0), b.getLong(4), b.getLong(12));
                case 19 -> bookmarkTitle(b.getLong(1));
                case 1011 -> seek(b.getLong(0), b.getInt(8) & 0xFFFFFFFFL);      // MessageArchSeek2
                case 1016 -> seek(b.getLong(0), b.getInt(8) & 0xFFFFFFFFL);      // MessageArchSeekEx, cameras 0-31
                case 1013 -> archiveFrames(1, b.getInt(0), b.getInt(8));         // MessageArchRead2
                case 18 -> frameQuery(b.get(0), b.getInt(1), b.getInt(5) & 0xFFFFFFFFL, b.getInt(9), b.getLong(13));
                default -> log("video: ignored message " + code);
            }
        }

        void setCamMask(long mask) {
            for (int cam = 0; cam < 32; cam++)      // a camera that starts again starts with a key frame
                if ((mask & ~camMask & (1L << cam)) != 0) lastSent[cam] = null;
            camMask = mask & allCameras();
            lastCameraMask = camMask;
        }

        /** MessageConfigGet: 1 camera (6), 2 input (8), 3 output (9), 4 I/O state (7). Items the
         *  DVR does not have get no answer. */
        void configGet(int type, int item) {
            ByteBuffer p;
            switch (type) {
                case 1 -> {
                    if (item >= cameras.length) return;
                    p = le(35).put((byte) item).putInt(ptz[item] ? 1 : 0);
                    putName(p, cameras[item]);
                    send(message(6, p));
                }
                case 2 -> {
                    if (item >= inputs.length) return;
                    p = le(31).put((byte) item);
                    putName(p, inputs[item]);
                    send(message(8, p));
                }
                case 3 -> {
                    if (item >= outputs.length) return;
                    p = le(31).put((byte) item);
                    putName(p, outputs[item]);
                    send(message(9, p));
                }
                case 4 -> send(message(7, le(8).putInt(maskOf(inputOn)).putInt(maskOf(outputOn))));
                default -> { }
            }
        }

        void reschedule() {
            synchronized (tickLock) {
                if (ticker != null) ticker.cancel(false);
                ticker = null;
                ScheduledExecutorService t = timer;
                if (capture && !archive && t != null && !socket.isClosed()) {
                    long period = Math.max(1, 1000L / Math.max(1, fps));
                    try {
                        ticker = t.scheduleWithFixedDelay(this::tick, 0, period, TimeUnit.MILLISECONDS);
                    } catch (RejectedExecutionException stopped) { }
                }
            }
        }

        /** One live frame (MessageFrame, code 14) per enabled camera: a key frame, or with delta
         *  frames on and the last picture sent at this size, a delta frame (0x12, 0x52 recording)
         *  unless nothing changed. */
        void tick() {
            try {
                if (!capture || archive) return;
                long now = toFileTime(System.currentTimeMillis());
                for (int cam = 0; cam < cameras.length; cam++) {
                    if ((camMask & (1L << cam)) == 0) continue;
                    int[] wh = frameSize(cam);
                    BufferedImage img = picture(cam, wh[0], wh[1], rect[cam], now, "LIVE");
                    BufferedImage last = lastSent[cam];
                    boolean key = !deltaFrames || last == null || last.getWidth() != wh[0] || last.getHeight() != wh[1];
                    byte[] jpeg = key ? jpeg(img, quality) : delta(last, img, quality);
                    if (jpeg == null) continue;     // nothing changed: no frame
                    lastSent[cam] = img;
                    byte[] extra = codecExtra(cam, wh);
                    boolean rec = (recordingMask & (1L << cam)) != 0;
                    ByteBuffer p = le(21 + extra.length + jpeg.length);
                    p.putLong(now).putShort((short) frameNum[cam]++).putInt(0).put((byte) cam)
                     .putShort((short) ((rec ? 0x50 : 0x10) | (key ? 1 : 2))).putInt(extra.length + jpeg.length).put(extra).put(jpeg);
                    if (!send(message(14, p))) return;
                    liveFrames.incrementAndGet();
                }
            } catch (RuntimeException e) {
                log("frame failed: " + e);
            }
        }

        int[] frameSize(int cam) {
            int[] s = size[cam];
            if (s == null || s[0] < 16 || s[1] < 16) return new int[] {DEFAULT_W, DEFAULT_H};
            return new int[] {Math.min(s[0], 1920), Math.min(s[1], 1920)};
        }

        /** The app reads 8 bytes between the frame header and the JPEG when its codec is 2; the
         *  stand-in puts the picture width and height there. Other codecs get none. */
        byte[] codecExtra(int cam, int[] wh) {
            return codec[cam] == 2 ? le(8).putInt(wh[0]).putInt(wh[1]).array() : new byte[0];
        }

        /** MessageArchMapChunk (17): 56-byte header, iChunk1Size 2-byte cells (recorded cameras per
         *  time slice; the stand-in records every camera all the time), then the bookmark times in
         *  the asked range, 8 bytes each. */
        void archiveMap(int cells, long t1, long t2) {
            cells = Math.max(0, Math.min(cells, 4096));
            long[] marks;
            synchronized (bookmarks) {
                var range = t2 >= t1 && t2 != 0 ? bookmarks.subMap(t1, true, t2, true) : bookmarks;
                marks = range.keySet().stream().mapToLong(Long::longValue).toArray();
            }
            ByteBuffer p = le(56 + 2 * cells + 8 * marks.length);
            p.putLong(t1).putLong(t2).putLong(t1).putLong(t2)
             .putInt(cells).putInt(0).putInt(0).putInt(2 * cells).putInt(cells).putInt(marks.length);
            for (int i = 0; i < cells; i++) p.putShort((short) allCameras());
            for (long m : marks) p.putLong(m);
            send(message(17, p));
        }

        /** MessageBookmarkTitle (20): time, title length, title bytes (UTF-8; empty if no bookmark there). */
        void bookmarkTitle(long time) {
            String title;
            synchronized (bookmarks) { title = bookmarks.getOrDefault(time, ""); }
            byte[] t = title.getBytes(StandardCharsets.UTF_8);
            send(message(20, le(12 + t.length).putLong(time).putInt(t.length).put(t)));
        }

        void seek(long time, long mask) {
            archPos = time;
            if (mask != 0) archMask = mask;
            archFresh = true;
        }

        /** MessageArchFrameQuery: 1 seek and show, 2 previous, 3 next, 4/5 next/previous bookmark, 6 cancel. */
        void frameQuery(int type, int cmd, long mask, int param, long time) {
            if (mask != 0) archMask = mask;
            switch (type) {
                case 1 -> { seek(time, mask); archiveFrames(0, 1, cmd); }
                case 2, 3 -> { if (time != 0) seek(time, mask); archiveFrames(type == 2 ? -1 : 1, param, cmd); }
                case 4, 5 -> {
                    Long mark;
                    long from = time != 0 ? time : archPos;
                    synchronized (bookmarks) { mark = type == 4 ? bookmarks.higherKey(from) : bookmarks.lowerKey(from); }
                    if (mark != null) { seek(mark, mask); archiveFrames(0, 1, cmd); }
                }
                default -> { }
            }
        }

        /** MessageFrame2 (1014) for count archive times going forward (dir 1), back (-1) or at the
         *  current position (0), one per camera of the archive mask, each carrying dwCmd. The
         *  position is the time of the frame last shown; right after a seek the seek time itself
         *  is shown first. */
        void archiveFrames(int dir, int count, int cmd) {
            lastArchiveCmd = cmd;
            if (archPos == 0) archPos = toFileTime(System.currentTimeMillis());
            count = Math.max(1, Math.min(count, 100));
            for (int n = 0; n < count; n++) {
                if (!archFresh) archPos += dir * ARCHIVE_STEP;
                archFresh = false;
                long next = archPos + (dir < 0 ? -ARCHIVE_STEP : ARCHIVE_STEP);
                for (int cam = 0; cam < cameras.length; cam++) {
                    if ((archMask & (1L << cam)) == 0) continue;
                    int[] wh = frameSize(cam);
                    byte[] jpeg = render(cam, wh[0], wh[1], rect[cam], archPos, "ARCHIVE cmd " + cmd, quality);
                    byte[] extra = codecExtra(cam, wh);
                    ByteBuffer p = le(64 + extra.length + jpeg.length);
                    p.putInt(cam).putInt(cam).putInt(cam).putInt(0)
                     .putLong(archPos).putLong(archPos).putLong(next)
                     .putInt(0).putInt(cmd).putInt(archNum++).putInt(0x21).putInt(extra.length + jpeg.length).putInt(0)
                     .put(extra).put(jpeg);
                    if (!send(message(1014, p))) return;
                    archiveFrames.incrementAndGet();
                }
            }
        }

        @Override
        void close() {
            super.close();                      // first, so a write blocked in send() ends
            ScheduledFuture<?> t = ticker;
            if (t != null) t.cancel(false);
            videoSessions.remove(this);
        }
    }

    /** One client of the command port: login, server state, outputs, PTZ and notifications. */
    private final class CmdSession extends Session {
        volatile boolean stateNotify, recNotify;

        CmdSession(Socket s) throws IOException { super(s); cmdSessions.add(this); }

        @Override
        void authorize(boolean ok) {
            authed = ok;
            log("command login " + (ok ? "accepted" : "denied") + " from " + socket.getRemoteSocketAddress());
            send(auth(21, ok));
        }

        @Override
        void handle(int code, ByteBuffer b) {
            if (code == 20) { plainLogin(b, 45); return; }
            if (code == 44) { md5Login(b); return; }
            if (!authed) return;
            switch (code) {
                case 41 -> { stateNotify = b.getInt(0) != 0; send(stateMessage()); }   // MessageServerStateCmd
                case 30 -> recNotify = b.get(0) != 0;                                   // MessageRecStateCmd
                case 22 -> setOutput(b.get(0) & 0xFF, b.get(1) != 0);                   // MessageSetOutput
                case 24 -> ptzCommand(b.getShort(0), b.getShort(2), b.getDouble(4), b.getDouble(12), b.getDouble(20));
                default -> log("command: ignored message " + code);
            }
        }

        @Override
        void close() { super.close(); cmdSessions.remove(this); }
    }

    // ------------------------------------------------------------------ device state

    private void setOutput(int output, boolean on) {
        if (output >= outputs.length) return;
        synchronized (outputOn) { outputOn[output] = on; }
        log("output " + output + (on ? " on" : " off"));
        broadcastNotify(on ? 10 : 11, output);
    }

    /** MessagePTZ: 2 step (and 1 move) by value1 pan / value2 tilt (10 degrees per unit), 45 zoom
     *  step (and 6 zoom) in or out by the sign of value1 and the factor |value3|, 11 recall
     *  preset value1 (preset p is at pan 30*p degrees, tilt 0, zoom 1). Non-PTZ cameras ignore it. */
    private void ptzCommand(int cam, int type, double v1, double v2, double v3) {
        if (cam < 0 || cam >= cameras.length || !ptz[cam]) return;
        synchronized (ptzState) {
            double[] s = ptzState[cam];
            switch (type) {
                case 1, 2 -> { s[0] = wrap(s[0] + 10 * v1); s[1] = clamp(s[1] + 10 * v2, -90, 90); }
                case 6, 45 -> {
                    double f = Math.abs(v3) > 1 ? Math.abs(v3) : 1.5, dir = v1 != 0 ? v1 : v3;
                    if (dir != 0) s[2] = clamp(dir > 0 ? s[2] * f : s[2] / f, 1, 32);
                }
                case 11 -> { int p = (int) v1; s[0] = wrap(30.0 * p); s[1] = 0; s[2] = 1; lastPreset[cam] = p; }
                default -> { return; }
            }
            log(String.format("camera %d PTZ type %d -> pan %.1f tilt %.1f zoom %.2f", cam, type, s[0], s[1], s[2]));
        }
    }

    private void pushState() {
        for (CmdSession s : cmdSessions) if (s.authed && s.stateNotify) s.send(stateMessage());
    }

    /** MessageServerStateNotify (43): motion, sound, signal, rec sound, rec video, 2 reserved. */
    private byte[] stateMessage() {
        return message(43, le(28).putInt((int) motionMask).putInt(0).putInt(0).putInt(0).putInt((int) recordingMask));
    }

    private void broadcastNotify(int code, int param) {
        for (CmdSession s : cmdSessions) if (s.authed) s.send(notify(code, param));
    }

    /** MessageNotify (10): dwCode, dwParam. */
    private static byte[] notify(int code, int param) { return message(10, le(8).putInt(code).putInt(param)); }

    private long allCameras() { return mask(cameras.length); }

    // ------------------------------------------------------------------ frames

    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS 'UTC'").withZone(ZoneOffset.UTC);

    /** Draws what camera cam sees: a pan/tilt grid (10 degree lines, marker at pan 0 tilt 0)
     *  framed by its PTZ position and zoom, cropped to the asked source rect (0..10000
     *  normalized, or pixels with flag 1; an empty rect means the whole picture), with the
     *  camera name, time, mode, PTZ values and rect written on top. */
    private byte[] render(int cam, int w, int h, int[] srcRect, long fileTime, String mode, int quality) {
        return jpeg(picture(cam, w, h, srcRect, fileTime, mode), quality);
    }

    private BufferedImage picture(int cam, int w, int h, int[] srcRect, long fileTime, String mode) {
        double[] s = ptzState(cam);
        int px = 0, py = 0, cx = NORM, cy = NORM;
        if (srcRect != null && srcRect[2] > 0 && srcRect[3] > 0) {
            boolean abs = srcRect[4] == 1;
            px = abs ? srcRect[0] * NORM / w : srcRect[0];
            py = abs ? srcRect[1] * NORM / h : srcRect[1];
            cx = abs ? srcRect[2] * NORM / w : srcRect[2];
            cy = abs ? srcRect[3] * NORM / h : srcRect[3];
            cx = Math.max(1, Math.min(cx, NORM));
            cy = Math.max(1, Math.min(cy, NORM));
            px = Math.max(0, Math.min(px, NORM - cx));
            py = Math.max(0, Math.min(py, NORM - cy));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(Color.getHSBColor((cam * 0.13f) % 1f, 0.45f, 0.35f));
            g.fillRect(0, 0, w, h);
            var plain = g.getTransform();
            g.scale((double) NORM / cx, (double) NORM / cy);
            g.translate(-px * (double) w / NORM, -py * (double) h / NORM);
            double hfov = 60 / s[2], vfov = 45 / s[2];
            double left = s[0] - hfov / 2, top = s[1] + vfov / 2;
            g.setStroke(new BasicStroke(Math.max(1f, w / 300f)));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, h / 30)));
            for (double a = Math.ceil(left / 10) * 10; a <= left + hfov; a += 10) {
                int x = (int) ((a - left) / hfov * w);
                g.setColor(a == 0 ? Color.YELLOW : new Color(255, 255, 255, 90));
                g.drawLine(x, 0, x, h);
                text(g, String.valueOf((int) wrap(a)), x + 2, h - 4);
            }
            for (double e = Math.floor(top / 10) * 10; e >= top - vfov; e -= 10) {
                int y = (int) ((top - e) / vfov * h);
                g.setColor(e == 0 ? Color.YELLOW : new Color(255, 255, 255, 90));
                g.drawLine(0, y, w, y);
                text(g, String.valueOf((int) e), 2, y - 2);
            }
            int ox = (int) ((0 - left) / hfov * w), oy = (int) ((top - 0) / vfov * h), r = Math.max(4, h / 10);
            g.setColor(Color.RED);
            g.drawOval(ox - r, oy - r, 2 * r, 2 * r);
            g.setTransform(plain);
            g.setColor(Color.WHITE);
            int fs = Math.max(8, h / 16);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fs));
            int y = fs + 2;
            text(g, cameras[cam] + "  [" + cam + "]", 4, y);
            text(g, TIME.format(Instant.ofEpochMilli(toJavaMillis(fileTime))), 4, y += fs + 2);
            text(g, mode, 4, y += fs + 2);
            if (ptz[cam]) text(g, String.format("pan %.1f  tilt %.1f  zoom %.2fx", s[0], s[1], s[2]), 4, y += fs + 2);
            text(g, "rect " + px + "," + py + " " + cx + "x" + cy, 4, y + fs + 2);
            // a mark moving with the time along the bottom edge: frames differ where no font draws the clock
            g.fillRect((int) (toJavaMillis(fileTime) / 100 % Math.max(1, w - 8)), h - 8, 8, 8);
        } finally {
            g.dispose();
        }
        return img;
    }

    /** A delta frame from last to now, or null when no block changed: the block count (w/8 by
     *  h/8 rounded up) as a little-endian short, one bit per block (row by row, lowest bit first)
     *  in count/8 + 1 bytes, then the changed blocks packed w/8 to a row in one JPEG. */
    private static byte[] delta(BufferedImage last, BufferedImage now, int quality) {
        int cols = now.getWidth() / 8, rows = (now.getHeight() + 7) / 8, blocks = cols * rows;
        byte[] map = new byte[blocks / 8 + 1];
        java.util.List<int[]> changed = new java.util.ArrayList<>();     // pixels of each changed block
        for (int i = 0; i < blocks; i++) {
            int x = i % cols * 8, y = i / cols * 8, bh = Math.min(8, now.getHeight() - y);
            int[] block = now.getRGB(x, y, 8, bh, null, 0, 8);
            if (!Arrays.equals(block, last.getRGB(x, y, 8, bh, null, 0, 8))) {
                map[i >> 3] |= (byte) (1 << (i & 7));
                changed.add(block);
            }
        }
        if (changed.isEmpty()) return null;
        BufferedImage packed = new BufferedImage(cols * 8, (changed.size() + cols - 1) / cols * 8, BufferedImage.TYPE_INT_RGB);
        for (int k = 0; k < changed.size(); k++) {
            int[] block = changed.get(k);
            packed.setRGB(k % cols * 8, k / cols * 8, 8, block.length / 8, block, 0, 8);
        }
        byte[] jpeg = jpeg(packed, quality);
        return le(2 + map.length + jpeg.length).putShort((short) blocks).put(map).put(jpeg).array();
    }

    /** Text needs fonts; a machine without any still gets the picture. */
    private static void text(Graphics2D g, String s, int x, int y) {
        try { g.drawString(s, x, y); } catch (Throwable ignored) { }
    }

    private static byte[] jpeg(BufferedImage img, int quality) {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality((float) clamp(quality / 100.0, 0.05, 1.0));
            writer.setOutput(out);
            writer.write(null, new IIOImage(img, null, null), param);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ bytes

    private static ByteBuffer le(int size) { return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN); }
    private static ByteBuffer le(byte[] bytes) { return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN); }

    /** Header (code, payload length) and the payload buffer's whole array. */
    private static byte[] message(int code, ByteBuffer payload) {
        byte[] data = payload.array();
        return le(8 + data.length).putInt(code).putInt(data.length).put(data).array();
    }

    /** 30-byte ISO-8859-1 name, zero padded. */
    private static void putName(ByteBuffer p, String name) {
        byte[] n = Arrays.copyOf(name.getBytes(StandardCharsets.ISO_8859_1), 30);
        p.put(n);
    }

    private static String cString(ByteBuffer b, int off, int len) {
        byte[] raw = Arrays.copyOfRange(b.array(), off, off + len);
        int n = 0;
        while (n < len && raw[n] != 0) n++;
        return new String(raw, 0, n, StandardCharsets.UTF_8);
    }

    private static String utf16String(ByteBuffer b, int off, int len) {
        String s = new String(b.array(), off, len, StandardCharsets.UTF_16LE);
        int nul = s.indexOf('\0');
        return nul < 0 ? s : s.substring(0, nul);
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", x & 0xFF));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long mask(int n) { return n >= 64 ? -1L : (1L << n) - 1; }

    private static int maskOf(boolean[] states) {
        synchronized (states) {
            int m = 0;
            for (int i = 0; i < states.length; i++) if (states[i]) m |= 1 << i;
            return m;
        }
    }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
    private static double wrap(double deg) { return ((deg + 180) % 360 + 360) % 360 - 180; }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException ignored) { }
    }

    private void log(String s) { if (verbose) System.out.println("[dvr] " + s); }

    // ------------------------------------------------------------------ command line

    /**
     * Options: --port P (9000; the command port is P+1), --bind ADDR (127.0.0.1), --user U (admin),
     * --password W (admin), --cameras "A,B" (Camera 1,Camera 2), --ptz "1,3" (1-based PTZ cameras),
     * --inputs "A,B" (Input 1), --outputs "A,B" (Output 1), --subprotocol N (0x01).
     * Console: input N on|off, motion MASK, rec MASK, bookmark TIME TITLE, status, help, quit.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> o = new TreeMap<>(Map.of("--port", "9000", "--bind", "127.0.0.1", "--user", "admin",
                "--password", "admin", "--cameras", "Camera 1,Camera 2", "--ptz", "", "--inputs", "Input 1",
                "--outputs", "Output 1", "--subprotocol", "1"));
        for (int i = 0; i < args.length; i++) {
            if (!o.containsKey(args[i]) || i + 1 >= args.length) {
                System.err.println("usage: StandInDvr " + o.keySet().stream().map(k -> k + " V").reduce((a, b) -> a + " " + b).orElse(""));
                return;
            }
            o.put(args[i], args[++i]);
        }
        String[] cams = list(o.get("--cameras"));
        boolean[] ptz = new boolean[cams.length];
        for (String n : list(o.get("--ptz"))) {
            int c = Integer.parseInt(n) - 1;
            if (c >= 0 && c < ptz.length) ptz[c] = true;
        }
        StandInDvr dvr = new StandInDvr(o.get("--user"), o.get("--password"), cams, ptz,
                list(o.get("--inputs")), list(o.get("--outputs")));
        dvr.setSubProtocol(Integer.decode(o.get("--subprotocol")));
        dvr.setVerbose(true);
        int port = dvr.start(o.get("--bind"), Integer.parseInt(o.get("--port")));
        System.out.println("Stand-in DVR on " + o.get("--bind") + ": video port " + port + ", command port " + (port + 1)
                + ", user " + dvr.user);
        for (int i = 0; i < cams.length; i++) System.out.println("  camera " + i + ": " + cams[i] + (ptz[i] ? " (PTZ)" : ""));
        for (int i = 0; i < dvr.inputs.length; i++) System.out.println("  input " + i + ": " + dvr.inputs[i]);
        for (int i = 0; i < dvr.outputs.length; i++) System.out.println("  output " + i + ": " + dvr.outputs[i]);
        System.out.println("Type help for console commands.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "" -> { }
                    case "input" -> dvr.raiseInput(Integer.parseInt(w[1]), w[2].equals("on"));
                    case "motion" -> dvr.setMotionMask(Long.decode(w[1]));
                    case "rec" -> dvr.setRecordingMask(Long.decode(w[1]));
                    case "bookmark" -> dvr.addBookmark(w[1].equals("now") ? System.currentTimeMillis()
                            : w[1].contains("T") ? Instant.parse(w[1]).toEpochMilli() : Long.parseLong(w[1]), w.length > 2 ? w[2] : "");
                    case "status" -> System.out.println(dvr.status());
                    case "quit", "exit" -> { dvr.stop(); return; }
                    default -> System.out.println("commands: input N on|off | motion MASK | rec MASK"
                            + " | bookmark ISO-TIME|MILLIS|now TITLE | status | quit   (N is 0-based, MASK like 0x3)");
                }
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
        }
        // stdin closed (e.g. started in the background): keep serving until the process is ended.
        Thread.currentThread().join();
    }

    private String status() {
        StringBuilder s = new StringBuilder("video clients " + videoClients() + ", command clients " + commandClients()
                + ", live frames " + liveFramesSent() + ", archive frames " + archiveFramesSent()
                + String.format(", motion 0x%x, rec 0x%x, inputs 0x%x, outputs 0x%x",
                        motionMask, recordingMask, maskOf(inputOn), maskOf(outputOn)));
        for (int i = 0; i < cameras.length; i++)
            if (ptz[i]) s.append(String.format("%n  camera %d pan %.1f tilt %.1f zoom %.2f preset %d",
                    i, ptzState(i)[0], ptzState(i)[1], ptzState(i)[2], lastPreset(i)));
        return s.toString();
    }

    private static String[] list(String csv) {
        return csv == null || csv.isBlank() ? new String[0]
                : Arrays.stream(csv.split(",")).map(String::trim).toArray(String[]::new);
    }
}
