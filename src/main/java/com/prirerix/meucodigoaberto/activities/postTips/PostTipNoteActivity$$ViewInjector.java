/*
 * Binds the note screen's three views to the fields of PostTipNoteActivity and clears them again.
 * inject finds each view by id in source, casts it to the field's type and stores it on target.
 * reset sets the same three fields back to null.
 */
package com.prirerix.meucodigoaberto.activities.postTips;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.prirerix.meucodigoaberto.R;

public class PostTipNoteActivity$$ViewInjector<T extends com.prirerix.meucodigoaberto.activities.postTips.PostTipNoteActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the error that is raised when the layout lacks this id or
    // the view has the wrong type.
    view = finder.findRequiredView(source, R.id.post_tip_note_edt_text, "field 'edtNote'");
    target.edtNote = finder.castView(view, R.id.post_tip_note_edt_text, "field 'edtNote'");
    view = finder.findRequiredView(source, R.id.post_tip_note_btn_send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.post_tip_note_btn_send, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.post_tip_note_swicth_public, "field 'swPublic'");
    target.swPublic = finder.castView(view, R.id.post_tip_note_swicth_public, "field 'swPublic'");
  }

  /**
   * Clears the fields bound by inject so the activity no longer holds these views.
   */
  @Override public void reset(T target) {
    target.edtNote = null;
    target.btnSend = null;
    target.swPublic = null;
  }
}
