/*
 * Each test builds ApiParameter requests and sends them through run(), which blocks on the task's
 * result and then drains the main looper. The assertions compare what comes back with the text the
 * local server echoes. The server is started on a free port before every test. ApiParameter.host,
 * a static field shared by all clients, is pointed at that server and cleared again after the
 * test.
 */
package com.jalsavan.library.api;

import android.app.Activity;
import android.app.AlertDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older HTTP client: a GET with query parameters, a multipart and a JSON POST, each with a
 * header, against a small server that answers with what it got; a refused connection ends in the
 * error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AsynHttpClientTest {
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, so runs never clash over a fixed one; the
        // chosen port is read back when the host is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The echo is the method, the full URI and the token header, then a newline and
                // the raw body, so assertions see exactly what the client sent, including query
                // encoding and multipart framing.
                String body = ex.getRequestMethod() + " " + ex.getRequestURI() + " token=" + ex.getRequestHeaders().getFirst("token")
                        + "\n" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                // Giving the exact length makes the server send a fixed-length body rather than a
                // chunked one.
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The host ends in /api, and the tests use both "/news" and "upload" as short URLs; both
        // arrive as /api/news and /api/upload, so a leading slash makes no difference.
        ApiParameter.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // host is static, so it is cleared here to keep a later test from aiming at a server that
        // has stopped.
        ApiParameter.host = null;
    }

    private AsynHttpResult run(ApiParameter param) throws Exception {
        AsynHttpClient client = new AsynHttpClient(activity);
        // Its own thread: other tests' SDK tasks may hold every thread of AsyncTask's shared pool.
        client.executeOnExecutor(Executors.newSingleThreadExecutor(), param);
        AsynHttpResult result = client.get();
        // AsyncTask delivers results on the main looper, so draining it after get() lets any
        // dialog the client raises appear before the assertions run.
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void getAndPostsReachTheServer() throws Exception {
        // The expected URI below shows how values are encoded: q=a/b c is sent as q=a/b+c, with
        // the space turned into '+' and the slash left as it is.
        AsynHttpResult get = run(new ApiParameter.Builder().setMethod(ApiParameter.METHOD_GET).setShortUrl("/news")
                .setEntityType(ApiParameter.ENTITY_URL_ENCODED).putContentValue("type", "2").putContentValue("q", "a/b c")
                .putHeader("token", "t1").build());
        assertFalse(get.isError());
        assertEquals("GET /api/news?type=2&q=a/b+c token=t1\n", get.getJsonResult());

        File file = File.createTempFile("note", ".txt");
        FileWriter writer = new FileWriter(file);
        writer.write("file content");
        writer.close();
        AsynHttpResult post = run(new ApiParameter.Builder().setMethod(ApiParameter.METHOD_POST).setShortUrl("upload")
                .setEntityType(ApiParameter.ENTITY_MULTIPART_FORM).putContentValue("title", "Hello").putContentFile("file", file)
                .putHeader("token", "t2").build());
        assertFalse(post.isError());
        String body = post.getJsonResult();
        // The multipart body is checked piece by piece rather than as a whole, since its boundary
        // string is not fixed.
        assertTrue(body, body.startsWith("POST /api/upload token=t2\n"));
        assertTrue(body, body.contains("name=\"title\"") && body.contains("Hello"));
        assertTrue(body, body.contains("filename=\"" + file.getName() + "\"") && body.contains("file content"));

        AsynHttpResult json = run(new ApiParameter.Builder().setMethod(ApiParameter.METHOD_POST).setShortUrl("login")
                .setEntityType(ApiParameter.ENTITY_JSON).setStringJson("{\"username\":\"Tuấn\"}").putHeader("token", "t3").build());
        // A JSON entity sends the given string unchanged as the body, and the UTF-8 echo shows
        // that a non-ASCII character survives the round trip.
        assertEquals("POST /api/login token=t3\n{\"username\":\"Tuấn\"}", json.getJsonResult());
        // None of these requests may leave an error dialog showing; getLatestAlertDialog returns
        // null when no dialog was ever shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failuresShowTheErrorDialog() throws Exception {
        // A POST with no entity type fails before any connection is made, and that failure's
        // message becomes the dialog's text.
        AsynHttpResult noType = run(new ApiParameter.Builder().setMethod(ApiParameter.METHOD_POST).setShortUrl("upload").build());
        assertTrue(noType.isError());
        assertEquals("Entity type is empty", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With the server stopped, the next connection to its port is refused.
        server.stop(0);
        AsynHttpResult refused = run(new ApiParameter.Builder().setMethod(ApiParameter.METHOD_GET).setShortUrl("news").build());
        assertTrue(refused.isError());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the exception's own message, whatever text the platform gives it, so
        // the test compares the two rather than a fixed string.
        assertEquals(refused.getException().getMessage(), shadowOf(dialog).getMessage().toString());
    }
}
