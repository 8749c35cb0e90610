package com.seltavo.extras.actionbarsherlock;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.seltavo.DefaultHeaderTransformer;
import com.ik.flightherolib.R;

/**
 * A {@link DefaultHeaderTransformer} which, on devices below the parent's minimum API level,
 * hides and minimizes the header view itself using fade animations.
 */
public class AbsDefaultHeaderTransformer extends DefaultHeaderTransformer {

    public Animation mHeaderInAnimation, mHeaderOutAnimation;


    /**
     * On devices at or above the parent's minimum API level the parent implementation is used.
     * Otherwise the header view is hidden here, running the out animation if one is loaded.
     */
    @Override
    public boolean hideHeaderView() {
        // Compares against the parent's level through super, not the 7 this class returns from
        // getMinimumApiLevel.
        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            return super.hideHeaderView();
        }

        // Replicate the hiding of the header on older platforms
        final View headerView = getHeaderView();
        // A missing header counts as not visible, so nothing is animated and false is returned.
        final boolean isVisible = headerView != null && headerView.getVisibility() != View.GONE;

        if (isVisible) {
            // With an out animation, GONE and onReset wait for AnimationCallback.onAnimationEnd;
            // without one they happen at once.
            if (mHeaderOutAnimation != null) {
                headerView.startAnimation(mHeaderOutAnimation);
            } else {
                headerView.setVisibility(View.GONE);
                onReset();
            }
        }

        // True means hiding started, not that the header is already GONE while an animation runs.
        return isVisible;
    }

    /**
     * On devices below the parent's minimum API level the header content is faded out and made
     * invisible.
     */
    @Override
    public void onRefreshMinimized() {
        if (Build.VERSION.SDK_INT >= super.getMinimumApiLevel()) {
            super.onRefreshMinimized();
            return;
        }

        // Fade out the ptr_content
        View contentView = getHeaderView().findViewById(R.id.ptr_content);
        if (contentView != null) {
            // We have a content view, start the fade out animation
            contentView.startAnimation(
                AnimationUtils.loadAnimation(contentView.getContext(), R.anim.fade_out));
            // INVISIBLE rather than GONE keeps the content's layout space.
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(AppCompatActivity activity, View headerView) {
        super.onViewCreated(activity, headerView);

        mHeaderInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        mHeaderOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);

        if (mHeaderOutAnimation != null || mHeaderInAnimation != null) {
            final AnimationCallback callback = new AnimationCallback();

            // Only the out animation gets the listener, since its end completes hideHeaderView.
            if (mHeaderOutAnimation != null) {
                mHeaderOutAnimation.setAnimationListener(callback);
            }
        }
    }

    @Override
    public int getMinimumApiLevel() {
        return Build.VERSION_CODES.ECLAIR_MR1;
    }

    /**
     * Finishes an animated hide once the out animation ends.
     */
    public class AnimationCallback implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // An identity check, so only the header's out animation hides the header and resets
            // it.
            if (animation == mHeaderOutAnimation) {
                final View headerView = getHeaderView();
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                }
                onReset();
            }
        }
    }

}
