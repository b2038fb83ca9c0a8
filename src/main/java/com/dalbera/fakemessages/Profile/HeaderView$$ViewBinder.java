/*
 * Points HeaderView's name and lastSeen fields at their layout views on bind and clears them on
 * unbind; because it assigns them directly, both fields must be visible in this package.
 */
package com.dalbera.fakemessages.Profile;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.R;

public class HeaderView$$ViewBinder<T extends HeaderView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the view is missing, findRequiredView fails with an error that names the field.
    view = finder.findRequiredView(source, R.id.nameProfile, "field 'name'");
    target.name = finder.castView(view, R.id.nameProfile, "field 'name'");
    view = finder.findRequiredView(source, R.id.lastSeenProfile, "field 'lastSeen'");
    target.lastSeen = finder.castView(view, R.id.lastSeenProfile, "field 'lastSeen'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.lastSeen = null;
  }
}
