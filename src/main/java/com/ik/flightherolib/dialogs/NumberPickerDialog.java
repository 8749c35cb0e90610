/*
 * Lets the user pick an integer between minValue and maxValue, both inclusive, either with step
 * buttons or by typing. The held value and the text field are kept separately: the step buttons
 * change value and rewrite the text, while typed text is read only when OK is pressed. OK and
 * Cancel report the value through the given listeners as the which argument, and neither button
 * closes the dialog itself.
 */
package com.ik.flightherolib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ik.flightherolib.R;

public class NumberPickerDialog extends Dialog implements View.OnClickListener {

    public int value;
    public int minValue, maxValue;
    public EditText editText;


    public NumberPickerDialog(Context context, int startValue,
                              final int minValue, final int maxValue,
                              final DialogInterface.OnClickListener positiveListener,
                              final DialogInterface.OnClickListener negativeListener) {
        super(context);
        setContentView(R.layout.dialog_number_picker);
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Bounds are inclusive, so a start equal to minValue or maxValue is accepted. The check
        // runs after the layout is set.
        if (startValue < minValue || startValue > maxValue) {
            throw new IllegalArgumentException("starValue must be > min && < max");
        }
        this.value = startValue;


        Button decrementButton = (Button) findViewById(R.id.buttonDecrement);
        Button incrementButton = (Button) findViewById(R.id.buttonIncrement);
        Button ok = (Button) findViewById(R.id.buttonOk);
        Button cancel = (Button) findViewById(R.id.buttonCancel);
        editText = (EditText) findViewById(R.id.edittext);

        editText.setText("" + startValue);

        decrementButton.setOnClickListener(this);
        incrementButton.setOnClickListener(this);


        // positiveListener and negativeListener are called without null checks, so both must be
        // supplied.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed text is clamped on OK, e.g. min 1, max 10, typed 15 gives 10 and rewrites
                // the field. Empty or non-numeric text restores the held value to the field.
                try {
                    NumberPickerDialog.this.value = Integer.parseInt(editText.getText().toString());
                } catch (NumberFormatException e) {
                    editText.setText("" + value);
                    return;
                }
                if (value < minValue) {
                    value = minValue;
                    editText.setText("" + value);
                } else if (value > maxValue) {
                    value = NumberPickerDialog.this.maxValue;
                    editText.setText("" + value);
                }
                positiveListener.onClick(NumberPickerDialog.this, getValue());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(NumberPickerDialog.this, getValue());
            }
        });
    }


    public int getValue() {
        return value;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonDecrement) {
            value--;
            if (value >= minValue) {
                editText.setText("" + value);
            } else {
                value = minValue;
            }
        } else if (id == R.id.buttonIncrement) {
            value++;
            if (value <= maxValue) {
                editText.setText("" + value);
            } else {
                value = maxValue;
            }
        }
    }

}
