package ics.termsdk;

import ics.pub.LogFile;
import ics.termsdk.TermSDKDef.IIMController.IMEventInfo;
import ics.termsdk.TermSDKDef.IUAController.ITermInfo;
import ics.termsdk.TermSDKDef.IUAController.Location;
import ics.termsdk.TermSDKDef.IUAController.UAEventInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Server-less (SmartP2P) user agent. It keeps the terminal directory of P2P mode and carries IM
 * messages and files to and from the peers; calls and media stay with the native library.
 *
 * Transport: TCP, listening on the local address given to Init ("host:port", port 15062 when
 * none is given). The peer first reached is the address UAController got as server address in
 * P2P mode; terminals set by SetTermInfoInP2P with an address are reached the same way.
 * One exchange per connection: the caller writes one JSON line (UTF-8, ending '\n'), the listener
 * answers one JSON line, and a file answer is followed by the file's bytes. Every request carries
 * "cmd", "from" (sender ID) and "port" (sender's listen port), so any request tells the receiver
 * where the sender is.
 *   hello   {name, type}                                -> {cmd:"hello", from, port, name, type}
 *   im      {dest, id, time, type, ext, ftype, dur, msg, ex} -> {cmd:"ok"}
 *   get     {id}                                        -> {cmd:"file", size} + bytes | {cmd:"err"}
 *   loc_req {}                                          -> {cmd:"loc", lat, lon, alt, time}
 */
public class P2PUA {
    public static final String tag = "P2PUA";

    public static final int P2P_DEFAULT_PORT = 15062;
    private static final int HELLO_PERIOD_MS = 10 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 10 * 1000;
    private static final int TERM_TYPE = 2;         // 普通终端

    private TermSDKImp mSdkImp = null;
    private String mLocalID = "";
    private int mLocalPort = P2P_DEFAULT_PORT;
    private volatile boolean mRunning = false;

    // 终端目录, 本端在第一个
    private final LinkedHashMap<String, UAController.TermInfo> mTerms = new LinkedHashMap<>();
    // 本端发出的文件消息: msgID -> 本地文件, 对端凭msgID来取
    private final Map<Long, String> mOfferedFiles = new LinkedHashMap<>();

    private ServerSocket mServer = null;
    private Thread mAcceptThread = null;
    private ExecutorService mWorkers = null;            // incoming requests and file downloads
    private ScheduledExecutorService mSender = null;    // outgoing messages in order, hello rounds

    /**
     * Starts listening on localAddr and greeting the peers. Returns 0, -2 for a bad parameter or
     * -1 when the address cannot be bound (the directory still works then).
     */
    public int Init(TermSDKImp sdk, String localID, String localAddr) {
        if (sdk == null || localID == null || localID.isEmpty()) return -2;
        Release();
        mSdkImp = sdk;
        mLocalID = localID;
        String host = hostOf(localAddr);
        mLocalPort = portOf(localAddr);

        UAController.TermInfo self = new UAController.TermInfo();
        self.id = localID;
        self.name = localID;
        self.type = TERM_TYPE;
        self.state = 1;
        self.addr = localAddr;
        self.p2pTCPPort = mLocalPort;
        synchronized (mTerms) {
            mTerms.clear();
            mTerms.put(localID, self);
        }

        mRunning = true;
        mWorkers = Executors.newCachedThreadPool();
        mSender = Executors.newSingleThreadScheduledExecutor();
        int ret = 0;
        try {
            mServer = new ServerSocket();
            mServer.setReuseAddress(true);
            mServer.bind(host.isEmpty() ? new InetSocketAddress(mLocalPort) : new InetSocketAddress(host, mLocalPort));
            final ServerSocket server = mServer;
            mAcceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(server);
                }
            }, "P2PUA-accept");
            mAcceptThread.start();
        } catch (IOException e) {
            LogFile.i(tag, "Init listen on " + localAddr + " failed: " + e.toString());
            ret = -1;
        }
        mSender.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                helloRound();
            }
        }, 500, HELLO_PERIOD_MS, TimeUnit.MILLISECONDS);
        LogFile.i(tag, "Init localID = " + localID + ", localAddr = " + localAddr + ", ret = " + ret);
        return ret;
    }

    public void Release() {
        mRunning = false;
        if (mServer != null) {
            try {
                mServer.close();
            } catch (IOException e) {
                // closing anyway
            }
            mServer = null;
        }
        if (mSender != null) {
            mSender.shutdownNow();
            mSender = null;
        }
        if (mWorkers != null) {
            mWorkers.shutdownNow();
            mWorkers = null;
        }
        mAcceptThread = null;
        synchronized (mTerms) {
            mTerms.clear();
        }
        synchronized (mOfferedFiles) {
            mOfferedFiles.clear();
        }
    }

    /**
     * Sends an IM message (text, file offer, location, receipt) to info.msgDest. A failed text or
     * location gives MSG_SEND_FAIL; a file offer ends with FILE_TRANS_END (iMsg 0 or the error).
     */
    public void sendMessage(final IMEventInfo info) {
        if (info == null) return;
        if (info.msgExtype == IMController.IMExType.FILE) {
            synchronized (mOfferedFiles) {
                mOfferedFiles.put(info.msgID, info.msg);
            }
        }
        if (!submit(mSender, new Runnable() {
            @Override
            public void run() {
                int ret = deliver(info);
                if (info.msgExtype == IMController.IMExType.FILE) {
                    IMEventInfo end = transInfo(info, info.msg);
                    end.iMsg = ret;
                    fireIM(20994, end);         // FILE_TRANS_END
                } else if (ret != 0 && (info.msgExtype == IMController.IMExType.TEXT
                        || info.msgExtype == IMController.IMExType.LOCATION)) {
                    info.iMsg = -4;
                    fireIM(20481, info);        // MSG_SEND_FAIL
                }
            }
        })) {
            LogFile.i(tag, "sendMessage not running, msgID = " + info.msgID);
        }
    }

    /**
     * Fetches the file that info.msgFrom offered under info.msgID into the local file info.msg,
     * with FILE_TRANS_START / RATE / END events carrying info.param.
     */
    public void recvFile(final IMEventInfo info) {
        if (info == null) return;
        submit(mWorkers, new Runnable() {
            @Override
            public void run() {
                IMEventInfo end = transInfo(info, info.msg);
                end.iMsg = download(info);
                fireIM(20994, end);             // FILE_TRANS_END
            }
        });
    }

    public int SetTermInfoInP2P(ITermInfo[] termList) {
        if (termList == null) return -2;
        for (ITermInfo term : termList) {
            if (term != null) SetTermInfoInP2P(term);
        }
        return 0;
    }

    /**
     * Adds or replaces one terminal of the directory. With an address it is greeted on the next
     * hello round (RefreshList starts one).
     */
    public int SetTermInfoInP2P(ITermInfo term) {
        if (term == null || term.getID() == null || term.getID().isEmpty()) return -2;
        UAController.TermInfo ti = new UAController.TermInfo();
        ti.id = term.getID();
        ti.name = term.getName();
        ti.type = term.getType();
        ti.subtype = term.getSubType();
        ti.state = term.getState();
        ti.level = term.getLevel();
        ti.domain = term.getDomain();
        ti.department = term.getDepartment();
        ti.grant = term.getGrant();
        ti.mediaID = term.getMediaID();
        ti.ptzType = term.getPtzType();
        ti.ptzAddrs = term.getPtzAddrs();
        ti.addr = term.getAddr();
        ti.p2pTCPPort = (term instanceof UAController.TermInfo && ((UAController.TermInfo) term).p2pTCPPort > 0)
                ? ((UAController.TermInfo) term).p2pTCPPort : portOf(ti.addr);
        ti.setUserData(term.getUserData());
        if (term.getLocation() != null) ti.location = term.getLocation();
        synchronized (mTerms) {
            mTerms.put(ti.id, ti);
        }
        return 0;
    }

    /**
     * The whole directory, this terminal first. flags is not used (as in getTermList).
     */
    public ITermInfo[] GetTermListInP2P(int flags) {
        synchronized (mTerms) {
            return mTerms.values().toArray(new ITermInfo[0]);
        }
    }

    public ITermInfo GetTermInfoInP2P(String termID) {
        if (termID == null) return null;
        synchronized (mTerms) {
            return mTerms.get(termID);
        }
    }

    /**
     * Greets the peer address and every known terminal now.
     */
    public void RefreshList() {
        submit(mSender, new Runnable() {
            @Override
            public void run() {
                helloRound();
            }
        });
    }

    /**
     * Asks termID for its location. The peer raises LOCATION_REQ; the answer updates the
     * terminal's location and raises LOCATION_RESP here. Returns 0, or -2 for an unknown terminal.
     */
    public int locationRequest(final String termID) {
        final UAController.TermInfo ti = (UAController.TermInfo) GetTermInfoInP2P(termID);
        if (ti == null || termID.equals(mLocalID)) return -2;
        submit(mSender, new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject resp = request(ti, newRequest("loc_req"));
                    ti.location.latitude = resp.optDouble("lat", 0);
                    ti.location.longitude = resp.optDouble("lon", 0);
                    ti.location.altitude = resp.optDouble("alt", 0);
                    ti.location.update_time = resp.optLong("time", 0);
                    UAEventInfo e = new UAEventInfo();
                    e.msgFrom = termID;
                    e.termInfo = ti;
                    fireUA(12309, e);               // LOCATION_RESP
                } catch (IOException | JSONException e) {
                    LogFile.i(tag, "locationRequest " + termID + " failed: " + e.toString());
                    setOffline(ti);
                }
            }
        });
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // outgoing

    private void helloRound() {
        if (!mRunning) return;
        String peerTarget = null;
        TermSDKDef.IUAController ua = mSdkImp.getUAController();
        if (ua != null && ua.IsP2PMode() && ua.getSvrAddr() != null && !ua.getSvrAddr().isEmpty()) {
            peerTarget = hostOf(ua.getSvrAddr()) + ":" + portOf(ua.getSvrAddr());
        }
        ArrayList<UAController.TermInfo> known = new ArrayList<>();
        synchronized (mTerms) {
            for (UAController.TermInfo ti : mTerms.values()) {
                if (!ti.id.equals(mLocalID) && ti.addr != null && !ti.addr.isEmpty()) known.add(ti);
            }
        }
        LinkedHashSet<String> greeted = new LinkedHashSet<>();
        for (UAController.TermInfo ti : known) {
            if (!greeted.add(hostOf(ti.addr) + ":" + peerPort(ti))) continue;
            try {
                hello(hostOf(ti.addr), peerPort(ti));
            } catch (IOException | JSONException e) {
                setOffline(ti);
            }
        }
        // the peer address, when no known terminal stands at it
        if (peerTarget != null && greeted.add(peerTarget)) {
            try {
                hello(hostOf(peerTarget), portOf(peerTarget));
            } catch (IOException | JSONException e) {
                LogFile.i(tag, "hello " + peerTarget + " failed: " + e.toString());
            }
        }
    }

    private void hello(String host, int port) throws IOException, JSONException {
        JSONObject req = newRequest("hello");
        req.put("name", selfName());
        req.put("type", TERM_TYPE);
        JSONObject resp = exchange(host, port, req);
        onPeerSeen(resp, host);
    }

    private int deliver(IMEventInfo info) {
        UAController.TermInfo ti = (UAController.TermInfo) GetTermInfoInP2P(info.msgDest);
        if (ti == null || ti.addr == null || ti.addr.isEmpty()) {
            LogFile.i(tag, "sendMessage unknown destination " + info.msgDest);
            return -6;
        }
        try {
            JSONObject req = newRequest("im");
            req.put("dest", info.msgDest);
            req.put("id", info.msgID);
            req.put("time", info.sendTime);
            req.put("type", info.msgType);
            req.put("ext", info.msgExtype);
            req.put("ftype", info.fileType);
            req.put("dur", info.duration);
            req.put("msg", info.msg == null ? "" : info.msg);
            req.put("ex", info.exInfo == null ? "" : info.exInfo);
            JSONObject resp = request(ti, req);
            return "ok".equals(resp.optString("cmd")) ? 0 : -4;
        } catch (IOException | JSONException e) {
            LogFile.i(tag, "sendMessage to " + info.msgDest + " failed: " + e.toString());
            setOffline(ti);
            return -4;
        }
    }

    private int download(IMEventInfo info) {
        UAController.TermInfo ti = (UAController.TermInfo) GetTermInfoInP2P(info.msgFrom);
        if (ti == null || ti.addr == null || ti.addr.isEmpty() || info.msg == null || info.msg.isEmpty()) {
            LogFile.i(tag, "recvFile unknown source " + info.msgFrom + " or no file name");
            return -2;
        }
        File file = new File(info.msg);
        Socket s = null;
        try {
            JSONObject req = newRequest("get");
            req.put("id", info.msgID);
            s = connect(hostOf(ti.addr), peerPort(ti));
            writeLine(s.getOutputStream(), req);
            InputStream in = new BufferedInputStream(s.getInputStream());
            JSONObject resp = new JSONObject(readLine(in));
            if (!"file".equals(resp.optString("cmd"))) {
                LogFile.i(tag, "recvFile msgID " + info.msgID + " refused by " + info.msgFrom);
                return -6;
            }
            long size = resp.getLong("size");
            fireIM(20992, transInfo(info, info.msg));   // FILE_TRANS_START
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            long done = 0;
            int lastPercent = 0;
            byte[] buf = new byte[64 * 1024];
            try (OutputStream out = new FileOutputStream(file)) {
                while (done < size) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, size - done));
                    if (n < 0) throw new IOException("peer closed at " + done + "/" + size);
                    out.write(buf, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / size);
                    if (percent >= lastPercent + 10 || done == size) {
                        lastPercent = percent;
                        IMEventInfo rate = transInfo(info, info.msg);
                        rate.iMsg = percent;
                        fireIM(20993, rate);            // FILE_TRANS_RATE
                    }
                }
            }
            return 0;
        } catch (IOException | JSONException e) {
            LogFile.i(tag, "recvFile msgID " + info.msgID + " failed: " + e.toString());
            file.delete();
            return -1;
        } finally {
            closeQuietly(s);
        }
    }

    private JSONObject request(UAController.TermInfo ti, JSONObject req) throws IOException, JSONException {
        JSONObject resp = exchange(hostOf(ti.addr), peerPort(ti), req);
        onPeerSeen(resp, hostOf(ti.addr));
        return resp;
    }

    private JSONObject exchange(String host, int port, JSONObject req) throws IOException, JSONException {
        Socket s = connect(host, port);
        try {
            writeLine(s.getOutputStream(), req);
            return new JSONObject(readLine(new BufferedInputStream(s.getInputStream())));
        } finally {
            closeQuietly(s);
        }
    }

    private Socket connect(String host, int port) throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(READ_TIMEOUT_MS);
        } catch (IOException e) {
            closeQuietly(s);
            throw e;
        }
        return s;
    }

    private JSONObject newRequest(String cmd) throws JSONException {
        JSONObject req = new JSONObject();
        req.put("cmd", cmd);
        req.put("from", mLocalID);
        req.put("port", mLocalPort);
        return req;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // incoming

    private void acceptLoop(ServerSocket server) {
        while (mRunning && !server.isClosed()) {
            try {
                final Socket s = server.accept();
                if (!submit(mWorkers, new Runnable() {
                    @Override
                    public void run() {
                        handle(s);
                    }
                })) {
                    closeQuietly(s);
                }
            } catch (IOException e) {
                if (mRunning) LogFile.i(tag, "accept failed: " + e.toString());
            }
        }
    }

    private void handle(Socket s) {
        try {
            s.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            JSONObject req = new JSONObject(readLine(in));
            String from = req.optString("from");
            UAController.TermInfo peer = onPeerSeen(req, s.getInetAddress().getHostAddress());
            String cmd = req.optString("cmd");
            if ("hello".equals(cmd)) {
                JSONObject resp = newRequest("hello");
                resp.put("name", selfName());
                resp.put("type", TERM_TYPE);
                writeLine(out, resp);
            } else if ("im".equals(cmd)) {
                onIMArrive(from, req);
                writeLine(out, newRequest("ok"));
            } else if ("get".equals(cmd)) {
                sendOfferedFile(req.optLong("id"), out);
            } else if ("loc_req".equals(cmd)) {
                UAEventInfo e = new UAEventInfo();
                e.msgFrom = from;
                e.termInfo = peer;
                fireUA(12308, e);                   // LOCATION_REQ
                Location loc = mSdkImp.getUAController() != null ? mSdkImp.getUAController().getLocation() : null;
                JSONObject resp = newRequest("loc");
                if (loc != null) {
                    resp.put("lat", loc.latitude);
                    resp.put("lon", loc.longitude);
                    resp.put("alt", loc.altitude);
                    resp.put("time", loc.update_time);
                }
                writeLine(out, resp);
            } else {
                writeLine(out, newRequest("err"));
            }
        } catch (IOException | JSONException e) {
            LogFile.i(tag, "handle request failed: " + e.toString());
        } finally {
            closeQuietly(s);
        }
    }

    // hands a received message to IMController, as a received message of P2P mode
    private void onIMArrive(String from, JSONObject req) {
        IMEventInfo info = new IMEventInfo();
        info.msgFrom = from;
        info.msgDest = req.optString("dest");
        info.msgID = req.optLong("id");
        info.sendTime = req.optLong("time");
        info.msgType = req.optInt("type");
        info.msgExtype = req.optInt("ext");
        info.fileType = req.optInt("ftype");
        info.duration = req.optInt("dur");
        info.msg = req.optString("msg");
        info.exInfo = req.optString("ex");
        TermSDKDef.IIMController im = mSdkImp.getIMController();
        if (im instanceof IMController) {
            ((IMController) im).onReviceMsg(from, info.msg, info, false);
        } else {
            LogFile.i(tag, "message from " + from + " dropped: no IM controller");
        }
    }

    private void sendOfferedFile(long msgID, OutputStream out) throws IOException, JSONException {
        String path;
        synchronized (mOfferedFiles) {
            path = mOfferedFiles.get(msgID);
        }
        File file = path != null ? new File(path) : null;
        if (file == null || !file.isFile()) {
            writeLine(out, newRequest("err"));
            return;
        }
        JSONObject resp = newRequest("file");
        resp.put("size", file.length());
        writeLine(out, resp);
        byte[] buf = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        out.flush();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // directory

    /**
     * Adds or refreshes the sender of msg (fields from, port, name, type) seen at host. A new
     * terminal raises NODE_UPDATED, one that comes back or moves raises NODE_CHANGE.
     */
    private UAController.TermInfo onPeerSeen(JSONObject msg, String host) {
        String id = msg.optString("from");
        if (id.isEmpty() || id.equals(mLocalID) || !mRunning) return null;
        int port = msg.optInt("port", P2P_DEFAULT_PORT);
        String addr = host + ":" + port;
        int code = 0;
        UAController.TermInfo ti;
        synchronized (mTerms) {
            ti = mTerms.get(id);
            if (ti == null) {
                ti = new UAController.TermInfo();
                ti.id = id;
                ti.name = id;
                ti.type = TERM_TYPE;
                mTerms.put(id, ti);
                code = 12292;                       // NODE_UPDATED
            } else if (ti.state == 0 || !addr.equals(ti.addr)) {
                code = 12293;                       // NODE_CHANGE
            }
            if (msg.has("name")) ti.name = msg.optString("name");
            if (msg.has("type")) ti.type = msg.optInt("type");
            ti.addr = addr;
            ti.p2pTCPPort = port;
            ti.state = 1;
        }
        if (code != 0) fireNode(code, ti, code == 12292 ? 0 : 2);
        return ti;
    }

    private void setOffline(UAController.TermInfo ti) {
        boolean changed;
        synchronized (mTerms) {
            changed = ti.state != 0 && mTerms.get(ti.id) == ti;
            ti.state = 0;
        }
        if (changed && mRunning) fireNode(12293, ti, 2);
    }

    private void fireNode(int code, UAController.TermInfo ti, int ev) {
        UAEventInfo e = new UAEventInfo();
        e.iMsg = 1;
        e.termInfo = ti;
        e.iMsgEx = ev;
        fireUA(code, e);
    }

    private String selfName() {
        UAController.TermInfo self = (UAController.TermInfo) GetTermInfoInP2P(mLocalID);
        return (self != null && self.name != null) ? self.name : mLocalID;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // helpers

    private void fireUA(int code, UAEventInfo e) {
        TermSDKDef.IEventCallback cb = mSdkImp != null ? mSdkImp.getEventCallback() : null;
        if (cb != null) cb.onUAEvent(code, e);
    }

    private void fireIM(int code, IMEventInfo e) {
        TermSDKDef.IEventCallback cb = mSdkImp != null ? mSdkImp.getEventCallback() : null;
        if (cb != null) cb.onIMEvent(code, e);
    }

    private static IMEventInfo transInfo(IMEventInfo info, String localFile) {
        IMEventInfo e = new IMEventInfo();
        e.msgID = info.msgID;
        e.msgType = info.msgType;
        e.param = info.param;
        e.msgDest = localFile;
        e.msg = localFile;
        return e;
    }

    private boolean submit(ExecutorService executor, Runnable task) {
        if (!mRunning || executor == null) return false;
        try {
            executor.execute(task);
            return true;
        } catch (RuntimeException e) {     // shut down by Release
            return false;
        }
    }

    private static int peerPort(UAController.TermInfo ti) {
        return ti.p2pTCPPort > 0 ? ti.p2pTCPPort : portOf(ti.addr);
    }

    static String hostOf(String addr) {
        if (addr == null) return "";
        int i = addr.lastIndexOf(':');
        return (i < 0 ? addr : addr.substring(0, i)).trim();
    }

    static int portOf(String addr) {
        if (addr == null) return P2P_DEFAULT_PORT;
        int i = addr.lastIndexOf(':');
        if (i < 0) return P2P_DEFAULT_PORT;
        try {
            int port = Integer.parseInt(addr.substring(i + 1).trim());
            return (port > 0 && port < 65536) ? port : P2P_DEFAULT_PORT;
        } catch (NumberFormatException e) {
            return P2P_DEFAULT_PORT;
        }
    }

    private static void writeLine(OutputStream out, JSONObject obj) throws IOException {
        out.write((obj.toString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    // reads up to '\n', leaving any file bytes after the line in the (buffered) stream
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) throw new IOException("connection closed");
            line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void closeQuietly(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
