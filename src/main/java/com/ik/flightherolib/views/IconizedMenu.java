/*
 * Shows a popup menu anchored to a view with item icons forced visible, built on appcompat's
 * MenuBuilder and MenuPopupHelper. The object registers itself as callback of both, so item picks
 * go to the OnMenuItemClickListener and closing goes to the OnDismissListener. Fill the menu with
 * inflate or getMenu before calling show.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

public class IconizedMenu implements MenuBuilder.Callback, MenuPresenter.Callback {

    public Context mContext;
    public View mAnchor;
    public MenuBuilder mMenu;
    public MenuPopupHelper mPopup;

    public OnMenuItemClickListener mMenuItemClickListener;
    public OnDismissListener mDismissListener;


    /**
     * The popup helper is built once here and reused by show and dismiss.
     */
    public IconizedMenu(Context context, View anchor) {
        mContext = context;
        mMenu = new MenuBuilder(context);
        mMenu.setCallback(this);
        mAnchor = anchor;
        mPopup = new MenuPopupHelper(mContext, mMenu, anchor);
        mPopup.setPresenterCallback(this);
        mPopup.setForceShowIcon(true);
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public Menu getMenu() {
        return mMenu;
    }

    /**
     * A new inflater is made on each call.
     */
    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(mContext);
    }

    public void inflate(int menuRes) {
        getMenuInflater().inflate(menuRes, mMenu);
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }

    /**
     * Returns false when no listener is set, leaving the pick unhandled; otherwise the listener's
     * result decides.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (mMenuItemClickListener != null) {
            return mMenuItemClickListener.onMenuItemClick(item);
        }
        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    /**
     * A null submenu is declined with false; one with no visible items is reported handled without
     * showing anything; otherwise it opens in its own popup on the same anchor.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (subMenu == null) return false;
        if (!subMenu.hasVisibleItems()) {
            return true;
        }

        MenuPopupHelper subPopup = new MenuPopupHelper(mContext, subMenu, mAnchor);
        subPopup.show();
        return true;
    }

    public void onCloseSubMenu(SubMenuBuilder menu) {

    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void show() {
        mPopup.show();
    }

    public interface OnDismissListener {

        void onDismiss(IconizedMenu menu);
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
