/*
 * Pager adapter that keeps fragments in order with a resource id, a lookup name and an optional
 * title for each page, in parallel lists indexed by page position. Pages are appended through
 * either addFragment overload and removed by name; each change calls notifyDataSetChanged so the
 * pager rebuilds its pages. Lookups by name use the position of the first matching entry in names.
 */
package com.ik.flightherolib.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ik.flightherolib.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class InformationViewPagerAdapter extends FragmentStatePagerAdapter {

    public final List<BaseFragment> fragments = new ArrayList<>();
    public final List<Integer> resIds = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    /**
     * Titles are added only by the four-argument overload, so this list can be shorter than the
     * others.
     */
    public final List<String> titles = new ArrayList<>();

    public InformationViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(BaseFragment fragment, int resId, String name) {
        fragments.add(fragment);
        resIds.add(resId);
        names.add(name);

        notifyDataSetChanged();
    }

    public void addFragment(BaseFragment fragment, int resId, String name, String title) {
        fragments.add(fragment);
        resIds.add(resId);
        names.add(name);
        titles.add(title);

        notifyDataSetChanged();
    }

    public String getName(int position){
        return names.get(position);
    }

    public BaseFragment getFragment(String name) {
        // An unknown name gives an index of -1, and get then throws IndexOutOfBoundsException.
        return fragments.get(names.indexOf(name));
    }

    public int getPosition(String name) {
        return names.indexOf(name);
    }

    public boolean added(String name) {
        return names.indexOf(name) >= 0;
    }

    public void removeFragment(String name) {
        if(added(name)) {
            fragments.remove(names.indexOf(name));
            resIds.remove(names.indexOf(name));
            if(names.indexOf(name) < titles.size())
                titles.remove(names.indexOf(name));
            // The names entry is removed last because each earlier removal finds its index through
            // names.indexOf(name).
            names.remove(names.indexOf(name));

            notifyDataSetChanged();
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public int getResId(int position){
        return resIds.get(position);
    }
    public String getTitle(int position){
        // Returns an empty string for any position past the end of titles, such as a page added
        // without a title.
        return position < titles.size() && !titles.isEmpty() ? titles.get(position) : "";
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
