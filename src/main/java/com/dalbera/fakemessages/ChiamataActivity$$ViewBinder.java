/*
 * Connects the call screen's widget fields to the views of an inflated layout, and disconnects
 * them again. `bind` looks up each view by id in `source`, casts it to the field's declared type
 * and stores it on the target. `unbind` clears the same fields, so the views are not held after
 * the screen is gone.
 */
package com.dalbera.fakemessages;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class ChiamataActivity$$ViewBinder<T extends ChiamataActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with an exception that quotes the field description when the id is
   * missing from `source`, so a layout lacking any of these ids stops binding at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtCallName, "field 'txtCallerName'");
    target.txtCallerName = finder.castView(view, R.id.txtCallName, "field 'txtCallerName'");
    view = finder.findRequiredView(source, R.id.txtFakeCallDuration, "field 'txtCallDuration'");
    target.txtCallDuration = finder.castView(view, R.id.txtFakeCallDuration, "field 'txtCallDuration'");
    view = finder.findRequiredView(source, R.id.btnEndFakeCall, "field 'btnEndCall'");
    target.btnEndCall = finder.castView(view, R.id.btnEndFakeCall, "field 'btnEndCall'");
    view = finder.findRequiredView(source, R.id.imgCallerImage, "field 'imgCallerImage'");
    target.imgCallerImage = finder.castView(view, R.id.imgCallerImage, "field 'imgCallerImage'");
    view = finder.findRequiredView(source, R.id.btnLoudspeaker, "field 'btnLoudspeaker'");
    target.btnLoudspeaker = finder.castView(view, R.id.btnLoudspeaker, "field 'btnLoudspeaker'");
    view = finder.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage'");
    target.btnSendMessage = finder.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'");
    view = finder.findRequiredView(source, R.id.btnMute, "field 'btnMute'");
    target.btnMute = finder.castView(view, R.id.btnMute, "field 'btnMute'");
    view = finder.findRequiredView(source, R.id.chimataView, "field 'chimataView'");
    target.chimataView = finder.castView(view, R.id.chimataView, "field 'chimataView'");
    // The field is typed as a plain View, so the found view is assigned directly without a cast.
    view = finder.findRequiredView(source, R.id.overlayChiamata, "field 'overlayChiamata'");
    target.overlayChiamata = view;
    view = finder.findRequiredView(source, R.id.lytAnswer, "field 'lytAnswer'");
    target.lytAnswer = finder.castView(view, R.id.lytAnswer, "field 'lytAnswer'");
    view = finder.findRequiredView(source, R.id.callBtnAnswer, "field 'callBtnAnswer'");
    target.callBtnAnswer = finder.castView(view, R.id.callBtnAnswer, "field 'callBtnAnswer'");
    view = finder.findRequiredView(source, R.id.callBtnDecline, "field 'callBtnDecline'");
    target.callBtnDecline = finder.castView(view, R.id.callBtnDecline, "field 'callBtnDecline'");
  }

  /**
   * Clears exactly the twelve fields set in bind; a field added to bind must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.txtCallerName = null;
    target.txtCallDuration = null;
    target.btnEndCall = null;
    target.imgCallerImage = null;
    target.btnLoudspeaker = null;
    target.btnSendMessage = null;
    target.btnMute = null;
    target.chimataView = null;
    target.overlayChiamata = null;
    target.lytAnswer = null;
    target.callBtnAnswer = null;
    target.callBtnDecline = null;
  }
}
