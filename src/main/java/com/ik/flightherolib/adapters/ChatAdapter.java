/*
 * Feeds chat messages to a list view. Callers fill the public list directly, and getView binds
 * each MessageItem into a recycled row showing the author's name and photo, the message text, a
 * time label from getFormattedDate and a divider. When a click listener was given at construction,
 * each row reports its position to it. Messages without a user are shown under GlobalUser's user
 * item.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.MessageItem;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class ChatAdapter extends BaseAdapter {

	/**
	 * May be null, in which case getView attaches no click handler to rows.
	 */
	public OnItemClickListener itemClickListener;
	/**
	 * Backing data read by getCount, getItem and getView. Callers that change it must notify the
	 * adapter themselves.
	 */
	public List<MessageItem> list;

	public interface OnItemClickListener {
		void onItemClick(int pos);
	}

	public ChatAdapter(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
		list = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Picks a label by how far back the date lies. Under 20 minutes ago today gives a PrettyTime
	 * phrase. Otherwise today gives "Today, <time>", yesterday gives "Yesterday, <time>", an
	 * earlier day this year gives a medium date without the year, and any other year gives a
	 * medium date with the year. A future time today has a negative difference, so it also takes
	 * the relative branch.
	 */
	public String getFormattedDate(Date date) {
		Calendar messageCal = Calendar.getInstance();
		messageCal.setTime(date);
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		// Comparing against the shifted calendar's own year and day handles year boundaries. A
		// message on Dec 31 seen on Jan 1 fails the today test but matches yesterday.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);

		PrettyTime format = new PrettyTime(Locale.getDefault());
		if (messageCal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& messageCal.get(Calendar.DAY_OF_YEAR) == today
				.get(Calendar.DAY_OF_YEAR)) {
			// Example: sent at 10:05 and now 10:20, the difference is 15 minutes, which is under
			// 20, so the relative phrase is returned.
			if (today.getTimeInMillis() - messageCal.getTimeInMillis() < 20 * 60 * 1000L)
				return format.format(date);
			return FlightHero.getInstance().getResources().getString(R.string.today) + ", " + LightConvertor.formatTime(date);
		} else if (messageCal.get(Calendar.YEAR) == yesterday
				.get(Calendar.YEAR)
				&& messageCal.get(Calendar.DAY_OF_YEAR) == yesterday
				.get(Calendar.DAY_OF_YEAR))
			return FlightHero.getInstance().getResources().getString(R.string.yesterday) + ", " + LightConvertor.formatTime(date);
		else if (messageCal.get(Calendar.YEAR) != today.get(Calendar.YEAR))
			return LightConvertor.DATE_MEDIUM_FORMAT.format(date) + ", "
					+ LightConvertor.formatTime(date);

		return LightConvertor.getDateMediumInstanceWithoutYear().format(date)
				+ ", " + LightConvertor.formatTime(date);
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Derived from the message's hashCode, so the id follows however MessageItem defines it.
		return list.get(i).hashCode();
	}

	@Override
	public View getView(final int position, View v, ViewGroup vg) {
		final MessageItem item = list.get(position);

		ChatItemHolder holder;
		// A new view gets its holder stored as its tag and a reused view hands it back, so the
		// findViewById lookups run once per view.
		if (v == null) {
			v = LayoutInflater.from(vg.getContext()).inflate(
					R.layout.adapter_item_chat, null);
			holder = new ChatItemHolder(v);
			v.setTag(holder);
		} else {
			holder = (ChatItemHolder) v.getTag();
		}

		if (item.getUser() != null) {
			holder.userName.setText(item.getUser().getName());
			FlightHeroUtils.setPhoto(item.getUser(), holder.userPhoto);
		} else {
			holder.userName.setText(GlobalUser.getInstance().getUserItem().getName());
			FlightHeroUtils.setPhoto(GlobalUser.getInstance().getUserItem(), holder.userPhoto);
		}

		holder.messageText.setText(!TextUtils.isEmpty(item.message) ? item.message : "");
		holder.dateText.setText(getFormattedDate(item.date));
		// A recycled view's handler is replaced here so the captured position matches the row now
		// shown.
		if (itemClickListener != null)
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(position);
				}
			});

		// Only the last row hides its divider.
		holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

		return v;
	}

	public class ChatItemHolder {
		public TextView userName;
		public TextView dateText;
		public TextView messageText;
		public ImageView userPhoto;
		public View divider;

		public ChatItemHolder(View v) {
			LinearLayout messageBox = (LinearLayout) v.findViewById(R.id.message_box);
			userPhoto = (ImageView) v.findViewById(R.id.user_photo);
			userName = (TextView) v.findViewById(R.id.user_name);
			messageText = (TextView) v.findViewById(R.id.msg_text);
			dateText = (TextView) v.findViewById(R.id.msg_date);
			divider = v.findViewById(R.id.divider);
		}
	}

}
