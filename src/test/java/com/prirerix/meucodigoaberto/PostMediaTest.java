/*
 * Tests posting a photo or video for a tip. A fake camera answers the capture intents, and a
 * content provider under the MediaStore authority turns a path into a file uri. The tests write
 * the camera's output file themselves before delivering its result. The photo flow runs camera,
 * CropImageActivity and send, and the video flow runs camera and send. Each send is tried offline
 * first, which must give a toast and leave the screen open, then online, which must finish the
 * screen and leave a post whose media key is stored on the server. Cancelled steps must finish the
 * screen, and the crop screen is checked on its own for square JPEG output.
 */
package com.prirerix.meucodigoaberto;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.prirerix.meucodigoaberto.ChaptersTest.*;
import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.prirerix.meucodigoaberto.activities.CropImageActivity;
import com.prirerix.meucodigoaberto.activities.postTips.*;
import com.prirerix.meucodigoaberto.core.models.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PostMediaTest {
    /** The media scanner that Android asks to turn a camera's file:// output into its own uri. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        /**
         * Whatever method is called, arg is treated as a file path and returned as a file uri
         * under EXTRA_STREAM; the other operations return null or 0.
         */
        public Bundle call(String m, String arg, Bundle e) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
    }

    @Before
    public void setUp() throws Exception {
        startServer();
        // Registers Media under the MediaStore authority so that calls to that authority reach
        // this stub.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Reports external storage as mounted to the screens under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // One fake camera activity answers both capture actions in the default category, so the
        // screens' capture intents resolve.
        ComponentName cam = new ComponentName("camera.app", "camera.app.Camera");
        pm.addActivityIfNotPresent(cam);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter f = new IntentFilter(action);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(cam, f);
        }
    }

    static void jpeg(String path, int w, int h) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A blank w by h bitmap written as a JPEG at quality 90.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static Intent camera(Activity a, String action) {
        // Takes the next started-for-result intent off the queue and checks that it is the
        // expected capture action.
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, cam.getAction());
        return cam;
    }

    static String out(Intent cam) {
        // The file path that the screen asked the camera to write to.
        return ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    static <T extends Activity> ActivityController<T> post(Class<T> c, Tip tip) {
        // The tip travels as the "tip" extra on the intent from start(c).
        return Robolectric.buildActivity(c, start(c).putExtra("tip", tip)).setup();
    }

    /** Send with no network: a message, the dialog closes, the screen stays; send again: uploaded and posted. */
    static void assertUploaded(Activity a, User me, Tip tip, boolean photo) throws Exception {
        View send = a.findViewById(photo ? R.id.post_tip_photo_btn_send : R.id.post_tip_video_btn_send);
        // With the network off, send must end in a toast.
        offline(() -> {
            send.performClick();
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        // The failed attempt leaves the screen open and the latest dialog closed.
        assertFalse(a.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        send.performClick();
        waitUntil(a::isFinishing);
        // The tip's post is read back from the server; [0] requires at least one.
        Post p = GSON.fromJson(get("/users/" + me.id + "/posts?tip_id=" + tip.id), Post[].class)[0];
        String key = photo ? p.photoId : p.videoId;
        // The key must be cache/<uid>_<tip>_..., and it doubles as the failure message.
        assertTrue(key, key.startsWith("cache/" + me.id + "_" + tip.id + "_"));
        // The first element of http's result is the status; "200" means the object exists in the
        // meucodigoaberto bucket.
        assertEquals("200", http("GET", "/meucodigoaberto/" + key, null, (byte[]) null)[0]);
    }

    // Camera (once), crop, send: the photo goes to S3 as cache/<uid>_<tip>_<uuid> and the post names it.
    @Test
    public void photoIsTakenCroppedAndPosted() throws Exception {
        User me = signedIn("Jo Fotos");
        Tip tip = tips(1)[2];
        ActivityController<PostTipPhotoActivity> pc = post(PostTipPhotoActivity.class, tip);
        PostTipPhotoActivity a = pc.get();
        Intent cam = camera(a, MediaStore.ACTION_IMAGE_CAPTURE);
        jpeg(out(cam), 160, 120);
        shadowOf(a).receiveResult(cam, RESULT_OK, null);
        // The screen is paused and resumed after each result before its next step is read.
        pc.pause().resume();
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // Crop gets the camera's output path as "imagePath".
        assertEquals(out(cam), crop.getStringExtra("imagePath"));
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(c).clickMenuItem(R.id.save_image);
        // The crop screen's own result code is passed back to the photo screen.
        shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), null);
        pc.pause().resume();
        assertNotNull(((ImageView) a.findViewById(R.id.post_tip_photo_img_photo)).getDrawable());
        // The camera opens only once, so nothing more is pending after the crop.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertUploaded(a, me, tip, true);
    }

    // Camera (from onCreate), send: the compressed video goes to S3 and the post names it.
    @Test
    public void videoIsRecordedCompressedAndPosted() throws Exception {
        User me = signedIn("Lia Videos");
        Tip tip = tips(2)[1];
        PostTipVideoActivity a = post(PostTipVideoActivity.class, tip).get();
        Intent cam = camera(a, MediaStore.ACTION_VIDEO_CAPTURE);
        // Writes a one-second 64x64 test pattern at 10 fps to the camera's output path, with
        // ffmpeg's output discarded.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=10",
                out(cam)).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        assertEquals(0, p.waitFor());
        shadowOf(a).receiveResult(cam, RESULT_OK, null);
        assertUploaded(a, me, tip, false);
    }

    // A cancelled camera or crop closes the post screen.
    @Test
    public void cancelledCaptureOrCropClosesTheScreen() throws Exception {
        signedIn("Mia Cancela");
        Tip tip = tips(1)[0];
        PostTipPhotoActivity p = post(PostTipPhotoActivity.class, tip).get();
        // Cancelling the camera finishes the screen at once.
        shadowOf(p).receiveResult(camera(p, MediaStore.ACTION_IMAGE_CAPTURE), RESULT_CANCELED, null);
        assertTrue(p.isFinishing());
        p = post(PostTipPhotoActivity.class, tip).get();
        Intent cam = camera(p, MediaStore.ACTION_IMAGE_CAPTURE);
        jpeg(out(cam), 80, 80);
        shadowOf(p).receiveResult(cam, RESULT_OK, null);
        // A successful capture keeps the screen open, and cancelling the following crop then
        // closes it.
        assertFalse(p.isFinishing());
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, RESULT_CANCELED, null);
        assertTrue(p.isFinishing());
        PostTipVideoActivity v = post(PostTipVideoActivity.class, tip).get();
        shadowOf(v).receiveResult(camera(v, MediaStore.ACTION_VIDEO_CAPTURE), RESULT_CANCELED, null);
        assertTrue(v.isFinishing());
    }

    // Save writes the centred square of the (downscaled) picture as a JPEG over the file; a file that
    // is no picture is left as it was, and the screen stays open.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropSavesASquareJpeg() throws Exception {
        File f = File.createTempFile("foto", ".jpg");
        jpeg(f.getPath(), 300, 200);
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class,
                new Intent().putExtra("imagePath", f.getPath())).setup().get();
        shadowOf(c).clickMenuItem(R.id.save_image);
        assertEquals(RESULT_OK, shadowOf(c).getResultCode());
        assertTrue(c.isFinishing());
        byte[] b = Files.readAllBytes(f.toPath());
        // The first two bytes must read 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (b[0] & 0xFF) << 8 | b[1] & 0xFF);
        BufferedImage img = ImageIO.read(f);
        // For this 300 by 200 source, the saved centred square is 100 by 100.
        assertEquals(100, img.getWidth());
        assertEquals(100, img.getHeight());
        // Three bytes that are no image; saving must leave them as they are and keep the screen
        // open.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        c = Robolectric.buildActivity(CropImageActivity.class, new Intent().putExtra("imagePath", f.getPath())).setup().get();
        shadowOf(c).clickMenuItem(R.id.save_image);
        assertFalse(c.isFinishing());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(f.toPath()));
    }
}
