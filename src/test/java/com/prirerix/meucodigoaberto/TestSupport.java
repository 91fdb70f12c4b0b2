package com.prirerix.meucodigoaberto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prirerix.meucodigoaberto.core.models.User;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Shared by the tests: the stubs/ server on the port of base_app_url, users on it, and waiting. */
public class TestSupport {
    public static final Gson GSON = new Gson();

    static String baseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.base_app_url);
    }

    /** Starts the server once per JVM; a BindException means an earlier sandbox started it. */
    public static void startServer() throws Exception {
        try {
            backend.BackendServer.start(serverPort());
        } catch (BindException alreadyRunning) {
            // started by an earlier test class
        }
    }

    private static int serverPort() {
        return URI.create(baseUrl()).getPort();
    }

    /** One request to the server: [status, body]. */
    public static String[] http(String method, String path, String type, String body) throws Exception {
        return http(method, path, type, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
    }

    public static String[] http(String method, String path, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        return new String[]{String.valueOf(status), bytes.toString("UTF-8")};
    }

    public static String get(String path) throws Exception {
        return http("GET", path, null, (byte[]) null)[1];
    }

    /** A new user on the server, with a unique email. */
    public static User newUser(String name) throws Exception {
        String email = UUID.randomUUID() + "@leitor.com";
        String body = GSON.toJson(new User(name, email, "segredo"));
        User user = GSON.fromJson(http("POST", "/registers", "application/json", body)[1], User.class);
        user.password = "segredo";
        return user;
    }

    /** A new user stored as the app's current user (prefs "mca"). */
    public static User signedIn(String name) throws Exception {
        User user = newUser(name);
        user.saveToSharedPreferences(RuntimeEnvironment.getApplication());
        return user;
    }

    public static void follow(User who, User whom) throws Exception {
        http("POST", "/users/" + who.id + "/friends", "application/x-www-form-urlencoded", "friend_id=" + whom.id);
    }

    public static String postNote(User author, int tipId, boolean open, String note) throws Exception {
        String body = "{\"kind\":\"note\",\"tip_id\":" + tipId + ",\"public\":" + open + ",\"note\":\"" + note + "\"}";
        return http("POST", "/users/" + author.id + "/posts", "application/json", body)[1];
    }

    /** Runs the main looper (and its clock) until the condition holds: server answers arrive on other threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The activity that a asked to start next, checked to be c. */
    public static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Fails every HTTP request from this JVM before it is sent, as with the network down. A
     * ProtocolException is an IOException that OkHttp does not retry on another route.
     */
    static final CookieHandler NO_NET = new CookieHandler() {
        public Map<String, List<String>> get(URI u, Map<String, List<String>> h) throws IOException {
            throw new ProtocolException("sem rede");
        }

        public void put(URI u, Map<String, List<String>> h) {
        }
    };

    /** Holds every HTTP request from this JVM for a second before it is sent, as on a slow network. */
    static final CookieHandler SLOW_NET = new CookieHandler() {
        public Map<String, List<String>> get(URI u, Map<String, List<String>> h) throws IOException {
            try {
                Thread.sleep(1000); // real time: SystemClock's sleep only moves Robolectric's clock
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            return Collections.emptyMap();
        }

        public void put(URI u, Map<String, List<String>> h) {
        }
    };

    public interface Step {
        void run() throws Exception;
    }

    /** Runs r with the network down, then brings it back. */
    public static void offline(Step r) throws Exception {
        network(NO_NET, r);
    }

    /** Runs r on the given network (NO_NET or SLOW_NET), then brings the normal one back. */
    public static void network(CookieHandler net, Step r) throws Exception {
        CookieHandler old = CookieHandler.getDefault();
        CookieHandler.setDefault(net);
        try {
            r.run();
        } finally {
            CookieHandler.setDefault(old);
        }
    }

    /** Lets the main looper run for a while, e.g. past a postDelayed. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
