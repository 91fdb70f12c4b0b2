/*
 * Wires eight views from a FriendActivity's layout into its fields and clears them again. inject
 * runs one find-then-cast pair per field against the source through the ButterKnife finder. An id
 * missing from the layout, or a view of the wrong widget type, fails at that lookup, and the field
 * name passed along labels the error. reset nulls the same eight fields, so both methods must
 * change together when a field is added or removed.
 */
package com.prirerix.meucodigoaberto.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;
import com.prirerix.meucodigoaberto.core.ui.CustomGridView;
import com.makeramen.roundedimageview.RoundedImageView;

public class FriendActivity$$ViewInjector<T extends com.prirerix.meucodigoaberto.activities.FriendActivity> implements ButterKnife.Injector<T> {
  /**
   * The single view local is reused for every lookup and only carries each result into the
   * following cast.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.friends_img_profile_photo, "field 'imgUserPhoto'");
    target.imgUserPhoto = (RoundedImageView) finder.castView(view, R.id.friends_img_profile_photo, "field 'imgUserPhoto'");
    view = finder.findRequiredView(source, R.id.friends_tv_user_name, "field 'tvUserName'");
    target.tvUserName = (TextView) finder.castView(view, R.id.friends_tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.friends_btn_followers, "field 'btnUserFollowers'");
    target.btnUserFollowers = (Button) finder.castView(view, R.id.friends_btn_followers, "field 'btnUserFollowers'");
    view = finder.findRequiredView(source, R.id.friends_btn_friends, "field 'btnUserFriends'");
    target.btnUserFriends = (Button) finder.castView(view, R.id.friends_btn_friends, "field 'btnUserFriends'");
    view = finder.findRequiredView(source, R.id.friends_gv_chapters, "field 'gvChapters'");
    // The layout's view must be the project's CustomGridView or a subclass, or this cast fails.
    target.gvChapters = (CustomGridView) finder.castView(view, R.id.friends_gv_chapters, "field 'gvChapters'");
    view = finder.findRequiredView(source, R.id.friends_scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.friends_scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.friends_pb_chapters, "field 'progressChapters'");
    target.progressChapters = (ProgressBar) finder.castView(view, R.id.friends_pb_chapters, "field 'progressChapters'");
    view = finder.findRequiredView(source, R.id.friends_btn_follow, "field 'btnFollow'");
    target.btnFollow = (Button) finder.castView(view, R.id.friends_btn_follow, "field 'btnFollow'");
  }

  /**
   * After this runs every view field of the target is null, so touching one before another inject
   * throws NullPointerException.
   */
  @Override public void reset(T target) {
    target.imgUserPhoto = null;
    target.tvUserName = null;
    target.btnUserFollowers = null;
    target.btnUserFriends = null;
    target.gvChapters = null;
    target.scrollView = null;
    target.progressChapters = null;
    target.btnFollow = null;
  }
}
