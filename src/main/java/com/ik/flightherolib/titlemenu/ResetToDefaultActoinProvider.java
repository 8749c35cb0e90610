/*
 * Builds a reset-to-default toggle on every onCreateActionView. Its checked state is restored from
 * the RESET_TO_DEFAULT param on ACTION_RESET_TO_DEFAULT. Each click stores the new state there and
 * sends that action to the listener when one is set.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.ik.flightherolib.R;

public class ResetToDefaultActoinProvider extends AbstractMenuActionProvider {
    public static final String RESET_TO_DEFAULT = "reset_to_default";

    public final Context mContext;
    public ToggleButton button;

    public ResetToDefaultActoinProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.title_menu_reset_to_default, null);
        button = (ToggleButton) view.findViewById(R.id.reset_to_default);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    TitleMenuAction.ACTION_RESET_TO_DEFAULT.putParam(RESET_TO_DEFAULT, button.isChecked());
                    getListener().onMenuActionReceived(TitleMenuAction.ACTION_RESET_TO_DEFAULT);
                }
            }
        });
        // Restores the state without a click event, since setChecked does not call the click
        // listener.
        button.setChecked(TitleMenuAction.ACTION_RESET_TO_DEFAULT.getBooleanParam(RESET_TO_DEFAULT));

        return view;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
