/*
 * Builds a monitor toggle each time the action view is created. Its starting state is read from
 * the MARK_AS_MONITORE param of ACTION_MONITORE. A click saves the new state under that key and
 * then passes ACTION_MONITORE to the listener.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.ik.flightherolib.R;

public class MonitoreActionProvider extends AbstractMenuActionProvider {
    public static final String MARK_AS_MONITORE = "is_monitored";

    public final Context mContext;
    public ToggleButton monitoreButton;

    public MonitoreActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.title_menu_monitore, null);
        monitoreButton = (ToggleButton) view.findViewById(R.id.monitore);
        monitoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    TitleMenuAction.ACTION_MONITORE.putParam(MARK_AS_MONITORE, monitoreButton.isChecked());
                    getListener().onMenuActionReceived(TitleMenuAction.ACTION_MONITORE);
                }
            }
        });
        // setChecked does not call the click listener, so restoring the state here sends nothing.
        monitoreButton.setChecked(TitleMenuAction.ACTION_MONITORE.getBooleanParam(MARK_AS_MONITORE));
        return view;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
