/*
 * Stand-in (not part of the product): the mesh radio's web API, a small working radio on loopback.
 * HTTP: GET / (reachability probe), /status.json, /global_settings.json, /config.json?p=N (N = 1..8);
 * POST /settings.cgi with lines "cmd;arg;": wdloa N loads stored config N into the working set and makes it
 * the current one, wdsto N stores the working set as config N, wofre sets its centre frequency (MHz), wowid its
 * bandwidth code (0-7, 13-15), woout its RF output (0/1), wgnam sets the unit name.
 * The same requests also arrive as raw HTTP over TCP (port 8000), the path the SDK takes to the backup address.
 * Requests need Basic auth with the radio's password. The radio's settings are kept in a properties file.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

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
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeshRadioServer {
    private static final String[] FIELDS = {"modOnOff", "centreFreq", "chanBandwidth", "outputLevel",
            "outputLevelLow", "modHiLow", "meshId", "nodeId", "rangeExt", "ipForward"};
    private static final Pattern BANDWIDTH = Pattern.compile("[0-7]|1[3-5]");

    private final File file;
    private final Properties st = new Properties();
    private String host = "127.0.0.1";
    private ServerSocket tcp;

    public MeshRadioServer(File stateFile) throws IOException {
        file = stateFile;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                st.load(in);
            }
        } else {
            st.setProperty("password", "meshweb");
            st.setProperty("unitName", "MESH-RADIO");
            st.setProperty("dhcpEnable", "false");
            st.setProperty("ipMask", "255.0.0.0");
            st.setProperty("current", "1");
            for (int n = 1; n <= 8; n++) {
                String[] v = {n == 1 ? "true" : "false", String.valueOf(100.0 + 5 * (n - 1)), "3", "80", "40", "1",
                        "1", String.valueOf(n), "0", "true"};
                for (int i = 0; i < FIELDS.length; i++) st.setProperty("ch" + n + "." + FIELDS[i], v[i]);
            }
            copy("ch1.", "w.");
        }
    }

    /** Answers HTTP requests on the given server (context "/"). */
    public void attach(HttpServer http) {
        host = http.getAddress().getAddress().getHostAddress();
        http.createContext("/", ex -> {
            String[] r = handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getQuery(),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("Authorization"));
            byte[] b = r[1].getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(Integer.parseInt(r[0]), b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
    }

    /** Answers the raw requests on host:port (TCP), one per connection. */
    public synchronized void listenRaw(String host, int port) throws IOException {
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, port));
        Thread t = new Thread(() -> {
            while (!tcp.isClosed()) {
                try (Socket s = tcp.accept()) {
                    s.setSoTimeout(5000);
                    serveRaw(s);
                } catch (IOException e) {
                    // closed or a broken request: wait for the next one
                }
            }
        }, "mesh-radio-tcp");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        try {
            if (tcp != null) tcp.close();
        } catch (IOException ignored) {
        }
    }

    private void serveRaw(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            head.write(c);
            String h = head.toString(StandardCharsets.ISO_8859_1);
            if (h.endsWith("\r\n\r\n") || h.endsWith("\n\n")) break;
        }
        String h = head.toString(StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("(GET|POST) (\\S+) HTTP").matcher(h);
        if (!m.find()) return;
        Matcher len = Pattern.compile("(?i)Content-Length: *(\\d+)").matcher(h);
        byte[] body = in.readNBytes(len.find() ? Integer.parseInt(len.group(1)) : 0);
        Matcher auth = Pattern.compile("(?i)Authorization: *(.*?)\r?\n").matcher(h);
        String[] uri = m.group(2).split("\\?", 2);
        String[] r = handle(m.group(1), uri[0], uri.length > 1 ? uri[1] : null,
                new String(body, StandardCharsets.UTF_8), auth.find() ? auth.group(1) : null);
        byte[] b = r[1].getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + r[0] + " X\r\nContent-Type: application/json\r\nContent-Length: " + b.length
                + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(b);
        out.flush();
    }

    /** Returns {status code, body}. */
    synchronized String[] handle(String method, String path, String query, String body, String auth) throws IOException {
        String pwd = null;
        if (auth != null && auth.trim().startsWith("Basic ")) {
            String up = new String(Base64.getMimeDecoder().decode(auth.trim().substring(6)), StandardCharsets.UTF_8);
            pwd = up.substring(up.indexOf(':') + 1);
        }
        if (!st.getProperty("password").equals(pwd)) return new String[]{"401", ""};
        if (path.isEmpty() || path.equals("/")) return new String[]{"200", "{\"unitName\":\"" + st.getProperty("unitName") + "\"}"};
        if (path.equals("/status.json")) {
            return new String[]{"200", "{\"currentConfigLoaded\":" + st.getProperty("current") + ",\"unitName\":\""
                    + st.getProperty("unitName") + "\"," + fields("w.") + "}"};
        }
        if (path.equals("/global_settings.json")) {
            return new String[]{"200", "{\"unitName\":\"" + st.getProperty("unitName") + "\",\"dhcpEnable\":"
                    + st.getProperty("dhcpEnable") + ",\"ipAddress\":\"" + host + "\",\"ipMask\":\""
                    + st.getProperty("ipMask") + "\",\"ipGateway\":\"" + host + "\"}"};
        }
        if (path.equals("/config.json")) {
            int n = channel(query == null ? "" : query.replaceFirst("^p=", ""));
            return n == 0 ? new String[]{"404", ""} : new String[]{"200", "{\"p\":" + n + "," + fields("ch" + n + ".") + "}"};
        }
        if (path.equals("/settings.cgi") && method.equals("POST")) {
            for (String line : body.split("\n")) {
                if (line.isBlank()) continue;
                String[] a = line.split(";", -1);
                if (a.length < 2 || !apply(a[0].trim(), a[1].trim())) return new String[]{"400", ""};
            }
            try (OutputStream out = new FileOutputStream(file)) {
                st.store(out, "mesh radio stand-in settings");
            }
            return new String[]{"200", "{\"currentConfigLoaded\":" + st.getProperty("current") + "}"};
        }
        return new String[]{"404", ""};
    }

    private boolean apply(String cmd, String arg) {
        switch (cmd) {
            case "wdloa": {
                int n = channel(arg);
                if (n == 0) return false;
                copy("ch" + n + ".", "w.");
                st.setProperty("current", String.valueOf(n));
                return true;
            }
            case "wdsto": {
                int n = channel(arg);
                if (n == 0) return false;
                copy("w.", "ch" + n + ".");
                return true;
            }
            case "wofre":
                try {
                    if (Double.parseDouble(arg) <= 0) return false;
                } catch (NumberFormatException e) {
                    return false;
                }
                st.setProperty("w.centreFreq", arg);
                return true;
            case "wowid":
                if (!BANDWIDTH.matcher(arg).matches()) return false;
                st.setProperty("w.chanBandwidth", arg);
                return true;
            case "woout":
                if (!arg.equals("0") && !arg.equals("1")) return false;
                st.setProperty("w.modOnOff", String.valueOf(arg.equals("1")));
                return true;
            case "wgnam":
                if (arg.isEmpty() || arg.contains("\"")) return false;
                st.setProperty("unitName", arg);
                return true;
            default:
                return false;
        }
    }

    private static int channel(String s) {
        return s.matches("[1-8]") ? Integer.parseInt(s) : 0;
    }

    private void copy(String from, String to) {
        for (String f : FIELDS) st.setProperty(to + f, st.getProperty(from + f));
    }

    private String fields(String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String f : FIELDS) sb.append(sb.length() == 0 ? "" : ",").append('"').append(f).append("\":").append(st.getProperty(prefix + f));
        return sb.toString();
    }
}
