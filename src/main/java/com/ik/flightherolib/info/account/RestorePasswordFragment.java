/*
 * Asks the data loader to send a password reset to the entered email address. The address is first
 * checked with the shared email validator, and an invalid one only shows a toast. A true result
 * swaps in the confirmation screen; a false result gives no feedback here. The email field is
 * emptied on each resume.
 */
package com.ik.flightherolib.info.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseSignFragment;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;

public class RestorePasswordFragment extends BaseSignFragment {
    public static final String TAG = RestorePasswordFragment.class.getName();

    public EditText emailEdit;

    public RestorePasswordFragment() {
        super(R.layout.fragment_restore_pass);
    }

    public static RestorePasswordFragment newInstance() {
        return new RestorePasswordFragment();
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips clearing when onViewCreated has not yet assigned the field.
        if (emailEdit != null) {
            emailEdit.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailEdit = (EditText) view.findViewById(R.id.email_edt);
        view.findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same text is validated and then sent, so the request always carries an
                // address that passed the check.
                if (FlightHeroUtils.isValidEmail(emailEdit.getText().toString())) {
                    DataLoader.restorePassword(emailEdit.getText().toString(), new DataLoader.AsyncCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean success) {
                            if (success) {
                                replaceFragment(PasswordSendedFragment.newInstance(), true);
                            }
                        }
                    });

                } else {
                    FlightHero.showToast(getResources().getString(R.string.plz_write_correct_email),false);
                }
            }
        });
    }
}
