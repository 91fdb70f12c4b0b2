/*
 * Checks the settings screen under Robolectric against the local test server. A user is first
 * stored as the app's current user with signedIn. The helper save types into both fields and
 * clicks save. Each outcome is then checked in three places: the screen, the server (read back
 * with server) and the locally kept user. Server answers come back on other threads, so each test
 * uses waitUntil to run the main looper until the result shows.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.prirerix.meucodigoaberto.activities.HomeActivity;
import com.prirerix.meucodigoaberto.activities.SettingsActivity;
import com.prirerix.meucodigoaberto.core.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    SettingsActivity s;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    EditText f(int id) {
        return s.findViewById(id);
    }

    /**
     * Errors are cleared before the click so the error assertions see only what this click set; an
     * error left on a field from an earlier save would otherwise still be there.
     */
    void save(String name, String email) {
        f(R.id.settings_edt_name).setText(name);
        f(R.id.settings_edt_email).setText(email);
        f(R.id.settings_edt_name).setError(null);
        f(R.id.settings_edt_email).setError(null);
        s.findViewById(R.id.settings_btn_save).performClick();
    }

    /**
     * Reads the user fresh from GET /users/{id}, so the assertions check what the server stored
     * rather than the app's copy.
     */
    User server(User u) throws Exception {
        return GSON.fromJson(get("/users/" + u.id), User.class);
    }

    @Test
    public void editFromHomeSavesOnServerAndPrefs() throws Exception {
        User me = signedIn("Gil Antigo");
        ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(500);
        hc.get().getSupportActionBar().getCustomView().findViewById(R.id.settings_button).performClick();
        // next checks that the started intent targets SettingsActivity, and the same intent is
        // used to build the screen so it gets the same extras.
        Intent i = next(hc.get(), SettingsActivity.class);
        // Home is paused here so that hc.resume() at the end runs its resume path; the last
        // assertion expects that step to show the new name.
        hc.pause();
        s = Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
        assertEquals("Gil Antigo", f(R.id.settings_edt_name).getText().toString());
        assertEquals(me.email, f(R.id.settings_edt_email).getText().toString());
        // A random address keeps the new email unique on the server, whose register and edit calls
        // both refuse an email that is already taken.
        String email = UUID.randomUUID() + "@leitor.com";
        save("Gil Novo", email);
        // Saving is asynchronous; the screen closing is the sign that the server answered with
        // success.
        waitUntil(s::isFinishing);
        assertEquals("Gil Novo", server(me).name);
        assertEquals(email, server(me).email);
        User p = new User(s);
        assertEquals(me.id, p.id);
        assertEquals("Gil Novo", p.name);
        assertEquals(email, p.email);
        hc.resume();
        assertEquals("Gil Novo", ((TextView) hc.get().findViewById(R.id.menu_tv_name)).getText().toString());
    }

    // Empty name or email is refused inline; an email taken by another user is refused by the server.
    @Test
    public void refusesEmptyFieldsAndTakenEmail() throws Exception {
        User me = signedIn("Hana Fixa"), other = newUser("Outra Pessoa");
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String req = s.getString(R.string.error_field_required);
        // Only the name is empty, so only the name field may get the error, which shows that each
        // field is validated on its own.
        save("", me.email);
        assertEquals(req, f(R.id.settings_edt_name).getError().toString());
        assertNull(f(R.id.settings_edt_email).getError());
        save("Hana Nova", "");
        assertEquals(req, f(R.id.settings_edt_email).getError().toString());
        assertNull(f(R.id.settings_edt_name).getError());
        // The other user's email is taken, so the server's edit answers 422 and the app shows its
        // failure toast.
        save("Hana Nova", other.email);
        waitUntil(() -> "Não foi possível salvar os dados.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(s.isFinishing());
        assertEquals("Hana Fixa", server(me).name);
        assertEquals(me.email, server(me).email);
        assertEquals("Hana Fixa", new User(s).name);
    }
}
