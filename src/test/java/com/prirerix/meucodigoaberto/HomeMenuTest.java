/*
 * Drives the Home screen's side menu through the action bar's custom view. The tests open and
 * close the menu, swap the fragment tagged "fragment" along with the bar's title and action
 * button, check the About screen's text, and answer the quit dialog. setUp starts the server,
 * signs a user in and builds HomeActivity, so each test begins on the chapters screen. menu() taps
 * the bar's menu button and then an entry and checks that the menu closed; screen() checks the
 * fragment, title and action-button visibility. next() consumes the next started activity and
 * gives its class name, or null when there is none.
 */
package com.prirerix.meucodigoaberto;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.activities.*;
import com.prirerix.meucodigoaberto.core.models.User;
import com.prirerix.meucodigoaberto.fragments.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    /**
     * Built fresh in setUp for each test.
     */
    HomeActivity h;

    @Before
    public void setUp() throws Exception {
        startServer();
        signedIn("Dora Menu");
        h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Half a second of idling lets work started on launch settle before any assertion.
        idle(500);
    }

    View bar(int id) {
        // The title, menu and action buttons sit in the action bar's custom view, not in the
        // content view.
        return h.getSupportActionBar().getCustomView().findViewById(id);
    }

    boolean menuShown() {
        // isShown needs the view and all its ancestors to be visible, so the quit entry stands for
        // the whole menu.
        return h.findViewById(R.id.menu_btn_quit).isShown();
    }

    void menu(int id) {
        bar(R.id.menu_button).performClick();
        h.findViewById(id).performClick();
        idle(500);
        // Picking an entry must also close the menu.
        assertFalse(menuShown());
    }

    Fragment screen(Class<?> c, int title, int button) {
        Fragment f = h.getSupportFragmentManager().findFragmentByTag("fragment");
        assertTrue(c.isInstance(f));
        assertEquals(h.getString(title), ((TextView) bar(R.id.title_text)).getText().toString());
        // button is a View visibility constant such as VISIBLE or GONE, compared directly.
        assertEquals(button, bar(R.id.settings_button).getVisibility());
        return f;
    }

    String next() {
        // The intent is taken off the shadow's queue, so a second call sees the following start,
        // or null.
        Intent i = shadowOf(h).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static boolean hasText(View v, String s) {
        // Depth-first search for a TextView whose text equals s exactly; for a view that is not a
        // ViewGroup the loop does not run.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    @Test
    public void menuSwapsScreensTitleAndActionButton() {
        screen(ChaptersFragment.class, R.string.title_activity_home, VISIBLE);
        assertFalse(menuShown());
        bar(R.id.menu_button).performClick();
        assertTrue(menuShown());
        bar(R.id.menu_button).performClick();
        assertFalse(menuShown());

        menu(R.id.menu_btn_feed);
        screen(FeedsFragment.class, R.string.title_fragment_feeds, VISIBLE);
        // On the feed screen the action button opens search; on the chapters screen it opens
        // settings.
        bar(R.id.settings_button).performClick();
        assertEquals(SearchFriendsActivity.class.getName(), next());
        menu(R.id.menu_btn_search_friends);
        screen(SearchFriendsFragment.class, R.string.title_activity_search_friends, GONE);
        menu(R.id.menu_btn_home);
        screen(ChaptersFragment.class, R.string.title_activity_home, VISIBLE);
        bar(R.id.settings_button).performClick();
        assertEquals(SettingsActivity.class.getName(), next());
    }

    @Test
    public void aboutBookShowsItsText() {
        menu(R.id.menu_btn_about_book);
        Fragment f = screen(AboutBookFragment.class, R.string.title_fragment_about_book, GONE);
        assertTrue(hasText(f.getView(), h.getString(R.string.about_book_text)));
    }

    // "No" keeps the user; "Yes" clears prefs and goes back to Welcome.
    @Test
    public void quitAsksThenClearsUserAndOpensWelcome() throws Exception {
        bar(R.id.menu_button).performClick();
        h.findViewById(R.id.menu_btn_quit).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(hasText(d.getWindow().getDecorView(), h.getString(R.string.menu_quit_message)));
        // "No" keeps the stored user's id and starts nothing.
        d.getButton(BUTTON_NEGATIVE).performClick();
        idle(100);
        assertNotNull(new User(h).id);
        assertNull(next());
        h.findViewById(R.id.menu_btn_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        String[] n = {null};
        // The one-element array keeps the intent the lambda consumed, because next() removes it
        // from the queue.
        waitUntil(() -> (n[0] = next()) != null);
        assertEquals(WelcomeActivity.class.getName(), n[0]);
        // After "Yes" the stored id is gone and Home is finishing.
        assertNull(new User(h).id);
        assertTrue(h.isFinishing());
    }
}
