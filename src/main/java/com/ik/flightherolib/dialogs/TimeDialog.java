/*
 * Shows an hour picker and a minute picker stepped by minutesInterval, and reports the choice
 * through TimeDialogListener when OK is pressed; the dialog is not dismissed here.
 */
package com.ik.flightherolib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ik.flightherolib.R;
import com.ik.flightherolib.views.NumberPicker;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class TimeDialog extends Dialog {

    public TimeDialog(Context context, int theme,
                      int hourOfDay, int minute, int minutesInterval,
                      final TimeDialogListener listener) {
        super(context, theme);
        // Checked before any layout work, so an hour outside 0–23 or a minute outside 0–59 throws
        // IllegalArgumentException.
        if (hourOfDay < 0 || hourOfDay > 23 || minute < 0 || minute > 59) {
            throw new IllegalArgumentException();
        }

        setContentView(R.layout.dialog_time_picker);

        final NumberPicker hoursPicker = (NumberPicker) findViewById(R.id.numberPickerHours);
        hoursPicker.setMaxValue(23);
        hoursPicker.setMinValue(0);
        hoursPicker.setValue(hourOfDay);
        hoursPicker.setFocusable(true);
        hoursPicker.setFocusableInTouchMode(true);
        List<String> hoursStrings = new ArrayList<String>();
        // Builds one zero-padded label per hour from 0 to 23, such as "07", matching the picker's
        // range index for index.
        for (int i = 0; i < 24; i++) {
            String text = String.format("%02d", i);
            hoursStrings.add(text);
        }
        hoursPicker.setDisplayedValues(hoursStrings.toArray(new String[0]));

        final NumberPicker minutesPicker = (NumberPicker) findViewById(R.id.numberPickerMinutes);
        // Picker values are indexes into the minute labels, and minutesInterval must be positive.
        // With 15, the indexes 0–3 show 00, 15, 30 and 45.
        minutesPicker.setMaxValue((60 / minutesInterval) - 1);
        minutesPicker.setMinValue(0);
        // Integer division rounds the start minute down to a step, so minute 40 with interval 15
        // gives index 2, shown as 30.
        minutesPicker.setValue(minute/minutesInterval);
        minutesPicker.setFocusable(true);
        minutesPicker.setFocusableInTouchMode(true);
        List<String> minutesStrings = new ArrayList<String>();
        for (int i = 0; i < 60; i += minutesInterval) {
            String text = String.format("%02d", i);
            minutesStrings.add(text);
        }

        minutesPicker.setDisplayedValues(minutesStrings.toArray(new String[0]));

        Button okBtn = (Button) findViewById(R.id.btn_ok);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the minutes picker holds an index, so the minute is read from its displayed text
                listener.onTimeSet(TimeDialog.this,
                        hoursPicker.getValue(),
                        Integer.parseInt(minutesPicker.getDisplayedValues()[minutesPicker.getValue()]));
            }
        });

    }

    public interface TimeDialogListener {
        public void onTimeSet(Dialog dialog, int hour, int minutes);
    }

}
