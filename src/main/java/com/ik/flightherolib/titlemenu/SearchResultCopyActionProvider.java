/*
 * Supplies a title-menu action view that is built once, in the constructor, from a search layout.
 * Taps on its search button become ACTION_SEARCH_RESULT for the registered listener, or a call to
 * actionView() when no listener is registered.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ik.flightherolib.R;

public class SearchResultCopyActionProvider extends AbstractMenuActionProvider {


    public final Context mContext;
    public final View mainView;

    public SearchResultCopyActionProvider(Context context) {
        super(context);
        mContext = context;

        // Inflated with no parent, once per provider, so onCreateActionView hands back this same
        // instance every time.
        mainView = LayoutInflater.from(mContext).inflate(R.layout.title_menu_search_copy, null);
        ImageButton searchButton = (ImageButton) mainView.findViewById(R.id.search);

        setActionView(mainView.findViewById(R.id.search_menu));

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getListener() == null) {
                    actionView();
                } else {

                    getListener().onMenuActionReceived(TitleMenuAction.ACTION_SEARCH_RESULT);
                }

            }
        });

    }


    @Override
    public View onCreateActionView() {

        return mainView;
    }

    /**
     * Returning true reports the default action as handled, so no further handling runs.
     */
    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }


}
