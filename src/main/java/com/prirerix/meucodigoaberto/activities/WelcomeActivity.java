/*
 * Entry screen. When a stored user has an id it jumps to HomeActivity; otherwise it offers login,
 * sign-up and password recovery on three fields. Each button records its action in pendingAction
 * and asks the validator to check only the fields that action needs. The validator's callbacks
 * then send the recorded action through the UserAPI built in onCreate. Login and sign-up end in
 * UserCallback, which stores the returned user and opens Home, while recovery only shows a toast.
 * A progress dialog covers every request, and each callback dismisses it.
 */
package com.prirerix.meucodigoaberto.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.UserAPI;
import com.prirerix.meucodigoaberto.core.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Launcher: a stored user goes straight to Home; otherwise log in, sign up or recover the password.
 * Each button validates only the fields its action needs (ordered fields), then runs the action.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener, Validator.ValidationListener {

    /**
     * Values for pendingAction; only that they differ matters.
     */
    private static final int ACTION_LOGIN = 0;
    private static final int ACTION_SIGNUP = 1;
    private static final int ACTION_RECOVERY = 2;

    /**
     * The Order values set the sequence validateTill follows: email, then password, then name.
     */
    @NotEmpty(messageResId = R.string.error_field_required)
    @Order(1)
    EditText edtEmail;

    @NotEmpty(messageResId = R.string.error_field_required)
    @Order(2)
    EditText edtPassword;

    @NotEmpty(messageResId = R.string.error_field_required)
    @Order(3)
    EditText edtName;

    Validator validator;
    /**
     * Set by onClick just before validation and read when validation succeeds, so the callback
     * knows which request to send.
     */
    int pendingAction;
    ProgressDialog progressDialog;
    /**
     * Built once in onCreate and reused for every request this screen makes.
     */
    UserAPI userAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Already logged in: skip this screen.
        if (new User(this).id != null) {
            // The return right after means the layout, listeners and API are never set up for a
            // screen that is already finishing.
            openHome();
            return;
        }

        setContentView(R.layout.activity_welcome);

        edtEmail = (EditText) findViewById(R.id.welcome_edt_email);
        edtPassword = (EditText) findViewById(R.id.welcome_edt_password);
        edtName = (EditText) findViewById(R.id.welcome_edt_name);
        findViewById(R.id.welcome_btn_login).setOnClickListener(this);
        findViewById(R.id.welcome_btn_signup).setOnClickListener(this);
        findViewById(R.id.welcome_btn_forgot_password).setOnClickListener(this);

        validator = new Validator(this);
        validator.setValidationListener(this);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();
        userAPI = restAdapter.create(UserAPI.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_login:
                pendingAction = ACTION_LOGIN;
                // Checks email and password, the first and second fields in order; the name may
                // stay empty.
                validator.validateTill(edtPassword);
                break;
            case R.id.welcome_btn_signup:
                pendingAction = ACTION_SIGNUP;
                // Sign-up needs all three fields.
                validator.validate();
                break;
            case R.id.welcome_btn_forgot_password:
                pendingAction = ACTION_RECOVERY;
                // Recovery checks only the email, the first field.
                validator.validateTill(edtEmail);
                break;
        }
    }

    @Override
    public void onValidationSucceeded() {
        String email = edtEmail.getText().toString().trim();
        // The password is sent as typed, with no trimming, unlike email and name.
        String password = edtPassword.getText().toString();
        // Shown before the switch, so each of the three requests has a dialog for its callback to
        // dismiss.
        showProgress();

        switch (pendingAction) {
            case ACTION_LOGIN:
                userAPI.login(email, password, new UserCallback("E-mail ou senha inválidos."));
                break;
            case ACTION_SIGNUP:
                // The name is read only here, because only sign-up validated it.
                User user = new User(edtName.getText().toString().trim(), email, password);
                userAPI.signup(user, new UserCallback("Não foi possível fazer o cadastro."));
                break;
            case ACTION_RECOVERY:
                // Recovery returns no user, so it uses a plain Callback that leaves this screen
                // open.
                userAPI.passwordRecovery(email, new Callback<Response>() {
                    @Override
                    public void success(Response r, Response response) {
                        hideProgress();
                        Toast.makeText(WelcomeActivity.this, "Enviamos uma nova senha para o seu e-mail.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgress();
                        Toast.makeText(WelcomeActivity.this, "E-mail não encontrado.", Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // validateTill also checks the fields after its view, and reports those failures with an
        // empty list: every field this action needs has passed.
        if (errors.isEmpty()) {
            onValidationSucceeded();
            return;
        }
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Login and sign-up answer a user: store it and open Home.
     */
    private class UserCallback implements Callback<User> {
        /**
         * The toast text for a failed call, so login and sign-up share one class with different
         * messages.
         */
        private String failureMessage;

        UserCallback(String failureMessage) {
            this.failureMessage = failureMessage;
        }

        @Override
        public void success(User user, Response response) {
            hideProgress();
            // Stored before Home opens, so on the next launch the check in onCreate finds the id
            // and skips this screen.
            user.saveToSharedPreferences(WelcomeActivity.this);
            openHome();
        }

        @Override
        public void failure(RetrofitError error) {
            hideProgress();
            Toast.makeText(WelcomeActivity.this, failureMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing removes this screen from the back stack, so Back from Home does not return
        // here.
        finish();
    }

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, "Aguarde...");
    }

    private void hideProgress() {
        // The null check lets a callback call this when no dialog is showing; clearing the field
        // makes a second call do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
