/*
 * Stand-in launcher (not part of the product): runs the web API stand-ins in-process on 127.0.0.1 for tests and
 * the app's start. The OSS web API (OssServer) answers on the port of the setting set_update_port and on port 80
 * (where the SDK's OSS calls go, with no port); the mesh radio (MeshRadioServer) answers HTTP on port 80 and its
 * raw requests on TCP port 8000, and keeps its settings in target/mesh-radio.properties.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class StandInServers {
    public static final String HOST = "127.0.0.1";
    private static final Map<Integer, HttpServer> servers = new HashMap<>();
    private static OssServer oss;
    private static MeshRadioServer mesh;

    private StandInServers() {
    }

    /** Starts what is not running yet; ossPort is the value of set_update_port. */
    public static synchronized void start(int ossPort) throws IOException {
        if (oss == null) {
            String data = System.getenv("TERMSTUB_DATA"), files = System.getenv("TERMSTUB_FILES");
            oss = new OssServer(new File(data == null || data.isEmpty() ? "stubs/server-data.txt" : data),
                    new File(files == null || files.isEmpty() ? "target/stub-files" : files));
            mesh = new MeshRadioServer(new File("target/mesh-radio.properties"));
            mesh.attach(listen(80));
            bind(() -> {
                mesh.listenRaw(HOST, 8000);
                return null;
            });
        }
        listen(ossPort);
    }

    private static HttpServer listen(int port) throws IOException {
        HttpServer http = servers.get(port);
        if (http == null) {
            http = bind(() -> HttpServer.create(new InetSocketAddress(HOST, port), 0));
            http.setExecutor(Executors.newCachedThreadPool());
            oss.attach(http);
            http.start();
            servers.put(port, http);
        }
        return http;
    }

    /** Another test run on this machine may hold the port: wait for it, at most two minutes. */
    private static <T> T bind(Callable<T> bind) throws IOException {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                return bind.call();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            } catch (IOException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    /** Frees the ports (tests stop after each test, so that other runs on the machine can have them). */
    public static synchronized void stop() {
        for (HttpServer http : servers.values()) http.stop(0);
        servers.clear();
        if (mesh != null) mesh.stop();
        oss = null;
        mesh = null;
    }
}
