package com.syvotix.cfph.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label laid over a target view. On creation the target is moved into a new
 * FrameLayout that takes its place (same index and layout params) in the target's parent, and the
 * badge sits on top of it in that frame. A target without a parent cannot carry a badge; the badge
 * then stays detached and shows nowhere. The badge starts hidden.
 */
public class BadgeView extends TextView {

    /**
     * Positions taken by setBadgePosition: the badge's corner or edge within the target.
     */
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_CENTER_RIGHT = 6;

    private int mPosition = POSITION_TOP_RIGHT;
    private int mMarginH;
    private int mMarginV;
    private final GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (5 * density + 0.5f);
        setPadding(pad, 0, pad, 0);
        setMinWidth((int) (16 * density + 0.5f));
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        mBackground.setCornerRadius(8 * density);
        mBackground.setColor(Color.RED);
        setBackgroundDrawable(mBackground);
        setVisibility(View.GONE);

        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            parent.addView(frame, index, lp);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 6 right edge at mid height; anything else top right (2, the default). Takes effect at the
     * next show().
     */
    public void setBadgePosition(int position) {
        mPosition = position;
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    /**
     * Distance in pixels from the target's sides (horizontal) and top or bottom (vertical). Takes
     * effect at the next show().
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        mMarginH = horizontal;
        mMarginV = vertical;
    }

    public void show() {
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            lp.gravity = mPosition == POSITION_CENTER_RIGHT ? Gravity.RIGHT | Gravity.CENTER_VERTICAL
                    : Gravity.RIGHT | Gravity.TOP;
            lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
            setLayoutParams(lp);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
