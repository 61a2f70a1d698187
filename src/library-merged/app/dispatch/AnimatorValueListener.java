/*
 * Forwards each frame of a ValueAnimator to one of three targets, chosen by kind: a DefaultTimeBar
 * (0), a FadeHelper (1) or a FadingIconDelegate (any other kind). Every branch reads the animated
 * value as a Float.
 */
package app.dispatch;

import android.animation.ValueAnimator;

import androidx.media3.ui.DefaultTimeBar;

import textfield.FadingIconDelegate;
import textfield.IconDelegate;

import widget.FadeHelper;

public final class AnimatorValueListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimatorValueListener(int kind, Object o) {
        this.kind = kind;
        this.target = o;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The kind fixes the cast of target, so a target of the wrong class for its kind fails
        // here with ClassCastException on the first frame.
        switch (this.kind) {
            case 0:
                DefaultTimeBar defaultTimeBar = (DefaultTimeBar) this.target;
                int i = DefaultTimeBar.k0;
                // The boxed Float is stored into a0, and then the bar is invalidated with its
                // field s so the new value is drawn.
                defaultTimeBar.a0 = (Float) animation.getAnimatedValue();
                defaultTimeBar.invalidate(defaultTimeBar.s);
                return;
            case 1:
                FadeHelper fadeHelper = (FadeHelper) this.target;
                float floatValue = ((Float) animation.getAnimatedValue()).floatValue();
                // The fraction goes from 0..1 to the 0..255 alpha range, and the cast truncates:
                // 0.5 gives 127.5 and then 127.
                fadeHelper.fadeTarget.setAlpha((int) (floatValue * 255.0f));
                fadeHelper.fadeFraction = floatValue;
                return;
            default:
                IconDelegate iconDelegate = (FadingIconDelegate) this.target;
                float alpha = ((Float) animation.getAnimatedValue()).floatValue();
                iconDelegate.iconView.setAlpha(alpha);
                return;
        }
    }
}
