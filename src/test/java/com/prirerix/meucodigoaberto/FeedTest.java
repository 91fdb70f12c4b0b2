/*
 * Robolectric tests of the feed tab on Home: paging, refresh, each post kind's row, the no-feed
 * view, audio playback, and answers that arrive after Home is gone. Posts are created through the
 * test server's HTTP routes, with media bytes first uploaded under a cache key. The feed is driven
 * by clicking the menu button and by calling the list's own scroll listener. Custom shadows
 * replace MediaMetadataRetriever and MediaPlayer so an audio file gets a length, no length, or a
 * source that cannot be opened.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.media.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.prirerix.meucodigoaberto.activities.*;
import com.prirerix.meucodigoaberto.core.adpaters.PostsAdapter;
import com.prirerix.meucodigoaberto.core.downloaders.AudioDownloaderTask;
import com.prirerix.meucodigoaberto.core.models.*;
import com.prirerix.meucodigoaberto.fragments.FeedsFragment;
import java.io.IOException;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @Before
    public void up() throws Exception {
        startServer();
    }

    /**
     * Uploads bytes under a random UUID key, asserts a 200 status and returns the key for a post
     * to refer to.
     */
    static String put(byte[] b) throws Exception {
        String id = UUID.randomUUID().toString();
        assertEquals("200", http("PUT", "/meucodigoaberto/cache/" + id, "application/octet-stream", b)[0]);
        return id;
    }

    /**
     * Creates a public post of the given kind on tip 2 whose kind_cache_id field points at a fresh
     * two-byte upload, so every media kind goes through the same route.
     */
    static void media(User u, String kind) throws Exception {
        http("POST", "/users/" + u.id + "/posts", "application/json", "{\"kind\":\"" + kind
                + "\",\"tip_id\":2,\"public\":true,\"" + kind + "_cache_id\":\"" + put(new byte[]{1, 2}) + "\"}");
    }

    /**
     * Each half-second idle lets Home's first requests, and then the tab switch, settle before the
     * caller looks at views.
     */
    static HomeActivity home(int button) {
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(500);
        h.findViewById(button).performClick();
        idle(500);
        return h;
    }

    static void bottom(ListView lv) {
        // The listener is read by reflection to simulate reaching the end without real layout:
        // first visible item n − 1, one visible, n in total, then the idle scroll state.
        AbsListView.OnScrollListener l = getField(lv, "mOnScrollListener");
        int n = lv.getCount();
        l.onScroll(lv, n - 1, 1, n);
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static String note(ListView lv, int i) {
        return ((Post) lv.getItemAtPosition(i)).note;
    }

    /** The first view in row i's container, as adapter a draws it. */
    static View media(ListAdapter a, ListView lv, int i, int container) {
        // Drawing item i into a fresh row with a null convertView shows what the adapter produces,
        // whatever the list currently has on screen.
        return ((ViewGroup) a.getView(i, null, lv).findViewById(container)).getChildAt(0);
    }

    static View media(ListView lv, int i) {
        return media(lv.getAdapter(), lv, i, R.id.item_feed_media_container);
    }

    // First page (own + followed public posts), a row per kind, name tap, paging (a failed page keeps the
    // list and is asked again), refresh, paging on to an empty page, refresh after it
    @Test
    public void feedPagesRowsAndRefresh() throws Exception {
        // Sets up fifteen public posts the signed-in user should see: twelve own notes, plus a
        // note, a photo and a video from the followed user. The followed user's private note must
        // not appear.
        User me = signedIn("Eu"), f = newUser("Fabi");
        follow(me, f);
        postNote(f, 1, false, "privada");
        for (int i = 1; i <= 12; i++) postNote(me, 1, true, "n" + i);
        postNote(f, 1, true, "oi");
        media(f, "photo");
        media(f, "video");
        HomeActivity h = home(R.id.menu_btn_feed);
        ListView lv = h.findViewById(R.id.feed_lv_feed);
        // Ten posts on the first page plus the footer row make 11. The feed runs newest first, so
        // the video, the photo and the note "oi" lead.
        waitUntil(() -> lv.getCount() == 11);
        // the video page gets the signed link as written, escapes and all, in the feed and on the tip
        Post v = (Post) lv.getItemAtPosition(0);
        for (View w : new View[]{media(lv, 0),
                media(new PostsAdapter(h, new ArrayList<>(Arrays.asList(v))), lv, 0, R.id.item_post_video_container)}) {
            assertNull(shadowOf((WebView) w).getLastLoadData());
            String page = shadowOf((WebView) w).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains(v.videoId) && page.contains("%2F"));
        }
        // Row 1 is the photo and row 2 the followed user's text note.
        assertTrue(media(lv, 1) instanceof ImageView);
        assertEquals("oi", ((TextView) media(lv, 2)).getText().toString());
        // Tapping the author's name on row 2 must open that author's profile.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.item_feed_tv_name).performClick();
        Intent in = next(h, FriendActivity.class);
        assertEquals(f.id, ((User) in.getSerializableExtra("user")).id);
        FeedsFragment ff = (FeedsFragment) h.getSupportFragmentManager().findFragmentByTag("fragment");
        // With the network off, scrolling to the end starts a page request that fails. isLoading
        // must go back to false, and the checks after it expect the list unchanged.
        offline(() -> {
            bottom(lv);
            waitUntil(() -> !(Boolean) getField(ff, "isLoading"));
        });
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.feed_ll_no_feed).getVisibility());
        bottom(lv);
        // All 15 posts plus the footer make 16. The own notes run down from n12 at row 3, so n5 is
        // at row 10 and n1 at row 14.
        waitUntil(() -> lv.getCount() == 16);
        assertEquals("n5", note(lv, 10));
        assertEquals("n1", note(lv, 14));
        // A private note of the user's own still appears in their feed, as the newest post.
        postNote(me, 3, false, "novo");
        for (int r = 0; r < 2; r++) { // refresh mid-feed, then again after the empty page ended it
            ff.onRefresh();
            idle(600);
            // Refresh goes back to the first page: ten posts plus the footer, with the new note at
            // row 0.
            waitUntil(() -> "novo".equals(note(lv, 0)) && lv.getCount() == 11);
            bottom(lv);
            // There are now 16 posts, so the second page gives 16 plus the footer, 17, and n1
            // moves to row 15.
            waitUntil(() -> lv.getCount() == 17);
            assertEquals("n1", note(lv, 15));
            bottom(lv);
            // The empty third page removes the footer, which leaves the 16 posts.
            waitUntil(() -> lv.getFooterViewsCount() == 0);
            assertEquals(16, lv.getCount());
        }
    }

    /**
     * Opens the feed tab and expects the no-feed view in place of the list.
     */
    static void noFeed() throws Exception {
        HomeActivity h = home(R.id.menu_btn_feed);
        waitUntil(() -> h.findViewById(R.id.feed_ll_no_feed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, h.findViewById(R.id.feed_lv_feed).getVisibility());
    }

    // An empty feed and a failed load (user unknown to the server) both show the no-feed view
    @Test
    public void emptyOrFailedFeedShowsNoFeed() throws Exception {
        signedIn("Vazio");
        noFeed();
        User ghost = new User("Fantasma", "f@x.com", "s");
        // An id the server does not know makes the feed request fail, and that must show the same
        // view as an empty feed.
        ghost.id = "999999";
        ghost.saveToSharedPreferences(RuntimeEnvironment.getApplication());
        noFeed();
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Length extends ShadowMediaMetadataRetriever {
        @Implementation
        protected String extractMetadata(int key) {
            // Every metadata key answers 2000, read as a length of 2000 ms.
            return "2000";
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class NoLength extends ShadowMediaMetadataRetriever {
        @Implementation
        protected String extractMetadata(int key) {
            // Every key answers null, so the row has no length to show.
            return null;
        }
    }

    /** A player that cannot open any file, as with the network down. */
    @Implements(MediaPlayer.class)
    public static class Unreachable extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(String path) throws IOException {
            throw new IOException("sem rede");
        }
    }

    /**
     * The drawable resource a button's image was created from, used to tell the play and pause
     * icons apart.
     */
    static int icon(ImageButton b) {
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    // An audio row shows the length, tap prepares and plays, tap pauses, drag seeks, completion resets
    // and ends the seek bar's refresh
    @Test
    @Config(shadows = Length.class)
    public void audioRowPlaysPausesSeeksAndResets() throws Exception {
        media(signedIn("Som"), "audio");
        MediaPlayer[] mp = {null};
        // Every data source reports 2000 ms, and each new player is captured so its state can be
        // checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
        ListView lv = home(R.id.menu_btn_feed).findViewById(R.id.feed_lv_feed);
        // 2000 ms formats as 00:02, with the position at 00:00 before playback.
        waitUntil(() -> lv.getChildCount() > 0 && "00:00/00:02".equals(
                ((TextView) lv.getChildAt(0).findViewById(R.id.audio_controller_tv_time)).getText().toString()));
        View row = lv.getChildAt(0);
        ImageButton play = row.findViewById(R.id.audio_controller_btn_play);
        play.performClick();
        waitUntil(() -> mp[0] != null && mp[0].isPlaying());
        assertEquals(R.drawable.ic_pause_video, icon(play));
        play.performClick();
        assertFalse(mp[0].isPlaying());
        assertEquals(R.drawable.ic_play_video, icon(play));
        // The seek bar's listener is called directly with fromUser true, as a drag would call it.
        SeekBar sb = row.findViewById(R.id.audio_controller_seek_bar);
        ((SeekBar.OnSeekBarChangeListener) getField(sb, "mOnSeekBarChangeListener")).onProgressChanged(sb, 1500, true);
        idle(10);
        assertEquals(1500, mp[0].getCurrentPosition());
        play.performClick();
        MediaPlayer first = mp[0];
        // Playback resumes at 1500 of 2000 ms, so 700 ms of idle passes the 500 ms left and
        // reaches completion.
        idle(700);
        assertEquals(R.drawable.ic_play_video, icon(play));
        // ZERO means nothing is left on the main looper, so the seek bar's periodic refresh has
        // stopped.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
        play.performClick();
        // After completion, a new tap creates a fresh player instead of reusing the finished one.
        waitUntil(() -> mp[0] != first && mp[0].isPlaying());
    }

    // An audio without a length that cannot be opened: the app stays up, a tap on the row gives the
    // play button back, and the download task leaves the caller's player unprepared
    @Test
    @Config(shadows = {NoLength.class, Unreachable.class})
    public void unreadableAudioLeavesThePlayButton() throws Exception {
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are caught here, so a crash fails the assertion below instead
        // of going unseen; the finally restores the old handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            media(signedIn("Mudo"), "audio");
            HomeActivity h = home(R.id.menu_btn_feed);
            ListView lv = h.findViewById(R.id.feed_lv_feed);
            waitUntil(() -> lv.getChildCount() > 0);
            Thread.sleep(500); // the length is read in the background
            idle(10);
            View row = lv.getChildAt(0);
            ImageButton play = row.findViewById(R.id.audio_controller_btn_play);
            // The tap tries to open a source that throws, so the button must come back and the
            // loading spinner must go away.
            play.performClick();
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.audio_controller_progress_play).getVisibility());
            MediaPlayer p = new MediaPlayer();
            // get() blocks until the background download finishes, so the player's state can be
            // checked straight after.
            new AudioDownloaderTask(h, ((Post) lv.getItemAtPosition(0)).audioId, p).execute().get();
            idle(10);
            assertFalse(shadowOf(p).isPrepared());
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    // Home closed before the server answers the chapters, the user or the feed: the late answers are dropped
    @Test
    public void answersAfterHomeClosesAreDropped() throws Exception {
        postNote(signedIn("Sai"), 1, true, "x");
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        network(SLOW_NET, () -> {
            idle(500);
            c.get().findViewById(R.id.menu_btn_feed).performClick();
            idle(500);
            // Home is torn down while the answers are still on the way.
            c.pause().stop().destroy();
            Thread.sleep(2500); // answered, not yet delivered
        });
        // Delivers the queued answers to the destroyed screen; the test passes if that raises
        // nothing.
        idle(100);
    }
}
