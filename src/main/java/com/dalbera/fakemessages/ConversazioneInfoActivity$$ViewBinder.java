/*
 * Fills the activity's five view fields from its inflated layout and clears them again later. bind
 * has to run after the layout exists, and unbind drops the same five references.
 */
package com.dalbera.fakemessages;

import butterknife.ButterKnife;

public class ConversazioneInfoActivity$$ViewBinder<T extends ConversazioneInfoActivity>
		implements ButterKnife.ViewBinder<T> {

	@Override
	public void bind(final ButterKnife.Finder finder, final T target,
			Object source) {
		// Each lookup is required, so a missing id fails during binding instead of leaving a null
		// field. The field description passed with each id is used for that error text.
		target.layoutConvOnlineStatus = finder.castView(
				finder.findRequiredView(source, R.id.layoutConvOnlineStatus, "field 'layoutConvOnlineStatus'"),
				R.id.layoutConvOnlineStatus, "field 'layoutConvOnlineStatus'");
		target.layoutGroupInfo = finder.castView(
				finder.findRequiredView(source, R.id.layoutGroupInfo, "field 'layoutGroupInfo'"),
				R.id.layoutGroupInfo, "field 'layoutGroupInfo'");
		target.lstGroupUsers = finder.castView(
				finder.findRequiredView(source, R.id.lstGroupUsers, "field 'lstGroupUsers'"),
				R.id.lstGroupUsers, "field 'lstGroupUsers'");
		target.btnAddUserGroup = finder.castView(
				finder.findRequiredView(source, R.id.btnAddUserGroup, "field 'btnAddUserGroup'"),
				R.id.btnAddUserGroup, "field 'btnAddUserGroup'");
		// The field name and the layout id differ here: this text view comes from R.id.textView2.
		target.txtDescrizioneNome = finder.castView(
				finder.findRequiredView(source, R.id.textView2, "field 'txtDescrizioneNome'"),
				R.id.textView2, "field 'txtDescrizioneNome'");
	}

	@Override
	public void unbind(T target) {
		target.layoutConvOnlineStatus = null;
		target.layoutGroupInfo = null;
		target.lstGroupUsers = null;
		target.btnAddUserGroup = null;
		target.txtDescrizioneNome = null;
	}
}
