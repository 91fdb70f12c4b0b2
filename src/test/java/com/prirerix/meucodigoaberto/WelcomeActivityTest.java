/*
 * Exercises the welcome screen's login, sign-up and password-recovery actions under Robolectric
 * against the local test server. The send helper fills email, password and name, clears old errors
 * and clicks one action button. Success is checked by the start of HomeActivity and by the user
 * the app stored locally. Failures are checked by inline field errors or by a toast, with the
 * result confirmed through direct calls to the server's /sessions.
 */
package com.prirerix.meucodigoaberto;

import static com.prirerix.meucodigoaberto.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.prirerix.meucodigoaberto.activities.HomeActivity;
import com.prirerix.meucodigoaberto.activities.WelcomeActivity;
import com.prirerix.meucodigoaberto.core.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The server's /sessions route parses a form body, not JSON.
     */
    static final String FORM = "application/x-www-form-urlencoded";
    WelcomeActivity w;

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    void open() {
        w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    EditText f(int id) {
        return w.findViewById(id);
    }

    /**
     * The three arrays line up by index: email, password, name. Errors are cleared so each
     * assertion reflects only the click that follows.
     */
    void send(int button, String email, String pw, String name) {
        int[] ids = {R.id.welcome_edt_email, R.id.welcome_edt_password, R.id.welcome_edt_name};
        String[] v = {email, pw, name};
        for (int i = 0; i < 3; i++) {
            f(ids[i]).setText(v[i]);
            f(ids[i]).setError(null);
        }
        w.findViewById(button).performClick();
    }

    void toast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until a start is recorded, checks that it targets HomeActivity and that the welcome
     * screen closed, then returns the locally stored user.
     */
    User home() throws Exception {
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        next(w, HomeActivity.class);
        assertTrue(w.isFinishing());
        return new User(w);
    }

    String err(int id) {
        CharSequence e = f(id).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void storedUserGoesStraightHome() throws Exception {
        // A user already stored skips the form and goes straight home.
        User me = signedIn("Bia Volta");
        open();
        assertEquals(me.id, home().id);
    }

    @Test
    public void signUpStoresUserAndOpensHome() throws Exception {
        open();
        String email = UUID.randomUUID() + "@leitor.com";
        send(R.id.welcome_btn_signup, email, "senha1", "Caio Novo");
        User saved = home();
        assertEquals("Caio Novo", saved.name);
        assertEquals(email, saved.email);
        assertEquals("Caio Novo", GSON.fromJson(get("/users/" + saved.id), User.class).name);
        // A 200 from /sessions shows that the password given at sign-up was stored on the server.
        assertEquals("200", http("POST", "/sessions", FORM, "email=" + email + "&password=senha1")[0]);
    }

    @Test
    public void loginOpensHomeAsThatUser() throws Exception {
        User u = newUser("Duda Login");
        open();
        send(R.id.welcome_btn_login, u.email, "segredo", "");
        User saved = home();
        assertEquals(u.id, saved.id);
        assertEquals("Duda Login", saved.name);
    }

    @Test
    public void passwordRecoveryResetsPasswordAndTells() throws Exception {
        User u = newUser("Eli Esquece");
        open();
        send(R.id.welcome_btn_forgot_password, u.email, "", "");
        toast("Enviamos uma nova senha para o seu e-mail.");
        // Recovery replaces the password with a random one, so the old "segredo" now gets 401; the
        // screen starts nothing.
        assertEquals("401", http("POST", "/sessions", FORM, "email=" + u.email + "&password=segredo")[0]);
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    // Empty fields are refused inline per action (login ignores the name); server refusals show a message and stay.
    @Test
    public void refusesEmptyFieldsAndServerRefusals() throws Exception {
        User u = newUser("Fabi Falha");
        open();
        String req = w.getString(R.string.error_field_required);
        send(R.id.welcome_btn_login, "", "", "");
        assertEquals(req, err(R.id.welcome_edt_email));
        assertEquals(req, err(R.id.welcome_edt_password));
        assertNull(err(R.id.welcome_edt_name));
        send(R.id.welcome_btn_login, u.email, "", "");
        assertEquals(req, err(R.id.welcome_edt_password));
        send(R.id.welcome_btn_signup, "x" + u.email, "senha", "");
        assertEquals(req, err(R.id.welcome_edt_name));
        send(R.id.welcome_btn_forgot_password, "", "", "");
        assertEquals(req, err(R.id.welcome_edt_email));
        assertNull(err(R.id.welcome_edt_password));
        // After idling, no toast may have appeared, showing that none of the refused actions
        // produced a server message.
        idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("401", http("POST", "/sessions", FORM, "email=x" + u.email + "&password=senha")[0]);

        send(R.id.welcome_btn_login, u.email, "errada", "");
        toast("E-mail ou senha inválidos.");
        // The email is already registered, so the server refuses the sign-up with 422.
        send(R.id.welcome_btn_signup, u.email, "senha", "Outra");
        toast("Não foi possível fazer o cadastro.");
        // An unknown email makes the server's recovery answer 404.
        send(R.id.welcome_btn_forgot_password, "x" + u.email, "", "");
        toast("E-mail não encontrado.");
        assertNull(new User(w).id);
        assertNull(shadowOf(w).getNextStartedActivity());
        assertFalse(w.isFinishing());
    }
}
