/*
 * Shows a row with an icon, a label and a web address, and opens that address in another app when
 * tapped. The constructor inflates view_www into the frame, binds its child views, fills them in
 * and registers itself as its own click listener.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;

public class WwwView extends FrameLayout implements View.OnClickListener{
	
	public static final String HTTP = "http://";
	public static final String TWITTER = "https://twitter.com/";
	
	public String url;
	
	public View topSepatator;
	public View bottomSepatator;
	
	public ImageView image;
	
	public TextView label;
	
	public TextView link;
	
	public WwwView(Context context, int iconId, int textId, String url, boolean showFirstSeparator) {
		super(context);
		this.url = url;
		LayoutInflater.from(context).inflate(R.layout.view_www, this, true);
		topSepatator = findViewById(R.id.airline_info_layout_separator_top);
		bottomSepatator = findViewById(R.id.airline_info_layout_separator_bottom);
		image = (ImageView)findViewById(R.id.airline_info_layout_image);
		label = (TextView)findViewById(R.id.airline_info_layout_label);
		link = (TextView)findViewById(R.id.airline_info_layout_link);
		
		if (showFirstSeparator){
			topSepatator.setVisibility(View.VISIBLE);
		}

		image.setImageResource(iconId);
		label.setText(textId);
		link.setText(url);
		// The bottom separator is always shown; the top one appears only when showFirstSeparator
		// is true.
		bottomSepatator.setVisibility(View.VISIBLE);

		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String requestUrl = url;
		if (url.startsWith("http")){
			// already carries a scheme, use as is
		}else if (url.startsWith("@")){
			requestUrl = TWITTER + url;
		}else{
			requestUrl = HTTP + url;
		}
		final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(requestUrl));
		getContext().startActivity(i); 
	}
}
