/*
 * Provides a search button whose view is inflated once. With no listener, a click toggles the
 * search_menu view through the base class's expand and collapse. With a listener, a click sends
 * ACTION_SEARCH instead and leaves the view as it is.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ik.flightherolib.R;

public class SearchActionProvider extends AbstractMenuActionProvider {

    public final Context mContext;
    public final View mainView;

    public SearchActionProvider(Context context) {
        super(context);
        mContext = context;

        mainView = LayoutInflater.from(mContext).inflate(R.layout.title_menu_search, null);
        ImageButton searchButton = (ImageButton) mainView.findViewById(R.id.search);
        // The search_menu child is what actionView() shows and hides, while onCreateActionView
        // hands the menu the whole mainView.
        setActionView(mainView.findViewById(R.id.search_menu));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SearchActionProvider.this.getListener() == null) {
                    // Without a listener, the button only expands or collapses search_menu.
                    SearchActionProvider.this.actionView();
                } else {
                    SearchActionProvider.this.getListener().onMenuActionReceived(TitleMenuAction.ACTION_SEARCH);
                }
            }
        });
    }

    @Override
    public View onCreateActionView() {
        return mainView;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
