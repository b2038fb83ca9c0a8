/*
 * Adding a shortcut passes through an interstitial ad when one is ready. The button shows the ad,
 * and closing it runs createShortcut; with no ad loaded, createShortcut runs at once. onCreate
 * wires the text field, grid and adapter that createShortcut later reads. The shortcut opens
 * MainActivity with fake_mode and the typed name as extras. After broadcasting it, a
 * non-cancelable dialog sends the user to the home screen and finishes the activity.
 */
package com.dalbera.fakemessages.Widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.dalbera.fakemessages.MainActivity;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.Utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lets the user pick an icon and a name and adds a launcher shortcut for it to the home screen.
 */
public class IconWidgetConfigureActivity extends AppCompatActivity {

    EditText textInput;
    GridView iconGrid;
    IconWidgetAdapter iconAdapter;
    private InterstitialAd interstitialAd;

    private void createShortcut() {

        final String widgetText = textInput.getText().toString();
        // A position in FileUtils.icons, the same array that fills the grid in onCreate, so the
        // tapped cell and the shortcut icon line up.
        final int widgetIcon = iconAdapter.selectedPosition;
        final Intent shortcutIntent = new Intent(this, MainActivity.class);
        shortcutIntent.putExtra("fake_mode", true);
        shortcutIntent.putExtra("fake_name", widgetText);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // Set name of the icon
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, widgetText);
        // Set icon to the shortcut.
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(IconWidgetConfigureActivity.this, FileUtils.icons[widgetIcon]));
        // Asks the launcher to allow another shortcut with the same name.
        intent.putExtra("duplicate", true);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        // Broadcasting gives no result back, so the confirmation dialog appears whether or not a
        // launcher handled the request.
        sendBroadcast(intent);
        new com.dialog.styled.builder.StyledDialogBuilder(IconWidgetConfigureActivity.this)
                .setIcon(R.drawable.icona_launcher)
                .setHeaderColor(R.color.md_green_200)
                .setTitle(getResources().getString(R.string.info))
                .setDescription(getResources().getString(R.string.icon_added_to_homescreen))
                .setCancelable(false)
                .setPositiveButton("Ok!", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                        // Starts the home screen, where the new shortcut shows up, and then closes
                        // this screen.
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                        finish();

                    }
                })
                .build().show();
    }

    private void loadAdRequest() {
        interstitialAd.loadAd(FileUtils.buildAdRequest());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.icon_widget_configure);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests the next ad first so that a later press can show one, then completes
                // the add that the ad interrupted.
                loadAdRequest();
                createShortcut();
            }
        });
        loadAdRequest();

        textInput = (EditText) findViewById(R.id.appwidget_text);
        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isLoaded is false while a request is pending or after it fails. In that case the
                // shortcut is created without an ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else
                    createShortcut();
            }
        });

        // Builds the grid from the same array that createShortcut indexes.
        ArrayList<Integer> iconList = new ArrayList<>(Arrays.asList(FileUtils.icons));
        iconGrid = (GridView) findViewById(R.id.lstIcons);
        iconAdapter = new IconWidgetAdapter(this, iconList);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the tap and refreshes the grid to move the highlight.
                iconAdapter.selectedPosition = i;
                iconAdapter.notifyDataSetChanged();
            }
        });
    }
}
