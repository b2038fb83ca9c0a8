/*
 * Shows the changelog in an alert dialog: the ChangeLogRecyclerView layout is inflated as the
 * dialog body, with a "Changelog" title and an "Ok" button that closes it.
 */
package com.dalbera.fakemessages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.app.DialogFragment;
import android.app.AlertDialog;
import android.view.LayoutInflater;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class DialogMaterialFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater layoutInflaterAndroid = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated root is cast to ChangeLogRecyclerView, so the changelog_fragment layout
		// must have that view as its root.
		ChangeLogRecyclerView view = (ChangeLogRecyclerView) layoutInflaterAndroid.inflate(R.layout.changelog_fragment, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
		alertDialogBuilder.setTitle("Changelog").setView(view);
		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		
		return alertDialogBuilder.create();

	}
}
