/*
 * Builds a month-grid date picker inside an inflated layout and keeps its arrows, header, day
 * tiles and selected date in step. The sell* fields name the month being viewed and the chosen
 * day, while the shared calendar field holds the committed selection that listeners receive. Each
 * redraw creates a DaysConfig, which computes the cells for the viewed month, and SetDofM then
 * turns those cells into rows of tiles. The optional min and max arrays limit arrow navigation and
 * disable out-of-range tiles. Callers configure the widget first, then call inflateWidget, which
 * wires listeners through setData and adds the widget to a container.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ik.flightherolib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPro implements View.OnClickListener {

    /**
     * Root view inflated once in the constructor; every other method finds its children by id
     * inside it, so it must exist before any setter that touches views.
     */
    public RelativeLayout calendar_vidget;
    public Context cont;
    /**
     * Today's date, captured once in the constructor; setToday and the today highlight use these
     * values, not a fresh reading of the clock.
     */
    public int currYear, currMonth, currDay;
    /**
     * Month and year currently shown in the grid, plus the chosen day number; arrow moves change
     * month and year before any day is committed to calendar.
     */
    public int sellYear, sellMonth, sellDay;
    /**
     * Limits use the layout {day, month 0-11, year}; the default min is the first day of January
     * 1900, and max stays null (no upper limit) until setMaxDate is called.
     */
    public int[] min = new int[]{1, 0, 1900}, max;
    public String[] weekdays = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    public String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    public String ButtToday = "Today";
    /**
     * -1 is a sentinel meaning keep the layout's own button background; setData applies a resource
     * only when this differs.
     */
    public int ButtTodayBackGround = -1;
    /**
     * -1 as an ARGB int is opaque white, so the title is white unless setTextColorTitle is called.
     */
    public int color_title = -1;
    public int color_weekdays = Color.parseColor("#A5C9D0");
    public int color_days_normal = Color.BLACK;
    public int color_days_active = Color.WHITE;
    public int color_days_disable = Color.parseColor("#666666");
    public int color_days_today = Color.BLACK;
    public int background_days_active = R.drawable.calendartile_active;
    public int background_days_normal = R.drawable.calendartile_normal;
    public int background_disable = R.drawable.calendartile_disable;
    public int background_today = R.drawable.calendartile_today;
    /**
     * Nonzero shifts the grid so the week starts on Monday instead of Sunday; the weekday labels
     * must be ordered to match.
     */
    public int localization = 0;
    /**
     * True while the viewed month equals the min or max month; DaysConfig reads these flags to
     * disable days outside the range.
     */
    public boolean isLimitLeft = false;
    public boolean isLimitRight = false;
    public List<View> views = new ArrayList<View>();
    public Handler handler = new Handler();
    /**
     * The repeating step posted while an arrow is held; kept in a field so touch-up, cancel and
     * onDestroy can remove it.
     */
    public Runnable updateTimeTask;
    /**
     * Grid indices (equal to tile ids) of the highlighted selected tile and of today's tile, or -1
     * when none is on screen; setDay uses them to restore the old tile's style.
     */
    public int sellected_tv = -1;
    public int curr_tv = -1;
    /**
     * Committed selection, which starts at now; getSelectedDate returns this same instance, so a
     * caller's changes to it affect the widget.
     */
    public Calendar calendar = Calendar.getInstance();
    public OnDateSelectListener onDateSelectListener;

    public interface OnDateSelectListener {
        public void onSelect(Date date);
    }

    /**
     * Constructor class widget
     *
     * @param cont Context
     */
    public CalendarPro(Context cont) {
        this.cont = cont;
        currYear = calendar.get(Calendar.YEAR);
        currMonth = calendar.get(Calendar.MONTH);
        currDay = calendar.get(Calendar.DAY_OF_MONTH);
        sellYear = calendar.get(Calendar.YEAR);
        sellMonth = calendar.get(Calendar.MONTH);
        sellDay = calendar.get(Calendar.DAY_OF_MONTH);
        LayoutInflater vi = LayoutInflater.from(cont);
        this.calendar_vidget = (RelativeLayout) vi.inflate(R.layout.calendar_main, null);
    }

    /**
     * Selecting a month left or right
     *
     * @param left_right 0 left mode, 1 right mode
     * @param arrow      Arrow clicked
     */
    private void ChangeMonth(int left_right, ImageView arrow) {
        // 0 steps back one month and 1 steps forward; leaving a limit month re-enables the
        // opposite arrow and clears its flag before the month moves.
        switch (left_right) {
            case 0:
                if (!((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).isEnabled()) {
                    ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setImageResource(R.drawable.calendar_arrowright);
                    ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setEnabled(true);
                    isLimitRight = false;
                }
                sellMonth -= 1;
                // Wraps across the year boundary, so month 0 of year Y becomes month 11 of year
                // Y-1.
                if (sellMonth < 0) {
                    sellMonth = 11;
                    sellYear--;
                }
                // Reaching the min month disables this arrow, and isLimitLeft makes the next
                // DaysConfig grey out earlier days.
                if (min[2] == sellYear && min[1] == sellMonth) {
                    arrow.setImageResource(R.drawable.calendar_arrowleft_dsbl);
                    arrow.setEnabled(false);
                    isLimitLeft = true;
                }
                ((TextView) calendar_vidget.findViewById(R.id.calendar_MY_TV)).setText(months[sellMonth] + " " + sellYear);
                SetDofM(new DaysConfig());
                break;
            case 1:
                if (!((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).isEnabled()) {
                    ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setImageResource(R.drawable.calendar_arrowleft);
                    ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setEnabled(true);
                    isLimitLeft = false;
                }
                sellMonth += 1;
                // Wraps forward, so month 11 of year Y becomes month 0 of year Y+1.
                if (sellMonth > 11) {
                    sellMonth = 0;
                    sellYear++;
                }
                // max may be null, meaning there is no upper bound, so the right arrow never
                // disables.
                if (max != null && max[2] == sellYear && max[1] == sellMonth) {
                    arrow.setImageResource(R.drawable.calendar_arrowright_dsbl);
                    arrow.setEnabled(false);
                    isLimitRight = true;
                }
                ((TextView) calendar_vidget.findViewById(R.id.calendar_MY_TV)).setText(months[sellMonth] + " " + sellYear);
                SetDofM(new DaysConfig());
                break;
        }
    }

    /**
     * Steps only while the arrow is enabled, so repeated calls from the hold task stop at the
     * limit month.
     */
    private void ChangeMonthLeft() {
        if (calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft).isEnabled()) {
            ChangeMonth(0, (ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft));
        }
    }

    private void ChangeMonthRight() {
        if (calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight).isEnabled()) {
            ChangeMonth(1, (ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight));
        }
    }

    /**
     * Class struct TextView
     */
    public class DaysConfig implements View.OnClickListener {
        public int total_elems;
        public String[] days;
        /**
         * Grid state for the viewed month: one text and one mode per cell, where mode 0 means not
         * selectable.
         */
        public int[] MonthMode;        //0 nothing, 1 - prev month, 2 - current, 3 - next month
        /**
         * Day number of today when the viewed month is the current month, or -1 otherwise; set by
         * SetDofM before the tiles are built.
         */
        public int curr_day = -1;

        public DaysConfig() {
            Calendar clndr = Calendar.getInstance();
            // Moving to day 1 of the viewed month makes DAY_OF_WEEK give the weekday of the
            // month's first day.
            clndr.set(Calendar.DAY_OF_MONTH, 1);
            clndr.set(Calendar.MONTH, sellMonth);
            clndr.set(Calendar.YEAR, sellYear);
            // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so this is the number of leading
            // cells in a Sunday-first row; in Monday-first mode Sunday gives -1, which wraps to 6.
            int day_week_start = (clndr.get(Calendar.DAY_OF_WEEK)) - 1;
            if (localization != 0) {
                day_week_start--;
            }
            if (day_week_start < 0) {
                day_week_start = 6;
            }
            int count_days = clndr.getActualMaximum(Calendar.DAY_OF_MONTH);
            Calendar prev = (Calendar) clndr.clone();
            prev.add(Calendar.MONTH, -1);
            int last_prev_mont = prev.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Leading cells plus the month's days; the grid is rounded up to whole weeks: 28 cells
            // only when exactly 28 (a 28-day month starting in column 0), 42 when over 35,
            // otherwise 35. For example, a 31-day month with 6 leading cells gives 37, which
            // becomes 42.
            int count_total = count_days + day_week_start;
            total_elems = count_total;
            if (total_elems <= 35 && total_elems != 28) {
                total_elems = 35;
            } else if (total_elems > 35) {
                total_elems = 42;
            } else {
                total_elems = 28;
            }
            days = new String[total_elems];
            MonthMode = new int[total_elems];
            // Fills the leading cells backwards with the last days of the previous month, so a
            // 30-day previous month with 3 leading cells shows 28, 29, 30.
            for (int i = day_week_start - 1; i >= 0; i--) { // prev month
                days[i] = String.valueOf(last_prev_mont);
                if (isLimitLeft) {
                    MonthMode[i] = 0;
                } else {
                    MonthMode[i] = 1;
                }
                last_prev_mont--;
            }
            int day = 1;
            for (int i = day_week_start; i < count_total; i++, day++) { // this month
                days[i] = String.valueOf(day);
                // In a limit month, days before the min day or after the max day are disabled.
                if ((isLimitLeft && day < min[0]) || (isLimitRight && day > max[0])) {
                    MonthMode[i] = 0;
                } else {
                    MonthMode[i] = 2;
                }
            }
            day = 1;
            // Trailing cells restart at 1 for the next month; they are disabled when the viewed
            // month is the max month, or when max falls in the following month (across December
            // into the next year) and the day is past max's day.
            for (int i = count_total; i < total_elems; i++, day++) {    // next month
                days[i] = String.valueOf(day);
                if (isLimitRight || (max != null && max[1] == (sellMonth + 1) % 12
                        && max[2] == sellYear + (sellMonth == 11 ? 1 : 0) && day > max[0])) {
                    MonthMode[i] = 0;
                } else {
                    MonthMode[i] = 3;
                }
            }
        }

        /**
         * Creating a View for render in layout
         *
         * @param cont    Context
         * @param counter current view
         * @return custom TextView
         */
        public TextView SetTV(Context cont, int counter) {
            // Builds one tile; its id is the cell index, which setDay later uses to find the
            // previously selected tile again.
            TextView tv = new TextView(cont);
            tv.setText(days[counter]);
            tv.setTextSize(24);
            tv.setId(counter);
            DisplayMetrics displayMetrics = cont.getResources().getDisplayMetrics();
            // The tile height is one seventh of the shorter screen side in pixels; zero width with
            // weight 1 makes the seven tiles in a row share the width equally.
            int height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) / 7;
            tv.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
            tv.setGravity(Gravity.CENTER);
            switch (MonthMode[counter]) {
                // A previous-month tile jumps back a month and selects that day; calendar is set
                // after ChangeMonth has already rebuilt the grid, so the second SetDofM redraws
                // with the highlight that matches the new calendar.
                case 1: // left
                    tv.setTextColor(color_days_disable);
                    tv.setBackgroundResource(background_disable);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sellDay = Integer.valueOf((String) ((TextView) v).getText());
                            ChangeMonth(0, (ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft));
                            calendar.set(Calendar.DAY_OF_MONTH, sellDay);
                            calendar.set(Calendar.MONTH, sellMonth);
                            calendar.set(Calendar.YEAR, sellYear);
                            SetDofM(new DaysConfig());
                        }
                    });
                    break;
                case 2: // current
                    // Today's tile gets the today style unless it is also the chosen day; it shows
                    // as active only when the chosen day, month and year all equal the committed
                    // calendar, and curr_tv records it either way.
                    if (curr_day == Integer.valueOf(days[counter])) {
                        if (curr_day != sellDay) {
                            tv.setTextColor(color_days_today);
                            tv.setBackgroundResource(background_today);
                        } else if (sellDay == calendar.get(Calendar.DAY_OF_MONTH) && sellMonth == calendar.get(Calendar.MONTH) && sellYear == calendar.get(Calendar.YEAR)) {
                            tv.setTextColor(color_days_active);
                            tv.setBackgroundResource(background_days_active);
                            sellected_tv = counter;
                        } else {
                            tv.setTextColor(color_days_today);
                            tv.setBackgroundResource(background_today);
                            sellected_tv = -1;
                        }
                        curr_tv = counter;
                    } else {
                        // Any other chosen day is highlighted only when it matches the committed
                        // calendar, so browsing to another month with the same day number shows no
                        // highlight.
                        if (sellDay == Integer.valueOf(days[counter])) {
                            if (sellDay == calendar.get(Calendar.DAY_OF_MONTH) && sellMonth == calendar.get(Calendar.MONTH) && sellYear == calendar.get(Calendar.YEAR)) {
                                tv.setTextColor(color_days_active);
                                tv.setBackgroundResource(background_days_active);
                                sellected_tv = counter;
                            } else {
                                tv.setTextColor(color_days_normal);
                                tv.setBackgroundResource(background_days_normal);
                                sellected_tv = -1;
                            }
                        } else {
                            tv.setTextColor(color_days_normal);
                            tv.setBackgroundResource(background_days_normal);
                        }
                    }
                    // Same-month tiles route clicks through DaysConfig.onClick to setDay, which
                    // updates the highlight without rebuilding the grid.
                    tv.setOnClickListener(new DaysConfig());
                    break;
                case 3: // right
                    // A next-month tile mirrors the previous-month case, moving forward one month
                    // before committing the day.
                    tv.setTextColor(color_days_disable);
                    tv.setBackgroundResource(background_disable);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sellDay = Integer.valueOf((String) ((TextView) v).getText());
                            ChangeMonth(1, (ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight));
                            calendar.set(Calendar.DAY_OF_MONTH, sellDay);
                            calendar.set(Calendar.MONTH, sellMonth);
                            calendar.set(Calendar.YEAR, sellYear);
                            SetDofM(new DaysConfig());
                        }
                    });
                    break;
                default:
                    // Mode 0 tiles get no click listener, so out-of-range days cannot be chosen.
                    tv.setTextColor(color_days_normal);
                    tv.setBackgroundResource(background_disable);
                    break;
            }

            return tv;
        }

        @Override
        public void onClick(View v) {
            setDay(v);
        }
    }


    /**
     * Setup a months of year
     *
     * @param months String[] of months
     */
    public void setMonths(String[] months, int localization) {
        // The names array is indexed by sellMonth, so it needs 12 entries in Calendar month order;
        // the new names appear at the next header update.
        this.localization = localization;
        this.months = months;
    }

    /**
     * Setup a week day
     *
     * @param weekdays String[] of weekdays
     */
    public void setWeekDays(String[] weekdays, int localization) {
        // SetDofW writes entries 0 to 6 into the label columns in order, so in Monday-first mode
        // the array must start with Monday.
        this.localization = localization;
        this.weekdays = weekdays;
    }

    /**
     * Showing active layout
     *
     * @param container container add content in
     * @param date      preselected date (for displayed)
     */
    public void inflateWidget(View container, Calendar date) {
        // A given date replaces both the committed calendar and the viewed month; with null the
        // widget opens on the current values, which start at today.
        if (date != null) {
            this.calendar.setTime(date.getTime());
            sellYear = this.calendar.get(Calendar.YEAR);
            sellMonth = this.calendar.get(Calendar.MONTH);
            sellDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        }
        // Wires listeners, applies the limits and builds the grid before the widget is attached,
        // so any limits or labels must be set before this call.
        setData();
        ((ViewGroup) container).addView(calendar_vidget);
    }

    /**
     * Add listener for the click on this day
     *
     * @param listener OnClickListener
     */
    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.onDateSelectListener = listener;
    }

    /**
     * Getter of date select listener
     *
     * @return listener
     */
    public OnDateSelectListener getOnDateSelectListener() {
        return this.onDateSelectListener;
    }

    /**
     * Getter of Selected date
     *
     * @return selected date CAL
     */
    public Calendar getSelectedDate() {
        return this.calendar;
    }

    /**
     * Formatting colors of title calendar
     *
     * @param color_title color for TextView title
     */
    public void setTextColorTitle(int color_title) {
        this.color_title = color_title;
    }

    /**
     * Formatting text of Button "Today"
     *
     * @param text text of Button
     */
    public void setTextButton(String text) {
        this.ButtToday = text;
    }

    /**
     * Formatting background of Button "Today"
     *
     * @param background background resource of Button
     */
    public void setButtonBackGround(int background) {
        this.ButtTodayBackGround = background;
    }

    /**
     * Setting date to move today
     */
    public void setToday() {
        // Restores the date captured at construction, recomputes both arrow states and limit flags
        // from scratch, rebuilds the grid and reports the date to the listener.
        calendar.set(Calendar.YEAR, currYear);
        calendar.set(Calendar.MONTH, currMonth);
        calendar.set(Calendar.DAY_OF_MONTH, currDay);
        sellYear = calendar.get(Calendar.YEAR);
        sellMonth = calendar.get(Calendar.MONTH);
        sellDay = calendar.get(Calendar.DAY_OF_MONTH);
        ((TextView) calendar_vidget.findViewById(R.id.calendar_MY_TV)).setText(months[sellMonth] + " " + calendar.get(Calendar.YEAR));
        isLimitLeft = false;
        isLimitRight = false;
        if (max != null && max[2] == sellYear && max[1] == sellMonth) {
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setImageResource(R.drawable.calendar_arrowright_dsbl);
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setEnabled(false);
            isLimitRight = true;
        } else {
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setImageResource(R.drawable.calendar_arrowright);
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setEnabled(true);
        }
        if (min != null && min[2] == sellYear && min[1] == sellMonth) {
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setImageResource(R.drawable.calendar_arrowleft_dsbl);
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setEnabled(false);
            isLimitLeft = true;
        } else {
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setImageResource(R.drawable.calendar_arrowleft);
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setEnabled(true);
        }
        SetDofM(new DaysConfig());
        if (onDateSelectListener != null) {
            onDateSelectListener.onSelect(calendar.getTime());
        }
    }

    /**
     * Setting select the clicked day
     *
     * @param view view
     */
    public void setDay(View view) {
        // assign day select to the variable
        TextView tv = (TextView) view;
        // Re-clicking the selected tile skips the restyle but still notifies the listener below.
        if (sellected_tv != tv.getId()) {
            // remove the highlight of the previous day
            TextView preview_sell = (TextView) calendar_vidget.findViewById(sellected_tv);
            if (preview_sell != null) {
                // The old tile returns to the today style if it is today's tile, otherwise to the
                // normal style.
                if (sellected_tv == curr_tv) {
                    preview_sell.setTextColor(color_days_today);
                    preview_sell.setBackgroundResource(background_today);
                } else {
                    preview_sell.setTextColor(color_days_normal);
                    preview_sell.setBackgroundResource(background_days_normal);
                }
            }
            // highlight the selected day
            tv.setTextColor(color_days_active);
            tv.setBackgroundResource(background_days_active);
            // If the text does not parse, the error is logged and sellDay keeps its old value,
            // which is still written to calendar.
            try {
                sellDay = Integer.valueOf(tv.getText().toString());
            } catch (Exception e) {
                Log.e(CalendarPro.class.getName(), e.getMessage(), e);
            }
            // The day is committed together with the viewed month and year, so a day picked after
            // browsing lands in the browsed month.
            calendar.set(Calendar.DAY_OF_MONTH, sellDay);
            calendar.set(Calendar.MONTH, sellMonth);
            calendar.set(Calendar.YEAR, sellYear);
            sellected_tv = tv.getId();
        }
        if (onDateSelectListener != null) {
            onDateSelectListener.onSelect(calendar.getTime());
        }
    }

    /**
     * Setup data and fill calendar widget
     */
    public void setData() {
        ((TextView) calendar_vidget.findViewById(R.id.calendar_MY_TV)).setText(months[sellMonth] + " " + calendar.get(Calendar.YEAR));
        ((Button) calendar_vidget.findViewById(R.id.calendar_ButtToday)).setText(ButtToday);
        // Applies the custom Today background only when one was set, leaving the layout default
        // otherwise.
        if (ButtTodayBackGround != -1)
            ((Button) calendar_vidget.findViewById(R.id.calendar_ButtToday)).setBackgroundResource(ButtTodayBackGround);
        ((TextView) calendar_vidget.findViewById(R.id.calendar_MY_TV)).setTextColor(color_title);
        calendar_vidget.findViewById(R.id.calendar_ButtToday).setOnClickListener(this);
        // A long press starts a task that steps one month every 200 ms and stops re-posting itself
        // once ChangeMonthLeft disables the arrow at the min month.
        calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // keep moving left while the arrow is held
                updateTimeTask = new Runnable() {
                    @Override
                    public void run() {
                        ChangeMonthLeft();
                        if (calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft).isEnabled()) {
                            handler.postDelayed(this, 200);
                        }
                    }
                };
                handler.postDelayed(updateTimeTask, 200);
                // Returning false leaves the event unconsumed, so the touch listener below still
                // sees the release.
                return false;
            }
        });
        calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Month steps happen on finger release rather than in a click listener; release
                // also stops any hold task and steps once more, including after a long press.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (handler != null) {
                        handler.removeCallbacks(updateTimeTask);
                        updateTimeTask = null;
                    }
                    ChangeMonthLeft();
                }
                // A cancelled gesture stops the hold task without taking a step.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (handler != null) {
                        handler.removeCallbacks(updateTimeTask);
                        updateTimeTask = null;
                    }
                }
                return false;
            }
        });
        // Right-arrow version of the hold-to-repeat task, which stops when the arrow disables at
        // the max month.
        calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // keep moving right while the arrow is held
                updateTimeTask = new Runnable() {
                    @Override
                    public void run() {
                        ChangeMonthRight();
                        if (calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight).isEnabled()) {
                            handler.postDelayed(this, 200);
                        }
                    }
                };
                handler.postDelayed(updateTimeTask, 200);
                return false;
            }
        });
        calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Release stops the hold task and takes one step forward, mirroring the left
                // arrow.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (handler != null) {
                        handler.removeCallbacks(updateTimeTask);
                        updateTimeTask = null;
                    }
                    ChangeMonthRight();
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (handler != null) {
                        handler.removeCallbacks(updateTimeTask);
                        updateTimeTask = null;
                    }
                }
                return false;
            }
        });
        SetDofW();
        // Only disables arrows for a starting month equal to a limit; arrows start enabled from
        // the layout otherwise.
        if (max != null && max[2] == sellYear && max[1] == sellMonth) {
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setImageResource(R.drawable.calendar_arrowright_dsbl);
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowRight)).setEnabled(false);
            isLimitRight = true;
        }
        if (min != null && min[2] == sellYear && min[1] == sellMonth) {
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setImageResource(R.drawable.calendar_arrowleft_dsbl);
            ((ImageView) calendar_vidget.findViewById(R.id.calendar_MY_ArrowLeft)).setEnabled(false);
            isLimitLeft = true;
        }
        SetDofM(new DaysConfig());
    }

    private void SetDofM(DaysConfig df) {      // Days of Month
        // Tiles are recreated, so any old selected index is stale; SetTV sets it again if the
        // committed day is in the new grid.
        sellected_tv = -1;
        if (sellYear == currYear && sellMonth == currMonth) {
            df.curr_day = currDay;
        }
        int counter = 0;
        LinearLayout ll;
        // Six row layouts hold up to 42 tiles; each row is cleared first, so with a 28- or 35-cell
        // grid the last rows stay empty.
        for (int i = 0; i < 6; i++) {
            switch (i) {
                case 0:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_1);
                    break;
                case 1:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_2);
                    break;
                case 2:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_3);
                    break;
                case 3:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_4);
                    break;
                case 4:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_5);
                    break;
                case 5:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_6);
                    break;
                default:
                    ll = (LinearLayout) calendar_vidget.findViewById(R.id.calendar_DofM_1);
            }
            ll.removeAllViews();        // Clear prev filling layout
            for (int b = 0; b < 7; b++) {
                // Stops adding tiles once the grid's cells are used up, even partway through the
                // row loop.
                if (counter < df.total_elems) {
                    ll.addView(df.SetTV(cont, counter));
                    counter++;
                }
            }
        }
    }

    private void SetDofW() {        // Days of Week
        // Each of the seven header columns takes the weekday entry at the same index.
        TextView tv = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_1);
        tv.setText(weekdays[0]);
        tv.setTextColor(color_weekdays);
        TextView tv1 = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_2);
        tv1.setText(weekdays[1]);
        tv1.setTextColor(color_weekdays);
        TextView tv2 = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_3);
        tv2.setText(weekdays[2]);
        tv2.setTextColor(color_weekdays);
        TextView tv3 = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_4);
        tv3.setText(weekdays[3]);
        tv3.setTextColor(color_weekdays);
        TextView tv4 = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_5);
        tv4.setText(weekdays[4]);
        tv4.setTextColor(color_weekdays);
        TextView tv5 = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_6);
        tv5.setText(weekdays[5]);
        tv5.setTextColor(color_weekdays);
        TextView tv6 = (TextView) calendar_vidget.findViewById(R.id.calendar_DofW_7);
        tv6.setText(weekdays[6]);
        tv6.setTextColor(color_weekdays);
    }

    /**
     * Setup minimum date
     *
     * @param day   0(1)-31
     * @param month 0-11
     * @param year  this year
     */
    public void setMinDate(int day, int month, int year) {
        // Month is 0-based like Calendar; the limits are only checked on redraw and arrow moves,
        // so set them before inflateWidget for the first view to respect them.
        min = new int[]{day, month, year};
    }

    /**
     * Setup maximum date
     *
     * @param day   0(1)-31
     * @param month 0-11
     * @param year  this year
     */
    public void setMaxDate(int day, int month, int year) {
        // Same {day, month, year} layout as min; setting it makes max non-null and enables the
        // right-side checks.
        max = new int[]{day, month, year};
    }

    /**
     * Setup enable/disable button until today date
     *
     * @param isEnabled true or false
     */
    public void setTodayEnabled(boolean isEnabled) {
        ((Button) calendar_vidget.findViewById(R.id.calendar_ButtToday)).setEnabled(isEnabled);
    }

    /**
     * Listener click today
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v) {
        // Only the Today button is wired to this listener; day tiles and arrows have their own.
        if (v.getId() == R.id.calendar_ButtToday) {
            setToday();
        }
    }

    /**
     * Clear all when destroy
     */
    public void onDestroy() {
        // Removes any pending hold task so it cannot run after teardown; the touch listeners then
        // skip removal because handler is null.
        if (handler != null) {
            handler.removeCallbacks(updateTimeTask);
        }
        handler = null;
        updateTimeTask = null;
    }

}
