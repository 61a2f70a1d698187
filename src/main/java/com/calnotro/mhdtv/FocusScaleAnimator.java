/*
 * Animates a view when it gains or loses focus, with mode choosing the style. Mode 0 scales the
 * view up to 1.05 with a slight overshoot and back down to 1.0. Any other mode casts the view to
 * MaterialCardView, also raises its elevation, and switches its stroke between a highlight and a
 * resting color. The return animations start from the view's current scale and elevation, so
 * losing focus mid-animation continues smoothly instead of jumping.
 */
package com.calnotro.mhdtv;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.google.android.material.card.MaterialCardView;

public final class FocusScaleAnimator implements View.OnFocusChangeListener {
    public final int mode;

    public FocusScaleAnimator(int mode) {
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0: { // Scale only
                if (hasFocus) {
                    // Focus: smooth scale up with overshoot
                    AnimatorSet scaleUp = new AnimatorSet();
                    // Starts from 1.0, not the current scale, so a view that regains focus while
                    // still shrinking jumps to 1.0 first.
                    ObjectAnimator ox = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.05f);
                    ObjectAnimator oy = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.05f);
                    scaleUp.playTogether(ox, oy);
                    scaleUp.setDuration(150);
                    // A tension of 1.2 lets the scale pass 1.05 slightly before settling, adding a
                    // small bounce.
                    scaleUp.setInterpolator(new OvershootInterpolator(1.2f));
                    scaleUp.start();
                } else {
                    // Lose focus: smooth return to normal
                    AnimatorSet scaleDown = new AnimatorSet();
                    ObjectAnimator ox = ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1.0f);
                    ObjectAnimator oy = ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1.0f);
                    scaleDown.playTogether(ox, oy);
                    scaleDown.setDuration(150);
                    scaleDown.setInterpolator(new DecelerateInterpolator());
                    scaleDown.start();
                }
                break;
            }
            default: { // Card: scale, elevation and border
                // This cast throws ClassCastException if a view that is not a card is given any
                // mode other than 0.
                MaterialCardView card = (MaterialCardView) view;
                if (hasFocus) {
                    AnimatorSet set = new AnimatorSet();

                    ObjectAnimator scaleX =
                            ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.04f);
                    ObjectAnimator scaleY =
                            ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.04f);

                    ObjectAnimator elevation =
                            ObjectAnimator.ofFloat(view, "elevation", 8f, 24f);

                    set.playTogether(scaleX, scaleY, elevation);
                    set.setDuration(180);
                    set.setInterpolator(
                            new android.view.animation.OvershootInterpolator(1.5f));
                    set.start();

                    // Highlighted border
                    card.setStrokeColor(Color.parseColor("#4FC3F7"));
                    card.setStrokeWidth(3);

                } else {

                    AnimatorSet set = new AnimatorSet();

                    ObjectAnimator scaleX =
                            ObjectAnimator.ofFloat(view, "scaleX", view.getScaleX(), 1f);
                    ObjectAnimator scaleY =
                            ObjectAnimator.ofFloat(view, "scaleY", view.getScaleY(), 1f);

                    ObjectAnimator elevation =
                            ObjectAnimator.ofFloat(view, "elevation",
                                    view.getElevation(), 8f);

                    set.playTogether(scaleX, scaleY, elevation);
                    set.setDuration(160);
                    set.setInterpolator(new android.view.animation.DecelerateInterpolator());
                    set.start();

                    // Reset border
                    card.setStrokeColor(Color.parseColor("#263A5A"));
                    card.setStrokeWidth(1);
                }
                break;
            }
        }
    }
}
