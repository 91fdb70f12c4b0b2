// Local stand-in for the SlidingMenu library: only the members this app calls.
// It is not the library itself. A left menu panel laid over the activity's content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    private int mode = LEFT;
    private int touchMode = TOUCHMODE_FULLSCREEN;
    private int behindOffset;
    private int shadowWidth;

    private final FrameLayout panel;   // holds the inflated menu
    private final View shadow;         // strip at the panel's right edge
    private final View fade;           // dimmed area right of the panel
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
        // Row: [panel][right area: fade + shadow strip over it]
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        panel = new FrameLayout(context);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true); // taps on the panel must not fall through
        row.addView(panel, new LinearLayout.LayoutParams(panelWidth(), LayoutParams.MATCH_PARENT));

        FrameLayout right = new FrameLayout(context);
        fade = new View(context);
        fade.setBackgroundColor(Color.BLACK);
        fade.setAlpha(0f);
        fade.setClickable(true);
        fade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        right.addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadow = new View(context);
        right.addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        row.addView(right, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /**
     * The mode is stored but never read, so the panel always sits on the left, unlike the
     * SlidingMenu library, where the mode chooses the side the menu opens from.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stored but unused because this stub handles no swipes, unlike the library, where the touch
     * mode decides where a swipe can open the menu.
     */
    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setShadowWidthRes(int dimenRes) {
        shadowWidth = getResources().getDimensionPixelSize(dimenRes);
        shadow.getLayoutParams().width = shadowWidth;
        shadow.requestLayout();
    }

    @SuppressWarnings("deprecation")
    public void setShadowDrawable(int drawableRes) {
        shadow.setBackgroundDrawable(getResources().getDrawable(drawableRes));
    }

    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        panel.getLayoutParams().width = panelWidth();
        panel.requestLayout();
    }

    public void setFadeDegree(float degree) {
        fade.setAlpha(degree);
    }

    /** Adds this view as the top child of the activity's content frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and only a layer over the content frame is added, unlike the
        // library, where SLIDING_WINDOW slides the whole window.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        panel.removeAllViews();
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, panel, false);
        panel.addView(menu);
    }

    public View getMenu() {
        return menu;
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the menu if hidden, hides it if shown; visibility changes at once. */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            hideMenu();
        } else {
            setVisibility(VISIBLE);
            bringToFront();
            if (animate) {
                TranslateAnimation slide = new TranslateAnimation(-panelWidth(), 0, 0, 0);
                slide.setDuration(200);
                panel.startAnimation(slide);
            }
        }
    }

    private void hideMenu() {
        panel.clearAnimation();
        setVisibility(GONE);
    }

    private int panelWidth() {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, w - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep the panel at (available width - offset), e.g. after rotation.
        int avail = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && avail > 0) {
            panel.getLayoutParams().width = Math.max(0, avail - behindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
