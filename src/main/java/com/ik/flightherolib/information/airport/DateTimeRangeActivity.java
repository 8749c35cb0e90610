/*
 * Lets the user pick a run of consecutive hours from 48 hourly slots and returns its start and
 * length. The adapter builds the slots once, groups them under day headers in the airport's time
 * zone, and colors every row inside startIndex..endIndex. Those two indices count item rows only,
 * without headers, and are the whole selection state: the click listener rewrites them and asks
 * the adapter to redraw, and the save action turns them back into a start time and an hour count.
 */
package com.ik.flightherolib.information.airport;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.LightConvertor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.zakariya.stickyheaders.SectioningAdapter;
import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class DateTimeRangeActivity extends BaseFragmentActivity {
    /**
     * Incoming extras: the start time in epoch millis, the number of hours first selected, and the
     * airport's UTC offset.
     */
    public static final String START_DATE_TIME_MILLIS = "START_DATE_TIME_MILLIS";
    public static final String HOURS = "HOURS";
    public static final String TIMEZONE_OFFSET = "TIMEZONE_OFFSET";
    //Return objects.
    public static final String START_SELECTION = "START_SELECTION";
    /**
     * END_SELECTION carries the number of selected hours, not an end time or index.
     */
    public static final String END_SELECTION = "END_SELECTION";

    /**
     * Bounds on the span endIndex - startIndex: a span counts as valid when it is at least
     * minHours and below maxHours, so from 2 to 23, which is 3 to 24 selected rows.
     */
    private static int minHours = 2;
    private static int maxHours = 24;

    private Date startDate;
    private int hours;
    private TimeZone timeZone;
    private TimeDialogAdapter adapter;

    private int selectedColor;
    private int unselectedColor;

    public static int getSelectedColor(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.selectedColor;
    }

    public static int getUnselectedColor(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.unselectedColor;
    }

    /**
     * Flat indices into the adapter's date list, both inclusive; header rows are not counted.
     */
    private int startIndex, endIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_time, true, false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            startDate = new Date(bundle.getLong(START_DATE_TIME_MILLIS));
            hours = bundle.getInt(HOURS);
            // The offset arrives as a double and is narrowed to float before LightConvertor turns
            // it into a TimeZone.
            float airportTimeZone = (float) bundle.getDouble(TIMEZONE_OFFSET);
            timeZone = LightConvertor.numberToTimeZone(airportTimeZone);
        }
        selectedColor = ContextCompat.getColor(this, R.color.time_range_selected);
        unselectedColor = ContextCompat.getColor(this, android.R.color.transparent);

        final RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
        // Built only after timeZone is read, since the adapter constructor formats day labels with
        // it.
        adapter = new TimeDialogAdapter();
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int index) {
                int top = adapter.getItemCount();

                // Tapping before the range moves the start there; if that stretches the span too
                // far, the end is pulled back to start + maxHours - 1, capped at top - 1. Example:
                // range 30..32, tap 5 gives 5..28 when top is larger than 28.
                if (index < getStartIndex(DateTimeRangeActivity.this)) {
                    setStartIndex(index);
                    if (!isSpanValid()) {
                        setEndIndex((getStartIndex(DateTimeRangeActivity.this) + getMaxHours() - 1) < top ? getStartIndex(DateTimeRangeActivity.this) + getMaxHours() - 1 : top - 1);
                    }
                } else if (index > getEndIndex(DateTimeRangeActivity.this)) {
                    // Tapping after the range moves the end there, and an over-long span pulls the
                    // start up to end - maxHours + 1, but not below 0.
                    setEndIndex(index);
                    if (!isSpanValid()) {
                        setStartIndex((getEndIndex(DateTimeRangeActivity.this) - getMaxHours() + 1) >= 0 ? getEndIndex(DateTimeRangeActivity.this) - getMaxHours() + 1 : 0);
                    }
                } else if (index == getStartIndex(DateTimeRangeActivity.this)
                        && (getEndIndex(DateTimeRangeActivity.this) - getStartIndex(DateTimeRangeActivity.this)) >= getMinHours()) {
                    // Tapping the first row drops it, but only when the span is at least minHours;
                    // e.g. 4..6 becomes 5..6.
                    incrementStartIndex(DateTimeRangeActivity.this);
                } else if (index == getEndIndex(DateTimeRangeActivity.this)
                        && (getEndIndex(DateTimeRangeActivity.this) - getStartIndex(DateTimeRangeActivity.this)) >= getMinHours()) {
                    // Likewise tapping the last row drops it: 4..6 becomes 4..5.
                    decrementEndIndex(DateTimeRangeActivity.this);
                } else if (index > getStartIndex(DateTimeRangeActivity.this)
                        && index < getEndIndex(DateTimeRangeActivity.this)) {
                    // Inside the range, the nearer edge moves to the tapped row. Example: 2..10,
                    // tap 4 is 2 away from the start and 6 from the end, so the range becomes
                    // 4..10.
                    if (Math.abs(index - getStartIndex(DateTimeRangeActivity.this))
                            < Math.abs(index - getEndIndex(DateTimeRangeActivity.this))) {
                        setStartIndex(index);
                        if (!isSpanValid()) {
                            // Fallback keeps minHours rows by putting the start minHours - 1
                            // before the end.
                            setStartIndex(getEndIndex(DateTimeRangeActivity.this) - getMinHours() + 1);
                        }
                    } else if (Math.abs(index - getStartIndex(DateTimeRangeActivity.this))
                            > Math.abs(index - getEndIndex(DateTimeRangeActivity.this))) {
                        setEndIndex(index);
                        if (!isSpanValid()) {
                            // Same fallback on the other side: the end is placed minHours - 1
                            // after the start.
                            setEndIndex((getStartIndex(DateTimeRangeActivity.this) + getMinHours() - 1));
                        }
                    } else {
                        // Equidistant tap: only a span of exactly minHours is cut, e.g. 2..4
                        // tapped at 3 becomes 2..3; otherwise the range stays and is just redrawn.
                        if ((getEndIndex(DateTimeRangeActivity.this) - getStartIndex(DateTimeRangeActivity.this)) == getMinHours()) {
                            setEndIndex((getStartIndex(DateTimeRangeActivity.this) + getMinHours() - 1));
                        }
                    }
                } else {
                    // Any other tap, such as the first or last row when the span is below
                    // minHours, changes nothing and skips the redraw.
                    return;
                }
                // Full redraw so every row recomputes its background from the new indices.
                adapter.notifyDataSetChanged();
            }

            boolean isSpanValid() {
                int span = (getEndIndex(DateTimeRangeActivity.this) - getStartIndex(DateTimeRangeActivity.this));
                return (span >= getMinHours() && span < getMaxHours());
            }
        });

        List dates = adapter.getDates();
        // A flat index in the dates list, used for the selection; it matches only when the passed
        // start equals one of the hourly slots to the millisecond, otherwise it is -1.
        int itemPosition = dates.indexOf(startDate);
        // adapter.indexOf counts header rows, so it is a layout position; the list scrolls one row
        // before the start slot unless that would be position 0 or less. Example: first slot of
        // the second section after a first section of 11 is 1 + 11 + 1 = 13, so it scrolls to 12.
        layoutManager.scrollToPosition(adapter.indexOf(startDate) - 1 > 0 ? adapter.indexOf(startDate) - 1 : adapter.indexOf(startDate));

        startIndex = itemPosition;
        // The initial range spans HOURS rows from the start slot, e.g. start 23 and 3 hours gives
        // 23..25.
        endIndex = startIndex + hours - 1;
        adapter.notifyAllSectionsDataSetChanged();
    }

    private int getEndIndex(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.endIndex;
    }

    private static int getMinHours() {
        return minHours;
    }

    private static int getMaxHours() {
        return maxHours;
    }

    private void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    private int getStartIndex(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.startIndex;
    }

    private void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    private int incrementStartIndex(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.startIndex++;
    }

    private int decrementEndIndex(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.endIndex--;
    }

    private static TimeZone getTimeZone(DateTimeRangeActivity dateTimeRangeActivity) {
        return dateTimeRangeActivity.timeZone;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_save) {
            Intent intent = new Intent();
            // Start is sent as the epoch millis of the slot at startIndex, and the length as
            // endIndex - startIndex + 1, e.g. 23..25 sends 3.
            intent.putExtra(START_SELECTION, getSelectedStartDate().getTime());
            intent.putExtra(END_SELECTION, getSelectionCount());
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            onBackPressed();
        }
        return false;
    }

    private Date getSelectedStartDate() {
        return ((Date) adapter.getDates().get(startIndex));
    }

    private int getSelectionCount() {
        return (endIndex - startIndex + 1);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolBar) {
        super.onPrepareToolBar(toolBar);
        setTitle(R.string.time_range);
        // The close icon only goes back; no result is set on this path.
        toolBar.setNavigationIcon(R.drawable.icn_white_close);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    public interface OnItemClickListener {
        /**
         * position is the flat slot index, without header rows.
         */
        void onItemClick(int position);
    }

    public class TimeDialogAdapter extends SectioningAdapter {

        private OnItemClickListener itemClickListener;
        /**
         * One format serves both as the section grouping key and as the header text, so a header
         * matches the label of its group.
         */
        private DateFormat dateFormat = LightConvertor.getDateMediumInstanceWithoutYear();
        private List<Date> dates;
        private List<TimeSection> sections;


        public TimeDialogAdapter() {
            dates = new ArrayList<>();
            sections = new ArrayList<>();

            dateFormat.setTimeZone(getTimeZone(DateTimeRangeActivity.this));
            // Slots start at the top of the hour 23 hours before now: the clock goes back 24
            // hours, drops minutes, seconds and millis, then gains one hour before each of the 48
            // slots, ending 24 hours after the current hour.
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.add(Calendar.HOUR_OF_DAY, -24);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            for (int i = 0; i < 48; i++) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                dates.add(calendar.getTime());
            }
            long dayLabelHash = 0;
            TimeSection section = null;
            sections.clear();
            // Group consecutive hours into one section per formatted day
            for (Date date : dates) {
                // A date whose day label hashes differently from the previous one closes the open
                // section and starts a new one; if the first slot falls at 13:00 airport time, the
                // 48 slots form sections of 11, 24 and 13 rows.
                if (!(dateFormat.format(date).hashCode() == dayLabelHash)) {
                    if (section != null) {
                        sections.add(section);
                    }
                    section = new TimeSection();
                    dayLabelHash = dateFormat.format(date).hashCode();
                }
                if (section != null) {
                    section.dates.add(date);
                }
            }
            // The last open section is only added here, after the loop.
            sections.add(section);
        }

        @Override
        public int getNumberOfSections() {
            return sections.size();
        }

        /**
         * Returns the layout position of date, counting one header row per section, or -1 if no
         * section holds it.
         */
        public int indexOf(Date date) {
            int index = 0;
            for (int i = 0; i < getNumberOfSections(); i++) {
                boolean hasHeader = doesSectionHaveHeader(i);
                if (hasHeader) {
                    index++;
                }

                if (sections.get(i).dates.contains(date)) {
                    return index + sections.get(i).dates.indexOf(date);
                }
                index = index + getNumberOfItemsInSection(i);
            }
            return -1;
        }

        @Override
        public int getNumberOfItemsInSection(int sectionIndex) {
            return sections.get(sectionIndex).dates.size();
        }

        @Override
        public boolean doesSectionHaveHeader(int sectionIndex) {
            return true;
        }

        @Override
        public boolean doesSectionHaveFooter(int sectionIndex) {
            return false;
        }

        @Override
        public DateHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
            return new DateHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_time_range_header, parent, false));
        }

        @Override
        public TimeItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
            return new TimeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_board_time_dialog, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
            DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) viewHolder;
            dateHeaderViewHolder.bind(sections.get(sectionIndex));
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
            // delta converts the section-relative item into the flat index used by startIndex and
            // endIndex; with sections of 11, 24 and 13, item 3 of section 1 is index 14.
            int delta = 0;
            for (int i = 0; i < sectionIndex; i++) {
                delta +=  getNumberOfItemsInSection(i);
            }
            ((TimeItemViewHolder) viewHolder).bind(sections.get(sectionIndex).dates.get(itemIndex), delta + itemIndex);
        }

        @Override
        public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new GhostHeaderViewHolder(view);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

        class DateHeaderViewHolder extends HeaderViewHolder {

            public DateHeaderViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(TimeSection section) {
                ((TextView) itemView).setText(dateFormat.format(section.dates.get(0)));
            }
        }

        class TimeItemViewHolder extends ItemViewHolder {
            private final TextView timeText;

            public TimeItemViewHolder(View itemView) {
                super(itemView);
                timeText = ((TextView) itemView.findViewById(R.id.time));
            }

            public void bind(Date date, final int position) {
                timeText.setText(LightConvertor.formatTime(date, getTimeZone(DateTimeRangeActivity.this)));
                // Rows from startIndex to endIndex, both ends included, get the selected color;
                // all others are transparent.
                itemView.setBackgroundColor(position >= getStartIndex(DateTimeRangeActivity.this) && position <= getEndIndex(DateTimeRangeActivity.this) ? getSelectedColor(DateTimeRangeActivity.this) : getUnselectedColor(DateTimeRangeActivity.this));
                // A new listener is set on each bind so the click reports the flat position of the
                // slot now bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItemClickListener(TimeDialogAdapter.this) != null) {
                            getItemClickListener(TimeDialogAdapter.this).onItemClick(position);
                        }
                    }
                });
            }
        }

        private OnItemClickListener getItemClickListener(TimeDialogAdapter timeDialogAdapter) {
            return timeDialogAdapter.itemClickListener;
        }

        private List getDates() {
            return dates;
        }

        class TimeSection {
            List<Date> dates;

            public TimeSection() {
                this.dates = new ArrayList<>();
            }
        }
    }
}
