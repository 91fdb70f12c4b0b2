/*
 * Robolectric tests of the chapter grid on Home and of the tip cards, run against the test server
 * that setUp starts before each test. Users, follows and notes are created through TestSupport
 * helpers. Each test then either drives a screen and reads its views, or fetches the chapter JSON
 * directly and checks it. The expected progress values follow from chapter one having three tips.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.activities.*;
import com.prirerix.meucodigoaberto.core.models.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /**
     * Fetches the chapter list the server returns for a user id and parses it with the shared
     * Gson.
     */
    static Chapter[] chapters(String uid) throws Exception {
        return GSON.fromJson(get("/chapters?user_id=" + uid), Chapter[].class);
    }

    /**
     * Fetches one chapter's tips the same way.
     */
    static Tip[] tips(int chapterId) throws Exception {
        return GSON.fromJson(get("/chapters/" + chapterId + "/tips"), Tip[].class);
    }

    /**
     * An intent to the given class from the test application, for activities that need extras.
     */
    static Intent start(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    // Header and counts from the server, grid with progress, chapter and follower buttons.
    @Test
    public void chaptersShowHeaderAndProgressAndOpenScreens() throws Exception {
        // One follower and one private note on tip 1 give the header values and the first
        // chapter's progress checked below.
        User me = signedIn("Bia Capitulos");
        follow(newUser("Caio"), me);
        postNote(me, 1, false, "oi");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The chapters and the user's counts arrive in separate requests, so the test waits for
        // both before reading the header.
        waitUntil(() -> {
            GridView g = home.findViewById(R.id.home_gv_chapters);
            return g != null && g.getChildCount() == 3 && text(root, R.id.chapters_btn_followers).equals("1 seguidores");
        });
        GridView grid = home.findViewById(R.id.home_gv_chapters);
        assertEquals("Bia Capitulos", text(root, R.id.chapters_tv_user_name));
        assertEquals("0 seguindo", text(root, R.id.chapters_btn_friends));
        // The stored user also holds the follower count afterwards, so the refreshed user has been
        // saved locally.
        assertEquals(1, new User(home).followersCount);
        View row = grid.getChildAt(0);
        assertEquals("Capítulo 1", text(row, R.id.chapter_item_title));
        // One tip of three has a post: 1 × 100 / 3 rounds down to 33.
        assertEquals("33%", text(row, R.id.chapter_item_progress));
        assertEquals("0%", text(grid.getChildAt(1), R.id.chapter_item_progress));
        grid.performItemClick(row, 0, 0);
        assertEquals(1, ((Chapter) next(home, TipCardsActivity.class).getSerializableExtra("chapter")).id);
        home.findViewById(R.id.chapters_btn_followers).performClick();
        assertEquals("followers", next(home, FriendFollowersActivity.class).getStringExtra("type"));
        home.findViewById(R.id.chapters_btn_friends).performClick();
        assertEquals("friends", next(home, FriendFollowersActivity.class).getStringExtra("type"));
    }

    // Progress: percent (rounded down) of the chapter's tips with a post by that user, each tip once.
    @Test
    public void progressCountsEachOwnTipOnce() throws Exception {
        User me = newUser("Davi"), other = newUser("Eva");
        // Tip 1 twice plus tip 2 count as two distinct tips of chapter one's three, 66. Tips 7, 8
        // and 9 fill the third chapter, 100. Nothing falls in the second, 0.
        for (int tip : new int[]{1, 1, 2, 7, 8, 9}) postNote(me, tip, true, "n");
        postNote(other, 3, true, "n");
        Chapter[] c = chapters(me.id);
        assertEquals(66, c[0].progress);
        assertEquals(0, c[1].progress);
        assertEquals(100, c[2].progress);
        // Another user's note counts only for that user: one tip of three gives 33.
        assertEquals(33, chapters(other.id)[0].progress);
    }

    // The chapter's tips as cards; a card opens its tip.
    @Test
    public void tipCardsShowTipsAndOpenOne() throws Exception {
        signedIn("Fabi Cartas");
        Intent in = start(TipCardsActivity.class).putExtra("chapter", chapters("")[0]);
        TipCardsActivity a = Robolectric.buildActivity(TipCardsActivity.class, in).setup().get();
        ViewPager pager = a.findViewById(R.id.tip_cards_pager);
        // The tips load asynchronously, so the test waits until the pager has an adapter and a
        // drawn card.
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View card = a.findViewById(R.id.card_tip);
        assertEquals("Escreva sobre o seu dia", text(card, R.id.tip_item_tv_title));
        assertEquals("Dica 1", text(card, R.id.tip_item_tv_number_title));
        card.performClick();
        Intent i = next(a, TipActivity.class);
        assertEquals(1, ((Tip) i.getSerializableExtra("tip")).id);
        // The opened tip screen also gets the chapter, which its title needs.
        assertEquals(1, ((Chapter) i.getSerializableExtra("chapter")).number);
    }
}
