/*
 * Sends real Volley requests through ApiRequestHelper to a local HttpServer. The server records
 * each request in seen and answers 200 with an Item JSON, 400 for paths ending in /bad, or 401 for
 * paths ending in /token. Both listeners append to the single results list, and waitForResults
 * drains the main looper until the expected count arrives. setUp sets ApiRequestHelper's static
 * auth state, and tearDown clears the Bearer token, so each test's first request goes out with
 * Basic credentials.
 */
package com.jalsavan.library.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalsavan.library.util.GsonUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET, form POST and raw JSON POST through ApiRequestHelper against a local server: Gson parsing, the Basic and
 * Bearer headers, and HTTP 400/401 routed to the error listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRequestHelperTest {

    /**
     * Gson fills these fields by name, so they must match the keys name and count in the server's
     * JSON.
     */
    static class Item {
        String name;
        int count;
    }

    private HttpServer server;
    private String base;
    /** "METHOD path|Authorization|Content-Type|body" of each request the server saw */
    private final List<String> seen = new ArrayList<String>();
    private final List<Object> results = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // The loop reads the body until read returns -1 at its end, so the whole body is
                // recorded before the server answers.
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                String path = ex.getRequestURI().getPath();
                // The handler runs on the server's thread while the test reads seen on its own, so
                // adding to seen is synchronized.
                synchronized (seen) {
                    seen.add(ex.getRequestMethod() + " " + path + "|" + ex.getRequestHeaders().getFirst("Authorization")
                            + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8"));
                }
                // The status depends on the end of the path: /items/1 and /comments get 200, /bad
                // gets 400 and /oauth/token gets 401.
                int status = path.endsWith("/bad") ? 400 : path.endsWith("/token") ? 401 : 200;
                // An error body names its status, as in e401, so the test can check that the exact
                // error body reached the listener.
                byte[] out = (status == 200 ? "{\"name\":\"ball\",\"count\":3}" : "{\"error\":\"e" + status + "\"}").getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(status, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // Under AUTH_BASIC_BEARER, the tests show that requests carry the Basic credentials set
        // here until a Bearer token is set, which then replaces them.
        ApiRequestHelper.init(RuntimeEnvironment.getApplication(), GsonUtils.getGson(), ApiRequestHelper.AUTH_BASIC_BEARER);
        ApiRequestHelper.setBasicUsername("user");
        ApiRequestHelper.setBasicPassword("pass");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The Bearer token is static, so it is cleared here; otherwise it would replace Basic auth
        // on the next test's first GET.
        ApiRequestHelper.setBearer(null);
    }

    /**
     * Both listeners add to one list in arrival order, so the tests can pick out each answer by
     * its index.
     */
    private final Response.Listener<Item> onItem = new Response.Listener<Item>() {
        @Override
        public void onResponse(Item response) {
            results.add(response);
        }
    };

    private final Response.ErrorListener onError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            results.add(error);
        }
    };

    /** Runs the main looper (where Volley delivers) until count results have arrived, and no more come. */
    private void waitForResults(int count) throws InterruptedException {
        // A ten-second limit means a lost response fails the assertion instead of hanging the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After the target is reached, the method waits and drains once more, so a duplicate
        // delivery would push the count too high and fail.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, results.size());
    }

    @Test
    public void getParsesJsonWithBasicAuthAndPostsSendFormAndRawJsonWithBearer() throws Exception {
        // With no Bearer token set yet, this GET carries the Basic header and no Content-Type, as
        // its record shows.
        ApiRequestHelper.doGetJson(RuntimeEnvironment.getApplication(), "test", base + "/items/1",
                new TypeToken<Item>() {}.getType(), onItem, onError, null);
        waitForResults(1);
        Item item = (Item) results.get(0);
        assertEquals("ball", item.name);
        assertEquals(3, item.count);
        // user:pass in Base64, with no line break after it
        assertEquals("GET /api/items/1|Basic dXNlcjpwYXNz|null|", seen.get(0));

        ApiRequestHelper.setBearer("tok");
        // LinkedHashMap keeps insertion order, so the encoded form body is predictable.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("content", "hello world");
        ApiRequestHelper.doPost(RuntimeEnvironment.getApplication(), base + "/comments",
                new TypeToken<Item>() {}.getType(), params, onItem, onError, null);
        waitForResults(2);
        assertEquals("ball", ((Item) results.get(1)).name);
        // Volley ends each form field with '&'
        assertEquals("POST /api/comments|Bearer tok|application/x-www-form-urlencoded; charset=UTF-8|content=hello+world&",
                seen.get(1));

        // A raw JSON body reaches the listener once per response.
        ApiRequestHelper.doPostRaw(RuntimeEnvironment.getApplication(), "test", base + "/customers/checkusername",
                new TypeToken<Item>() {}.getType(), null, "{\"username\":\"an\"}", onItem, onError, null, null);
        waitForResults(3);
        // The raw string is sent unchanged with a JSON content type instead of form encoding, and
        // the Bearer token set earlier is still in use.
        assertEquals("POST /api/customers/checkusername|Bearer tok|application/json; charset=utf-8|{\"username\":\"an\"}",
                seen.get(2));
    }

    @Test
    public void badRequestAndUnauthorizedReachTheErrorListenerOnce() throws Exception {
        ApiRequestHelper.doGetJson(RuntimeEnvironment.getApplication(), "test", base + "/bad",
                new TypeToken<Item>() {}.getType(), onItem, onError, null);
        waitForResults(1);
        // An empty form map still sends a POST, and because the path ends in /token the server
        // answers 401.
        ApiRequestHelper.doPost(RuntimeEnvironment.getApplication(), base + "/oauth/token",
                new TypeToken<Item>() {}.getType(), new LinkedHashMap<String, String>(), onItem, onError, null);
        waitForResults(2);
        assertTrue(results.get(0) instanceof VolleyError);
        assertEquals(400, ((VolleyError) results.get(0)).networkResponse.statusCode);
        // Volley keeps the status and raw bytes of a failed answer in networkResponse, so the
        // error JSON can be read back exactly.
        assertEquals(401, ((VolleyError) results.get(1)).networkResponse.statusCode);
        assertEquals("{\"error\":\"e401\"}", new String(((VolleyError) results.get(1)).networkResponse.data, "UTF-8"));
    }
}
