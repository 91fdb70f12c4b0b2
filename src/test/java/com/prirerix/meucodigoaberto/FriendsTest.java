/*
 * Robolectric tests of the friend screens against the server started before each test. They cover
 * user search from the Home menu and from the feed's button, a friend's profile with follow and
 * unfollow, and the lists of whom the signed-in user follows and who follows them. The small
 * helpers start fully set-up activities and check visibility. listsAndOpens waits for a list to
 * hold a single row, checks the row's name, taps it and confirms that the started FriendActivity
 * carries that user. Searches use a random token in user names so that only the users made by the
 * test should match.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.prirerix.meucodigoaberto.activities.*;
import com.prirerix.meucodigoaberto.core.models.User;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void up() throws Exception {
        startServer();
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() drives the activity through create, start, resume and visible, so views are laid
        // out and listeners are live when it is returned.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both read as hidden; an id missing from the
        // layout throws NullPointerException.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the list to show exactly u, then taps the row, which opens u's profile. */
    static void listsAndOpens(Activity a, int list, User u) throws Exception {
        ListView lv = a.findViewById(list);
        // The list is polled because its adapter only arrives after the server answers; it must
        // both have an adapter and be visible.
        waitUntil(() -> lv.getAdapter() != null && shown(a, list));
        // Exactly one row is expected, since the caller's token or single follow leaves u as the
        // only entry.
        assertEquals(1, lv.getCount());
        assertEquals(u.name, text(lv.getAdapter().getView(0, null, lv), R.id.item_friend_tv_name));
        // The view argument is null; the click reaches the list's item-click listener with
        // position 0 and id 0.
        lv.performItemClick(null, 0, 0);
        // The started intent must carry the tapped user as the Serializable "user" extra; ids are
        // compared, not objects.
        assertEquals(u.id, ((User) next(a, FriendActivity.class).getSerializableExtra("user")).id);
    }

    static String token() {
        // "q" plus the first 8 hex characters of a random UUID, e.g. "q3f2a9c1d", so a search for
        // it only matches users given this token.
        return "q" + UUID.randomUUID().toString().substring(0, 8);
    }

    // Search from the Home menu: typing lists the matching user; a row opens FriendActivity
    @Test
    public void searchFromHomeListsAndOpensFriend() throws Exception {
        signedIn("Busca");
        String q = token();
        User z = newUser("Zuleica " + q);
        HomeActivity h = FeedTest.home(R.id.menu_btn_search_friends);
        ((EditText) h.findViewById(R.id.search_friends_edt_search)).setText(q);
        listsAndOpens(h, R.id.search_friends_listView_friends, z);
    }

    // SearchFriendsActivity from the feed's button: empty text, no result and failure show no-users; an
    // answer that comes after the text changed is dropped
    @Test
    public void searchShowsNoUsersOnEmptyNoResultOrFailure() throws Exception {
        signedIn("Vazia");
        String q = token();
        newUser("Ana " + q);
        HomeActivity h = FeedTest.home(R.id.menu_btn_feed);
        h.findViewById(R.id.settings_button).performClick();
        SearchFriendsActivity s = start(SearchFriendsActivity.class, next(h, SearchFriendsActivity.class));
        EditText e = s.findViewById(R.id.search_friends_edt_search);
        // The three cases are an empty text, a text that matches nobody, and q itself with the
        // network off. Each case first types q online so the list is visible, which makes the
        // switch to no-users a real change.
        for (String t : new String[]{"", "nada" + q, q}) {
            e.setText(q);
            waitUntil(() -> shown(s, R.id.search_friends_listView_friends));
            Step type = () -> {
                e.setText(t);
                waitUntil(() -> shown(s, R.id.search_friends_layout_no_users));
            };
            // Only the q case runs offline, so its request fails and the failure path must be the
            // one that shows no-users.
            if (t.equals(q)) offline(type);
            else type.run();
            assertFalse(shown(s, R.id.search_friends_listView_friends));
        }
        // the answer for q is in, not yet delivered, when the text is cleared: it is dropped
        e.setText(q);
        // Half a second lets the answer for q come back before the text changes; the screen must
        // not then show that stale list.
        Thread.sleep(500);
        e.setText("");
        // The idle gives the held answer time to be delivered, so the list would show here if it
        // were applied.
        idle(100);
        assertFalse(shown(s, R.id.search_friends_listView_friends));
    }

    // A friend's profile: header, counts, chapters; follow then unfollow, as stored on the server
    @Test
    public void friendProfileFollowsAndUnfollows() throws Exception {
        User me = signedIn("Eu"), f = newUser("Fred");
        // The profile is opened directly with f as the "user" extra rather than from a list tap.
        FriendActivity a = start(FriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class).putExtra("user", f));
        View v = a.getWindow().getDecorView();
        assertEquals("Fred", text(v, R.id.friends_tv_user_name));
        assertEquals("0 seguidores", text(v, R.id.friends_btn_followers));
        GridView g = a.findViewById(R.id.friends_gv_chapters);
        // Chapters come from the server, so the grid is polled until it holds 3 items.
        waitUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3);
        Button b = a.findViewById(R.id.friends_btn_follow);
        String friends = "/users/" + me.id + "/friends";
        // Two rounds. With i = 0 the button goes from action_follow to action_friend and the count
        // to 1. With i = 1 it goes back to action_follow and the count to 0.
        for (int i = 0; i < 2; i++) {
            boolean follow = i == 0;
            assertEquals(a.getString(follow ? R.string.action_follow : R.string.action_friend), b.getText().toString());
            b.performClick();
            waitUntil(() -> a.getString(follow ? R.string.action_friend : R.string.action_follow).equals(b.getText().toString()));
            assertEquals((follow ? 1 : 0) + " seguidores", text(v, R.id.friends_btn_followers));
            // The server's friend list for me is searched for f's id as a JSON field, so the
            // change must be stored, not only shown.
            assertEquals(follow, get(friends).contains("\"id\":\"" + f.id + "\""));
        }
    }

    static FriendFollowersActivity people(String type) {
        return start(FriendFollowersActivity.class, new Intent(RuntimeEnvironment.getApplication(), FriendFollowersActivity.class).putExtra("type", type));
    }

    // "friends" lists whom I follow, "followers" who follows me; tap opens a profile; search button; failure
    @Test
    public void followingAndFollowersLists() throws Exception {
        User me = signedIn("Eu"), a = newUser("Alvo"), b = newUser("Beto");
        // me follows a and b follows me, so each list holds exactly the one entry that
        // listsAndOpens expects.
        follow(me, a);
        follow(b, me);
        FriendFollowersActivity f = people("friends");
        listsAndOpens(f, R.id.friends_followers_listView_friends, a);
        // On this screen the title bar's settings button opens search.
        f.findViewById(R.id.settings_button).performClick();
        next(f, SearchFriendsActivity.class);
        listsAndOpens(people("followers"), R.id.friends_followers_listView_friends, b);
        // Storing "999999" as the user's id makes the friends request fail, and the screen must
        // then show no-users instead of the list.
        me.id = "999999";
        me.saveToSharedPreferences(RuntimeEnvironment.getApplication());
        FriendFollowersActivity x = people("friends");
        waitUntil(() -> shown(x, R.id.friends_followers_layout_no_users));
        assertFalse(shown(x, R.id.friends_followers_listView_friends));
    }
}
