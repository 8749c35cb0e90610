/*
 * Builds a vertical list eagerly, adding each adapter row as a direct child, with no scrolling and
 * no view recycling.
 */
package com.ik.flightherolib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class LinearLayoutList extends LinearLayout implements android.widget.AdapterView.OnItemClickListener {

    public BaseAdapter adapter;

    public LinearLayoutList(Context context) {
        super(context);
    }

    public LinearLayoutList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinearLayoutList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes every child and asks the adapter for each row with a null convertView. It runs only
     * from setAdapter and no observer is registered, so later adapter changes appear only after
     * setAdapter is called again. A null adapter leaves the layout empty.
     */
    private void notifyList() {
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, this);
                addView(itemView);
            }
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        notifyList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
