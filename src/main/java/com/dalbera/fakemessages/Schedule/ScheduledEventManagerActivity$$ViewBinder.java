/*
 * Butter Knife binder for ScheduledEventManagerActivity. bind finds each of the ten views by id
 * and casts it into the matching field, and unbind sets all ten fields back to null.
 */
package com.dalbera.fakemessages.Schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.dalbera.fakemessages.R;

// Generated code from Butter Knife. Do not modify!
public class ScheduledEventManagerActivity$$ViewBinder<T extends com.dalbera.fakemessages.Schedule.ScheduledEventManagerActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView throws if a view is missing from the layout and names the field from its
   * description string, so a renamed layout id fails at bind time rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtUserName, "field 'txtUserName'");
    target.txtUserName = finder.castView(view, R.id.txtUserName, "field 'txtUserName'");
    // The view id imgConvProfile differs from the field name imgProfile; the string only names the
    // field in error messages.
    view = finder.findRequiredView(source, R.id.imgConvProfile, "field 'imgProfile'");
    target.imgProfile = finder.castView(view, R.id.imgConvProfile, "field 'imgProfile'");
    // The activity attaches the change listener that sets the event type to this radio group.
    view = finder.findRequiredView(source, R.id.rdgTipoEvento, "field 'rdgTipoEvento'");
    target.rdgTipoEvento = finder.castView(view, R.id.rdgTipoEvento, "field 'rdgTipoEvento'");
    view = finder.findRequiredView(source, R.id.rdMessage, "field 'rdMessage'");
    target.rdMessage = finder.castView(view, R.id.rdMessage, "field 'rdMessage'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
    view = finder.findRequiredView(source, R.id.txtEventTime, "field 'txtEventTime'");
    target.txtEventTime = finder.castView(view, R.id.txtEventTime, "field 'txtEventTime'");
    view = finder.findRequiredView(source, R.id.btnChangeEventTime, "field 'btnChangeEventTime'");
    target.btnChangeEventTime = finder.castView(view, R.id.btnChangeEventTime, "field 'btnChangeEventTime'");
    view = finder.findRequiredView(source, R.id.lytCall, "field 'lytCall'");
    target.lytCall = finder.castView(view, R.id.lytCall, "field 'lytCall'");
    view = finder.findRequiredView(source, R.id.lytMessages, "field 'lytMessages'");
    target.lytMessages = finder.castView(view, R.id.lytMessages, "field 'lytMessages'");
    view = finder.findRequiredView(source, R.id.txtScheduledMessage, "field 'txtScheduledMessage'");
    target.txtScheduledMessage = finder.castView(view, R.id.txtScheduledMessage, "field 'txtScheduledMessage'");
  }

  /**
   * After unbind, any use of these fields meets a null.
   */
  @Override public void unbind(T target) {
    target.txtUserName = null;
    target.imgProfile = null;
    target.rdgTipoEvento = null;
    target.rdMessage = null;
    target.btnSave = null;
    target.txtEventTime = null;
    target.btnChangeEventTime = null;
    target.lytCall = null;
    target.lytMessages = null;
    target.txtScheduledMessage = null;
  }
}
