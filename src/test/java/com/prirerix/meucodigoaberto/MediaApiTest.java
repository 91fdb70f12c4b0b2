/*
 * Exercises the media and API code without screens. Download tasks for image, video and audio are
 * run against an object stored on the test server, ffmpeg compresses generated clips, and user
 * calls go through a Retrofit RestAdapter. lavfi writes synthetic media with ffmpeg into temp
 * files. call wraps a Retrofit callback and waits until it yields either the body on success or
 * the HTTP status on failure.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.*;
import com.prirerix.meucodigoaberto.core.api.*;
import com.prirerix.meucodigoaberto.core.downloaders.*;
import com.prirerix.meucodigoaberto.core.models.User;
import com.prirerix.meucodigoaberto.core.utils.MediaCompression;
import java.io.*;
import java.net.URL;
import java.util.Base64;
import java.util.function.Consumer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import retrofit.*;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class MediaApiTest {
    @Before
    public void up() throws Exception {
        startServer();
    }

    // The image, video and audio tasks use a presigned URL that serves the stored object
    @Test
    public void downloadTasksLoadStoredMedia() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        // The stored object is named under "cache/", which is the key form the download tasks are
        // given here.
        String key = "cache/" + FeedTest.put(png);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView iv = new ImageView(a);
        // execute().get() blocks for the task's URL; reading that URL must return exactly the
        // bytes that were stored.
        Uri url = new ImageDownloaderTask(a, key, 0, iv).execute().get();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        try (InputStream in = new URL(url.toString()).openStream()) {
            for (int b; (b = in.read()) >= 0; ) got.write(b);
        }
        assertArrayEquals(png, got.toByteArray());
        // The image is loaded into the view separately, so the drawable is polled until its class
        // is named PicassoDrawable.
        waitUntil(() -> iv.getDrawable() != null && iv.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        VideoView vv = new VideoView(a);
        new VideoDownloaderTask(a, vv, key).execute();
        waitUntil(() -> shadowOf(vv).getVideoURIString() != null);
        // The video view's URI must name the key.
        assertTrue(shadowOf(vv).getVideoURIString().contains(key));
        // Gives every data source a 2000 ms clip with no preparation delay, so the shadow player
        // can reach the prepared state.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer mp = new MediaPlayer();
        new AudioDownloaderTask(a, key, mp).execute();
        waitUntil(() -> shadowOf(mp).isPrepared());
    }

    static String lavfi(String src, String ext) throws Exception {
        File f = File.createTempFile("mca", ext);
        f.deleteOnExit();
        // -f lavfi makes ffmpeg synthesise input from the src description, and -y overwrites the
        // empty temp file. Exit code 0 is required, so ffmpeg must be on the PATH.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", src, f.getPath()).inheritIO().start().waitFor());
        return f.getPath();
    }

    // compressAudio makes a non-empty mp3; compressVideo keeps a 3gp path and re-encodes an mp4
    @Test
    public void compressionRunsFfmpeg() throws Exception {
        MediaCompression mc = new MediaCompression(RuntimeEnvironment.getApplication());
        String mp3 = mc.compressAudio(lavfi("sine=duration=1", ".wav"));
        assertTrue(mp3.endsWith(".mp3") && new File(mp3).length() > 0);
        // A .3gp path comes back unchanged, so a path to no file is enough.
        assertEquals("/x/clip.3gp", mc.compressVideo("/x/clip.3gp"));
        String in = lavfi("testsrc=duration=1:size=64x48", ".mp4"), out = mc.compressVideo(in);
        assertTrue(out.endsWith(".mp4") && !out.equals(in) && new File(out).length() > 0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object call(Consumer<Callback> c) throws Exception {
        // A one-slot array lets the anonymous callback store its result for the wait below.
        Object[] out = {null};
        c.accept(new Callback() {
            public void success(Object t, Response r) {
                out[0] = t;
            }

            public void failure(RetrofitError e) {
                // On failure the status is stored as an Integer, so tests compare it with an int,
                // while successes store the body or Response.
                out[0] = e.getResponse().getStatus();
            }
        });
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    // Calls no screen test makes (password reset, profile edit), through a RestAdapter built as the app builds it
    @Test
    public void apiPasswordRecoveryAndEditUser() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Built the way the app builds its adapter: base URL from resources and the request
        // interceptor from BaseAPI.
        UserAPI api = new RestAdapter.Builder().setEndpoint(c.getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(c).REQUEST_INTERCEPTOR).build().create(UserAPI.class);
        User me = newUser("Api");
        assertEquals(200, ((Response) call(cb -> api.passwordRecovery(me.email, cb))).getStatus());
        // A wrong password answers 401, and recovery for an unknown email answers 404.
        assertEquals(401, call(cb -> api.login(me.email, "segredo", cb)));
        assertEquals(404, call(cb -> api.passwordRecovery("ninguem@x.com", cb)));
        me.name = "Api Nova";
        assertEquals("Api Nova", ((User) call(cb -> api.editUser(me.id, me, cb))).name);
        // The server's stored user carries the new name, not just the response.
        assertTrue(get("/users/" + me.id).contains("\"name\":\"Api Nova\""));
        me.name = "";
        // An empty name is refused with 422.
        assertEquals(422, call(cb -> api.editUser(me.id, me, cb)));
    }
}
