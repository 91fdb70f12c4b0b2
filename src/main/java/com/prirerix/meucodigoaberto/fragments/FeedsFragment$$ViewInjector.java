/*
 * Binds FeedsFragment's four views through ButterKnife's Finder. Each view is looked up as
 * required, which fails with the field's name if its id is absent, and is then cast to the field's
 * type. reset sets the same four fields back to null, so both methods must list the same fields.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class FeedsFragment$$ViewInjector<T extends com.prirerix.meucodigoaberto.fragments.FeedsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.feed_ll_no_feed, "field 'llNoFeed'");
    target.llNoFeed = finder.castView(view, R.id.feed_ll_no_feed, "field 'llNoFeed'");
    view = finder.findRequiredView(source, R.id.feed_lv_feed, "field 'lvFeed'");
    target.lvFeed = finder.castView(view, R.id.feed_lv_feed, "field 'lvFeed'");
    // progressBar and swipeRefresh are bound here, so they must be present in the layout that
    // inject receives.
    view = finder.findRequiredView(source, R.id.feed_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.feed_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.feed_swipe_refresh, "field 'swipeRefresh'");
    target.swipeRefresh = finder.castView(view, R.id.feed_swipe_refresh, "field 'swipeRefresh'");
  }

  @Override public void reset(T target) {
    target.llNoFeed = null;
    target.lvFeed = null;
    target.progressBar = null;
    target.swipeRefresh = null;
  }
}
