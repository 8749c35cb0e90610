/*
 * Sets up the favorite and track menu items as toggles. Each helper finds its item, sets the
 * checked state and the matching icon, and installs a click listener that flips both. The listener
 * returns false, so the click is not consumed and the menu's normal item handling still runs,
 * seeing the flipped state. A menu without the item is left unchanged.
 */
package com.ik.flightherolib.views;

import android.view.Menu;
import android.view.MenuItem;

import com.ik.flightherolib.R;

public class MenuItemCompat {
    public static final int FAV_RES_NORMAL = R.drawable.btn_favorite;
    public static final int FAV_RES_CHECKED = R.drawable.btn_favorite_checked;

    public static final int TRACK_RES_NORMAL = R.drawable.btn_monitore;
    public static final int TRACK_RES_CHECKED = R.drawable.btn_monitore_checked;

    /**
     * Calling this again replaces the item's earlier click listener.
     */
    public static void setFavoriteAction(Menu menu,boolean isChecked){
        MenuItem item = menu.findItem(R.id.menu_item_favorite);
        if(item != null) {
            item.setChecked(isChecked);
            item.setIcon(isChecked?FAV_RES_CHECKED:FAV_RES_NORMAL);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    item.setChecked(!item.isChecked());
                    item.setIcon(item.isChecked()?FAV_RES_CHECKED:FAV_RES_NORMAL);
                    return false;
                }
            });
        }
    }

    public static void setTrackAction(Menu menu,boolean isChecked){
        MenuItem item = menu.findItem(R.id.menu_item_monitore);
        if(item != null) {
            item.setChecked(isChecked);
            item.setIcon(isChecked?TRACK_RES_CHECKED:TRACK_RES_NORMAL);
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    item.setChecked(!item.isChecked());
                    item.setIcon(item.isChecked()?TRACK_RES_CHECKED:TRACK_RES_NORMAL);
                    return false;
                }
            });
        }
    }
}
