package dev.rando.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's own backend, which is not part of the project: an HTTPS server on
 * 127.0.0.1 at a free port, with a self-signed certificate (for IP 127.0.0.1) made when this class
 * is first used. Each job adds its routes from its own file with {@link #route}; the routes work
 * from the data a test or the example hands them. {@link #start} also makes this JVM's
 * HttpsURLConnections trust the certificate, so the app reaches the server at {@link #origin}.
 */
public final class Backend {
    private static final char[] PASSWORD = "backend".toCharArray();
    private static KeyStore keys;

    public final HttpsServer server;
    /** https://127.0.0.1:port, the origin the app is given. */
    public final String origin;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "backend");
        thread.setDaemon(true);
        return thread;
    });

    private Backend() throws IOException, GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore(), PASSWORD);
        context.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.setExecutor(executor);
        server.start();
        origin = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server with no routes yet and makes this JVM's HttpsURLConnections trust it. */
    public static Backend start() {
        try {
            Backend backend = new Backend();
            trust();
            return backend;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves every request whose path starts with path (as HttpServer contexts match) with handler. */
    public Backend route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Installs, as HttpsURLConnection's default, a socket factory that trusts the server's certificate. */
    public static synchronized void trust() throws GeneralSecurityException, IOException {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("backend", keyStore().getCertificate("backend"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** The request body as UTF-8 text, at most limit bytes (more fails). */
    public static String body(HttpExchange exchange, int limit) throws IOException {
        byte[] bytes = exchange.getRequestBody().readNBytes(limit + 1);
        if (bytes.length > limit) {
            throw new IOException("Request too large");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Sends a whole reply with the given status, content type and body. */
    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void replyJson(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The server's key and certificate, made once: an EC P-256 key and a self-signed X.509 v3 certificate. */
    private static synchronized KeyStore keyStore() throws GeneralSecurityException, IOException {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair pair = generator.generateKeyPair();
            byte[] algorithm = der(0x30, new byte[]{6, 8, 0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 4, 3, 2});
            byte[] name = der(0x30, der(0x31, der(0x30, new byte[]{6, 3, 0x55, 4, 3},
                    der(0x0c, "127.0.0.1".getBytes(StandardCharsets.US_ASCII)))));
            SimpleDateFormat time = new SimpleDateFormat("yyMMddHHmmss'Z'");
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            long now = System.currentTimeMillis();
            byte[] validity = der(0x30, der(0x17, time.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                    der(0x17, time.format(new Date(now + 30 * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
            // subjectAltName: IP address 127.0.0.1.
            byte[] extensions = der(0xa3, der(0x30, der(0x30, new byte[]{6, 3, 0x55, 0x1d, 0x11},
                    der(0x04, der(0x30, der(0x87, new byte[]{127, 0, 0, 1}))))));
            byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})),
                    der(0x02, new BigInteger(63, new SecureRandom()).add(BigInteger.ONE).toByteArray()),
                    algorithm, name, validity, name, pair.getPublic().getEncoded(), extensions);
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(pair.getPrivate());
            signer.update(tbs);
            byte[] signature = signer.sign();
            byte[] bits = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bits, 1, signature.length);
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, algorithm, der(0x03, bits))));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("backend", pair.getPrivate(), PASSWORD, new Certificate[]{certificate});
            keys = store;
        }
        return keys;
    }

    /** One DER element: tag, length, then the parts' bytes. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length >= 256) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 128) {
            out.write(0x81);
        }
        out.write(length);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
