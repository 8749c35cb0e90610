/*
 * Keeps the ticket photo lists of one flight, or of photos with no flight, in step with the files
 * on storage and with the views that show them. A photo is requested in onPhotoUpload and comes
 * back through onActivityResult. There savePhotoToSdCard copies it into the flight's ticket
 * folder, records it in DataStorage and puts it at the top of the lists through addPhoto. For a
 * logged-in user it is then sent with AppRest.sendTicket. HelpDirTask reloads the whole list from
 * DataStorage in the background. The adapters, flight item and empty view are shared public
 * fields, and updateEmptyView must run after any list change so the adapters redraw and the empty
 * view matches.
 */
package com.ik.flightherolib.phantoms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.TicketsPhotoAdapter;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.DataFilesUtil;
import com.ik.flightherolib.utils.DataStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class TicketPhantom {

    public static final int MAX_IMAGE_WIDTH_OR_HEIGHT = 410;

    public static final int GALLERY_KITKAT_INTENT_CALLED = 101;

    public static final int MANIPULATE_IMAGE = 108;
    public static final String MODE_KEY = "mode";
    public static final int REQ_CODE = 15;
    public static final int UPLOAD_IMAGE = 108;


    /**
     * identifiedAdapter is only stored and returned here. unidentifiedAdapter also receives new
     * photos and drives the empty view, but only while flightItem is null.
     */
    public TicketsPhotoAdapter identifiedAdapter, unidentifiedAdapter, allAdapter;
    /**
     * May be null; a null flight item makes addPhoto and updateEmptyView work on
     * unidentifiedAdapter as well as allAdapter.
     */
    public FlightItem flightItem;
    public View emptyView;


    /**
     * Only the all-photos adapter is set here; the other two adapters and the empty view come from
     * their setters.
     */
    public TicketPhantom(FlightItem flightItem, TicketsPhotoAdapter adapterAll) {
        this.flightItem = flightItem;
        allAdapter = adapterAll;
    }



    public TicketsPhotoAdapter getAdapterAll() {
        return allAdapter;
    }

    public void setAdapterAll(TicketsPhotoAdapter adapterAll) {
        allAdapter = adapterAll;
    }

    public TicketsPhotoAdapter getAdapterIdentified() {
        return identifiedAdapter;
    }

    public void setAdapterIdentified(TicketsPhotoAdapter adapterIdentified) {
        identifiedAdapter = adapterIdentified;
    }

    public TicketsPhotoAdapter getAdapterUnidentified() {
        return unidentifiedAdapter;
    }

    public void setAdapterUnidentified(TicketsPhotoAdapter adapterUnidentified) {
        unidentifiedAdapter = adapterUnidentified;
    }

    /**
     * Refreshes at once so the new view's visibility matches the current list contents.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /**
     * The list's adapter must be a TicketsPhotoAdapter, otherwise the cast throws
     * ClassCastException.
     */
    public void setOnItemClickListener(AbsListView list, ControlAdapter.OnItemClickListener listener) {
        ((TicketsPhotoAdapter) list.getAdapter()).setOnItemClickListener(listener);
    }


    public void onPhotoUpload(final Fragment fragment) {

        // The chosen image arrives later in onActivityResult, so the hosting fragment must forward
        // its activity results there.
        EasyImage.openChooserWithGallery(fragment, FlightHero.getInstance().getString(R.string.select_source), 0);
    }

    public void onActivityResult(final Fragment fragment, int requestCode, int resultCode, Intent data) {
        EasyImage.handleActivityResult(requestCode, resultCode, data, fragment.getActivity(), new EasyImage.Callbacks() {
            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // savePhotoToSdCard also records the photo and adds it to the lists, so the local
                // copy is kept even for a logged-out user. The upload runs only when the copy
                // succeeded and a user is logged in; when no flight is set, a new FlightItem is
                // sent in its place.
                File img = savePhotoToSdCard(imageFile, getPhotoName());
                if (img != null && GlobalUser.getInstance().isLoggedIn()) {
                    AppRest.sendTicket(img, getFlightItem(TicketPhantom.this) != null ? getFlightItem(TicketPhantom.this) : new FlightItem(), null);
                }
            }

            // Picker errors and cancellations are ignored, so nothing is saved or sent.
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {

            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {

            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    public static String getPhotoName() {
        // hh is the 12-hour field and there is no AM/PM marker, so the name is foto, then day,
        // month, year and a 12-hour time to the second, then .jpg.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyyhhmmss");
        Date mtime = new Date();
        return "foto" + df.format(mtime) + ".jpg";
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a
     * power-of-two inSampleSize. Returns null when f is null, when the file cannot be opened or
     * read, or when decoding runs out of memory, because those errors are swallowed.
     */
    public static Bitmap decodeFile(File f, int requiredSize) {
        FileInputStream inStream = null;
        Bitmap bitmap = null;
        if(f == null) {
            return null;
        }
        try {
            BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            sizeOptions.inJustDecodeBounds = true;

            inStream = new FileInputStream(f);
            BitmapFactory.decodeStream(inStream, null, sizeOptions);

            int scale = 1;
            int width = sizeOptions.outWidth;
            int height = sizeOptions.outHeight;
            // Halves while both halves stay at least requiredSize. Example with 1640x1230 and 410:
            // this gives 820x615 with scale 2, then 615/2=307 is below 410 and the loop stops, so
            // inSampleSize is 2 and the bitmap is about 820x615.
            while (true) {
                if (((width / 2 < requiredSize)) || (height / 2 < requiredSize)) {
                    break;
                }
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            inStream.close();

            // A fresh stream is opened because the bounds pass has already read through the first
            // one.
            inStream = new FileInputStream(f);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(inStream, null, options);
            inStream.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError ex) {

        } finally {
            // Closes the stream when an exception interrupted either pass before its own close.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {

                }
            }
        }

        return bitmap;
    }

    /**
     * Copies fileImg into the flight's ticket folder as partPath, records it in DataStorage and
     * adds it to the lists. Returns the target file, or null when the copy fails.
     */
    public File savePhotoToSdCard(File fileImg, String partPath) {

        // The copy keeps partPath as its file name inside the folder Router returns for this
        // object's flightItem.
        File sdPath = Router.getFlightTicketsImageFolder(flightItem);
        File partImg = new File(sdPath, partPath);

        try {
            DataFilesUtil.copy(fileImg, partImg);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {

        }

        // This runs only when the copy succeeded.
        addPhoto(DataStorage.saveNewPhoto(flightItem, partPath));

        return partImg;
    }

    // do zapisu w katalogu
    public static void savePhotoToSdCard(Bitmap bitmap, String partPath, FlightItem item) {
        // Writes the bitmap as PNG, where the quality of 100 has no effect because PNG is
        // lossless. Failures are only printed, and the caller gets no result to check.
        File sdPath = Router.getFlightTicketsImageFolder(item);
        File partImg = new File(sdPath, partPath);

        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(partImg);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public static FlightItem getFlightItem(TicketPhantom ticketPhantom) {
        return ticketPhantom.flightItem;
    }

    public static View getEmptyView(TicketPhantom ticketPhantom) {
        return ticketPhantom.emptyView;
    }

    /**
     * New photos go to index 0 so the newest shows first, and the all list is created if it is
     * missing. The unidentified list gets the photo only while no flight is set.
     */
    public final void addPhoto(PhotoItem photoItem) {

        if (allAdapter != null) {
            if (allAdapter.getItemsList() == null) {
                allAdapter.setItemsList(new ArrayList<PhotoItem>());
            }
            allAdapter.getItemsList().add(0, photoItem);
        }

        if (flightItem == null && unidentifiedAdapter != null) {
            unidentifiedAdapter.getItemsList().add(0, photoItem);
        }

        updateEmptyView();
    }

    public static TicketsPhotoAdapter getAllAdapter(TicketPhantom ticketPhantom) {
        return ticketPhantom.allAdapter;
    }

    public final void updateEmptyView() {


        if (allAdapter != null) {
            allAdapter.notifyDataSetChanged();

            if (emptyView != null) {
                emptyView.setVisibility(allAdapter.getItemsList().isEmpty()? View.VISIBLE : View.GONE);
            }
        }

        // When both blocks run, the unidentified list is checked last, so its emptiness decides
        // the empty view's final visibility.
        if (flightItem == null && unidentifiedAdapter != null) {
            unidentifiedAdapter.notifyDataSetChanged();

            if (emptyView != null) {
                emptyView.setVisibility(unidentifiedAdapter.getItemsList().isEmpty()? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Reads the flight's photos from DataStorage off the main thread and sorts them with
     * PhotoItem's date comparator. It then replaces the all-photos list contents on the main
     * thread.
     */
    public class HelpDirTask extends AsyncTask<Void, Void, Void> {
        public List<PhotoItem> photos;

        @Override
        public Void doInBackground(Void... unused) {
            try {
                photos = DataStorage.getPhotos(getFlightItem(TicketPhantom.this));
                Collections.sort(photos, PhotoItem.getCompareByDate());

            } catch (Exception e) {
                // A failure in getPhotos leaves photos null, and a failure in sort leaves them
                // unsorted; onPostExecute handles both cases.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Clearing before adding makes this a full replace rather than a merge, so the list
            // ends up holding exactly what DataStorage returned. When photos is null, the list
            // stays empty and the empty view is shown.
            TicketPhantom.getAllAdapter(TicketPhantom.this).getItemsList().clear();
            if (photos != null) {
                TicketPhantom.getAllAdapter(TicketPhantom.this).getItemsList().addAll(photos);
            }
            TicketPhantom.getAllAdapter(TicketPhantom.this).notifyDataSetChanged();

            if (TicketPhantom.getEmptyView(TicketPhantom.this) != null) {
                TicketPhantom.getEmptyView(TicketPhantom.this).setVisibility(TicketPhantom.getAllAdapter(TicketPhantom.this).getItemsList().isEmpty()? View.VISIBLE : View.GONE);
            }
        }

    }
}
