/*
 * Builds the about dialog: it looks up the installed version name through the package manager and
 * shows it under the app's name and launcher icon, with one OK button that only closes the dialog.
 */
package com.dalbera.fakemessages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The drawer's "info": the app's name and its installed version.
 */
public class AboutFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays an empty string when the lookup fails, so the dialog still opens and the message
        // shows no version.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // NOP
        }
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icona_launcher)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_version, version))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
