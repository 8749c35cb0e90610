/*
 * Registers a new account from name, surname, email and two password fields. reg checks the inputs
 * in a fixed order, fills the user field as it goes, and shows a toast for the first check that
 * fails. Only when reg returns true does the button show progress, disable itself and call the
 * data loader's sign-up with the collected values and whoCall. The callback restores the button
 * and progress bar on the UI thread. On success it posts an AuthorizationEvent carrying whoCall on
 * the bus and finishes the hosting activity. whoCall comes from the arguments written by
 * newInstance, and the keyboard is hidden on pause.
 */
package com.ik.flightherolib.info.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.info.BaseSignFragment;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;

public class SignUpFragment extends BaseSignFragment {
    public static final String TAG = SignUpFragment.class.getName();
    public EditText nameEdit;
    public EditText surnameEdit;
    public EditText emailEdit;
    public EditText passwordEdit;
    public EditText confirmPasswordEdit;
    /**
     * Rebuilt by reg on every button press, so values from an earlier attempt never carry over.
     */
    public UserItem user;
    public ProgressBar progressBar;
    public Button signUpButton;
    /**
     * Caller identifier from the arguments; it stays 0 when there are none.
     */
    public int whoCall;

    public SignUpFragment() {
        super(R.layout.fragment_signup);
    }

    public static SignUpFragment newInstance(int whoCall) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        args.putInt("WHO_CALL", whoCall);
        fragment.setArguments(args);
        return fragment;
    }

    public void initUI(View view) {

        nameEdit = (EditText) view.findViewById(R.id.name_edt);
        surnameEdit = (EditText) view.findViewById(R.id.surname_edt);
        emailEdit = (EditText) view.findViewById(R.id.email_edt);
        passwordEdit = (EditText) view.findViewById(R.id.password_edt);
        signUpButton = (Button) view.findViewById(R.id.sign_up_btn);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.confirm_password_edt);
        nameEdit.clearFocus();

        progressBar = (ProgressBar) view.findViewById(R.id.progress_indeterminante);
        // Hidden until a sign-up request is in flight.
        progressBar.setVisibility(View.GONE);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reg()) {
                    progressBar.setIndeterminate(true);
                    progressBar.setVisibility(View.VISIBLE);
                    // Disabled so that no second request starts while one is pending; the callback
                    // enables it again for both outcomes.
                    signUpButton.setEnabled(false);

                    // Sends the values reg stored in user rather than rereading the fields, so
                    // they match what was validated.
                    DataLoader.signUp(getContext(), user.name, user.surname, user.email, user.password, new DataLoader.AsyncCallback<Boolean>() {
                        @Override
                            public void onResult(final Boolean success) {
                            // Skips all UI work when the fragment has detached before the result
                            // arrives.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        signUpButton.setEnabled(true);

                                        if (success) {
                                            BusProvider.post(new AuthorizationEvent(true, whoCall));
                                            // Checked again because the Runnable runs later, when
                                            // the fragment may have detached.
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, whoCall);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            this.whoCall = b.getInt("WHO_CALL");
        }
        // Title set at creation, before the view exists.
        getActivity().setTitle(getResources().getString(R.string.signup_email));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            if (getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard for the focused view before pausing, as in the sign-in
                // screen.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    /**
     * Returns true only when every nested check passes, in this order: name, surname, email,
     * password length, confirmation. For example, name "Al", surname "Li", a valid email, password
     * "secret" and confirmation "secret" return true. A confirmation of "secreT" shows the
     * confirmation error and returns false, although user already holds all four values.
     */
    public boolean reg() {
        this.user = new UserItem();
        // Name and surname need at least two characters, and the password at least six.
        if (nameEdit.getText() != null && nameEdit.getText().length() >= 2) {
            user.name = nameEdit.getText().toString();

            if (surnameEdit.getText() != null && surnameEdit.getText().length() >= 2) {
                user.surname = surnameEdit.getText().toString();

                if (FlightHeroUtils.isValidEmail(this.emailEdit.getText().toString())) {
                    user.email = this.emailEdit.getText().toString();

                    if (this.passwordEdit.getText() != null && this.passwordEdit.getText().length() >= 6) {
                        user.password = this.passwordEdit.getText().toString();
                        // Uses String.equals, so the comparison is exact and case-sensitive.
                        if (this.passwordEdit.getText().toString().equals(this.confirmPasswordEdit.getText().toString())) {
                            return true;
                        } else {
                            FlightHero.showToast(getResources().getString(R.string.confirm_error),false);
                            return false;
                        }
                    } else {
                        FlightHero.showToast(getResources().getString(R.string.min_pass),false);
                        return false;
                    }
                } else {
                    FlightHero.showToast(getResources().getString(R.string.plz_write_email),false);
                    return false;
                }
            } else {
                FlightHero.showToast(getResources().getString(R.string.enter_surname),false);
                return false;
            }
        } else {
            FlightHero.showToast(getResources().getString(R.string.enter_name),false);
            return false;
        }

    }


}
