/*
 * Builds float property animators with the nineoldandroids library and chooses how a panel opens
 * or closes by platform level. On Honeycomb and later only the property is animated. Below that
 * level the close animator sets rootView to GONE when it ends or is cancelled, and the open path
 * makes rootView visible before animating. Apart from rotate, each method returns the animator
 * unstarted, so callers must call start().
 */
package com.ik.flightherolib.utils;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationController {

    /**
     * Same body as createFadeInAnimator; whether the view fades in or out comes only from the
     * values passed.
     */
    public static Animator createFadeAnimator(View view, String property, float... values) {
        return ObjectAnimator.ofFloat(view, property, values);
    }

    public static Animator createFadeInAnimator(View view, String property, float... values) {
        return ObjectAnimator.ofFloat(view, property, values);
    }


    public static Animator closeViewAnimation(View view, View rootView, long duration, String property, float... values) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return createFadeAnimator(view, property, values).setDuration(duration);
        else {
            return createHideAnimator(view, rootView, property, values).setDuration(duration);
        }
    }

    public static Animator openViewAnimation(View view, View rootView, long duration, String property, float... values) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return createFadeInAnimator(view, property, values).setDuration(duration);
        else {
            return createShowAnimator(view, rootView, property, values).setDuration(duration);
        }
    }

    public static void rotate(View view, float degrees, long duration) {
        // Given one value, ObjectAnimator animates from the view's current rotation to degrees, so
        // repeated calls turn the view to an absolute angle rather than by a further amount.
        ObjectAnimator.ofFloat(view, "rotation", degrees).setDuration(duration).start();
    }

    public static Animator createHideAnimator(final View view, final View rootView, String property, float... values) {
        Animator anim = ObjectAnimator.ofFloat(view, property, values);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                rootView.setVisibility(View.GONE);
                view.clearAnimation();
            }

            // Cancel also hides the root, so it ends GONE however the animation stops.
            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                rootView.setVisibility(View.GONE);
                view.clearAnimation();
            }
        });
        return anim;
    }

    public static Animator createShowAnimator(final View view, final View rootView, String property, float... values) {
        // Visibility changes when the animator is created, not when it starts, so the root shows
        // at once even if start() is called later.
        rootView.setVisibility(View.VISIBLE);
        return ObjectAnimator.ofFloat(view, property, values);
    }

}
