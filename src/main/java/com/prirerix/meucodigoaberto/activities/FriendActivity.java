/*
 * Shows another user's profile, passed in the intent, loads that user's chapters into a grid and
 * lets the current user follow or unfollow them. onCreate reads the User extra, builds the shared
 * RestAdapter, installs followListener on the follow button and fills the header before starting
 * the chapter request. A follow tap detaches the listener and calls friendship or unfollow. On
 * success, bindUser re-fetches the user and redraws the header through fieldUserInfo, which
 * reattaches the listener, and each failure path reattaches it too. The user and progressDialog
 * fields are shared across these asynchronous callbacks.
 */
package com.prirerix.meucodigoaberto.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.adpaters.ChaptersAdapter;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.ChaptersAPI;
import com.prirerix.meucodigoaberto.core.api.UserAPI;
import com.prirerix.meucodigoaberto.core.downloaders.S3UrlGenerator;
import com.prirerix.meucodigoaberto.core.models.Chapter;
import com.prirerix.meucodigoaberto.core.models.User;
import com.prirerix.meucodigoaberto.core.ui.CustomGridView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendActivity extends AppCompatActivity {

    @InjectView(R.id.friends_img_profile_photo)
    RoundedImageView imgUserPhoto;
    @InjectView(R.id.friends_tv_user_name)
    TextView tvUserName;
    @InjectView(R.id.friends_btn_followers)
    Button btnUserFollowers;
    @InjectView(R.id.friends_btn_friends)
    Button btnUserFriends;
    @InjectView(R.id.friends_gv_chapters)
    CustomGridView gvChapters;
    @InjectView(R.id.friends_scroll_view)
    ScrollView scrollView;
    @InjectView(R.id.friends_pb_chapters)
    ProgressBar progressChapters;

    @InjectView(R.id.friends_btn_follow)
    Button btnFollow;
    User user;
    ProgressDialog progressDialog;
    RestAdapter restAdapter;
    View.OnClickListener followListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        ButterKnife.inject(this);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Kept in a field for follow, unfollow and reloading the user; each BaseAPI instance
        // supplies the log level and the request interceptor.
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        // A serialized User under "user" is required; without it fieldUserInfo throws
        // NullPointerException on its first access.
        user = (User) this.getIntent().getSerializableExtra("user");

        followListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching the listener first stops a second tap from starting another request
                // while this one is running; every result path installs it again.
                btnFollow.setOnClickListener(null);
                // user.friend picks the call: true unfollows, false sends a friendship request.
                if(user.friend) unfollow(user.id);
                else friendship(user.id);
            }
        };

        btnFollow.setOnClickListener(followListener);
        // Passing true also loads the profile photo; later refreshes pass false and keep the photo
        // already shown.
        fieldUserInfo(true);
        getChapters();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //  Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
               // After finishing, control falls through to super, so even for the home item the
               // return value comes from the superclass.
               break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fieldUserInfo(boolean downloadPhoto) {
        getSupportActionBar().setTitle(user.name);
        // An empty photoId skips the download and leaves the layout's default image in place.
        if(!user.photoId.isEmpty() && downloadPhoto) {
            Uri url = new S3UrlGenerator(this, user.photoId, "image/*").generate();
            Picasso.with(this).load(url).placeholder(getResources().getDrawable(R.drawable.default_avatar)).into(imgUserPhoto);
        }

        tvUserName.setText(user.name);
        // With a friendsCount of 12 this reads "12 seguindo"; %d needs an integer-typed count.
        btnUserFriends.setText(String.format("%d seguindo", user.friendsCount));
        btnUserFollowers.setText(String.format("%d seguidores", user.followersCount));
        setFollowButton(user.friend);
        // Restores taps after a follow change, because the click handler removes the listener
        // before each request.
        btnFollow.setOnClickListener(followListener);
    }

    /**
     * The friend state shows action_friend text in green on pink; otherwise the button shows
     * action_follow over the btn_follows drawable.
     */
    private void setFollowButton(boolean friend) {
        if(friend) {
            btnFollow.setText(getString(R.string.action_friend));
            btnFollow.setTextColor(getResources().getColor(R.color.default_green));
            btnFollow.setBackgroundColor(getResources().getColor(R.color.default_pink));
        } else {
            btnFollow.setText(getString(R.string.action_follow));
            btnFollow.setTextColor(getResources().getColor(R.color.default_background));
            btnFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_follows));
        }
    }

    private void getChapters() {
        // Builds a separate local adapter from the activity context, with the same endpoint and
        // settings as the shared one.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(this).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(this).REQUEST_INTERCEPTOR)
                .build();

        ChaptersAPI mca = restAdapter.create(ChaptersAPI.class);
        mca.getChapters(user.id, new Callback<ArrayList<Chapter>>() {
            @Override
            public void success(ArrayList<Chapter> chapters, Response response) {
                progressChapters.setVisibility(View.GONE);
                gvChapters.setAdapter(new ChaptersAdapter(FriendActivity.this, chapters));
                // The scroll back to the top is posted to run 400 ms after the adapter is set,
                // instead of running at once.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, 0);
                    }
                }, 400);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the progress bar stays visible and the grid stays empty; only a toast
                // reports the error.
                Toast.makeText(FriendActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void friendship(String friendId) {
        // Stored in the field because bindUser dismisses it on success, while the failure branch
        // dismisses it here.
        progressDialog = ProgressDialog.show(this, null, "Aguarde...");
        final UserAPI mca = restAdapter.create(UserAPI.class);
        // new User(this).id is sent as the first id and friendId as the second.
        mca.friendship(new User(this).id, friendId, new Callback<Response>() {
            @Override
            public void success(Response observer, Response response) {
                // true records that the profile is now followed.
                bindUser(true);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                btnFollow.setOnClickListener(followListener);
                Toast.makeText(FriendActivity.this, "Não foi possível estabelecer conexão. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void unfollow(String friendId) {
        progressDialog = ProgressDialog.show(this, null, "Aguarde...");
        final UserAPI mca = restAdapter.create(UserAPI.class);
        mca.unfollow(new User(this).id, friendId, new Callback<Response>() {
            @Override
            public void success(Response observer, Response response) {
                // false records that the follow was removed.
                bindUser(false);
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                btnFollow.setOnClickListener(followListener);
                Toast.makeText(FriendActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindUser(final boolean friend) {
        UserAPI userAPI = restAdapter.create(UserAPI.class);
        // The fetched copy replaces user, but its friend flag is overwritten with the value passed
        // in, so the button reflects the change just made.
        userAPI.getUser(user.id, new Callback<User>() {
            @Override
            public void success(User fetchedUser, Response response) {
                user = fetchedUser;
                user.friend = friend;
                fieldUserInfo(false);
            }

            @Override
            public void failure(RetrofitError error) {
                // The follow change went through, so the button shows it and takes taps again.
                user.friend = friend;
                setFollowButton(friend);
                btnFollow.setOnClickListener(followListener);
                Toast.makeText(FriendActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Runs as soon as the request is queued, not inside its callbacks, so the dialog closes
        // before the reloaded user arrives.
        progressDialog.dismiss();
    }
}
