/*
 * Shows an icon, a caption and a link text inflated from a layout, and opens the link in a viewing
 * activity when any part of the view is tapped. The constructor keeps the raw link string in url,
 * and onClick turns it into a full address at tap time.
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

public class InfoView extends FrameLayout implements View.OnClickListener
{
	public InfoView(Context context, int drawableId, int textId, String link)
    {	
		super(context);		
		
		this.url = link;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Passing true attaches the inflated children to this FrameLayout, which is what lets the
		// findViewById calls below find them.
		inflater.inflate(R.layout.view_info, this, true);
		
		image = (ImageView) findViewById(R.id.airline_info_layout_image);
		label = (TextView) findViewById(R.id.airline_info_layout_label);
		this.link = (TextView) findViewById(R.id.airline_info_layout_link);
		
		image.setImageResource(drawableId);		
		label.setText(textId);		
		this.link.setText(link);
		
		setOnClickListener(this);
		
    }
		 
	public void onClick(View v) 
	{
		String url;
		
		if (this.url.startsWith("http"))
		{
			url = this.url;
		}
		else if (this.url.startsWith("@"))
		{
			url = TWITTER + this.url.substring(1);
		}
		else
		{
			url = HTTP + this.url;
		}
		
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(i);
	}
	
	public ImageView image;
	public TextView label;
	public TextView link;
	public String url;
	
	public static final String HTTP = "http://";
	public static final String TWITTER = "https://twitter.com/";
}
