// Device stand-in for the network: points the app's server names (*.example, the AWS hosts
// *.amazonaws.com and graph.facebook.com) at the server stand-ins on this machine, through one setting:
// the system property voicy.servers (e.g. http://127.0.0.1:8080), so https://<host>/<path> goes to <setting>/<host>/<path>.
package com.ats.device;

import com.ats.server.StandIns;

import java.io.Closeable;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.json.JSONObject;

public class ServerNames implements URLStreamHandlerFactory {

    // URLs made before the factory is set keep the JDK's own handlers; new URL(base, spec) reuses them.
    private static final URL HTTP = url("http://127.0.0.1/");
    private static final URL HTTPS = url("https://127.0.0.1/");
    private static boolean installed;

    /** Starts the stand-ins unless the setting already names running ones, and installs the mapping once per JVM. */
    public static synchronized void install() throws Exception {
        if (System.getProperty(StandIns.SETTING) == null) {
            StandIns.start(0);
        }
        if (!installed) {
            try {
                URL.setURLStreamHandlerFactory(new ServerNames());
            } catch (Error alreadySet) {
                // set by this class in another Robolectric class loader; it reads the same setting
            }
            installed = true;
        }
    }

    /** Takes the servers down until the returned handle is closed: the setting names a port where nothing listens. */
    public static Closeable down() throws IOException {
        final String servers = System.getProperty(StandIns.SETTING);
        ServerSocket socket = new ServerSocket(0);
        System.setProperty(StandIns.SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        return () -> System.setProperty(StandIns.SETTING, servers);
    }

    /** What the backend stand-in's store holds now. */
    public static JSONObject store() throws Exception {
        java.util.Scanner in = new java.util.Scanner(new URL(HTTP, System.getProperty(StandIns.SETTING) + "/store").openStream(), "UTF-8");
        return new JSONObject(in.useDelimiter("\\A").next());
    }

    private static URL url(String spec) {
        try {
            return new URL(spec);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if (!protocol.equals("http") && !protocol.equals("https")) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                return openConnection(u, Proxy.NO_PROXY);
            }

            @Override
            protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                String host = u.getHost();
                if (!host.endsWith(".example") && !host.endsWith(".amazonaws.com") && !host.equals("graph.facebook.com")) {
                    return new URL(protocol.equals("http") ? HTTP : HTTPS, u.toString()).openConnection(proxy);
                }
                // The phone reaches the servers through Android's own HTTP stack, as a device does. The JDK's refuses the
                // chunked GETs of Facebook's SDK, and where a "100 Continue" and the answer come in one read (an S3 PUT
                // of an empty file) it drops the answer and waits until the socket times out.
                return new com.android.okhttp.OkUrlFactory(new com.android.okhttp.OkHttpClient())
                        .open(new URL(HTTP, System.getProperty(StandIns.SETTING) + "/" + host + u.getFile()));
            }

            @Override
            protected int getDefaultPort() {
                return protocol.equals("http") ? 80 : 443;
            }
        };
    }
}
