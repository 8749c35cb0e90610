/*
 * Feeds an expandable list in which each group is one WeatherItem (a day) and each group has
 * exactly one child that shows the same item in more detail. The constructor reads the four unit
 * settings once and caches their display suffixes, so all later formatting uses those values until
 * a new adapter is built. Group rows take their icon, current temperature and description from
 * timeOfDay entry 1. The child hosts a four-page ViewPager with matching tabs and four
 * icon/temperature columns, one for each timeOfDay entry 0 to 3. Clicks are only forwarded to
 * GroupItemListener, and the chosen page is written back into the item so a rebind restores it.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeatherItemAdapter extends BaseExpandableListAdapter {

    /**
     * Replaced by reference in setItems. Every item must hold at least four timeOfDay entries,
     * because the group view reads entry 1 and the child view reads entries 0 to 3.
     */
    public List<WeatherItem> items = new ArrayList<>();
    public Context context;
    /**
     * Unit settings read once in the constructor. Each value serves both as an index into a
     * string-array resource and as the unit argument passed to LightConvertor.
     */
    public int temperatureUnit;
    public int speedUnit;
    public int pressureUnit;
    public int precipUnit;
    public String temperatureSuffix;
    public String speedSuffix;
    public String pressureSuffix;
    public String precipSuffix;
    /**
     * Receives expand and collapse requests. While it is null, taps on rows do nothing.
     */
    public GroupItemListener groupItemListener;
    public int expandedColor;
    public AirportItem airportItem;

    public WeatherItemAdapter(Context context, AirportItem airportItem) {
        this.context = context;
        temperatureUnit = SettingsDataHelper.getData("Temperature");
        speedUnit = SettingsDataHelper.getData("Speed");
        pressureUnit = SettingsDataHelper.getData("Pressure");
        precipUnit = SettingsDataHelper.getData("Precip");

        // The stored unit value indexes the resource array directly, so a setting outside the
        // array's range throws here during construction.
        temperatureSuffix = context.getResources().getStringArray(R.array.temperature)[temperatureUnit];
        speedSuffix = context.getResources().getStringArray(R.array.speed_weather)[speedUnit];
        pressureSuffix = context.getResources().getStringArray(R.array.pressure)[pressureUnit];
        precipSuffix = context.getResources().getStringArray(R.array.precipMM)[precipUnit];

        expandedColor = ContextCompat.getColor(context, R.color.white_smoke);
        this.airportItem = airportItem;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group, and getChild hands back the group's own WeatherItem, so the
        // detail view never needs a separate data list.
        return 1;
    }

    @Override
    public WeatherItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public WeatherItem getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0 because there is only one child. Ids are also declared unstable below.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        WeatherItem item = items.get(groupPosition);
        ViewHolder viewHolder;
        // Standard view recycling: a new row is inflated only when there is no convertView to
        // reuse, and its holder rides in the view tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so layout_ attributes on the layout's root element are
            // not applied.
            convertView = layoutInflater.inflate(R.layout.adapter_weather_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is loaded only when the midday weather code maps to a positive resource id.
        if (WeatherItem.WETHER_CODES.get(item.timeOfDay.get(1).weatherCode) > 0) {
            Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(item.timeOfDay.get(1).weatherCode + ".png"), viewHolder.ivWeatherIcon);
        }
        // A midday tempF of exactly 0 is treated as missing and hides the temperature field.
        if (item.timeOfDay.get(1).tempF == 0) {
            viewHolder.tvCurrTemp.setVisibility(View.GONE);
        } else {
            String temp = LightConvertor.getTemperature(item.timeOfDay.get(1).tempF, temperatureUnit) + temperatureSuffix;
            viewHolder.tvCurrTemp.setText(temp);
            viewHolder.tvCurrTemp.setVisibility(View.VISIBLE);
        }
        viewHolder.tvDate.setText(LightConvertor.fistLetterUpperCase(LightConvertor.DATE_FULL_FORMAT.format(item.date)));


        // A min or max at or below 0 turns into an empty string. For example, a min of -5 and a
        // max of 40 give "..." followed by the converted 40 and the temperature suffix.
        String minTemp = item.mintempF > 0 ? String.valueOf(LightConvertor.getTemperature(item.mintempF, temperatureUnit)) : "";
        String maxTemp = item.maxtempF > 0 ? String.valueOf(LightConvertor.getTemperature(item.maxtempF, temperatureUnit)) : "";
        String tempRangeS = minTemp + "..." + maxTemp;
        String ts = tempRangeS + temperatureSuffix;

        // Combines the localized text for the midday weather code with the range, as in the
        // description resource string, then ", ", then the range.
        String desc = context.getString(WeatherItem.WETHER_CODES.get(item.timeOfDay.get(1).weatherCode)) + ", " + ts;
        viewHolder.tvDesc.setText(desc);

        // Set again on every bind so the listener captures the current groupPosition and
        // isExpanded. The adapter never expands a group itself; the listener decides.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupItemListener != null) {
                    if (isExpanded) {
                        groupItemListener.onCollapseClick(groupPosition);
                    } else {
                        groupItemListener.onExpandClick(groupPosition);
                    }
                }
            }
        });

        // Both states are written explicitly because recycled rows keep whatever background and
        // visibility they had before. Expanded rows get expandedColor and hide the collapse
        // indicator and divider.
        viewHolder.parent.setBackgroundColor(isExpanded ? expandedColor : Color.WHITE);
        viewHolder.collapseView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        viewHolder.divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        WeatherItem weatherItem = getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.adapter_item_weather_child, null);
            ViewHolderChild viewHolderChild = new ViewHolderChild(convertView);
            convertView.setTag(viewHolderChild);
        }

        // Every view inflated above carries a ViewHolderChild tag, and reused views are expected
        // to come from the same layout.
        final ViewHolderChild childHolder = (ViewHolderChild) convertView.getTag();
        // A fresh pager adapter is created on each bind. Clearing page listeners removes the one
        // added by an earlier bind of this recycled view, which would otherwise write selections
        // into a different WeatherItem.
        WeatherPagerAdapter adapter = new WeatherPagerAdapter(weatherItem);
        childHolder.viewPager.setAdapter(adapter);
        childHolder.viewPager.clearOnPageChangeListeners();

        // setupWithViewPager rebuilds the tabs from the pager's count of four. setupTabIcons must
        // run after it, because it addresses tabs 0 to 3.
        childHolder.tabLayout.setupWithViewPager(childHolder.viewPager);
        setupTabIcons(childHolder.tabLayout);

        Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(weatherItem.timeOfDay.get(0).weatherCode + ".png"), childHolder.ivIcn0);
        Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(weatherItem.timeOfDay.get(1).weatherCode + ".png"), childHolder.ivIcn1);
        Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(weatherItem.timeOfDay.get(2).weatherCode + ".png"), childHolder.ivIcn2);

        // The fourth column prefers an icon variant ending in "_on.png". The existence check uses
        // the path without its first nine characters, so it depends on the prefix that
        // getAssetsWeatherBlackIconPath adds. If the variant is absent, the plain icon is used.
        String iconPath = Router.getAssetsWeatherBlackIconPath(weatherItem.timeOfDay.get(3).weatherCode + "_on.png");
        if (Router.assetExists(context.getAssets(), iconPath.substring(9))) {
            Router.getBitmapFromAsset(iconPath, childHolder.ivIcn3);
        } else {
            Router.getBitmapFromAsset(Router.getAssetsWeatherBlackIconPath(weatherItem.timeOfDay.get(3).weatherCode + ".png"), childHolder.ivIcn3);
        }

        childHolder.tvTemp0.setText(LightConvertor.getTemperature(weatherItem.timeOfDay.get(0).tempF, temperatureUnit) + temperatureSuffix);
        childHolder.tvTemp1.setText(LightConvertor.getTemperature(weatherItem.timeOfDay.get(1).tempF, temperatureUnit) + temperatureSuffix);
        childHolder.tvTemp2.setText(LightConvertor.getTemperature(weatherItem.timeOfDay.get(2).tempF, temperatureUnit) + temperatureSuffix);
        childHolder.tvTemp3.setText(LightConvertor.getTemperature(weatherItem.timeOfDay.get(3).tempF, temperatureUnit) + temperatureSuffix);

        // Added after the clear above, so only this bind's listener is active. It stores the page
        // in the item, so the choice survives scrolling and rebinding.
        childHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                weatherItem.selectedTimeOfDay = position;
                highlightSelectedIcon(position, childHolder);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A negative selectedTimeOfDay means no page has been picked yet, so the airport's current
        // time of day is used. For example, -1 with getTimeOfDay() returning 2 opens page 2 and
        // fully shows the third icon.
        int time = weatherItem.selectedTimeOfDay < 0 ? airportItem.getTimeOfDay() : weatherItem.selectedTimeOfDay;
        childHolder.viewPager.setCurrentItem(time);
        // Highlighting is applied directly because setCurrentItem fires no page-selected event
        // when the pager is already on that page, for example page 0.
        highlightSelectedIcon(time, childHolder);
        // Tapping anywhere on the child asks the listener to collapse this group.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupItemListener != null) {
                    groupItemListener.onCollapseClick(groupPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the click listener set in getChildView.
        return false;
    }

    /**
     * Dims all four icons to 0.3 opacity, then restores full opacity for the selected one. A
     * position outside 0 to 3 leaves all four dimmed.
     */
    public final void highlightSelectedIcon(int position, ViewHolderChild holder) {
        holder.ivIcn0.setAlpha((float) 0.3);
        holder.ivIcn1.setAlpha((float) 0.3);
        holder.ivIcn2.setAlpha((float) 0.3);
        holder.ivIcn3.setAlpha((float) 0.3);

        switch (position) {
            case 0:
                holder.ivIcn0.setAlpha(1.0F);
                break;
            case 1:
                holder.ivIcn1.setAlpha(1.0F);
                break;
            case 2:
                holder.ivIcn2.setAlpha(1.0F);
                break;
            case 3:
                holder.ivIcn3.setAlpha(1.0F);
                break;
        }
    }

    /**
     * Assumes exactly the four tabs created from WeatherPagerAdapter. The TabLayout's first child
     * is taken as the container that holds one view per tab.
     */
    public final void setupTabIcons(TabLayout tabLayout) {
        tabLayout.getTabAt(0).setIcon(R.drawable.tab_icn_morning);
        tabLayout.getTabAt(1).setIcon(R.drawable.tab_icn_afternoon);
        tabLayout.getTabAt(2).setIcon(R.drawable.tab_icn_evening);
        tabLayout.getTabAt(3).setIcon(R.drawable.tab_icn_overnight);

        int margin = context.getResources().getDimensionPixelOffset(R.dimen.info_margin);
        // Starts at 1, so the first tab gets no left margin and each later tab is spaced by
        // info_margin.
        for (int i = 1; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            p.setMargins(margin, 0, 0, 0);
            tab.requestLayout();
        }
    }

    public void setExpandItemListener(GroupItemListener groupItemListener) {
        this.groupItemListener = groupItemListener;
    }

    /**
     * Keeps the caller's list rather than a copy, then refreshes the list view. The list must not
     * be null, because getGroupCount calls size on it.
     */
    public void setItems(List<WeatherItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Four pages, one per timeOfDay entry. Each page view is inflated in instantiateItem and
     * removed in destroyItem, and because the view itself is the page key, isViewFromObject
     * compares identity.
     */
    public class WeatherPagerAdapter extends PagerAdapter {

        public WeatherItem item;
        public WeatherPagerAdapter(WeatherItem item) {
            this.item = item;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            LayoutInflater inflate = LayoutInflater.from(container.getContext());
            // Inflated against the container so its layout params apply, but not attached, because
            // addView below does that.
            View view = inflate.inflate(R.layout.weather_block_child, container, false);

            fillDetails(item, view, position, false);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Fills one page from the WeatherData at timePosition. Wind, humidity, pressure and
         * visibility are hidden when zero, while cloud cover and precipitation are always shown,
         * even at zero.
         */
        public final void fillDetails(WeatherItem item, View view, int timePosition, boolean isDetailed) {

            WeatherItem.WeatherData wd = item.timeOfDay.get(timePosition);
            TextView tvWind = (TextView) view.findViewById(R.id.AirportIPMtvWind);
            TextView tvHumidity = (TextView) view.findViewById(R.id.AirportIPMtvHumidity);
            TextView tvSLP = (TextView) view.findViewById(R.id.AirportIPMtvSLP);
            TextView tvCloud = (TextView) view.findViewById(R.id.AirportIPMtvCloudCover);
            TextView tvVisibility = (TextView) view.findViewById(R.id.AirportIPMtvVisiblity);
            TextView tvPrecip = (TextView) view.findViewById(R.id.AirportIPMtvPrecip);
            TextView tvSunRise = (TextView) view.findViewById(R.id.AirportIPMtvSunrise);
            TextView tvSunSet = (TextView) view.findViewById(R.id.AirportIPMtvSunset);
            TextView tvMoonRise = (TextView) view.findViewById(R.id.AirportIPMtvMoonrise);
            TextView tvMoonSet = (TextView) view.findViewById(R.id.AirportIPMtvMoonset);

            if (wd.windspeedKmph == 0) {
                tvWind.setVisibility(View.GONE);
            } else {
                int speed = LightConvertor.getSpeedOrDistanceFromKmph(wd.windspeedKmph, speedUnit);
                // Localizes the 16-point wind direction using the directions string array.
                String windDir = WeatherItem.getlocaleWindDirection(context.getResources().getStringArray(R.array.directions), wd.winddir16Point);
                tvWind.setText(speed + " " + speedSuffix + " " + windDir);
                tvWind.setVisibility(View.VISIBLE);
            }

            if (wd.humidity == 0) {
                tvHumidity.setVisibility(View.GONE);
            } else {
                tvHumidity.setText(wd.humidity + "%");
                tvHumidity.setVisibility(View.VISIBLE);
            }

            if (wd.pressure == 0) {
                tvSLP.setVisibility(View.GONE);
            } else {
                tvSLP.setText(LightConvertor.getPressure(wd.pressure, pressureUnit) + " " + pressureSuffix);
                tvSLP.setVisibility(View.VISIBLE);
            }

            tvCloud.setText(wd.cloudcover + "%");

            if (wd.visibility == 0) {
                tvVisibility.setVisibility(View.GONE);
            } else {
                tvVisibility.setText(LocaleController.getLocaleDistance(wd.visibility));
                tvVisibility.setVisibility(View.VISIBLE);
            }

            double precip = LightConvertor.getPrecipMM(wd.precipMM, precipUnit);
            // Grouped, with one decimal place, so 1234.56 shows as "1,234.6" and 0 as "0.0" under
            // a locale that uses these separators.
            DecimalFormat df = new DecimalFormat("#,##0.0");
            tvPrecip.setText(df.format(precip) + " " + precipSuffix);

            // Each sun and moon time is hidden when it is empty or cannot be parsed. The output
            // pattern follows the user's 12- or 24-hour setting.
            if (item.sunrise.length() == 0) {
                tvSunRise.setVisibility(View.GONE);
            } else {
                try {
                    tvSunRise.setText(formatTime(item.sunrise, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24));
                } catch (ParseException e) {
                    tvSunRise.setVisibility(View.GONE);
                }
            }
            if (item.sunset.length() == 0) {
                tvSunSet.setVisibility(View.GONE);
            } else {
                try {
                    tvSunSet.setText(formatTime(item.sunset, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24));
                } catch (ParseException e) {
                    tvSunSet.setVisibility(View.GONE);
                }
            }
            if (item.moonrise.length() == 0) {
                tvMoonRise.setVisibility(View.GONE);
            } else {
                try {
                    tvMoonRise.setText(formatTime(item.moonrise, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24));
                } catch (ParseException e) {
                    tvMoonRise.setVisibility(View.GONE);
                }
            }
            if (item.moonset.length() == 0) {
                tvMoonSet.setVisibility(View.GONE);
            } else {
                try {
                    tvMoonSet.setText(formatTime(item.moonset, LightConvertor.is12hour() ? FlightItem.SDF_ADAPTER_ITEM_TIME_12 : FlightItem.SDF_ADAPTER_ITEM_TIME_24));
                } catch (ParseException e) {
                    tvMoonSet.setVisibility(View.GONE);
                }
            }

        }

    /**
     * Parses English 12-hour text such as "06:45 AM" and reformats it with outputFormat. Only the
     * time fields carry meaning, because the parsed date has no real day. Input that does not
     * match throws ParseException, which callers turn into a hidden view.
     */
    public String formatTime(String timeF, SimpleDateFormat outputFormat) throws ParseException {

            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);
            Date date = sdf.parse(timeF);
            return outputFormat.format(date);
        }
    }

    /**
     * Caches the child row's tabs, pager, and the four icon and temperature views, indexed 0 to 3
     * to match timeOfDay.
     */
    public static class ViewHolderChild {
        public TabLayout tabLayout;
        public ViewPager viewPager;

        public ImageView ivIcn0;
        public ImageView ivIcn1;
        public ImageView ivIcn2;
        public ImageView ivIcn3;
        public TextView tvTemp0;
        public TextView tvTemp1;
        public TextView tvTemp2;
        public TextView tvTemp3;


        public ViewHolderChild(View v) {
            tabLayout = (TabLayout) v.findViewById(R.id.tabanim_tabs);
            viewPager = (ViewPager) v.findViewById(R.id.IPMWeather_ViewPager);
            ivIcn0 = (ImageView) v.findViewById(R.id.weather_icn0);
            ivIcn1 = (ImageView) v.findViewById(R.id.weather_icn1);
            ivIcn2 = (ImageView) v.findViewById(R.id.weather_icn2);
            ivIcn3 = (ImageView) v.findViewById(R.id.weather_icn3);
            tvTemp0 = (TextView) v.findViewById(R.id.temp_0);
            tvTemp1 = (TextView) v.findViewById(R.id.temp_1);
            tvTemp2 = (TextView) v.findViewById(R.id.temp_2);
            tvTemp3 = (TextView) v.findViewById(R.id.temp_3);
        }
    }

    /**
     * Caches the group row's views. parent is the row root itself, whose background getGroupView
     * recolors.
     */
    public static class ViewHolder {

        public TextView tvDate;
        public TextView tvCurrTemp;
        public ImageView ivWeatherIcon;
        public TextView tvDesc;
        public View divider;
        public View collapseView;
        public View parent;

        public ViewHolder(View itemView) {
            parent = itemView;
            tvDate = (TextView) itemView.findViewById(R.id.weather_line1_tv);
            ivWeatherIcon = (ImageView) itemView.findViewById(R.id.weather_line2_iv);
            tvCurrTemp = (TextView) itemView.findViewById(R.id.weather_line2_tv);
            tvDesc = (TextView) itemView.findViewById(R.id.weather_line2_tv2);
            collapseView = itemView.findViewById(R.id.collapsed_view);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Both callbacks receive the group position. The implementer is responsible for expanding or
     * collapsing the list.
     */
    public interface GroupItemListener {

        void onCollapseClick(int position);

        void onExpandClick(int position);
    }
}
