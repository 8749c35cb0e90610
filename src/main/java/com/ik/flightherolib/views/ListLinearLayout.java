/*
 * Scrolls a non-recycling list: a vertical LinearLayout inside the ScrollView holds one child per
 * adapter row. setAdapter builds the rows through inflate and registers a DataSetObserver that
 * rebuilds them on each change. Row clicks reach the OnItemClickListener with adapterView, a
 * minimal AdapterView, as the parent argument. When a divider is set, one copy is drawn at the top
 * before the children.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class ListLinearLayout extends ScrollView {
    public AdapterView.OnItemClickListener mOnItemClickListener;

    /** Where to draw divider */
    public final Rect mTempRect = new Rect();
    /**
     * Drawn by dispatchDraw; setDivider derives mDividerHeight from it.
     */
    public Drawable mDivider;
    public int mDividerHeight;
    public boolean mDividerIsOpaque;


    public ListAdapter mAdapter;
    public LinearLayout linearLayout;
    private DataSetObserver mDataSetObserver;

    public ListLinearLayout(Context context) {
        super(context);
        init();
    }

    public ListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Given to the click listener as parent; getAdapter returns this list's adapter,
        // setAdapter forwards here, and setSelection does nothing.
        adapterView = new AdapterView<ListAdapter>(getContext()) {
            @Override
            public View getSelectedView() {
                return selectedView;
            }

            @Override
            public ListAdapter getAdapter() {
                return mAdapter;
            }

            @Override
            public void setAdapter(ListAdapter adapter) {
                ListLinearLayout.this.setAdapter(adapter);
            }

            @Override
            public void setSelection(int position) { }
        };
    }

    public AdapterView<ListAdapter> adapterView;
    /**
     * Position and view of the last clicked row, set before the listener runs.
     */
    public int selectedPosition;
    public View selectedView;

    /**
     * Rebuilds every row. After removeAllViews only i children exist at step i, so getChildAt(i)
     * is null and the adapter always creates a new view. Click handlers are attached here, so a
     * listener set after setAdapter takes effect only on the next data change.
     */
    private void inflate(){
        linearLayout.removeAllViews();

        for(int i = 0; i < mAdapter.getCount(); i++){
            View v = mAdapter.getView(i, linearLayout.getChildAt(i), linearLayout);
            final int position = i;
            if(mOnItemClickListener != null){
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedView = v;
                        selectedPosition = position;
                        // The view's own id is passed as the item id, not the adapter's getItemId.
                        mOnItemClickListener.onItemClick(
                                adapterView, selectedView, selectedPosition, selectedView.getId());
                    }
                });
            }
            linearLayout.addView(v);
        }
    }

    public void setAdapter(ListAdapter adapter){
        // Setting the same adapter again does nothing. The adapter must be non-null, since inflate
        // and registerDataSetObserver call it directly.
        if(mAdapter != adapter){
            if (mAdapter != null && mDataSetObserver != null) {
                // Unregistering stops the old adapter's changes from rebuilding these rows.
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
            mAdapter = adapter;
            inflate();

            mDataSetObserver = new DataSetObserver() {

                @Override
                public void onChanged() {
                    super.onChanged();
                    inflate();
                }
            };
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Draw the dividers
        final int dividerHeight = mDividerHeight;
        final Drawable divider = mDivider;

        // Draws one divider across the width, 5 px in from each side, from mTempRect's top down by
        // the divider height. It is drawn before the children, so they paint over it.
        boolean drawDividers = dividerHeight > 0 && divider != null;
        if (drawDividers) {
            final Rect bounds = mTempRect;
            bounds.left = 5;

            bounds.right = getWidth() - 5;
            bounds.bottom = bounds.top + dividerHeight;

            drawDivider(canvas, bounds, -1);
        }

        super.dispatchDraw(canvas);
    }

    /**
     * Draws mDivider in bounds; childIndex does not affect the drawing, and mDivider must be
     * non-null.
     */
    public void drawDivider(Canvas canvas, Rect bounds, int childIndex) {
        final Drawable divider = mDivider;

        divider.setBounds(bounds);
        divider.draw(canvas);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public Drawable getDivider() {
        return mDivider;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Resets the height to the drawable's intrinsic height, or to 0 for null, which turns divider
     * drawing off; call setDividerHeight afterwards to override it.
     */
    public void setDivider(Drawable divider) {
        if (divider != null) {
            mDividerHeight = divider.getIntrinsicHeight();
        } else {
            mDividerHeight = 0;
        }
        mDivider = divider;
        mDividerIsOpaque = divider == null || divider.getOpacity() == PixelFormat.OPAQUE;
        requestLayout();
        invalidate();
    }

    public void setDividerHeight(int height) {
        mDividerHeight = height;
        requestLayout();
        invalidate();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
