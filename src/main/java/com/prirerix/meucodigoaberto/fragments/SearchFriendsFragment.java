/*
 * Shows a search box that queries the user search API on every edit and switches between a
 * no-users message, a result list and a progress bar. onCreateView inflates the layout, binds the
 * views and attaches a text watcher, and each text change calls searchUsers. searchUsers either
 * shows the empty state or starts an asynchronous request. Each callback compares the query it was
 * started with against the current text, so only the answer for the latest text changes the
 * screen. A tapped result opens FriendActivity with that user.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.activities.FriendActivity;
import com.prirerix.meucodigoaberto.core.adpaters.FriendsAdapter;
import com.prirerix.meucodigoaberto.core.api.BaseAPI;
import com.prirerix.meucodigoaberto.core.api.UserAPI;
import com.prirerix.meucodigoaberto.core.models.User;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchFriendsFragment extends Fragment {

    @InjectView(R.id.search_friends_edt_search)
    EditText edtSearch;

    @InjectView(R.id.search_friends_layout_no_users)
    LinearLayout noUsersLayout;

    @InjectView(R.id.search_friends_listView_friends)
    ListView friendsListView;

    @InjectView(R.id.search_friends_pb_search)
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search_friends, container, false);
        // The fields are bound here, so the watcher below and layoutMode depend on this call
        // running first.
        ButterKnife.inject(this, view);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including deletions, so clearing the box returns the
                // screen to the no-users state.
                searchUsers(s.toString());
            }
        });

        return view;
    }

    /**
     * Define the layout mode: which of the "no users" view, the friend list and the progress bar are visible.
     */
    private void layoutMode(boolean showNoUsers, boolean showFriendList, boolean showProgressBar){
        // Hidden views use GONE rather than INVISIBLE, so they take no space and the visible one
        // fills the layout.
        int noUsersInt = (showNoUsers) ? View.VISIBLE : View.GONE;
        int friendListInt = (showFriendList) ? View.VISIBLE : View.GONE;
        int progressBarInt = (showProgressBar) ? View.VISIBLE : View.GONE;

        noUsersLayout.setVisibility(noUsersInt);
        friendsListView.setVisibility(friendListInt);
        progressBar.setVisibility(progressBarInt);
    }

    /**
     * Search users through the API.
     *
     * Check if was found any user. True or False, open other layout mode.
     * Fill ListView and configure item click.
     */
    private void searchUsers(final String search){

        // An empty query sends no request.
        if( search.isEmpty() )
            layoutMode(true, false, false);
        else {

            // Only the progress bar shows until a callback chooses between the list and the
            // no-users message.
            layoutMode(false, false, true);

            // A new adapter is built for each edit, so fast typing can leave several requests in
            // flight at once.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(new BaseAPI(getActivity()).LOG_LEVEL)
                    .setEndpoint(getString(R.string.base_app_url))
                    .setRequestInterceptor(new BaseAPI(getActivity()).REQUEST_INTERCEPTOR)
                    .build();

            UserAPI userApi = restAdapter.create(UserAPI.class);
            // The first argument is the id of a User built from the activity, sent along with the
            // query text.
            userApi.searchUsers(new User(getActivity()).id, search, new Callback<List<User>>() {
                @Override
                public void success(List<User> users, Response response) {
                    // An answer for text that has since changed, or that arrives after the
                    // fragment left its activity, is dropped.
                    if (!isAdded() || !search.equals(edtSearch.getText().toString())) return;
                    // For example, typing "ana" and then erasing back to "an" starts two requests.
                    // The answer for "ana" finds the box holding "an" and is dropped above, so
                    // only the "an" answer gets here.
                    if (!users.isEmpty()) {
                        layoutMode(false, true, false);

                        // The adapter and click listener are replaced on each accepted answer, so
                        // a clicked position indexes the list now on screen.
                        final FriendsAdapter fAdapter = new FriendsAdapter(getActivity(), users);
                        friendsListView.setAdapter(fAdapter);

                        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                User user = (User) fAdapter.getItem(position);

                                Intent intent = new Intent(getActivity(), FriendActivity.class);

                                Bundle bundle = new Bundle();
                                // FriendActivity receives the user as a Serializable extra under
                                // the key "user".
                                bundle.putSerializable("user", user);
                                intent.putExtras(bundle);

                                startActivity(intent);
                            }
                        });

                    } else {
                        layoutMode(true, false, false);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure for text that is no longer current is ignored, so it cannot hide
                    // the results of a newer search.
                    if (!search.equals(edtSearch.getText().toString())) return;
                    layoutMode(true, false, false);
                    Log.e("Retrofit", String.valueOf(error.getMessage()));
                }
            });

        }
    }
}
