/*
 * Base for sectioned, sticky-header adapters over group objects, the SectioningAdapter counterpart
 * of BaseGroupAdapter. getHeaderId gives each item a group id, and the header holder shows the
 * group name of a section's first item. In favourites mode every item gets the same id and headers
 * are blank views. Row holders carry the swipe parts and the favourite-image logic, and their bind
 * is left empty for subclasses.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.BaseObject;

import org.zakariya.stickyheaders.SectioningAdapter;

public abstract class BaseGroupAdapterNew<T extends BaseGroupObject> extends ControlAdapterNew<T> {
	public boolean updateListAfterFavAction = false;
	public int backgroundColor = -1;

	public final BaseListMode mListType;

	public class BaseHeaderViewHolder extends HeaderViewHolder {
		public BaseHeaderViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bind(Section section) {
			// In favourites mode the header is a plain View, so returning here also keeps it from
			// being cast to TextView.
			if (mListType == BaseListMode.FAVORITE) return;
			((TextView) itemView).setText(section.items.get(0).groupName);
		}
	}


	public BaseGroupAdapterNew(BaseListMode baseListMode) {
		this(baseListMode, -1);
	}

	public BaseGroupAdapterNew(BaseListMode baseListMode, int backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.mListType = baseListMode;
	}

	/**
	 * Precedence: favourites mode gives -1 for all; then checked -5, nearest -2, recent -3,
	 * nothing found -4. Otherwise the group name's first char is the id, e.g. "Berlin" gives 66,
	 * or -1 when the name is empty. The special ids are negative, so they never equal a letter
	 * group.
	 */
	public long getHeaderId(T item) {
		if (mListType == BaseListMode.FAVORITE) return -1; //all the headers will be skipped automatically
		if (item.isChecked) return -5;
		if (item.isNearest) return -2;
		if (item.isRecent) return -3;
		if (item.itemType == BaseObject.SearchType.NOTHING_FOUND) return -4;
		return TextUtils.isEmpty(item.groupName) ? -1 : item.groupName.charAt(0);
	}

	@Override
	public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int headerUserType) {
		// Favourites mode uses an empty View in place of the inflated header layout.
		if (mListType == BaseListMode.FAVORITE) {
			return new BaseHeaderViewHolder(new View(parent.getContext()));
		}
		return new BaseHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header_new, parent, false));
	}

	@Override
	public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
		// Only sections led by a real result with a group name are bound.
		if ((sections.get(sectionIndex).items.get(0).itemType != BaseObject.SearchType.NOTHING_FOUND &&
				!TextUtils.isEmpty(sections.get(sectionIndex).items.get(0).groupName))){
			((HeaderViewHolder)viewHolder).bind(sections.get(sectionIndex));
		}
	}

	public class BaseGroupViewHolder extends ItemViewHolder {
		public final SwipeLayout swipeLayout;
		public final View foreground;
		public final ImageView backgroundImage;
		public final ImageView favoriteRibbon;

		public BaseGroupViewHolder(View itemView) {
			super(itemView);
			swipeLayout = (SwipeLayout) itemView.findViewById(R.id.pulled_item);
			foreground = itemView.findViewById(R.id.foreground);
			backgroundImage = (ImageView) itemView.findViewById(R.id.background);
			favoriteRibbon = (ImageView) itemView.findViewById(R.id.imageview_favribbon);
		}

		/**
		 * Same rule as BaseGroupAdapter.updateFavImages, applied to this holder's own views.
		 */
		public void updateFavImages(boolean isFav) {
			if (isFav) {
				backgroundImage.setImageResource(R.drawable.ic_removefav);
				favoriteRibbon.setVisibility(mListType == BaseListMode.FAVORITE ? View.GONE : View.VISIBLE);
			} else {
				backgroundImage.setImageResource(R.drawable.ic_addfav);
				favoriteRibbon.setVisibility(View.GONE);
			}
		}

		/**
		 * Empty so subclasses supply the row content; AirportsViewHolder calls it first.
		 */
		@Override
		public void bind(T item) {
		}

		public View getForeground() {
			return foreground;
		}
	}

	@Override
	public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
		// A blank full-width view that reserves the sticky header's place in the list.
		View view = new View(parent.getContext());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new GhostHeaderViewHolder(view);
	}

	public void enableListUpdate() {
		updateListAfterFavAction = true;
	}

	public void disableListUpdate() {
		updateListAfterFavAction = false;
	}
}
