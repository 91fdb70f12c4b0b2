/*
 * Binds the photo screen's image view, public switch and send button to the fields of
 * PostTipPhotoActivity, and clears them again. inject finds each view by id in source, casts it
 * and stores it on target. reset sets all three fields back to null.
 */
package com.prirerix.meucodigoaberto.activities.postTips;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class PostTipPhotoActivity$$ViewInjector<T extends com.prirerix.meucodigoaberto.activities.postTips.PostTipPhotoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.post_tip_photo_img_photo, "field 'imgPhoto'");
    target.imgPhoto = finder.castView(view, R.id.post_tip_photo_img_photo, "field 'imgPhoto'");
    view = finder.findRequiredView(source, R.id.post_tip_photo_sw_public, "field 'swPublic'");
    target.swPublic = finder.castView(view, R.id.post_tip_photo_sw_public, "field 'swPublic'");
    view = finder.findRequiredView(source, R.id.post_tip_photo_btn_send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.post_tip_photo_btn_send, "field 'btnSend'");
  }

  /**
   * Clears the bound views so the activity stops holding them.
   */
  @Override public void reset(T target) {
    target.imgPhoto = null;
    target.swPublic = null;
    target.btnSend = null;
  }
}
