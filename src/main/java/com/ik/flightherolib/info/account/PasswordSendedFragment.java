/*
 * Shows the screen that follows a password reset request; its one button clears the fragment back
 * stack so the user returns to the screen beneath all stacked entries.
 */
package com.ik.flightherolib.info.account;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseSignFragment;

public class PasswordSendedFragment extends BaseSignFragment {
    public static final String TAG = PasswordSendedFragment.class.getName();

    public PasswordSendedFragment() {
        super(R.layout.fragment_pass_sended);
    }

    public static PasswordSendedFragment newInstance() {
        return new PasswordSendedFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    public void initUI(View view) {
        view.findViewById(R.id.back_log_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack,
                // not only this fragment.
                getFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }
}
