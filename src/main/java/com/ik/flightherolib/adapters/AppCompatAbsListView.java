package com.ik.flightherolib.adapters;

import android.annotation.SuppressLint;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An AbsListView (a ListView, whose framework layout hooks the real AbsListView keeps package
 * private) that forwards visible positions, selection and adapter to the wrapped ListView. A
 * null listView gives 0 or null.
 */
public class AppCompatAbsListView extends ListView {
    public ListView listView;

    public AppCompatAbsListView(ListView listView) {
        super(listView.getContext());
        this.listView = listView;
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView == null ? 0 : listView.getFirstVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return listView == null ? 0 : listView.getLastVisiblePosition();
    }

    /**
     * AbsListView layout hooks are not meant to run on this wrapper and throw if called.
     */
    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }

    protected void fillGap(boolean down) {
        throw new AbstractMethodError();
    }

    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    /**
     * Forwarding replaces the framework behaviour, so there is no super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public ListAdapter getAdapter() {
        return listView == null ? null : listView.getAdapter();
    }
}
