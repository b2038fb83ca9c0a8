// Stand-in for the intro library's IntroActivity (not served as a jar): shows the added slides one
// at a time with back and next buttons; next on the last slide finishes with RESULT_OK.
package com.heinrichreimersoftware.materialintro.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity {

    private final List<SimpleSlide> slides = new ArrayList<>();
    private int position;
    private boolean fullscreen;
    private boolean backVisible = true;
    private boolean nextVisible = true;
    private FrameLayout content;
    private LinearLayout buttonBar;
    private Button backButton;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Slides change only through the back and next buttons in this stub, while the intro
        // library also lets the user swipe between slides and shows a page indicator.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        buttonBar = new LinearLayout(this);
        backButton = new Button(this);
        backButton.setText("\u2190");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(position - 1);
            }
        });
        nextButton = new Button(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < slides.size() - 1) {
                    showSlide(position + 1);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        buttonBar.addView(backButton);
        buttonBar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        buttonBar.addView(nextButton);
        root.addView(buttonBar);
        setContentView(root);
    }

    private void showSlide(int index) {
        position = index;
        SimpleSlide slide = slides.get(index);
        content.removeAllViews();
        content.addView(slide.createView(this));
        if (slide.getBackground() != 0)
            content.setBackgroundColor(getResources().getColor(slide.getBackground()));
        if (slide.getBackgroundDark() != 0) {
            int dark = getResources().getColor(slide.getBackgroundDark());
            buttonBar.setBackgroundColor(dark);
            getWindow().setStatusBarColor(dark);
        }
        backButton.setVisibility(backVisible && index > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(nextVisible || index == slides.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(index == slides.size() - 1 ? "\u2713" : "\u2192");
    }

    /** Adds a slide; the first one added shows at once. */
    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        showSlide(slides.size() == 1 ? 0 : position);
    }

    /** Full screen; call it before super.onCreate. */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /** Whether the back button shows. */
    public void setButtonBackVisible(boolean visible) {
        backVisible = visible;
    }

    /** Whether the next button shows (the done button on the last slide always does). */
    public void setButtonNextVisible(boolean visible) {
        nextVisible = visible;
    }
}
