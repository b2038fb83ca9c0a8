// Stand-in for the tutorial-hint library's MaterialIntroView (not served as a jar): a dimmed layer
// over the activity with a text next to the target view, shown once per usage id (remembered in
// preferences); a tap dismisses it and runs the listener.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFS = "material_intro_preferences";

    private final TextView infoView;
    private View target;
    private String usageId;
    private boolean dismissOnTouch;
    private boolean performClick;
    private boolean fadeAnimation;
    private int delayMillis;
    private MaterialIntroListener listener;

    private MaterialIntroView(Context context) {
        super(context);
        // Only a flat dim layer; the library's view also cuts a focus shape around the target out
        // of it.
        setBackgroundColor(0xB0000000);
        infoView = new TextView(context);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(18);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        addView(infoView);
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show(final Activity activity) {
        if (preferences().getBoolean(usageId, false))
            return;
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                Rect bounds = targetBounds();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // the text goes below a target in the upper half, above one in the lower half
                if (bounds.centerY() < decor.getHeight() / 2) {
                    params.topMargin = bounds.bottom;
                } else {
                    params.gravity = Gravity.BOTTOM;
                    params.bottomMargin = decor.getHeight() - bounds.top;
                }
                infoView.setLayoutParams(params);
                decor.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (fadeAnimation) {
                    setAlpha(0f);
                    animate().alpha(1f);
                }
            }
        }, delayMillis);
    }

    private Rect targetBounds() {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP)
            return true;
        boolean onTarget = targetBounds().contains((int) event.getX(), (int) event.getY());
        if (dismissOnTouch || onTarget) {
            dismiss();
            if (performClick && onTarget)
                target.performClick();
        }
        return true;
    }

    private void dismiss() {
        preferences().edit().putBoolean(usageId, true).apply();
        ((ViewGroup) getParent()).removeView(this);
        if (listener != null)
            listener.onUserClicked(usageId);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /** Dot animation on the target (not drawn by the stand-in). */
        public Builder enableDotAnimation(boolean enableDotAnimation) {
            return this;
        }

        /** Focus gravity (the stand-in does not draw a focus). */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        /** Focus type (the stand-in does not draw a focus). */
        public Builder setFocusType(Focus focusType) {
            return this;
        }

        /** Delay before showing. */
        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        /** Fade-in animation. */
        public Builder enableFadeAnimation(boolean enableFadeAnimation) {
            view.fadeAnimation = enableFadeAnimation;
            return this;
        }

        /** Whether a tap on the target also clicks it. */
        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        /** Hint text. */
        public Builder setInfoText(String infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        /** Target view. */
        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** Usage id: the hint shows once per id. */
        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        /** Whether a tap anywhere dismisses (otherwise only a tap on the target). */
        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Listener run on dismiss. */
        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /** Shows the hint, unless its usage id was shown before. */
        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
