/*
 * Uses the same search layout as SearchActionProvider, inflated once. A click either toggles the
 * search_menu view, when no listener is set, or sends ACTION_SEARCH_RESULT to the listener.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ik.flightherolib.R;

public class SearchResultActionProvider extends AbstractMenuActionProvider {
    public final Context mContext;
    public final View mainView;

    public SearchResultActionProvider(Context context) {
        super(context);
        mContext = context;

        mainView = LayoutInflater.from(mContext).inflate(R.layout.title_menu_search, null);
        ImageButton searchButton = (ImageButton) mainView.findViewById(R.id.search);
        // actionView() toggles this search_menu child, while the menu itself shows the whole
        // mainView.
        setActionView(mainView.findViewById(R.id.search_menu));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SearchResultActionProvider.this.getListener() == null) {
                    SearchResultActionProvider.this.actionView();
                } else {
                    // With a listener set, the view is left unchanged and only the action is sent.
                    SearchResultActionProvider.this.getListener().onMenuActionReceived(TitleMenuAction.ACTION_SEARCH_RESULT);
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
