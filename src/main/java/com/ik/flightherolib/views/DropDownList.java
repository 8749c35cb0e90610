/*
 * Shows an image button that, when clicked, opens a translucent full-screen dialog holding a list
 * fed by the caller's ControlAdapter, placed next to the button. Picking a row goes from the
 * ListView's click listener to the adapter's own click listener, which casts the row's item to T,
 * hands it to the ItemSelectionListener and closes the dialog. Touching outside the card or
 * pressing back also closes it. The adapter must be set before the first click, because the
 * dialog's creation reads and wires it. A relayout of the button while the dialog shows re-runs
 * the card placement.
 */
package com.ik.flightherolib.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;

public class DropDownList<T> extends ImageButton {

    public ItemSelectionListener<T> selectionListener;
    public final Context context;
    public ControlAdapter<T> adapter;
    public DialogList dialog;

    public DropDownList(Context context) {
        super(context);
        this.context = context;
    }

    public DropDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DropDownList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void notifyItemSelectionListener(T item) {
        if (selectionListener != null) {
            selectionListener.onItemSelected(item);
        }
    }


    /**
     * Computed on each layout: the width, and the height minus 10 and minus rect.top, the top of
     * the visible window frame read by getWindowVisibleDisplayFrame.
     */
    public int buttonWidth = 0;
    public int buttonHeight = 0;
    public final Rect rect = new Rect();


    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        buttonWidth = right - left;
        buttonHeight = bottom - top - 10;
        getWindowVisibleDisplayFrame(rect);
        buttonHeight -= rect.top;

        // Places the card again so it keeps following the button after a layout pass, for example
        // after a rotation.
        if (dialog != null && dialog.isShowing()) {

            dialog.showListView();
        }
    }


    @Override
    public boolean performClick() {
        // A new dialog is built only when none is showing, so a repeated click while it is open
        // does not stack a second one; its onCreate then wires the adapter and places the card.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new DialogList(context);
            dialog.setCancelable(true);
            dialog.show();

        }
        return super.performClick();
    }

    public void setAdapter(ControlAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setOnItemSelectionListener(ItemSelectionListener<T> listener) {
        selectionListener = listener;
    }

    public class DialogList extends Dialog {

        public DialogList(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        public View cardView;
        public ListView listView;
        public int listWidth = 0;

        /**
         * Sizes the card to the widest row plus 40 px and sets its margins from the button's
         * screen position; if the card would pass the right screen edge it opens to the button's
         * left instead. Example: screen 1080, button x 900, card width 300, margin 16 gives 1200 >
         * 1080, so the left margin is 900 - 300 - 16 = 584; with x 100 it would be 100 - 16 = 84.
         * The top margin is the button's screen y.
         */
        private void showListView() {

            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            int screenWidth = dm.widthPixels;

            int[] location = new int[2];

            DropDownList.this.getLocationOnScreen(location);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) cardView.getLayoutParams();

            // The widest measured item width. It is 0 when the adapter has no items.
            listWidth = getWidestItemWidth(listView, adapter.getCount());


            params.width = listWidth + 40;
            int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.info_margin);
            if ((location[0] + params.width) > screenWidth)
                params.setMargins((location[0] - params.width) - margin, location[1],
                        margin, 0);
            else
                params.setMargins(location[0] - margin, location[1], margin, 0);


            cardView.setLayoutParams(params);


            listView.setVisibility(View.VISIBLE);

        }

        /**
         * Measures each of the first itemCount rows with unconstrained specs, building a fresh
         * view per row, and returns the largest measured width. The list's adapter must be a
         * BaseAdapter for the cast to hold.
         */
        public int getWidestItemWidth(ListView listView, int itemCount) {
            BaseAdapter mAdapter = (BaseAdapter) listView.getAdapter();

            int maxWidth = 0;
            for (int i = 0; i < itemCount; i++) {
                View mView = mAdapter.getView(i, null, listView);

                mView.measure(
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));

                if (maxWidth <= mView.getMeasuredWidth())
                    maxWidth = mView.getMeasuredWidth();//keep the widest item
            }

            return maxWidth;
        }

        @Override
        public void onBackPressed() {
            // The list is hidden before the dialog is cancelled, which setCancelable(true) in
            // performClick allows.
            listView.setVisibility(View.GONE);
            super.onBackPressed();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_dropdown_list);

            findViewById(R.id.outside_view).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    onBackPressed();
                    // Returning false leaves the touch unconsumed after the dialog has started to
                    // close.
                    return false;
                }
            });
            cardView = findViewById(R.id.drop_parent);
            listView = (ListView) findViewById(R.id.drop_list);

            listView.setAdapter(adapter);

            adapter.setOnItemClickListener(new ControlAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ControlAdapter<?> parent, View view, int position) {
                    T item = (T) parent.getItem(position);
                    notifyItemSelectionListener(item);
                    onBackPressed();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Routes the row click through the listener installed just above, so both
                    // paths end in the same selection and close.
                    adapter.getOnItemClickListener().onItemClick(adapter, view, position);
                }
            });

            showListView();


        }
    }


    public interface ItemSelectionListener<T> {
        void onItemSelected(T item);
    }
}
