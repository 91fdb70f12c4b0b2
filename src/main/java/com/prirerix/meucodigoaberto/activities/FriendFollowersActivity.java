/*
 * Shows either the users the signed-in user follows or that user's followers, chosen by the "type"
 * extra of the starting intent ("friends" picks the first, any other value the second). onCreate
 * binds the views, builds the action bar, then starts one asynchronous request through a Retrofit
 * UserAPI. layoutMode moves the screen among a progress bar, the list and an empty-state layout as
 * the request goes from loading to success or failure. Tapping a listed user opens FriendActivity
 * with that User in the extras, and the action bar offers back and a search screen.
 */
package com.prirerix.meucodigoaberto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.adpaters.FriendsAdapter;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.UserAPI;
import com.prirerix.meucodigoaberto.core.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendFollowersActivity extends AppCompatActivity {

    /**
     * Bound by ButterKnife.inject in onCreate; they are null before that call, and layoutMode
     * relies on them.
     */
    @InjectView(R.id.friends_followers_layout_no_users) LinearLayout noUsersLayout;
    @InjectView(R.id.friends_followers_listView_friends) ListView friendsListView;
    @InjectView(R.id.friends_followers_pb_search) ProgressBar progressBar;

    /**
     * Set once from the intent extra and must be non-null, since onCreate and
     * attachCustomActionBar both call equals on it.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_followers);

        // Must run after setContentView, because the views are looked up in the inflated layout.
        ButterKnife.inject(this);

        type = getIntent().getStringExtra("type");

        // Runs after type is read, because the action bar title depends on it.
        attachCustomActionBar();

        if(type.equals("friends")) {
            getFriends();
        } else {
            getFollowers();
        }
    }

    // Custom ActionBar
    private void attachCustomActionBar(){
        // Hides the default home icon and title so only the inflated custom view shows in the bar.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);

        View mCustomView = mInflater.inflate(R.layout.actionbar_custom, null);

        ImageButton menuButton = (ImageButton)mCustomView.findViewById(R.id.menu_button);
        ImageButton actionButton = (ImageButton)mCustomView.findViewById(R.id.settings_button);
        TextView fragmentName = (TextView) mCustomView.findViewById(R.id.title_text);

        // This generic title is overwritten a few lines below by the title that matches type.
        fragmentName.setText(getString(R.string.title_activity_friend_followers));

        menuButton.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        actionButton.setImageDrawable(getResources().getDrawable(R.drawable.abc_ic_search_api_mtrl_alpha));

        if(type.equals("friends")) {
            fragmentName.setText("Seguindo");
        } else {
            fragmentName.setText("Seguidores");
        }

        // The left button acts as back by closing this activity; the right one opens the friend
        // search screen.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callActivity(SearchFriendsActivity.class);
            }
        });

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Each flag maps true to VISIBLE and false to GONE, so hidden views take no space; for example
     * (false, false, true) shows only the progress bar while loading.
     */
    private void layoutMode(boolean showNoUsers, boolean showFriendList, boolean showProgressBar) {
        int noUsers = !showNoUsers? View.GONE : View.VISIBLE;
        int friendList = !showFriendList? View.GONE : View.VISIBLE;
        int progressVisibility = !showProgressBar? View.GONE : View.VISIBLE;

        noUsersLayout.setVisibility(noUsers);
        friendsListView.setVisibility(friendList);
        progressBar.setVisibility(progressVisibility);
    }

    private void getFriends() {
        // The spinner stays alone on screen until one of the callbacks resolves the state.
        layoutMode(false, false, true);
        // A new RestAdapter is built on each call, with the log level and request interceptor from
        // BaseAPI and the base URL from resources.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        UserAPI mca = restAdapter.create(UserAPI.class);
        // The id comes from a User built from this context. The callback runs later, so the
        // adapter and click listener are only set once results arrive.
        mca.getFriends(new User(this).id, new Callback<List<User>>() {
            @Override
            public void success(List<User> users, Response response) {
                //adptar a ArrayList
                final FriendsAdapter fAdapter = new FriendsAdapter(FriendFollowersActivity.this, users);
                friendsListView.setAdapter(fAdapter);
                friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter captured here is the one bound to the list, so position
                        // indexes the same users list the server returned.
                        User user = (User) fAdapter.getItem(position);
                        //call deail
                        Intent intent = new Intent(FriendFollowersActivity.this, FriendActivity.class);
                        Bundle b = new Bundle();
                        // The chosen User is passed as a Serializable under the "user" key.
                        b.putSerializable("user", user);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                // An empty list shows the no-users layout instead of a blank list.
                layoutMode(users.isEmpty(), !users.isEmpty(), false);
            }

            @Override
            public void failure(RetrofitError error) {
                // Every kind of failure, network or HTTP, ends here. The error is shown over the
                // no-users layout.
                layoutMode(true, false, false);
                Toast.makeText(FriendFollowersActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as getFriends, including the empty-list and failure handling, but asks the API for
     * the current user's followers.
     */
    private void getFollowers() {
        layoutMode(false, false, true);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(new BaseAPI(getApplicationContext()).LOG_LEVEL)
                .setEndpoint(getString(R.string.base_app_url))
                .setRequestInterceptor(new BaseAPI(getApplicationContext()).REQUEST_INTERCEPTOR)
                .build();

        UserAPI mca = restAdapter.create(UserAPI.class);
        mca.getFollowers(new User(this).id, new Callback<List<User>>() {
            @Override
            public void success(List<User> users, Response response) {
                //adptar a ArrayList
                final FriendsAdapter fAdapter = new FriendsAdapter(FriendFollowersActivity.this, users);
                friendsListView.setAdapter(fAdapter);
                friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        User user = (User) fAdapter.getItem(position);
                        //call deail
                        Intent intent = new Intent(FriendFollowersActivity.this, FriendActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("user", user);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
                layoutMode(users.isEmpty(), !users.isEmpty(), false);
            }

            @Override
            public void failure(RetrofitError error) {
                layoutMode(true, false, false);
                Toast.makeText(FriendFollowersActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The platform home item finishes this activity; the return value still comes from the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Starts the given activity with no extras. Any exception is logged at debug level rather than
     * thrown.
     */
    private void callActivity(Class destiny) {
        try {
            Intent myIntent = new Intent(FriendFollowersActivity.this, destiny);
            startActivity(myIntent);
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }

}
