/*
 * Tests HttpPostGetUtil against a JDK HttpServer bound to loopback on a free port. The server's
 * one handler echoes the request method, Content-Type, Authorization and body, so each assertion
 * shows exactly what the client sent. start keeps the server in a field so that stop, run after
 * each test, can shut it down. The tests cover a POST with a JSON body and a token, a GET on a
 * path that answers 200 and on one that answers 404, and an HTTPS server whose certificate is
 * self-signed.
 */
package com.norvonex.sdk.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class HttpPostGetUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    /** Answers /echo with what it received, and anything else with 404. */
    private String start(HttpServer server) {
        this.server = server;
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // Reads to end of stream (-1) so the whole body is echoed.
                for (int b; (b = in.read()) != -1; ) {
                    body.write(b);
                }
            }
            // A missing header comes out as the text "null", because getFirst returns null and
            // concatenation prints it.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString("UTF-8"))
                    .getBytes("UTF-8");
            // Every path gets the same echo; only the status differs, so a test can tell whether
            // the client reads the body on a failure.
            int status = "/echo".equals(exchange.getRequestURI().getPath()) ? 200 : 404;
            exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
            // A fixed length, matching the bytes written next.
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String scheme = server instanceof HttpsServer ? "https" : "http";
        // Port 0 asks for a free port when the server binds, so the real port is read back here.
        return scheme + "://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // stop(0) closes at once without waiting for exchanges in progress.
        server.stop(0);
    }

    @Test
    public void postSendsJsonWithAuthorization() throws Exception {
        String url = start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        // The Chinese text checks that the body survives a UTF-8 round trip in both directions.
        assertEquals("POST application/json Bearer t-1 {\"name\":\"季度报表\"}",
                HttpPostGetUtil.post(url + "/echo", "{\"name\":\"季度报表\"}", "Bearer t-1"));
    }

    @Test
    public void getReturnsBodyOnlyOnSuccess() throws Exception {
        String url = start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        // A GET has no body and no Authorization, hence "null" and the trailing space; the
        // application/json Content-Type shows that get sets it.
        assertEquals("GET application/json null ", HttpPostGetUtil.get(url + "/echo"));
        // The server sent a 404 with a body, yet get gives an empty string.
        assertEquals("", HttpPostGetUtil.get(url + "/missing"));
    }

    @Test
    public void postRefusesSelfSignedCertificate() throws Exception {
        File keystore = new File(tmp.getRoot(), "server.p12");
        // keytool creates an RSA key pair with a self-signed certificate valid for one day in a
        // PKCS12 keystore; inheritIO shows its output.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=crm.test", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret1")
                .inheritIO().start();
        // Exit code 0 means the keystore was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers matter for a server; null trust managers and random source take the
        // defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        String url = start(https);
        // The default trust store does not accept the self-signed certificate, so the handshake
        // fails and post returns an empty string instead of throwing.
        assertEquals("", HttpPostGetUtil.post(url + "/echo", "{}", "Bearer t-2"));
    }
}
