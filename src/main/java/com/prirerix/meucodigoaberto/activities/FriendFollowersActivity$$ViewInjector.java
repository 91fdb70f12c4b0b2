/*
 * Looks up the three views of the friends/followers screen by id in a given source and assigns
 * them to the activity's fields. reset clears those fields again.
 */
package com.prirerix.meucodigoaberto.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class FriendFollowersActivity$$ViewInjector<T extends com.prirerix.meucodigoaberto.activities.FriendFollowersActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the quoted field name when the id is missing from the source, so
    // the layout must contain all three ids. castView then converts each view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.friends_followers_layout_no_users, "field 'noUsersLayout'");
    target.noUsersLayout = finder.castView(view, R.id.friends_followers_layout_no_users, "field 'noUsersLayout'");
    view = finder.findRequiredView(source, R.id.friends_followers_listView_friends, "field 'friendsListView'");
    target.friendsListView = finder.castView(view, R.id.friends_followers_listView_friends, "field 'friendsListView'");
    view = finder.findRequiredView(source, R.id.friends_followers_pb_search, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.friends_followers_pb_search, "field 'progressBar'");
  }

  @Override public void reset(T target) {
    target.noUsersLayout = null;
    target.friendsListView = null;
    target.progressBar = null;
  }
}
