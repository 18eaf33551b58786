/*
 * The way the payment-gateway stand-ins are reached. The app names fixed https hosts with no port (so
 * 443, which needs root and one process alone), so each stand-in is an HTTPS server on a free loopback
 * port, and this class runs ONE HTTP CONNECT proxy for all of them: it points the JVM's https traffic at
 * itself (https.proxyHost, https.proxyPort), trusts ONE self-signed certificate made with the JDK's
 * keytool whose SAN list names every stand-in host (javax.net.ssl.trustStore), and tunnels a CONNECT
 * to a host only to the stand-in serving it; any other host is refused, so nothing leaves this machine.
 * src/test/resources/hosts maps the same hosts to 127.0.0.1 as a second guard.
 */
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GatewayProxy {

    /** Every fixed host that a stand-in answers; the certificate names them all. */
    public static final String[] HOSTS = {"api-dev.smart-connect.cloud", "pos-gateway.example", "liveone.myposmate.com",
            "liveone.pos-terminal.example", "liveone.terminal-gateway.example", "terminal-service.example", "myposmate.com",
            "paytm-relay.example"};

    private static final String PASSWORD = "standin";
    private static final ExecutorService THREADS = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });
    /** Host to the port of the stand-in serving it. */
    private static final Map<String, Integer> ROUTES = new ConcurrentHashMap<>();
    private static File keyStore;
    private static SSLContext tls;
    private static ServerSocket proxy;

    private GatewayProxy() {
    }

    /** Starts an HTTPS server on a free loopback port and tunnels the given hosts to it. */
    public static synchronized HttpsServer open(String... hosts) throws Exception {
        if (tls == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore())) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD.toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(THREADS);
        https.start();
        for (String host : hosts) {
            ROUTES.put(host, https.getAddress().getPort());
        }
        if (proxy == null) {
            proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            ServerSocket listening = proxy;
            THREADS.execute(() -> accept(listening));
            System.setProperty("javax.net.ssl.trustStore", keyStore().getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        }
        // A connection made earlier in the run may have fixed the default trust: the stand-ins' certificate
        // is trusted again each time one starts
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        trust.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return https;
    }

    /** Stops the server and its hosts' tunnels; the proxy stops with the last one. */
    public static synchronized void close(HttpsServer https) throws IOException {
        ROUTES.values().removeIf(port -> port == https.getAddress().getPort());
        https.stop(0);
        if (ROUTES.isEmpty() && proxy != null) {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            proxy.close();
            proxy = null;
        }
    }

    private static void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket client = listening.accept();
                THREADS.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one CONNECT: a stand-in's host is joined to its server, any other is refused. */
    private static void tunnel(Socket client) {
        try (Socket from = client) {
            InputStream in = from.getInputStream();
            OutputStream out = from.getOutputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            String[] request = head.toString().split(" ", 3);
            Integer port = request.length == 3 && request[0].equals("CONNECT") && request[1].endsWith(":443")
                    ? ROUTES.get(request[1].substring(0, request[1].length() - 4)) : null;
            if (port == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), port)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                THREADS.execute(() -> {
                    try {
                        in.transferTo(to.getOutputStream());
                        to.shutdownOutput();
                    } catch (IOException ignored) {
                        // the tunnel closed
                    }
                });
                to.getInputStream().transferTo(out);
            }
        } catch (IOException ignored) {
            // the tunnel closed
        }
    }

    /**
     * The self-signed certificate for every stand-in host, made once per JVM: each test sandbox loads
     * this class anew, while the platform keeps the trust it read first, so the file is shared through a
     * system property.
     */
    private static synchronized File keyStore() throws Exception {
        String made = System.getProperty("standin.gateways.keystore");
        if (keyStore == null && made != null) {
            keyStore = new File(made);
        }
        if (keyStore == null) {
            File file = File.createTempFile("gateways", ".p12");
            file.delete();
            file.deleteOnExit();
            StringBuilder names = new StringBuilder();
            for (String host : HOSTS) {
                names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            }
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "gateways", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOSTS[0], "-ext", names.toString(),
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keyStore = file;
            System.setProperty("standin.gateways.keystore", file.getPath());
        }
        return keyStore;
    }
}
