/*
 * Builds a favorite toggle each time the action view is created. Its checked state starts from the
 * MARK_AS_FAVORITE param on ACTION_FAVORITES. A click writes the new state back under that key and
 * sends the action to the listener.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.ik.flightherolib.R;

public class FavoriteActionProvider extends AbstractMenuActionProvider {
    public static final String MARK_AS_FAVORITE = "is_favorite";

    public final Context mContext;
    public ToggleButton favoritesButton;

    public FavoriteActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.title_menu_favorite, null);
        favoritesButton = (ToggleButton) view.findViewById(R.id.favorite);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    TitleMenuAction.ACTION_FAVORITES.putParam(MARK_AS_FAVORITE, favoritesButton.isChecked());
                    getListener().onMenuActionReceived(TitleMenuAction.ACTION_FAVORITES);
                }
            }
        });
        // setChecked does not fire the click listener, so setting the starting state sends no
        // action.
        favoritesButton.setChecked(TitleMenuAction.ACTION_FAVORITES.getBooleanParam(MARK_AS_FAVORITE));
        return view;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
