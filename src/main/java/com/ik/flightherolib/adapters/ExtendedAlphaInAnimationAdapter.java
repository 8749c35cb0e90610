/*
 * Wraps a BaseGroupAdapter in a fade-in animation adapter and installs itself as the given list
 * view's adapter. Item-list reads and writes pass through to the wrapped adapter, so callers can
 * treat the wrapper as the data source.
 */
package com.ik.flightherolib.adapters;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.List;

public class ExtendedAlphaInAnimationAdapter<T extends BaseGroupObject> extends AlphaInAnimationAdapter implements ItemsProvider<T> {

    public ExtendedAlphaInAnimationAdapter(final BaseGroupAdapter<T> adapter, AbsListView listView) {
        // The list view is passed to the animator before the adapter is installed on it, and the
        // animation settings are applied afterwards.
        super(adapter);
        setAbsListView(listView);
        listView.setAdapter(this);
        setupAnimation();
    }

    public final void setupAnimation() {
        getViewAnimator().setInitialDelayMillis(FlightHeroUtils.INITIAL_ANIM_DELAY_MILLIS);
        AnimationAdapterCompat.setShouldAnimate(this);
    }

    @Override
    public List<T> getItemsList() {
        // The cast holds because the constructor only accepts a BaseGroupAdapter.
        return ((BaseGroupAdapter<T>) getRootAdapter()).getItemsList();
    }

    @NonNull
    @Override
    public BaseAdapter getRootAdapter() {
        return super.getRootAdapter();
    }


    @Override
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void setItemsList(List<T> items) {
        ((BaseGroupAdapter<T>) getRootAdapter()).setItemsList(items);
    }
}
