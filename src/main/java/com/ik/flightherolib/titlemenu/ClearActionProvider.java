/*
 * Supplies a single clear button, inflated once in the constructor, whose click sends ACTION_CLEAR
 * to the listener.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.ik.flightherolib.R;

public class ClearActionProvider extends AbstractMenuActionProvider {
    public final Context mContext;
    public final View mainView;

    public ClearActionProvider(Context context) {
        super(context);
        mContext = context;

        // Inflating here means every call to onCreateActionView returns this same view.
        mainView = LayoutInflater.from(mContext).inflate(R.layout.title_menu_clear, null);
        ImageButton clearButton = (ImageButton) mainView.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before the button is clicked, because getListener() is
                // called here without a null check.
                ClearActionProvider.this.getListener().onMenuActionReceived(TitleMenuAction.ACTION_CLEAR);
            }
        });
    }

    @Override
    public View onCreateActionView() {
        return mainView;
    }

    @Override
    public boolean onPerformDefaultAction() {
        // Reports the default action as handled.
        return true;
    }
}
