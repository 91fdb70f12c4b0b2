/*
 * Connects TipItemFragment's card container, two text views and image view to the views with the
 * matching ids in the inflated tip item layout. inject looks up each one as a required view, which
 * reports the quoted field name when its id is absent, and casts it to the field's type. reset
 * sets all four fields back to null.
 */
package com.prirerix.meucodigoaberto.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class TipItemFragment$$ViewInjector<T extends TipItemFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.card_tip, "field 'llCardTip'");
    target.llCardTip = finder.castView(view, R.id.card_tip, "field 'llCardTip'");
    view = finder.findRequiredView(source, R.id.tip_item_tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tip_item_tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tip_item_tv_number_title, "field 'tvNumberTitle'");
    target.tvNumberTitle = finder.castView(view, R.id.tip_item_tv_number_title, "field 'tvNumberTitle'");
    view = finder.findRequiredView(source, R.id.tip_item_img_face, "field 'imgFace'");
    target.imgFace = finder.castView(view, R.id.tip_item_img_face, "field 'imgFace'");
  }

  @Override public void reset(T target) {
    target.llCardTip = null;
    target.tvTitle = null;
    target.tvNumberTitle = null;
    target.imgFace = null;
  }
}
