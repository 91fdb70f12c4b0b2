/*
 * Binds the crop view of a CropImageActivity. inject finds the required view by id through the
 * finder, which is also given the field name for its error text. It then casts the view and
 * assigns it, and reset sets the field back to null.
 */
package com.prirerix.meucodigoaberto.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;
import com.isseiaoki.simplecropview.CropImageView;

public class CropImageActivity$$ViewInjector<T extends com.prirerix.meucodigoaberto.activities.CropImageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cropImageView, "field 'cropImageView'");
    target.cropImageView = (CropImageView) finder.castView(view, R.id.cropImageView, "field 'cropImageView'");
  }

  @Override public void reset(T target) {
    target.cropImageView = null;
  }
}
