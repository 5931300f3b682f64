/*
 * Runs a local HTTP server on a free port and points NortavanRestTemplate's RestTemplate at it,
 * recording the Authorization header of every request in seen. The handler answers /error with a
 * 400 JSON error body, any /secure path without credentials with a 401 Basic challenge, and
 * everything else with 200 "ok". The tests check that credentials are sent only after the
 * challenge, which headers bearer entities and local requests carry, and which exception each
 * error becomes. JUnit builds a new instance for each test and @Before starts a new server, so
 * seen starts empty every time.
 */
package in.nortavan.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.util.support.Base64;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

@RunWith(RobolectricTestRunner.class)
public class NortavanRestTemplateTest {

    private HttpServer server;
    /**
     * One entry per request in arrival order, null when the request had no Authorization header.
     */
    private final List<String> seen = new ArrayList<String>();
    /**
     * Set only after the server starts, once its port is known.
     */
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                // The header is recorded before answering, so the challenged request counts too.
                seen.add(auth);
                if (exchange.getRequestURI().getPath().equals("/error")) {
                    byte[] body = "{\"code\":4002,\"message\":\"unknown\"}".getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    // The JSON content type lets the client read the body as an error response.
                    exchange.sendResponseHeaders(400, body.length);
                    exchange.getResponseBody().write(body);
                } else if (auth == null && exchange.getRequestURI().getPath().startsWith("/secure")) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"x\"");
                    // A length of -1 sends the 401 with no body.
                    exchange.sendResponseHeaders(401, -1);
                } else {
                    byte[] body = "ok".getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "text/plain");
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String basic(String credential) {
        // Encodes the credential bytes in the platform default charset, matching the Basic header
        // value.
        return "Basic " + Base64.encodeBytes(credential.getBytes());
    }

    @Test
    public void basicChallengeIsAnsweredWithTheCredentials() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the local server's host and port before the credentialed template is built.
        NortavanRestTemplate.getInstance().init("127.0.0.1", server.getAddress().getPort());
        RestTemplate restTemplate = NortavanRestTemplate.getInstance("ann@example.com", "secret1").getRestTemplate(context);
        assertEquals("ok", restTemplate.getForObject(base + "/secure/user/login", String.class));
        // Two requests: the first without a header gets the 401, the retry carries Basic of
        // "email:password".
        assertEquals(2, seen.size());
        assertNull(seen.get(0));
        assertEquals(basic("ann@example.com:secret1"), seen.get(1));
    }

    @Test
    public void bearerEntitiesAndLocalHeader() {
        Context context = RuntimeEnvironment.getApplication();
        NortavanRestTemplate template = NortavanRestTemplate.getInstance(null, null);
        assertEquals("Bearer tok", template.getEntity(context, "tok").getHeaders().getFirst("Authorization"));
        HttpEntity<Object> entity = template.getEntity(context, "tok2", "body");
        assertEquals("Bearer tok2", entity.getHeaders().getFirst("Authorization"));
        assertEquals("body", entity.getBody());

        RestTemplate restTemplate = template.getRestTemplate(context);
        // The only request here carries the Basic header set on the template, which is why
        // seen.get(0) is checked.
        NortavanRestTemplate.setHeaderForLocal(restTemplate, "u:p");
        assertEquals("ok", restTemplate.getForObject(base + "/local", String.class));
        assertEquals(basic("u:p"), seen.get(0));
    }

    @Test
    public void errorBodiesAndUnauthorized() {
        RestTemplate restTemplate = NortavanRestTemplate.getInstance(null, null).getRestTemplate(RuntimeEnvironment.getApplication());
        try {
            restTemplate.getForObject(base + "/error", String.class);
            fail();
        } catch (RestTenplateErrorResponse e) {
            // The 400 JSON body surfaces as RestTenplateErrorResponse carrying code 4002.
            assertEquals(4002, e.getErrorResponse().getCode());
        }
        try {
            // With null credentials the 401 challenge is not answered and surfaces as
            // HttpClientErrorException.
            restTemplate.getForObject(base + "/secure/x", String.class);
            fail();
        } catch (HttpClientErrorException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
    }
}
