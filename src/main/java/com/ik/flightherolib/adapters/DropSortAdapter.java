/*
 * Shows sort options in a drop-down, where each row has a label and an arrow for the sort
 * direction. Only the selected row shows its arrow and gets the darker background. Tapping a row
 * either flips the direction of the current choice or moves the selection to that row, then
 * reports the tap through the inherited item click listener. Selection and direction are stored on
 * the SortItem objects themselves, so they persist across rebinds.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.List;

public class DropSortAdapter<T extends BaseGroupObject> extends ControlAdapter<SortItem<T>> {

    public DropSortAdapter(Context context, List<SortItem<T>> items) {
        super(context, R.layout.item_dropdown_sort, items);
    }

    @Override
    public ViewHolder createViewHolder(int position, View view) {
        return new IconTextHolder(view);
    }

    @Override
    public View viewController(final int position, final View convertView, ViewHolder holder, ViewGroup parent) {
        LocaleController.updateLocale();
        IconTextHolder infoHolder = (IconTextHolder) holder;
        final SortItem<T> sortItem = itemsList.get(position);
        if (infoHolder != null) {
            // A non-empty text label takes priority; otherwise the string resource id is shown.
            if (TextUtils.isEmpty(sortItem.label)) {
                infoHolder.textView.setText(sortItem.labelId);
            } else {
                infoHolder.textView.setText(sortItem.label);
            }
            // Only a direction of -1 uses the plain down arrow; any other value shows the same
            // image turned 180 degrees, so it points up.
            if (sortItem.direction == -1) {
                infoHolder.iconView.setImageResource(R.drawable.arrow_down_s);
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(180);
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow_down_s);
                // The bitmap is decoded and rotated again on every bind of an ascending row.
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                infoHolder.iconView.setImageBitmap(rotatedBitmap);
            }
            if (sortItem.selected) {
                infoHolder.iconView.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey200));
            } else {
                infoHolder.iconView.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey50));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with A selected, tapping A flips A's direction, while tapping B
                    // clears A and every other row and then selects B. A second tap on B then
                    // flips B's direction.
                    if (sortItem.selected) {
                        sortItem.toggleDirection();
                    } else {
                        for (int i = 0; i < itemsList.size(); i++) {
                            if (i != position) {
                                itemsList.get(i).selected = false;
                            }
                        }
                    }
                    sortItem.selected = true;
                    // The listener is called with no null check.
                    onItemClickListener.onItemClick(DropSortAdapter.this, convertView, position);
                }
            });
        }
        return convertView;
    }

    public class IconTextHolder extends ViewHolder {
        public final ImageView iconView;
        public final TextView textView;

        public IconTextHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.image);
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
