/*
 * A vertical menu row built from the item_menu_main layout. The constructor inflates that layout
 * into this view and applies the SlidingMenuItem XML attributes: title, icon, divider, whether the
 * value is shown, and a color resource id. Callers then read or change the title, icon and value
 * text through the accessors. setViewSelected uses the stored color to mark the row as selected.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ik.flightherolib.R;

public class SideMenuItem extends LinearLayout {
    public final View colorView;
    public final TextView title;
    public final TextView value;
    /**
     * Holds a resource id read from menuColor, not a color value, and is 0 when the attribute is
     * absent; setViewSelected passes it to getDrawable.
     */
    public final int color;

    public SideMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view and returns this view, so the
        // lookups below search the inflated children.
        View inflatedLayout = inflater.inflate(R.layout.item_menu_main, this);
        colorView = inflatedLayout.findViewById(R.id.item_color);
        title = (TextView) inflatedLayout.findViewById(R.id.item_title);
        value = (TextView) inflatedLayout.findViewById(R.id.item_value);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenuItem, 0, 0);

        int itemTitleResource = a.getResourceId(R.styleable.SlidingMenuItem_menuItemTitle, 0);
        int menuDivider = a.getResourceId(R.styleable.SlidingMenuItem_menuDivider, 0);
        // A resource id of 0 means the attribute was not set, so the text and icon from the layout
        // are left as they are.
        if (itemTitleResource != 0) {
            title.setText(itemTitleResource);
        }

        int itemDrawble = a.getResourceId(R.styleable.SlidingMenuItem_menuItemIcon, 0);

        if (itemDrawble != 0) {
            this.title.setCompoundDrawablesWithIntrinsicBounds(itemDrawble, 0, 0, 0);
        }
        if (menuDivider != 0) {
            // The divider is added after the inflated content, so in this vertical layout it sits
            // under the row; its height of 2 is in pixels, not dp.
            FrameLayout divider = new FrameLayout(context);
            divider.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
            divider.setBackgroundResource(menuDivider);
            addView(divider);
        }
        // INVISIBLE rather than GONE, so a hidden value still takes up its space; the value is
        // shown when the attribute is missing.
        value.setVisibility(a.getBoolean(R.styleable.SlidingMenuItem_menuShowValue, true) ? View.VISIBLE : View.INVISIBLE);
        color = a.getResourceId(R.styleable.SlidingMenuItem_menuColor, 0);
        // Every attribute is read above, because the TypedArray must not be used after it is
        // recycled.
        a.recycle();

        // Each item starts with the value "0", whatever the layout holds.
        value.setText("0");
    }

    public Drawable getIcon() {
        // Index 0 is the left drawable, set by menuItemIcon or setIcon, and is null when no icon
        // was set.
        return title.getCompoundDrawables()[0];
    }

    public String getTitle() {
        return (String) title.getText();
    }

    public void setIcon(int icon) {
        // Passing 0 removes the icon.
        title.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public String getValue() {
        return (String) value.getText();
    }

    public void setValue(String value) {
        this.value.setText(value);
    }

    public void setViewSelected(boolean selected) {
        // A selected row shows the menuColor resource as the strip background and others show a
        // transparent one; selecting the title lets any selected-state styling on it apply.
        colorView.setBackgroundDrawable(getResources().getDrawable(selected ? color : android.R.color.transparent));
        title.setSelected(selected);
    }

}
