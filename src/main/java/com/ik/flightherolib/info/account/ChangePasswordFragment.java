/*
 * Changes the signed-in user's password through the data loader. The call is made only when both
 * fields hold at least six characters and the first matches the password stored on the global
 * user. On success a confirmation toast is shown and the activity's back action runs; a false
 * result leaves the screen unchanged and shows nothing. Both fields are emptied on each resume,
 * and going back restores the sign-in title.
 */
package com.ik.flightherolib.info.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseSignFragment;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.rest.DataLoader;

public class ChangePasswordFragment extends BaseSignFragment {
    public static final String TAG = ChangePasswordFragment.class.getName();

    public EditText passwordEdit;
    public EditText repeatPasswordEdit;

    public ChangePasswordFragment() {
        super(R.layout.fragment_change_pass);
    }

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public boolean onBackPressed() {
        // This screen set its own title in onViewCreated, so the sign-in title is put back before
        // leaving.
        setTitle(R.string.sign_in);
        return super.onBackPressed();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips clearing when initUI has not yet assigned the fields.
        if (passwordEdit != null && repeatPasswordEdit != null) {
            passwordEdit.setText("");
            repeatPasswordEdit.setText("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.chg_pass);
        initUI(view);
    }

    public void initUI(View view) {

        passwordEdit = (EditText) view.findViewById(R.id.password_edt);
        repeatPasswordEdit = (EditText) view.findViewById(R.id.password_edt_repeat);
        view.findViewById(R.id.chg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lengths are checked first; for example, a five-character entry in either
                // field shows the minimum-length toast and nothing is sent.
                if (passwordEdit.getText() != null && passwordEdit.getText().length() >= 6 && repeatPasswordEdit.getText() != null && repeatPasswordEdit.getText().length() >= 6) {
                    // The first field is compared with the locally stored user password as the
                    // current one, and the second field is sent as the new password.
                    if (passwordEdit.getText().toString().equals(GlobalUser.getInstance().getUserItem().password)) {
                        DataLoader.changePassword(passwordEdit.getText().toString(), repeatPasswordEdit.getText().toString(), new DataLoader.AsyncCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                if (success) {
                                    FlightHero.showToast(getResources().getString(R.string.pass_changed), false);
                                    getActivity().onBackPressed();
                                }

                            }
                        });
                    } else {
                        FlightHero.showToast("Wrong old password", false);
                    }

                } else {
                    FlightHero.showToast(getResources().getString(R.string.min_pass), false);
                }
            }
        });


    }

}
