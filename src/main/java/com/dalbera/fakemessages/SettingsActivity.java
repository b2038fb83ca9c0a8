/*
 * A settings screen that edits three values in the "PREF" preferences: a profile picture, a
 * show-dots flag and a fake app name. The picture flow runs through onActivityResult in two steps:
 * an image is picked, then cropped to a 1:1 oval, and saveProfileImage writes the crop to a new
 * file and stores its path. The dots flag is written on every switch change. The app name is
 * written only when the screen is left through back or the save button. onCreate must bind the
 * views and load the preferences before any listener or refresh uses them.
 */
package com.dalbera.fakemessages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentActivity;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.dalbera.fakemessages.Utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class SettingsActivity extends AssentActivity {

    @Bind(R.id.btnSettingsEditProfileImage)
    Button btnEditProfileImage;

    @Bind(R.id.imgSettingsProfile)
    ImageView imgProfile;

    @Bind(R.id.imgShowDots)
    ImageView imgShowDots;

    @Bind(R.id.switchShowDots)
    Switch switchShowDots;

    @Bind(R.id.txtFakeAppName)
    EditText txtFakeAppName;

    @Bind(R.id.btnSaveSettings)
    Button btnSaveSettings;


    /**
     * Set in onCreate; refreshShowDots and the save paths all read it, so none of them may run
     * before that.
     */
    SharedPreferences preferences;

    /**
     * Keeps the preview image in step with the switch and writes the switch state at once, so the
     * flag is stored even on exits that skip the app-name save.
     */
    private void refreshShowDots() {
        if (switchShowDots.isChecked())
            imgShowDots.setImageResource(R.drawable.dots_enabled);
        else
            imgShowDots.setImageResource(R.drawable.dots_disabled);
        preferences.edit().putBoolean(ConversazioneActivity.SHOW_DOTS_KEY, switchShowDots.isChecked()).apply();
    }

    /**
     * Only opens the image chooser; the crop and the save follow in onActivityResult.
     */
    private void startImageCrop() {
        CropImage.startPickImageActivity(this);
    }

    public void saveProfileImage(Uri resultUri) {
        Log.d("IMG","Crop Uri: " + resultUri.getPath());

        try {
            InputStream in = getContentResolver().openInputStream(resultUri);
            Bitmap bit = BitmapFactory.decodeStream(in);
            in.close();

            // The file name comes from a random UUID, so each saved picture gets its own
            // ".../img_<uuid>.png".
            String output = FileUtils.getImageDirectory(this).getAbsolutePath() + "/img_" + UUID.randomUUID() + ".png";

            FileOutputStream out = new FileOutputStream(output);

            bit.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

            // The old path is read before the new one is stored, and only after the new file has
            // been written.
            FileUtils.deleteFile(preferences.getString("PROFILE_IMAGE", ""));

            preferences.edit().putString("PROFILE_IMAGE", output).apply();

            Glide.with(this).load(output).error(R.drawable.avatar).into(imgProfile);
        } catch (Exception ex) {
            Log.d("IMG", "Exception Save IMG: " + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Select Image
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            // Step one: the chosen image goes to the cropper with a fixed 1:1 oval frame; a
            // cancelled pick stops here.
            if (resultCode == RESULT_OK) {
                CropImage.activity(CropImage.getPickImageResultUri(this, data))
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setAspectRatio(1, 1)
                        .setFixAspectRatio(true)
                        .start(this);

            }
        }

        //Crop Image
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Step two: only a successful crop is saved. On result code 204 the crop's error
            // message is logged, and other codes do nothing.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                saveProfileImage(result.getUri());
            } else if (resultCode == 204) {
                Log.d("IMG", result.getError().getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and the save button end here, so the app name is stored on
        // either exit, even when it is unchanged.
        preferences.edit().putString("fkappname", txtFakeAppName.getText().toString()).apply();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The fields are null until this bind, so it has to come before every view access below.
        ButterKnife.bind(this);

        setTitle(getString(R.string.action_settings));

        preferences = getSharedPreferences("PREF", Context.MODE_PRIVATE);

        // When the stored path is not an existing regular file, the bundled avatar is shown
        // instead.
        File profile = new File(preferences.getString("PROFILE_IMAGE", ""));
        if(profile.exists() && profile.isFile()) {
            Glide.with(this).load(profile).error(R.drawable.avatar).into(imgProfile);
        } else {
            Glide.with(this).load(R.drawable.avatar).into(imgProfile);
        }

        btnEditProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions are needed before picking. If either is missing, both
                // are requested, and a denial shows the no-permissions dialog instead of the
                // picker.
                if (Assent.isPermissionGranted("android.permission.READ_EXTERNAL_STORAGE")
                        && Assent.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    startImageCrop();
                } else {
                    Assent.requestPermissions(new AssentCallback() {
                        @Override
                        public void onPermissionResult(PermissionResultSet result) {
                            if (result.allPermissionsGranted()) startImageCrop();
                            else
                                MainActivity.showNoPermissionsDialog(SettingsActivity.this);
                        }
                    }, 69, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
                }
            }
        });

        // Defaults to on when nothing is stored. It is set before the listener is attached, so
        // this first value does not trigger a write.
        switchShowDots.setChecked(preferences.getBoolean(ConversazioneActivity.SHOW_DOTS_KEY, true));
        switchShowDots.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshShowDots();
            }
        });

        btnSaveSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtFakeAppName.setText(preferences.getString("fkappname", ""));

        // Called directly because the listener did not fire for the initial state; it sets the
        // matching image and stores the flag.
        refreshShowDots();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
