package com.dalbera.fakemessages.Welcome;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.dalbera.fakemessages.R;

/**
 * Three slides, the app name and then two warnings, added in the order shown. The system back
 * button never finishes this activity.
 */
public class MainIntroActivity extends IntroActivity {

    @Override
    public void onBackPressed() {
        // back navigation is disabled during the intro
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call is made before super.onCreate, while the next two come after it. Keep that
        // order when moving them.
        b(true);
        super.onCreate(savedInstanceState);


        c(false);
        d(true);


        a(new SimpleSlide.a_2()
                .c(R.string.app_name)
                .d(R.string.welcome_features)
                .e(R.drawable.icona_launcher)
                .a(R.color.colorPrimary)
                .b(R.color.colorPrimaryDark)
                .a());

        // Only the two warning slides pass true to a(...). The first slide does not.
        a(new SimpleSlide.a_2()
                .c(R.string.warning)
                .d(R.string.welcome_fake)
                .e(R.drawable.warning_icon)
                .a(R.color.md_yellow_600)
                .b(R.color.md_yellow_700)
                .a(true)
                .a());

        a(new SimpleSlide.a_2()
                .c(R.string.warning)
                .d(R.string.welcome_fake_2)
                .e(R.drawable.warning_icon_2)
                .a(R.color.md_orange_700)
                .b(R.color.md_orange_800)
                .a(true)
                .a());

    }
}
