/*
 * Shows an error icon that can open a message dialog. init sets the icon and reads the message
 * from the wv_message attribute, using an empty message when no attributes are given. onClick
 * opens a light-themed dialog with that message as its title and an OK button.
 */
package com.ik.flightherolib.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ik.flightherolib.R;

public class WarnView extends ImageView implements View.OnClickListener {

	public CharSequence errorMessage;

	public WarnView(Context context) {
		super(context);
		init(context, null);
	}

	public WarnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public WarnView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WarnView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs){
		setImageResource(R.drawable.ic_red_error);

		if (attrs != null){
			TypedArray att = context.obtainStyledAttributes(attrs, R.styleable.WarnView);
			// getText returns null when the attribute is not set in XML.
			this.errorMessage = att.getText(R.styleable.WarnView_wv_message);
			att.recycle();
		}else{
			this.errorMessage = "";
		}
	}


	@Override
	public void onClick(View v) {
		// isEmpty covers both null and empty text, so a missing message opens no dialog.
		if (!TextUtils.isEmpty(this.errorMessage)){
			new MaterialDialog.Builder(this.getContext())
					.title(errorMessage).positiveText(R.string.OK).theme(Theme.LIGHT).show();

		}
	}
}
