/*
 * Wraps another BaseAdapter and flips each view into place as it appears: the view starts rotated
 * -135 degrees around its horizontal centre and two view-heights lower, then turns and rises back
 * to rest over 600 ms with no delay. The ItemsProvider methods pass through to the wrapped root
 * adapter.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class FlyAnimationAdapter<T> extends AnimationAdapter implements ItemsProvider<T> {

    public static final int DURATION = 600;
    public static final int DELAY = 0;

    public FlyAnimationAdapter(final BaseAdapter baseAdapter, AbsListView absListView) {
        super(baseAdapter);
        setAbsListView(absListView);
        getViewAnimator().setAnimationDelayMillis(DELAY);
        getViewAnimator().setAnimationDurationMillis(DURATION);
        AnimationAdapterCompat.setShouldAnimate(this);
    }

    @Override
    public Animator[] getAnimators(ViewGroup viewGroup, final View view) {
        // The animation runs through ViewPropertyAnimator, which starts it right away, so an empty
        // array is returned and the library's own animator has nothing left to play.
        ViewPropertyAnimator anim = ViewPropertyAnimator.animate(view).setDuration(DURATION).setInterpolator(new AccelerateDecelerateInterpolator());
        // Scales the vertical offset. For a view 100 px high at 1.0, it starts at translationY 200
        // and moves by -200 back to 0.
        float percent = 1.0f;

        ViewHelper.setPivotX(view, view.getWidth() / 2);
        ViewHelper.setPivotY(view, view.getHeight() / 2);
        ViewHelper.setRotationX(view, -135);
        ViewHelper.setTranslationY(view, 2 * view.getHeight() * percent);
        anim.rotationXBy(135);
        anim.translationYBy(-2 * view.getHeight() * percent);


        anim.start();
        return new Animator[0];
    }

    @Override
    public List<T> getItemsList() {
        // Only a root adapter that is an ItemsProvider can supply items. Any other adapter gives
        // null here, and the setter below then does nothing.
        if (getRootAdapter() instanceof ItemsProvider) {
            return ((ItemsProvider<T>) getRootAdapter()).getItemsList();
        }
        return null;
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void setItemsList(List<T> itemsList) {
        if (getRootAdapter() instanceof ItemsProvider) {
            ((ItemsProvider<T>) getRootAdapter()).setItemsList(itemsList);
        }
    }
}
