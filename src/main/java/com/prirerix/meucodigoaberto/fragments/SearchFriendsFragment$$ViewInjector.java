/*
 * Connects the four view fields of SearchFriendsFragment to views in an inflated layout, and later
 * clears them. inject finds each view by its id through the finder, which reports the quoted field
 * description if the id is missing, then casts the view to the field's declared type. reset sets
 * the same four fields back to null, so the fragment keeps no views once its layout is released.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class SearchFriendsFragment$$ViewInjector<T extends SearchFriendsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_friends_edt_search, "field 'edtSearch'");
    target.edtSearch = finder.castView(view, R.id.search_friends_edt_search, "field 'edtSearch'");
    view = finder.findRequiredView(source, R.id.search_friends_layout_no_users, "field 'noUsersLayout'");
    target.noUsersLayout = finder.castView(view, R.id.search_friends_layout_no_users, "field 'noUsersLayout'");
    view = finder.findRequiredView(source, R.id.search_friends_listView_friends, "field 'friendsListView'");
    target.friendsListView = finder.castView(view, R.id.search_friends_listView_friends, "field 'friendsListView'");
    view = finder.findRequiredView(source, R.id.search_friends_pb_search, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.search_friends_pb_search, "field 'progressBar'");
  }

  @Override public void reset(T target) {
    target.edtSearch = null;
    target.noUsersLayout = null;
    target.friendsListView = null;
    target.progressBar = null;
  }
}
