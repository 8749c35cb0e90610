/*
 * A screen that explains how to extend flight coverage. Two text links and a button open fixed web
 * pages in whatever app handles ACTION_VIEW. Another button opens a dialog that asks for an email
 * address and sends the instructions there through the REST layer. Each send or dismiss in that
 * dialog is reported to analytics.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.rest.FlightHeroRest;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.rey.material.widget.Button;

public class EnhanceCoverageFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports the screen view once per fragment creation, not on every view rebuild.
        AnalyticsHelper.getAnalyticsEngine().sendViewName("EnhanceCoverage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the activity title here, so it changes each time the view is created.
        getActivity().setTitle(R.string.menu_item_coverage);
        return inflater.inflate(R.layout.fragment_coverage,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvLink1 = view.findViewById(R.id.tv_link1);
        TextView tvLink2 = view.findViewById(R.id.tv_link2);
        Button btLink3 = view.findViewById(R.id.bt_link3);
        Button btSendToEmail = view.findViewById(R.id.bt_send_to_email);

        tvLink1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://en.wikipedia.org/wiki/Raspberry_Pi"));
                startActivity(intent);
            }
        });
        tvLink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://en.wikipedia.org/wiki/DVB-T"));
                startActivity(intent);
            }
        });
        btLink3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://amzn.com/B01GIHIL3Q"));
                startActivity(intent);
            }
        });
        btSendToEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // autoDismiss(false) keeps the dialog open after a button press. onAny then
                // decides whether to close it, so a wrong address can be corrected without
                // retyping the whole dialog.
                new MaterialDialog.Builder(getContext())
                        .title(R.string.coverage_dialog_title)
                        .content(R.string.coverage_dialog_content)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .input(getResources().getString(R.string.hint_email), "", new MaterialDialog.InputCallback() {
                            // Left empty because the text is read straight from the input field
                            // when a button is pressed.
                            @Override public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {}
                        }).positiveText(R.string.submit).negativeText(R.string.close).autoDismiss(false).cancelable(true)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the negative button closes without sending. Any other
                                // action is treated as submit.
                                if(which==DialogAction.NEGATIVE){
                                    dialog.dismiss();
                                    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("enhance_coverage","email_instructions","dismiss",null);
                                }else{
                                    String input=dialog.getInputEditText().getText().toString();
                                    // A valid address sends the request and closes the dialog. An
                                    // invalid one shows a toast and leaves the dialog open for
                                    // another try.
                                    if(FlightHeroUtils.isValidEmail(input)){
                                        FlightHeroRest.sendInstructionsToEmail(input);
                                        dialog.dismiss();
                                    }else{
                                        FlightHero.showToast(getResources().getString(R.string.plz_write_correct_email),false);
                                    }
                                    // Logged on every submit press, whether or not the address was
                                    // valid and sent.
                                    AnalyticsHelper.getAnalyticsEngine().sendEventInfo("enhance_coverage","email_instructions","send",null);
                                }
                            }
                        }).theme(Theme.LIGHT).show();
            }
        });

    }
}
