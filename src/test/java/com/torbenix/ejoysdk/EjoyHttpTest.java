/*
 * Each test talks to the client only through Lua async_call, passing a callback id. answer() waits
 * until the test log shows "ASYNC_CALL <id>" answered, then reads that callback's msg JSON from
 * the Lua table ejoysdk_callbacks, and body() reads its chunk. setUp starts a plain HTTP server on
 * a free loopback port. It answers GET with "hi", echoes POST bodies, returns 404 for /missing and
 * echoes the User-Agent header back as X-Agent.
 */
package com.torbenix.ejoysdk;

import static com.torbenix.ejoysdk.GameTestSupport.lua;
import static com.torbenix.ejoysdk.LuaCallTest.answered;
import static com.torbenix.ejoysdk.LuaCallTest.async;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.torbenix.ejoysdk.http.HttpClient;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP_GET / HTTP_POST / HTTP_ADD_CERT from Lua against a local server. */
@RunWith(RobolectricTestRunner.class)
public class EjoyHttpTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestMethod().equals("POST") ? ex.getRequestBody().readAllBytes() : "hi".getBytes();
            ex.getResponseHeaders().add("X-Agent", ex.getRequestHeaders().getFirst("User-Agent"));
            // The declared length matches the body exactly, so the client reads it to the end.
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        LuaCallTest.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static JSONObject answer(int cbid) throws Exception {
        assertTrue(answered("ASYNC_CALL " + cbid + " "));
        // Looks up the Lua callback entry whose cbid matches and returns its msg.
        return new JSONObject(lua("for _, c in ipairs(ejoysdk_callbacks) do if c.cbid == " + cbid + " then return c.msg end end"));
    }

    private static String body(int cbid) {
        return lua("for _, c in ipairs(ejoysdk_callbacks) do if c.cbid == " + cbid + " then return c.chunk end end");
    }

    @Test
    public void getAndPostAnswerStatusHeadersAndBody() throws Exception {
        async("HTTP_GET", 1, "{'url':'" + base + "/hello'}");
        JSONObject got = answer(1);
        assertEquals(200, got.getInt("status"));
        // The key is "X-agent" because the JDK server's Headers class normalises header names to a
        // leading capital followed by lower case.
        assertEquals(HttpClient.DEFAULT_USER_AGENT, got.getJSONObject("headers").getString("X-agent"));
        assertEquals("hi", body(1));

        // The fourth Lua argument becomes the POST body, and Content-Type is passed in the JSON
        // options.
        lua("ejoysdk.async_call('HTTP_POST', 2, [[{\"url\":\"" + base + "/echo\",\"Content-Type\":\"text/plain\"}]], 'ping')");
        assertEquals(200, answer(2).getInt("status"));
        assertEquals("ping", body(2));
    }

    @Test
    public void errorStatusAndFailedConnectionAreAnswered() throws Exception {
        async("HTTP_GET", 3, "{'url':'" + base + "/missing'}");
        assertEquals(404, answer(3).getInt("status"));
        // With the server stopped, the connection fails and the answer carries succ false instead
        // of a status.
        server.stop(0);
        async("HTTP_GET", 4, "{'url':'" + base + "/hello'}");
        assertEquals(false, answer(4).getBoolean("succ"));
    }

    @Test
    public void httpsIsTrustedOnceItsCertificateIsAdded() throws Exception {
        char[] pass = "secret123".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The server key and certificate come from the https.p12 test resource. The certificate is
        // under alias pd.
        keys.load(getClass().getResourceAsStream("/https.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", ex -> {
            // The length 6 matches the "secure" body.
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("secure".getBytes());
            ex.close();
        });
        https.start();
        try {
            String url = "{'url':'https://127.0.0.1:" + https.getAddress().getPort() + "/'}";
            async("HTTP_GET", 5, url);
            // Before its certificate is added, the server is not trusted, so the request fails.
            assertEquals(false, answer(5).getBoolean("succ"));
            // The certificate's DER bytes are Base64-encoded with MIME line breaks between the PEM
            // header and footer.
            String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                    keys.getCertificate("pd").getEncoded()) + "\n-----END CERTIFICATE-----\n";
            lua("ejoysdk.async_call('HTTP_ADD_CERT', 6, [[{\"name\":\"pd\"}]], [[" + pem + "]])");
            assertTrue(answer(6).getBoolean("succ"));
            // Text that is not a certificate is refused. The GET that follows still succeeds, so
            // the certificate added earlier stays trusted.
            lua("ejoysdk.async_call('HTTP_ADD_CERT', 7, [[{\"name\":\"bad\"}]], 'not a certificate')");
            assertEquals(false, answer(7).getBoolean("succ"));
            async("HTTP_GET", 8, url);
            assertEquals(200, answer(8).getInt("status"));
            assertEquals("secure", body(8));
        } finally {
            // The HTTPS server is stopped here even when an assertion fails, since tearDown stops
            // only the plain server.
            https.stop(0);
        }
    }
}
