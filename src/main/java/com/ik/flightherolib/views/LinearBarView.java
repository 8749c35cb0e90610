/*
 * Draws a value as a bar of five colored cells under six scale labels, with a title, an arrow and
 * percent text. Callers store a value with setPercentValueField or setFractionalValueField, which
 * request a layout. A global layout listener on blockWithColor then reads its width, pads the
 * labels to the cell edges and fills the cells through setPercentValue or setFractionalValue.
 * Filling first empties every cell with clearCells. It then gives whole cells MATCH_PARENT width
 * through paintOverCell and gives the partial next cell a layout weight through
 * paintOverCellWitCustomWidth. Fractional mode, read from XML, relabels the scale 0 to 5 and takes
 * a whole part plus a fraction.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ik.flightherolib.R;

public class LinearBarView extends RelativeLayout{
    /**
     * Width in pixels of blockWithColor at the last redraw, used as the width of one cell; zero
     * until a layout pass sees a real width.
     */
    public int colorBlockWidth = 0;
    /**
     * Percent waiting to be drawn in normal mode; set through setPercentValueField.
     */
    public int percentValueField = 0;
    /**
     * Value drawn on the last redraw; the layout listener compares it with the pending value to
     * skip passes where nothing changed.
     */
    private float drawnValue;
    /**
     * Value waiting to be drawn in fractional mode, where the whole part counts full cells.
     */
    public float fractionalNumber;
    /**
     * Read from the fractionalMode XML attribute; false when the view is built without attributes.
     */
    public boolean fractionalMode;

    /**
     * Cells in order; the painting methods address them as numbers 1 (green) to 5 (red).
     */
    public View greenBlock;
    public View yellowBlock;
    public View orangeBlock;
    public View redLiteBlock;
    public View redBlock;

    public ImageView  linearBarTitleImage;
    public TextView linearBarTitle;
    public TextView linearBarTitlePercentValue;

    /**
     * Scale labels; in normal mode their text comes from the layout, and the first two must parse
     * as integers because getChartStepValue reads them.
     */
    public TextView zeroTextView;
    public TextView twentyTextView;
    public TextView fortyTextView;
    public TextView sixtyTextView;
    public TextView eightyTextView;
    public TextView oneHundredTextView;

    public LinearBarView(Context context) {
        super(context);
        initView(context,null);
    }

    public LinearBarView(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public LinearBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Step between scale labels, read back from the first two labels' text; in fractional mode
     * they are 0 and 1, which gives 1. Non-integer text throws NumberFormatException, and equal
     * labels give 0, which makes the division in setPercentValue throw.
     */
    private int getChartStepValue(){
        int from = Integer.parseInt(zeroTextView.getText().toString());
        int to = Integer.parseInt(twentyTextView.getText().toString());

        return to - from;
    }

    /**
     * Turns the digits after the decimal point into a cell weight: 5 (from 2.5) falls in the first
     * range and becomes 50, 25 (from 2.25) falls in the third and stays 25, and 10 matches no
     * range and is rounded to 10.
     */
    private int getNormalizeNumb(float param){
        if(1 <= param && param < 10){
            return ((int)param)*10;
        }

        if(0.1 < param && param< 0.99){
            return 1;
        }

        if(11 < param && param< 99){
            return ((int)param);
        }

        return Math.round(param);
    }

    private void initView(Context context,AttributeSet attrs) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        boolean listItem = false;

        // Without attributes both flags stay false and the full layout is inflated.
        if(attrs != null) {
            TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LinearChart, 0, 0);

            try {
                fractionalMode = attributeArray.getBoolean(R.styleable.LinearChart_fractionalMode, false);
                listItem = attributeArray.getBoolean(R.styleable.LinearChart_listItem, false);
            }finally {
                // Recycled in finally, so the TypedArray is released even if a read throws.
                attributeArray.recycle();
            }
        }

        // With attachToRoot true the layout's children are added to this view, and rootView is
        // this view.
        View rootView = inflater.inflate(listItem?R.layout.linear_chart_list_item:R.layout.linear_chart, this, true);

        linearBarTitle = (TextView) rootView.findViewById(R.id.titleText);
        // A TextView only scrolls a marquee ellipsis while selected.
        linearBarTitle.setSelected(true);

        linearBarTitleImage = (ImageView) rootView.findViewById(R.id.linearBarTitleImage);

        linearBarTitlePercentValue = (TextView) rootView.findViewById(R.id.linearBarTitlePercentValue);

        greenBlock = rootView.findViewById(R.id.greenBlock);
        yellowBlock = rootView.findViewById(R.id.yellowBlock);
        orangeBlock = rootView.findViewById(R.id.orangeBlock);
        redLiteBlock = rootView.findViewById(R.id.redLiteBlock);
        redBlock = rootView.findViewById(R.id.redBlock);

        zeroTextView = (TextView) rootView.findViewById(R.id.zeroTextView);
        twentyTextView = (TextView) rootView.findViewById(R.id.twentyTextView);
        fortyTextView = (TextView) rootView.findViewById(R.id.fortyTextView);
        sixtyTextView = (TextView) rootView.findViewById(R.id.sixtyTextView);
        eightyTextView = (TextView) rootView.findViewById(R.id.eightyTextView);
        oneHundredTextView = (TextView) rootView.findViewById(R.id.oneHundredTextView);

        // Overwrites the layout's labels with 0 to 5, which also makes getChartStepValue return 1.
        if(fractionalMode){
            zeroTextView.setText("0");
            twentyTextView.setText("1");
            fortyTextView.setText("2");
            sixtyTextView.setText("3");
            eightyTextView.setText("4");
            oneHundredTextView.setText("5");
        }

        // Half of 15 dp in pixels, added to each label's left padding; at a density of 2.0 this is
        // 30 / 2 = 15 px.
        final float textViewCenter = 15 ;
        final int marginLeftAndRightVertLine = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textViewCenter, getResources().getDisplayMetrics())/2);

        final View blockWithColor = rootView.findViewById(R.id.blockWithColor);

        // Widths are zero until layout. This listener stays registered, so labels and fill are
        // recomputed on a layout pass that sees a width above zero and a new width or value;
        // redrawing them on every pass would request layout again without end. The width of
        // blockWithColor is taken as one cell, and label i is padded i cells across.
        blockWithColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = blockWithColor.getWidth();
                float value = fractionalMode ? fractionalNumber : percentValueField;
                if (viewWidth > 0 && (viewWidth != colorBlockWidth || value != drawnValue)) {
                    colorBlockWidth = viewWidth;
                    drawnValue = value;

                    zeroTextView.setPadding(marginLeftAndRightVertLine+viewWidth*0, 0, 0, 0);
                    twentyTextView.setPadding(marginLeftAndRightVertLine + viewWidth*1, 0, 0, 0);
                    fortyTextView.setPadding(marginLeftAndRightVertLine + viewWidth*2, 0, 0, 0);
                    sixtyTextView.setPadding(marginLeftAndRightVertLine + viewWidth*3, 0, 0, 0);
                    eightyTextView.setPadding(marginLeftAndRightVertLine + viewWidth*4, 0, 0, 0);
                    // The last label is padded by five cells minus a dimension rather than plus
                    // the half margin; a 100 px cell and a 20 px dimension give 480 px.
                    oneHundredTextView.setPadding(viewWidth*5 - getResources().getDimensionPixelSize(R.dimen.linear_bar_100_left), 0, 0, 0);

                    if(fractionalMode){
                        if(fractionalNumber > 0){
                            setFractionalValue(fractionalNumber);
                        }
                        // Fractional mode replaces that padding with five cells plus the half
                        // margin, e.g. 500 + 15 = 515 px.
                        oneHundredTextView.setPadding(viewWidth*5 + marginLeftAndRightVertLine, 0, 0, 0);
                    } else {
                        setPercentValue(percentValueField);
                    }
                }
            }
        });
    }

    /**
     * Fills cells 1 to cellCount with MATCH_PARENT width and no weight; the switch falls through,
     * so 3 fills orange, yellow and green. Counts outside 1 to 5 fill nothing.
     */
    private void paintOverCell(int cellCount){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Falls through: every cell up to cellCount is filled
        switch (cellCount){
            case 5:
                redBlock.setLayoutParams(lp);

            case 4:
                redLiteBlock.setLayoutParams(lp);
            case 3:
                orangeBlock.setLayoutParams(lp);
            case 2:
                yellowBlock.setLayoutParams(lp);
            case 1:
                greenBlock.setLayoutParams(lp);
            break;
        }
    }

    /**
     * Empties all five cells, so a lower value than the one drawn before shows as lower.
     */
    private void clearCells(){
        for(int i = 1; i <= 5; i++){
            paintOverCellWitCustomWidth(i,0);
        }
    }

    /**
     * Sets one cell to zero width with partcialWidth as its layout weight, so its share of the row
     * follows the weight and 0 collapses it. Numbers outside 1 to 5 change nothing.
     */
    private void paintOverCellWitCustomWidth(int cellNumb,int partcialWidth){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT, partcialWidth);

        switch (cellNumb){
            case 5:
                redBlock.setLayoutParams(lp);
                break;

            case 4:
                redLiteBlock.setLayoutParams(lp);
                break;
            case 3:
                orangeBlock.setLayoutParams(lp);
                break;
            case 2:
                yellowBlock.setLayoutParams(lp);
                break;
            case 1:
                greenBlock.setLayoutParams(lp);
                break;
        }
    }

    /**
     * Only stores the value; it is drawn on the layout pass this requests.
     */
    public void setFractionalValueField(float fractionalNumber){
        this.fractionalNumber = fractionalNumber;
        requestLayout();
    }

    /**
     * Whole part counts full cells, and the digits after the separator set the next cell's weight.
     * Example: 2.5 gives digits "5" and weight getNormalizeNumb(5) = 50, so cells 1 and 2 are full
     * and cell 3 gets weight 50. For 2.05 the digits "05" start with 0, so the weight is round(5)
     * = 5.
     */
    public void setFractionalValue(float value){
        int intValue = (int)value;
        String asString = ""+value;

        // digits after the decimal separator, either [.] or [,]
        String fractDigits = asString.split("[.,]")[1];
        float fractValue = Float.valueOf(fractDigits);
        int fractWeight = fractDigits.startsWith("0") ? Math.round(fractValue) : getNormalizeNumb(fractValue);

        clearCells();

        // Below 1 only the first cell gets the weight, e.g. 0.5 gives cell 1 weight 50.
        if(intValue == 0){
            paintOverCellWitCustomWidth(1,fractWeight);
        } else {
            paintOverCell(intValue);
            // A whole number such as 3.0 has fractValue 0, so cells 1 to 3 fill and the next stays
            // empty.
            if(fractValue > 0){
                paintOverCellWitCustomWidth(intValue+1,fractWeight);
            }
        }
    }

    /**
     * Only stores the value; it is drawn on the layout pass this requests.
     */
    public void setPercentValueField(int value){
        percentValueField = value;
        requestLayout();
    }

    /**
     * Splits the percent into whole steps and a remainder: with labels 0 and 20, 47 gives 2 full
     * cells and remainder 7. The partial weight is the remainder times a twentieth of
     * colorBlockWidth, so at 100 px it is 7 * 5 = 35, truncated to int. With colorBlockWidth still
     * 0 the partial weight is 0.
     */
    public void setPercentValue(int fieldPercentValue){
        int stepValue = getChartStepValue();
        int cellCount = fieldPercentValue/stepValue;
        int remainder = fieldPercentValue%stepValue;
        final float widthStep = colorBlockWidth/20.0F;
        float partcialWidth = widthStep*remainder;

        clearCells();

        // Under one step only cell 1 shows, with the partial weight.
        if(cellCount == 0) {
            paintOverCellWitCustomWidth(1,(int)partcialWidth);
        } else {
            paintOverCell(cellCount);
            // An exact multiple, e.g. 100 with step 20, fills five cells and no partial cell.
            if(remainder > 0){
                paintOverCellWitCustomWidth(cellCount+1,(int)partcialWidth);
            }
        }
    }

    /**
     * Shows the down arrow when the text contains a minus sign anywhere and the up arrow
     * otherwise, then appends a percent sign: "-3.5" shows "-3.5%" with the down arrow. Null text
     * throws NullPointerException.
     */
    public void setTitlePercent(String titleText) {

        if(titleText.contains("-")) {
            linearBarTitleImage.setImageResource(R.drawable.express_arrow_down);
        } else {
            linearBarTitleImage.setImageResource(R.drawable.express_arrow_up);
        }
        linearBarTitlePercentValue.setText(titleText + "%");
    }

    /**
     * Text is parsed as HTML, so tags are rendered and entities decoded.
     */
    public void setTitleText(String titleText) {
        linearBarTitle.setText(Html.fromHtml(titleText));
    }
}
