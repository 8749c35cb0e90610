/*
 * Base for list adapters whose rows swipe open to reveal a favourite toggle, built on
 * ControlAdapter. It holds the list mode, an optional row background colour (-1 for none) and a
 * flag that subclasses can read to decide whether to refresh the list after a favourite change.
 * BaseGroupViewHolder looks up the swipe container, foreground, toggle image and ribbon once per
 * row.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.BaseGroupObject;

import java.util.List;

public abstract class BaseGroupAdapter<T extends BaseGroupObject> extends ControlAdapter<T> {
    public boolean updateListAfterFavAction = false;
    public int backgroundColor = -1;

    /**
     * Final and set by every constructor; among other things it decides whether the favourite
     * ribbon is shown.
     */
    public final BaseListMode mListType;

    public class BaseGroupViewHolder extends ViewHolder {
        public final SwipeLayout swipeLayout;
        public final View foreground;
        public final ImageView backgroundImage;
        public final ImageView favoriteRibbon;

        public BaseGroupViewHolder(View itemView) {
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.pulled_item);
            foreground = itemView.findViewById(R.id.foreground);
            backgroundImage = (ImageView) itemView.findViewById(R.id.background);
            favoriteRibbon = (ImageView) itemView.findViewById(R.id.imageview_favribbon);
        }
    }

    public BaseGroupAdapter(Context context, int resource, List<T> objects) {
        this(context, BaseListMode.DEFAULT, resource, objects);
    }

    public BaseGroupAdapter(Context context, BaseListMode mode, int resource, List<T> objects) {
        this(context, mode, resource, objects, -1);
    }

    public BaseGroupAdapter(Context context, BaseListMode mode, int resource, List<T> objects, int backgroundColor) {
        super(context, resource, objects);

        this.mListType = mode;
        this.backgroundColor = backgroundColor;
    }

    public BaseGroupAdapter(Context context, BaseListMode mode, List<T> objects, int backgroundColor) {
        super(context, objects);

        this.backgroundColor = backgroundColor;
        this.mListType = mode;
    }

    /**
     * The toggle image offers removal for a favourite and adding otherwise. The ribbon marks
     * favourites except in the favourites list, where it stays hidden.
     */
    public void updateFavImages(BaseGroupViewHolder holder, boolean isFav) {
        if (isFav) {
            holder.backgroundImage.setImageResource(R.drawable.ic_removefav);
            holder.favoriteRibbon.setVisibility(mListType == BaseListMode.FAVORITE ? View.GONE : View.VISIBLE);
        } else {
            holder.backgroundImage.setImageResource(R.drawable.ic_addfav);
            holder.favoriteRibbon.setVisibility(View.GONE);
        }
    }

    public void enableListUpdate(){
        updateListAfterFavAction = true;
    }

    public void disableListUpdate(){
        updateListAfterFavAction = false;
    }
}
