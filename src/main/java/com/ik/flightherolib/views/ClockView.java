/*
 * Shows the current time in a chosen time zone, either as an analog face with hour and minute
 * hands or as digital time and date text, inflated from view_clock. The style comes from the
 * clockStyle attribute, but a saved "airport_info_clock" preference of 0 or 1 overrides it; a tap
 * toggles the style and saves the new ordinal. Nothing updates until setTimeZone posts this
 * Runnable on handlerUpdate. After that, run redraws and reposts itself every minute until stop
 * removes it, and each redraw also notifies the OnTimeChangeListener if one is set.
 */
package com.ik.flightherolib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.UserPreferences;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class ClockView extends FrameLayout implements View.OnClickListener, Runnable {

    public static interface OnTimeChangeListener {
        void onTimeChanged(ClockView view);
    }

    public enum ClockType {
        ANALOG, DIGITAL
    }

    public OnTimeChangeListener onTimeChangeListener;

    /**
     * The refresh interval in milliseconds.
     */
    public static final int MINUTE = 60000;

    public ClockType mType = ClockType.ANALOG;

    /**
     * Created on the constructing thread, so run executes on that thread's looper.
     */
    public final Handler handlerUpdate = new Handler();

    public boolean is12h = false;

    public View mContainer;

    /**
     * Holds the device zone until setTimeZone replaces it.
     */
    public TimeZone timeZone = Calendar.getInstance().getTimeZone();

    /**
     * Set from the attribute, -1 when absent, in the XML constructor, and left at 0 by the plain
     * constructor; setClockView only applies a positive value.
     */
    public float textSize;

    public int textColor;

    public int dateColor;

    // analog data
    public ImageView mAnalogHour;

    public ImageView mAnalogMinute;

    public RelativeLayout mAnalogLayout;

    // digital data
    public LinearLayout mDigitalLayout;

    public TextView mDigitalTime;

    public TextView mDigitalDate;

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ClockView, 0, 0);

        try {
            // The attribute is used as an ordinal, so 0 means ANALOG and 1 means DIGITAL, and it
            // must stay inside the enum's range.
            mType = ClockType.values()[a.getInteger(R.styleable.ClockView_clockStyle, 0)];

            textSize = a.getDimension(R.styleable.ClockView_clockTextSize, -1);
            textColor = a.getColor(R.styleable.ClockView_clockTextColor, ContextCompat.getColor(getContext(), R.color.grey2));
            dateColor = a.getColor(R.styleable.ClockView_timeTextColor, ContextCompat.getColor(getContext(), android.R.color.black));
        } finally {
            a.recycle();
        }

        // The colours and text size must be read before setClockView, which applies them to the
        // digital views.
        setClockView();
    }

    public ClockView(Context context) {
        super(context);
        textColor = ContextCompat.getColor(getContext(), R.color.grey2);
        dateColor = ContextCompat.getColor(getContext(), android.R.color.black);
        setClockView();
    }

    /**
     * Adds a hand centred in the analog layout. The MATRIX scale type lets updateAnalogTime rotate
     * and place it through setImageMatrix.
     */
    private void addArrow(ImageView view, int resId) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        view.setImageResource(resId);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        mAnalogLayout.addView(view, param);
    }

    @SuppressLint("CutPasteId")
    private void setClockView() {
        inflate(getContext(), R.layout.view_clock, this);

        mAnalogLayout = (RelativeLayout) findViewById(R.id.analog_clock);
        mAnalogHour = new ImageView(getContext());
        addArrow(mAnalogHour, R.drawable.map_arrow_hour);
        mAnalogMinute = new ImageView(getContext());
        addArrow(mAnalogMinute, R.drawable.map_arrow_minute);

        mDigitalLayout = (LinearLayout) findViewById(R.id.digital_clock);

        mDigitalTime = (TextView) findViewById(R.id.digital_time);
        if (textSize > 0) {
            mDigitalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        mDigitalTime.setTextColor(textColor);

        mDigitalDate = (TextView) findViewById(R.id.digital_date);
        mDigitalDate.setTextColor(dateColor);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDigitalLayout.setLayoutParams(param);

        // The saved preference overrides the XML style; any value other than 0 or 1 keeps the
        // attribute's choice.
        int clockType = UserPreferences.getUiData("airport_info_clock");
        switch (clockType) {
            case 0:
                mType = ClockType.ANALOG;
                break;

            case 1:
                mType = ClockType.DIGITAL;
                break;
        }

        switch (mType) {
            case ANALOG:
                mAnalogLayout.setVisibility(View.VISIBLE);
                break;

            case DIGITAL:
                mAnalogLayout.setVisibility(View.VISIBLE);
                mAnalogLayout.setVisibility(View.GONE);
                mDigitalLayout.setVisibility(View.VISIBLE);
                break;
        }

        // A tap anywhere in the container calls onClick.
        mContainer = findViewById(R.id.container);
        mContainer.setOnClickListener(this);
    }

    private void start() {
        // Posts at once; run then schedules each later update.
        handlerUpdate.post(this);
    }

    private void updateAnalogTime() {
        Calendar calendar = Calendar.getInstance(timeZone);

        // The hour hand moves 30 degrees per hour plus half a degree per minute, with integer
        // division rounding down. For example, 3:41 gives 90 + 20 = 110 degrees.
        final double degreeHour = calendar.get(Calendar.HOUR) % 12 * 30;
        final double degreeMinute = Math.floor(calendar.get(Calendar.MINUTE) / 2);
        final double degreeToMoveHour = degreeHour + degreeMinute;
        final Matrix matrixHour = new Matrix();
        // Rotates about the drawable's centre and then translates so that centre sits at the
        // centre of mAnalogLayout. Both steps use sizes that exist only after layout.
        matrixHour.postRotate((float) degreeToMoveHour, mAnalogHour.getDrawable().getBounds().width() / 2, mAnalogHour.getDrawable().getBounds().height() / 2);
        matrixHour.postTranslate((mAnalogLayout.getWidth() - mAnalogHour.getDrawable().getBounds().width()) / 2, (mAnalogLayout.getHeight() - mAnalogHour.getDrawable().getBounds().height()) / 2);
        mAnalogHour.setImageMatrix(matrixHour);

        // Six degrees per minute; for example, 41 minutes gives 246 degrees.
        final double degreeToMoveMinute = calendar.get(Calendar.MINUTE) * 6;
        final Matrix matrixMinute = new Matrix();
        matrixMinute.postRotate((float) degreeToMoveMinute, mAnalogMinute.getDrawable().getBounds().width() / 2, mAnalogMinute.getDrawable().getBounds().height() / 2);
        matrixMinute.postTranslate((mAnalogLayout.getWidth() - mAnalogMinute.getDrawable().getBounds().width()) / 2, (mAnalogLayout.getHeight() - mAnalogMinute.getDrawable().getBounds().height()) / 2);
        mAnalogMinute.setImageMatrix(matrixMinute);
    }

    private void updateDigitalTime() {
        Calendar calendar = Calendar.getInstance(timeZone);

        // The time and the date are both formatted through LightConvertor from the same Calendar
        // instant.
        mDigitalTime.setText(LightConvertor.formatTime(calendar.getTime(), timeZone));
        mDigitalDate.setText(LightConvertor.getDateMediumInstanceWithoutYear().format(calendar.getTime()));

    }

    /**
     * Update time
     */
    private void updateTime() {
        switch (mType) {
            case ANALOG:
                updateAnalogTime();
                break;

            case DIGITAL:
                updateDigitalTime();
                break;
        }

        if (onTimeChangeListener != null) {
            onTimeChangeListener.onTimeChanged(this);
        }
    }

    public OnTimeChangeListener getOnTimeChangeListener() {
        return onTimeChangeListener;
    }

    @Override
    public void onClick(View v) {
        // Flips the style and stores its ordinal, 0 for ANALOG or 1 for DIGITAL, which is what
        // setClockView reads back.
        mType = mType == ClockType.ANALOG ? ClockType.DIGITAL : ClockType.ANALOG;

        UserPreferences.saveUiData("airport_info_clock", mType.ordinal());

        switch (mType) {
            case ANALOG:
                mDigitalLayout.setVisibility(View.GONE);
                mAnalogLayout.setVisibility(View.VISIBLE);
                break;

            case DIGITAL:
                mAnalogLayout.setVisibility(View.GONE);
                mDigitalLayout.setVisibility(View.VISIBLE);
                break;
        }

        // Redraws at once, so the newly shown layout is current without waiting for the next tick.
        updateTime();
    }

    @Override
    public void run() {
        // Updates and then reschedules itself one minute later, so the chain keeps running until
        // stop.
        updateTime();
        handlerUpdate.postDelayed(this, MINUTE);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.onTimeChangeListener = onTimeChangeListener;
    }

    /**
     * Starts the update chain, and each call posts this Runnable again. It returns this so calls
     * can be chained.
     */
    public ClockView setTimeZone(final TimeZone timeZone) {
        this.timeZone = timeZone;
        is12h = !DateFormat.is24HourFormat(getContext());
        start();
        return this;
    }

    public void stop() {
        // Removes every pending post of this Runnable, which ends the minute updates.
        handlerUpdate.removeCallbacks(this);
    }
}
