/*
 * Posts a text note about a tip. onCreate reads the Tip from the intent extra "tip", binds the
 * views and connects the Send button to a Saripaar Validator. A successful validation shows a
 * progress dialog and sends a Post of type "note" through Retrofit. On success the screen closes;
 * on failure it stays open with the error shown. If validation fails, each message is shown on its
 * EditText, or as a toast.
 */
package com.prirerix.meucodigoaberto.activities.postTips;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.PostsAPI;
import com.prirerix.meucodigoaberto.core.models.Post;
import com.prirerix.meucodigoaberto.core.models.Tip;
import com.prirerix.meucodigoaberto.core.models.User;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostTipNoteActivity extends AppCompatActivity implements Validator.ValidationListener {

    @InjectView(R.id.post_tip_note_edt_text)
    @NotEmpty(messageResId = R.string.error_field_required)
    EditText edtNote;

    @InjectView(R.id.post_tip_note_btn_send)
    Button btnSend;

    @InjectView(R.id.post_tip_note_swicth_public)
    Switch swPublic;

    /**
     * Must come from the "tip" extra, because onValidationSucceeded reads tip.id when it builds
     * the post.
     */
    Tip tip;
    /**
     * Set when sending starts and set back to null by both Retrofit callbacks.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_tip_note);

        //Recibe extras
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Reads the Tip as a Serializable extra, so the sender must put it under the key "tip".
        tip = (Tip) getIntent().getSerializableExtra("tip");

        // Must run after setContentView so the views exist, and before btnSend is used below.
        ButterKnife.inject(this);
        // The validator scans this activity's annotated fields, such as edtNote's @NotEmpty. It is
        // final so the click listener can capture it.
        final Validator validator = new Validator(this);
        validator.setValidationListener(this);

        //Listeners
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation calls back onValidationSucceeded or onValidationFailed, so a click
                // sends only when the note is not empty.
                validator.validate();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationSucceeded() {

        // The dialog stays up until one of the Retrofit callbacks dismisses it.
        progressDialog = ProgressDialog.show(PostTipNoteActivity.this, "Postando", "Aguarde...");

        //Setup request
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        // The adapter built above combines the app's base URL with BaseAPI's log level and request
        // interceptor. create returns a PostsAPI proxy whose calls become HTTP requests.
        final PostsAPI mca = restAdapter.create(PostsAPI.class);

        // The post carries the user's id, the tip id, the public switch state and the type "note".
        // The text is added on the next line.
        Post nPost = new Post(new User(getApplicationContext()).id, tip.id, swPublic.isChecked(), "note");
        nPost.note = edtNote.getText().toString();
        // Retrofit runs this call asynchronously and delivers the callback on the Android main
        // thread, so the callbacks can touch the dialog and call finish().
        mca.post(new User(this).id, nPost, new Callback<Post>() {
            @Override
            public void success(Post post, Response response) {

                // On success the dialog is closed and cleared, and the screen returns to the
                // previous one.
                PostTipNoteActivity.this.progressDialog.dismiss();
                PostTipNoteActivity.this.progressDialog.cancel();
                PostTipNoteActivity.this.progressDialog = null;
                finish();

            }

            @Override
            public void failure(RetrofitError error) {
                PostTipNoteActivity.this.progressDialog.dismiss();
                PostTipNoteActivity.this.progressDialog.cancel();
                PostTipNoteActivity.this.progressDialog = null;
                // On failure the screen stays open with the text intact, so Send can be tapped
                // again.
                Toast.makeText(PostTipNoteActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule produces one error. An EditText shows the message inline, and any other
        // view falls back to a long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
