/*
 * Checks the Home screen after sign-in: the menu is inflated with the user's name, the chapters
 * grid fills with three items once they load, and the followers button reads zero.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.activities.HomeActivity;
import com.prirerix.meucodigoaberto.core.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void homeShowsMenuAndChapters() throws Exception {
        User me = signedIn("Ana Leitora");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.menu_btn_quit));
        assertEquals("Ana Leitora", ((TextView) home.findViewById(R.id.menu_tv_name)).getText().toString());
        // The grid is looked up inside the poll and null-checked, so the poll keeps going instead
        // of throwing while the grid or its adapter is not there yet.
        waitUntil(() -> {
            GridView grid = home.findViewById(R.id.home_gv_chapters);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
        });
        // A new user has no followers, so the text reads "0 seguidores".
        assertEquals("0 seguidores", ((TextView) home.findViewById(R.id.chapters_btn_followers)).getText().toString());
    }
}
