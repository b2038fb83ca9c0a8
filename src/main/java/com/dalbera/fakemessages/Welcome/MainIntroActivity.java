/*
 * Shows a fullscreen, three-slide welcome built on the material-intro IntroActivity: an app intro
 * followed by two warning slides. The back button is hidden and system back is ignored, so the
 * user can only move forward through the slides.
 */
package com.dalbera.fakemessages.Welcome;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.dalbera.fakemessages.R;

public class MainIntroActivity extends IntroActivity {

    @Override
    public void onBackPressed() {
        // back navigation is disabled during the intro
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity already has the flag when it sets itself
        // up.
        setFullscreen(true);
        super.onCreate(savedInstanceState);


        // Next stays the only on-screen control for moving between slides.
        setButtonBackVisible(false);
        setButtonNextVisible(true);


        addSlide(new SimpleSlide.Builder()
                .title(R.string.app_name)
                .description(R.string.welcome_features)
                .image(R.drawable.icona_launcher)
                .background(R.color.colorPrimary)
                .backgroundDark(R.color.colorPrimaryDark)
                .build());

        // Only the two warning slides pass true to scrollable(...). The first slide does not.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.warning)
                .description(R.string.welcome_fake)
                .image(R.drawable.warning_icon)
                .background(R.color.md_yellow_600)
                .backgroundDark(R.color.md_yellow_700)
                .scrollable(true)
                .build());

        // Orange tones set the second warning apart from the yellow first one.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.warning)
                .description(R.string.welcome_fake_2)
                .image(R.drawable.warning_icon_2)
                .background(R.color.md_orange_700)
                .backgroundDark(R.color.md_orange_800)
                .scrollable(true)
                .build());

    }
}
