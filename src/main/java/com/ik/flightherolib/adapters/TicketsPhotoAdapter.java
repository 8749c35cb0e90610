/*
 * Adapter for ticket photos that relies on ControlAdapter for itemsList, remove, view holders and
 * onItemClickListener. Each bound row shows the photo date, an optional formatted flight code and
 * the image loaded through ImageLoader. A long press opens the delete confirmation, whose
 * callbacks end in removePhoto. Removal drops the row locally, then hands deletion to DataStorage
 * and AppRest.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.DataStorage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.regex.Pattern;

public class TicketsPhotoAdapter extends ControlAdapter<PhotoItem> {
    /**
     * Shared by all rows: each view is cleared before loading, bitmaps are cached in memory and
     * decoded as RGB_565, and images fade in over 300 ms.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(300))
            .build();

    /**
     * The whole string must be two alphanumerics, one space and 1–4 alphanumerics, e.g. "AB 123".
     */
    public static final Pattern CODE_PATTERN = Pattern.compile("[a-zA-Z0-9]{2} [a-zA-Z0-9]{1,4}",
            Pattern.CASE_INSENSITIVE);

    public boolean showCode;
    public DataStorage.PhotoRemoveListener removeListener;

    public TicketsPhotoAdapter(Context context, List<PhotoItem> objects, boolean showCode, DataStorage.PhotoRemoveListener removeListener) {
        // Uses R.layout.item_flight_photo as the row layout. DeletePhotoLongClickListener picks
        // the dialog style by comparing the adapter's layout with adapter_item_flight_photo.
        this(context, objects, showCode, removeListener, R.layout.item_flight_photo);
    }

    public TicketsPhotoAdapter(Context context, List<PhotoItem> objects, boolean showCode, DataStorage.PhotoRemoveListener removeListener, int res) {
        super(context, res, objects);
        this.showCode = showCode;
        this.removeListener = removeListener;
    }

    public static void requestPhotoRemoval(TicketsPhotoAdapter adapter, PhotoItem item, int position) {
        adapter.removePhoto(item, position);
    }

    public void setPhotoRemoveListener(DataStorage.PhotoRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public View viewController(final int position, View v, ViewHolder holder, ViewGroup parent) {
        PhotoItem item = itemsList.get(position);
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        if (item != null) {
            photoViewHolder.getDateView().setText(item.getDate());

            if (showCode && !TextUtils.isEmpty(item.code)) {
                String code;
                // Text from the first underscore on is dropped, e.g. "AB 123_2" shows "AB 123". If
                // the underscore is at index 0 or there is none, the whole code is kept.
                int index = item.code.indexOf("_");
                if (index > 0) {
                    code = item.code.substring(0, index);
                } else {
                    code = item.code;
                }
                if (!TextUtils.isEmpty(code) && CODE_PATTERN.matcher(code).matches()) {
                    // The two-character prefix is looked up as an airline. If found, its ICAO code
                    // and the number after the space are appended, giving "AB 123 / <icao> 123".
                    AirlineItem airline = DBConnector.getAirline(code.substring(0, 2));
                    if (airline != null) {
                        code += " / " + airline.carrierIcaoCode + " " + code.substring(3);
                    }
                }
                // Checks the raw item.code, so a trailing "-" adds "^" even when the code was cut
                // or did not match.
                if (item.code.endsWith("-")) {
                    code += "^";
                }
                photoViewHolder.getFlightCodeView().setText(code);
                photoViewHolder.getFlightCodeView().setVisibility(View.VISIBLE);
            } else {
                photoViewHolder.getFlightCodeView().setVisibility(View.GONE);
            }

            // The tag holds the last loaded path, so rebinding the same path skips the reload and
            // the view reset that displayOptions would apply first.
            String currentTag = (String) photoViewHolder.getPhotoView().getTag();
            if (currentTag == null || !currentTag.equals(item.getImageLoaderPath())) {
                ImageLoader.getInstance().displayImage(item.getImageLoaderPath(), photoViewHolder.getPhotoView(), displayOptions);
            }
            photoViewHolder.getPhotoView().setTag(item.getImageLoaderPath());

            // Fresh listeners are attached on every bind and capture this row's item and position.
            photoViewHolder.getForegroundView().setOnLongClickListener(new DeletePhotoLongClickListener(this, item, position));

            photoViewHolder.getForegroundView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                    // onItemClickListener is used without a null check, so it must be set before
                    // any row is tapped.
                    onItemClickListener.onItemClick(null, v, position);
                }
            });
        }
        return v;
    }

    /**
     * The row leaves the list first, then local removal is given removeListener, then the server
     * delete runs with no callback. The dialog callbacks, not this method, call
     * notifyDataSetChanged.
     */
    public final void removePhoto(PhotoItem item, int position) {
        remove(position);
        DataStorage.removePhoto(item, removeListener);
        AppRest.deleteTicket(item.id, null);
    }

    @Override
    public ViewHolder createViewHolder(int position, View view) {
        return new PhotoViewHolder(view);
    }

    public class PhotoViewHolder extends ViewHolder {
        public final View foregroundView;
        public final TextView createDateView;
        public final ImageView photoView;
        public final TextView flightCodeView;

        public PhotoViewHolder(View v) {
            foregroundView = v.findViewById(R.id.foreground);
            createDateView = (TextView) v.findViewById(R.id.createDate);
            photoView = (ImageView) v.findViewById(R.id.ticketPhoto);
            flightCodeView = (TextView) v.findViewById(R.id.flightCode);
        }

        public TextView getDateView() {
            return createDateView;
        }

        public TextView getFlightCodeView() {
            return flightCodeView;
        }

        public ImageView getPhotoView() {
            return photoView;
        }

        public View getForegroundView() {
            return foregroundView;
        }
    }
}
