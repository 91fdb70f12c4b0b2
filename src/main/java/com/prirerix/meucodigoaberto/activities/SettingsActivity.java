/*
 * Lets the stored user change their name and email and send the change to the server. onCreate
 * fills both fields from the User built with this context and wires the save button to the
 * Saripaar validator, which then calls back onValidationSucceeded or onValidationFailed. On
 * success a user made from the stored one plus the trimmed field values goes to UserAPI.editUser.
 * The user the server returns replaces the stored one before the screen closes. On failure the
 * screen stays open with the edited values.
 */
package com.prirerix.meucodigoaberto.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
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
 * Edits the stored user's name and email and saves the server's answer to the preferences.
 */
public class SettingsActivity extends AppCompatActivity implements Validator.ValidationListener {

    /**
     * Saripaar reads these annotations from the fields, so a blank name or email stops the save
     * with the required-field message.
     */
    @NotEmpty(messageResId = R.string.error_field_required)
    EditText edtName;

    @NotEmpty(messageResId = R.string.error_field_required)
    EditText edtEmail;

    /**
     * Set each time a save starts; the success and failure callbacks both dismiss it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtName = (EditText) findViewById(R.id.settings_edt_name);
        edtEmail = (EditText) findViewById(R.id.settings_edt_email);

        // A User built from the context holds the stored values, so the fields open with the
        // current name and email.
        User user = new User(this);
        edtName.setText(user.name);
        edtEmail.setText(user.email);

        final Validator validator = new Validator(this);
        validator.setValidationListener(this);
        findViewById(R.id.settings_btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs only on the tap, and its result arrives through the listener
                // methods below.
                validator.validate();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationSucceeded() {
        User user = new User(this);
        user.name = edtName.getText().toString().trim();
        user.email = edtEmail.getText().toString().trim();

        progressDialog = ProgressDialog.show(this, null, "Aguarde...");

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        restAdapter.create(UserAPI.class).editUser(user.id, user, new Callback<User>() {
            @Override
            public void success(User updated, Response response) {
                progressDialog.dismiss();
                // The server's copy is stored, not the edited one, so later screens see exactly
                // what was saved.
                updated.saveToSharedPreferences(SettingsActivity.this);
                Toast.makeText(SettingsActivity.this, "Dados atualizados.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                Toast.makeText(SettingsActivity.this, "Não foi possível salvar os dados.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // A failing EditText shows its message inline; a failure on any other view goes to a
            // toast.
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
