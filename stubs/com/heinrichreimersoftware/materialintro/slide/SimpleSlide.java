// Stand-in for the intro library's SimpleSlide (not served as a jar): a slide with title, text,
// image and background colours, built by its Builder.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SimpleSlide {

    private final int title;
    private final int description;
    private final int image;
    private final int background;
    private final int backgroundDark;
    private final boolean scrollable;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        image = builder.image;
        background = builder.background;
        backgroundDark = builder.backgroundDark;
        scrollable = builder.scrollable;
    }

    /** Colour resource of the slide's background. */
    public int getBackground() {
        return background;
    }

    /** Colour resource of the darker bars while the slide shows. */
    public int getBackgroundDark() {
        return backgroundDark;
    }

    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            layout.addView(imageView);
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(26);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextSize(16);
        for (TextView text : new TextView[]{titleView, descriptionView}) {
            text.setTextColor(0xFFFFFFFF);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, padding / 2, 0, 0);
            layout.addView(text);
        }
        if (!scrollable)
            return layout;
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.addView(layout);
        return scrollView;
    }

    public static class Builder {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean scrollable;

        /** Title string resource. */
        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        /** Description string resource. */
        public Builder description(int descriptionRes) {
            description = descriptionRes;
            return this;
        }

        /** Image drawable resource. */
        public Builder image(int imageRes) {
            image = imageRes;
            return this;
        }

        /** Background colour resource. */
        public Builder background(int backgroundRes) {
            background = backgroundRes;
            return this;
        }

        /** Dark background colour resource (status and button bars). */
        public Builder backgroundDark(int backgroundDarkRes) {
            backgroundDark = backgroundDarkRes;
            return this;
        }

        /** Whether the slide's content scrolls. */
        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            // A slide with no background is accepted in this stub, while the intro library's
            // builder throws IllegalArgumentException when no background was set.
            return new SimpleSlide(this);
        }
    }
}
