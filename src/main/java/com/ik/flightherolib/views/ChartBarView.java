/*
 * Builds a vertical bar chart with a title row, a grey rule under the title, and then one inflated
 * row per ChartBarItem. Each row's coloured bar is as long as the item's percentage value allows.
 * Both constructors run initVariables and then initChartTitle, so the title row is always the
 * first child. Callers set the list with setChartBarItemList, may set the title, and then call
 * initChart, which passes each item and its index to addViewToLayout. Bar widths are only known
 * after layout, so each row sizes its bar from a one-shot global layout listener, and clear drops
 * every row and rebuilds an empty title row.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ik.flightherolib.R;

import java.util.List;

public class ChartBarView extends LinearLayout {



    // -------------------------------------------------------------------------------------------
    // data
    // -------------------------------------------------------------------------------------------
    public List<ChartBarItem> chartBarItemList;
    public Context appContext;
    public LayoutInflater inflater;
    public TextView chartTitle;
    /**
     * Holds the most recently inflated row, and each addViewToLayout call replaces it.
     */
    public View chartBarItem;
    /**
     * A fixed id for the title TextView, so the rule under it can be placed with
     * RelativeLayout.BELOW inside the same container.
     */
    public static final int CHART_TITLE_ID = 14766346;

    // -------------------------------------------------------------------------------------------
    // Internal methods
    // -------------------------------------------------------------------------------------------
    /**
     * Method for initialization of class variables
     * @param context
     */
    public void initVariables(Context context) {
        // The padding is in raw pixels, not dp, so its visual size changes with screen density.
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(15, 15, 15, 15);
        this.appContext = context;
        // addViewToLayout uses the inflater kept here to build each row.
        this.inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the title row: a RelativeLayout holding the title TextView and a 1dp grey line below
     * it with a 10px top margin, added as the next child of this view. The constructors and clear
     * both call it, and each call creates a fresh chartTitle.
     */
    private void initChartTitle() {
        RelativeLayout titleContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleContainer.setLayoutParams(params);
        titleContainer.setPadding(0,0,0,10);
        chartTitle = new TextView(getContext());
        chartTitle.setId(CHART_TITLE_ID);
        chartTitle.setTextColor(getResources().getColor(R.color.chartTextColor));
        titleContainer.addView(chartTitle);
        View lineView = new View(getContext());
        // Converts 1dp to pixels for the current density; for example, at density 2.0 the line is
        // 2px tall.
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lineHeight);
        layoutParams.addRule(RelativeLayout.BELOW, CHART_TITLE_ID);
        layoutParams.setMargins(0, 10, 0, 0);
        lineView.setLayoutParams(layoutParams);
        lineView.setBackgroundColor(getResources().getColor(R.color.grey));
        titleContainer.addView(lineView);
        this.addView(titleContainer);
    }

    // -------------------------------------------------------------------------------------------
    // Class constructors
    // -------------------------------------------------------------------------------------------
    /**
     * Constructor for ChartBarView
     * @param context
     */
    public ChartBarView(Context context) {
        super(context);
        initVariables(context);
        initChartTitle();
    }

    /**
     * Constructor for ChartBarView
     * @param context
     * @param attrs
     *            - Attributes from XML or inflate
     */
    public ChartBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVariables(context);
        initChartTitle();
    }

    // -------------------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------------------

    /**
     * Method for setting of title and layout params for a chart title
     * @param title - Title of the chart
     * @param params - Chart title layout params
     */
    public void setChartBarTitle(String title, RelativeLayout.LayoutParams params) {
        // Updates the TextView made by the latest initChartTitle call, so the title text must be
        // set again after clear. Passing null params keeps the current layout params.
        chartTitle.setText(title);
        if (params != null) {
            chartTitle.setLayoutParams(params);
        }
    }

    /**
     * Inflates a bar row for the given item and adds it to the layout
     * @param view - Layout the bar row is added to
     */
    public void addViewToLayout(LinearLayout view, ChartBarItem item, final int position) {
        // attachToRoot is false, so the row gets the parent's layout params without being added
        // yet. It is added at the end of this method, after the text, colour and layout listener
        // are set up.
        chartBarItem = inflater.inflate(R.layout.airoport_delays_bar_chart_item, view, false);
        final TextView chartItemName = (TextView) chartBarItem.findViewById(R.id.chartItemName);
        final TextView chartItemValue = (TextView) chartBarItem.findViewById(R.id.chartItemValue);
        final View chartItemProgressLine = chartBarItem.findViewById(R.id.chartItemProgressLine);

        final View bottomLine = chartBarItem.findViewById(R.id.chartItemBottomLine);
        final ChartBarItem barItem = item;


        chartItemName.setText(barItem.chartItemName);
        // The value is shown as a percentage string; for example, 42 becomes "42%".
        chartItemValue.setText(barItem.chartItemValue +"%");

        final LinearLayout chartItemLayout = view;

        // The listener goes on the parent's observer, so every row adds its own listener and each
        // one removes only itself.
        ViewTreeObserver vto = chartItemLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Bar length needs measured widths, so it is set in a global layout callback that
                // is removed once the bar has been sized. Before measurement all widths are 0,
                // totalWidth is 0 and nothing is set.
                int totalWidth = (int) (chartItemLayout.getWidth() - 1.6 * chartItemName.getWidth());
                if (totalWidth > 0) {
                    // A percentage of the available width: with a totalWidth of 680 and a value of
                    // 50, lineWidth is 340.
                    float lineWidth = totalWidth / 100.0f * barItem.chartItemValue;
                    // Caps the bar so the value label still fits after it. With a totalWidth of
                    // 680, a value of 95 and a 60px label, 646 + 60 is more than 680, so the bar
                    // becomes 620; at a value of 50 it stays 340.
                    float result = (lineWidth + chartItemValue.getWidth()) > totalWidth ? (totalWidth - chartItemValue.getWidth()) : lineWidth;
                    // The bar is always 23dp thick, sits to the right of the row's vertical line
                    // and is centred vertically.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, getResources().getDisplayMetrics());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) result, px);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.chartItemVertLine);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    chartItemLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    chartItemProgressLine.setLayoutParams(layoutParams);
                }

            }
        });

        // Only the row whose index is the last in chartBarItemList shows its bottom line, which
        // closes the chart.
        if (chartBarItemList.size() == position + 1) {
            bottomLine.setVisibility(View.VISIBLE);
        }
        // The colour is set at once; only the width waits for layout.
        setChartBarItemColor(chartItemProgressLine, item);
        view.addView(chartBarItem);
    }

    /**
     * Method for cleaning up the chart whole variables
     */
    public void clear() {
        // Removes every child, including the title, and then builds a new empty title row. The
        // item list is kept, so initChart can redraw the same items.
        this.removeAllViews();
        initChartTitle();
    }

    /**
     * Method for initialization of the chart whole variables
     */
    public void initChart() {
        // Adds rows in list order and passes each index, so the last row gets the bottom line. An
        // empty list adds nothing, and calling initChart again without clear appends a second set
        // of rows.
        for (int i = 0; i < chartBarItemList.size(); i++) {
            ChartBarItem itemObject = chartBarItemList.get(i);
            addViewToLayout(this, itemObject, i);
        }
    }

    /**
     * Method for setting an list of a charts bar item to a chartBarItemList variable
     * @param list
     *          - LIst of ChartBarItem objects for setting chart
     */
    public void setChartBarItemList(List<ChartBarItem> list) {
        chartBarItemList = list;
    }

    /**
     * Named gradient pairs, each with the top colour at index 0 and the bottom colour at index 1,
     * read from resources when an instance is created. Because this is an inner class, it needs a
     * ChartBarView instance, as in chartView.new ChartBarColors().
     */
    public class ChartBarColors {
        public final int[] ORANGE = {getResources().getColor(R.color.topGradientOrange), getResources().getColor(R.color.bottomGradientOrange)};
        public final int[] GREEN = {getResources().getColor(R.color.topGradientGreen), getResources().getColor(R.color.bottomGradientGreen)};
        public final int[] TURQUOISE = {getResources().getColor(R.color.topGradientTurquoise), getResources().getColor(R.color.bottomGradientTurquoise)};
        public final int[] BLUE = {getResources().getColor(R.color.topGradientBlue), getResources().getColor(R.color.bottomGradientBlue)};
        public final int[] PURPLE = {getResources().getColor(R.color.topGradientPurple), getResources().getColor(R.color.bottomGradientPurple)};
        public final int[] RED = {getResources().getColor(R.color.topGradientRed), getResources().getColor(R.color.bottomGradientRed)};
        public final int[] YELLOW = {getResources().getColor(R.color.topGradientYellow), getResources().getColor(R.color.bottomGradientYellow)};
        public final int[] ORANGE_DARK = {getResources().getColor(R.color.topGradientOrangeDark), getResources().getColor(R.color.bottomGradientOrangeDark)};
    }

    /**
     * One bar, holding a label, an integer percentage and a colour array. Because this is an inner
     * class, instances are made through a ChartBarView instance.
     */
    public class ChartBarItem {
        public String chartItemName;
        /**
         * Read as a percentage of the available bar width. A value above 100 gives a lineWidth
         * above totalWidth, so the cap in the layout listener cuts it down.
         */
        public int chartItemValue;
        public int[] colors;

        public ChartBarItem(String title, int value, int[] colors) {
            this.chartItemName = title;
            this.chartItemValue = value;
            this.colors = colors;
        }
    }

    /**
     * Uses only colors[1], the bottom colour of a ChartBarColors pair, as a flat background, so
     * the array needs at least two entries.
     */
    public void setChartBarItemColor(View view, ChartBarItem item) {
        view.setBackgroundColor(item.colors[1]);
    }
}
