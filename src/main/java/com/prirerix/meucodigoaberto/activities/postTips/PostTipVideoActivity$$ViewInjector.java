/*
 * Binds the video screen's VideoView, send button and public switch to the fields of
 * PostTipVideoActivity, and clears them again. inject finds each view by id in source, casts it
 * and assigns it. reset sets all three fields back to null.
 */
package com.prirerix.meucodigoaberto.activities.postTips;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class PostTipVideoActivity$$ViewInjector<T extends com.prirerix.meucodigoaberto.activities.postTips.PostTipVideoActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.post_tip_video_vv_video, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.post_tip_video_vv_video, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.post_tip_video_btn_send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.post_tip_video_btn_send, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.post_tip_video_sw_public, "field 'swPublic'");
    target.swPublic = finder.castView(view, R.id.post_tip_video_sw_public, "field 'swPublic'");
  }

  /**
   * Clears the bound views so the activity stops holding them.
   */
  @Override public void reset(T target) {
    target.videoView = null;
    target.btnSend = null;
    target.swPublic = null;
  }
}
