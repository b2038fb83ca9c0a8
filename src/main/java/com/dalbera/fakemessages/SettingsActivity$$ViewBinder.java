/*
 * Binds SettingsActivity's six widget fields to their layout views on bind and nulls them all on
 * unbind. It assigns the fields directly, so each must stay non-private and in this package.
 */
package com.dalbera.fakemessages;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.ButterKnife;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up by id, and castView then casts it to the field's declared type. A
    // view that is missing or of another type stops binding with an error naming the field.
    view = finder.findRequiredView(source, R.id.btnSettingsEditProfileImage, "field 'btnEditProfileImage'");
    target.btnEditProfileImage = finder.castView(view, R.id.btnSettingsEditProfileImage, "field 'btnEditProfileImage'");
    view = finder.findRequiredView(source, R.id.imgSettingsProfile, "field 'imgProfile'");
    target.imgProfile = finder.castView(view, R.id.imgSettingsProfile, "field 'imgProfile'");
    view = finder.findRequiredView(source, R.id.imgShowDots, "field 'imgShowDots'");
    target.imgShowDots = finder.castView(view, R.id.imgShowDots, "field 'imgShowDots'");
    view = finder.findRequiredView(source, R.id.switchShowDots, "field 'switchShowDots'");
    target.switchShowDots = finder.castView(view, R.id.switchShowDots, "field 'switchShowDots'");
    view = finder.findRequiredView(source, R.id.txtFakeAppName, "field 'txtFakeAppName'");
    target.txtFakeAppName = finder.castView(view, R.id.txtFakeAppName, "field 'txtFakeAppName'");
    view = finder.findRequiredView(source, R.id.btnSaveSettings, "field 'btnSaveSettings'");
    target.btnSaveSettings = finder.castView(view, R.id.btnSaveSettings, "field 'btnSaveSettings'");
  }

  /**
   * Clearing every field lets the activity drop its views; when a field is added, this list must
   * match the one in bind.
   */
  @Override public void unbind(T target) {
    target.btnEditProfileImage = null;
    target.imgProfile = null;
    target.imgShowDots = null;
    target.switchShowDots = null;
    target.txtFakeAppName = null;
    target.btnSaveSettings = null;
  }
}
