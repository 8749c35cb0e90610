/*
 * A text field with a clear button, built in code as a horizontal row: a weighted RelativeLayout
 * that stacks an EditText under a TextView used as a scrolling hint, followed by an ImageView
 * button. Every constructor calls init, which also reads the ce_ attributes when an AttributeSet
 * is given. The text watcher and both setText overloads follow one rule: empty text shows the hint
 * and hides the button, while non-empty text hides the hint and shows the button. Tapping the
 * button clears the field.
 */
package com.ik.flightherolib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;

import java.lang.reflect.Field;

public class ClearsEditText extends LinearLayout {
    public EditText editText;
    public ImageView button;
    public TextView hintText;

    public void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // A weight of 1 lets the text area take all the width that the wrap-content button leaves
        // over.
        RelativeLayout contentLayout = new RelativeLayout(context);
        LayoutParams textWrapLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1.0f);
        contentLayout.setLayoutParams(textWrapLayout);

        editText = new EditText(context);
        editText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // With no background or padding, the field takes its look from this container.
        editText.setBackgroundResource(0);
        editText.setPadding(0, 0, 0, 0);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setSingleLine();

        // A separate TextView laid over the EditText in place of the native hint, so a long hint
        // can scroll as a marquee.
        hintText = new TextView(context);
        hintText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintText.setBackgroundResource(0);
        hintText.setPadding(0, 0, 0, 0);
        hintText.setGravity(Gravity.CENTER_VERTICAL);
        hintText.setSingleLine();
        hintText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat without end. The setSelected(true) call below
        // lets a single-line TextView start scrolling without focus.
        hintText.setMarqueeRepeatLimit(-1);
        hintText.setVisibility(VISIBLE);
        hintText.setSelected(true);

        try {
            // Sets the private TextView cursor drawable field to 0 through reflection. If the
            // field can't be found or set, the exception is printed and init goes on.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        // Asks for a search action key and stops the keyboard from switching to the full-screen
        // extract editor.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_SEARCH);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // button is only assigned later in init, so this watcher depends on no text change
                // happening before then.
                button.setVisibility(s.length() == 0 ? INVISIBLE : VISIBLE);
                hintText.setVisibility(s.length() == 0 ? VISIBLE : GONE);
            }
        });

        contentLayout.addView(editText);
        contentLayout.addView(hintText);


        addView(contentLayout);
        button = new ImageView(context);
        button.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setText, so the visibility rule is applied before the EditText
                // fires the watcher.
                setText("");
            }
        });
        // Starts hidden because the field starts empty.
        button.setVisibility(INVISIBLE);
        addView(button);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearsEditText);
            // Zero means the attribute is missing, so the default text sizes stay.
            int textSize = a.getDimensionPixelSize(R.styleable.ClearsEditText_ce_textSize, 0);
            CharSequence hint = a.getText(R.styleable.ClearsEditText_ce_hint);
            ColorStateList textColor = a.getColorStateList(R.styleable.ClearsEditText_ce_textColor);
            ColorStateList textColorHint = a.getColorStateList(R.styleable.ClearsEditText_ce_textColorHint);
            int drawableResId = a.getResourceId(R.styleable.ClearsEditText_ce_drawableLeft, 0);
            int drawablePadding = a.getDimensionPixelSize(R.styleable.ClearsEditText_ce_drawablePadding, 0);
            int buttonRes = a.getResourceId(R.styleable.ClearsEditText_ce_buttonRes, 0);
            // The TypedArray is recycled once every value is read and before any of them is
            // applied.
            a.recycle();

            if (textSize > 0) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            if (textColorHint != null) {
                hintText.setTextColor(textColorHint);
            }

            if (textColor != null) {
                editText.setTextColor(textColor);
            }

            if (hint != null) {
                hintText.setText(hint);
                // Blanks the native hint so that, when the field is empty, only the overlaid
                // hintText shows.
                editText.setHint("");
            }

            if (drawableResId != 0) {
                // A left compound drawable on the EditText; its padding is 0 when
                // ce_drawablePadding is not given.
                editText.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
                editText.setCompoundDrawablePadding(drawablePadding);
            }

            // This runs even when ce_buttonRes is missing; id 0 then leaves the button with no
            // background image.
            button.setBackgroundResource(buttonRes);
        }

    }

    public ClearsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ClearsEditText(Context context) {
        super(context);
        init(context, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ClearsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearsEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getHintText() {
        return hintText;
    }

    public ImageView getButton() {
        return button;
    }

    /**
     * Null and empty both count as empty. The visibility is set before editText.setText, which
     * then fires the watcher that sets the same state again.
     */
    public void setText(String text) {
        if (editText != null) {
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(INVISIBLE);
                hintText.setVisibility(VISIBLE);
            } else {
                button.setVisibility(VISIBLE);
                hintText.setVisibility(GONE);
            }

            editText.setText(text);
        }
    }

    /**
     * Works like the String overload but takes a Spanned, so spans such as styling reach the
     * EditText.
     */
    public void setText(Spanned spanned) {
        if (editText != null) {
            if (TextUtils.isEmpty(spanned)) {
                button.setVisibility(INVISIBLE);
                hintText.setVisibility(VISIBLE);
            } else {
                button.setVisibility(VISIBLE);
                hintText.setVisibility(GONE);
            }

            editText.setText(spanned);
        }
    }
}
