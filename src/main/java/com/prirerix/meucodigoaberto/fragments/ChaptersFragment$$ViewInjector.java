/*
 * Binds ChaptersFragment's views from a root source through ButterKnife's Finder, in a
 * findRequiredView then castView pair per field. reset nulls the fields again. inject must run
 * before the fragment reads any of these fields, and after reset they are null until the next
 * inject.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class ChaptersFragment$$ViewInjector<T extends com.prirerix.meucodigoaberto.fragments.ChaptersFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView takes the field description so that its failure names the field when the id
    // is absent. castView then casts the found view to the field's declared type, which is a
    // GridView for gridChapters.
    view = finder.findRequiredView(source, R.id.home_gv_chapters, "field 'gridChapters'");
    target.gridChapters = finder.castView(view, R.id.home_gv_chapters, "field 'gridChapters'");
    view = finder.findRequiredView(source, R.id.chapters_tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.chapters_tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.chapters_scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.chapters_scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.chapters_img_profile_photo, "field 'imgPhoto'");
    target.imgPhoto = finder.castView(view, R.id.chapters_img_profile_photo, "field 'imgPhoto'");
    view = finder.findRequiredView(source, R.id.chapters_pb_loading_chapters, "field 'progressChapters'");
    target.progressChapters = finder.castView(view, R.id.chapters_pb_loading_chapters, "field 'progressChapters'");
    view = finder.findRequiredView(source, R.id.chapters_btn_followers, "field 'btnFollowers'");
    target.btnFollowers = finder.castView(view, R.id.chapters_btn_followers, "field 'btnFollowers'");
    view = finder.findRequiredView(source, R.id.chapters_btn_friends, "field 'btnFriends'");
    target.btnFriends = finder.castView(view, R.id.chapters_btn_friends, "field 'btnFriends'");
  }

  /**
   * reset clears the same seven fields that inject sets, so adding a field to one method means
   * adding it to the other.
   */
  @Override public void reset(T target) {
    target.gridChapters = null;
    target.tvUserName = null;
    target.scrollView = null;
    target.imgPhoto = null;
    target.progressChapters = null;
    target.btnFollowers = null;
    target.btnFriends = null;
  }
}
