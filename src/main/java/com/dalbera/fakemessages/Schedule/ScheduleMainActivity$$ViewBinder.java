/*
 * Butter Knife binder for ScheduleMainActivity. bind looks up the empty-list label and the event
 * list by id, throws if either is missing, and casts them into the activity's fields; unbind
 * clears both references.
 */
package com.dalbera.fakemessages.Schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.dalbera.fakemessages.R;

// Generated code from Butter Knife. Do not modify!
public class ScheduleMainActivity$$ViewBinder<T extends com.dalbera.fakemessages.Schedule.ScheduleMainActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtNoScheduledEvents, "field 'txtNoScheduledEvents'");
    target.txtNoScheduledEvents = finder.castView(view, R.id.txtNoScheduledEvents, "field 'txtNoScheduledEvents'");
    view = finder.findRequiredView(source, R.id.lstScheduledEvents, "field 'lstScheduledEvents'");
    target.lstScheduledEvents = finder.castView(view, R.id.lstScheduledEvents, "field 'lstScheduledEvents'");
  }

  @Override public void unbind(T target) {
    target.txtNoScheduledEvents = null;
    target.lstScheduledEvents = null;
  }
}
