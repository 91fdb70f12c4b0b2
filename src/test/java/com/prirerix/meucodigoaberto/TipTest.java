/*
 * Checks the tip screen and the note-posting screen under Robolectric against the local test
 * server. Posts are created directly on the server with postNote. The test then checks what the
 * screens list, which post activity each button starts (with the tip passed along), and what a
 * sent note stores on the server. List contents arrive asynchronously, so the test waits on the
 * adapter count with waitUntil.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.ChaptersTest.*;
import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.prirerix.meucodigoaberto.activities.TipActivity;
import com.prirerix.meucodigoaberto.activities.postTips.*;
import com.prirerix.meucodigoaberto.core.models.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TipTest {
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    // The tip's texts, my posts on it (reloaded on resume) and the three post buttons.
    @Test
    public void tipShowsTextsAndMyPostsAndOpensPostScreens() throws Exception {
        User me = signedIn("Gil Dicas");
        // The server's per-tip list returns only the caller's own posts on that tip, newest first.
        // So the post on tip 5 and Hugo's post should not appear, and the expected count of 1
        // below relies on the shown tip having id 4.
        postNote(me, 4, false, "primeira");
        postNote(me, 5, false, "outra dica");
        postNote(newUser("Hugo"), 4, true, "alheia");
        Tip tip = tips(2)[0];
        ActivityController<TipActivity> c = Robolectric.buildActivity(TipActivity.class,
                start(TipActivity.class).putExtra("tip", tip).putExtra("chapter", chapters("")[1])).setup();
        TipActivity a = c.get();
        assertEquals("Capítulo 2 - Dica 1", a.getSupportActionBar().getTitle().toString());
        assertEquals("Beba mais água", text(a.getWindow().getDecorView(), R.id.tip_tv_title));
        assertEquals(tip.description, text(a.getWindow().getDecorView(), R.id.tip_tv_description));
        ListView lv = a.findViewById(R.id.tip_lv_posts);
        // The adapter is set only after the server answers, so the wait checks for null first.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        postNote(me, 4, false, "segunda");
        // Pause and resume make the screen reload its posts. The newest-first order then puts
        // "segunda" at position 0.
        c.pause().resume();
        waitUntil(() -> lv.getAdapter().getCount() == 2);
        assertEquals("segunda", text(lv.getAdapter().getView(0, null, lv), R.id.post_note_item_tv_note));
        int[] ids = {R.id.tip_btn_note, R.id.tip_btn_photo, R.id.tip_btn_video};
        Class<?>[] to = {PostTipNoteActivity.class, PostTipPhotoActivity.class, PostTipVideoActivity.class};
        // Each of the three buttons must start its own post activity, carrying the same tip
        // (compared by id).
        for (int k = 0; k < 3; k++) {
            a.findViewById(ids[k]).performClick();
            assertEquals(tip.id, ((Tip) next(a, to[k]).getSerializableExtra("tip")).id);
        }
    }

    // An empty note is refused inline; a typed one is posted (public switch kept), not logged, and the screen closes.
    @Test
    public void noteIsPostedAndEmptyNoteRefused() throws Exception {
        User me = signedIn("Ivo Notas");
        PostTipNoteActivity a = Robolectric.buildActivity(PostTipNoteActivity.class,
                start(PostTipNoteActivity.class).putExtra("tip", tips(1)[1])).setup().get();
        EditText note = a.findViewById(R.id.post_tip_note_edt_text);
        a.findViewById(R.id.post_tip_note_btn_send).performClick();
        assertEquals(a.getString(R.string.error_field_required), note.getError().toString());
        // After idling, the screen must still be open and the server must hold no post for this
        // tip. This shows the empty note was never sent.
        idle(500);
        assertFalse(a.isFinishing());
        String mine = "/users/" + me.id + "/posts?tip_id=2";
        // "[]" is how the server serialises an empty JSON array.
        assertEquals("[]", get(mine));
        note.setText("Hoje aprendi algo");
        ((Switch) a.findViewById(R.id.post_tip_note_swicth_public)).setChecked(true);
        a.findViewById(R.id.post_tip_note_btn_send).performClick();
        waitUntil(a::isFinishing);
        Post p = GSON.fromJson(get(mine), Post[].class)[0];
        assertEquals("Hoje aprendi algo", p.note);
        assertTrue(p.open);
        // Every captured log entry is scanned, so the note text must not appear in any log
        // message.
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.msg, l.msg.contains("Hoje aprendi"));
    }
}
