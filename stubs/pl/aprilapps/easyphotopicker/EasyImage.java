/*
 * Stand-in for pl.aprilapps.easyphotopicker.EasyImage (no registry serves the library). Written
 * from the app's calls on top of Android's intents: it opens the gallery (or a chooser of gallery
 * and camera), and in onActivityResult copies the picked image into a file in the cache and hands
 * it to the callbacks, or reports a cancel or an error.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static final int REQ_PICK_PICTURE_FROM_GALLERY = 0x2B7 | 0x3000;
    public static final int REQ_SOURCE_CHOOSER = 0x2B8 | 0x3000;

    private static final String PREFS = "easy_image";
    private static final String KEY_TYPE = "type";

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    private static Intent chooserIntent(String title) {
        Intent chooser = Intent.createChooser(galleryIntent(), title);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    private static void storeType(Context context, int type) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
    }

    private static int restoreType(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_TYPE, 0);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        storeType(activity, type);
        activity.startActivityForResult(chooserIntent(chooserTitle), REQ_SOURCE_CHOOSER);
    }

    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        storeType(fragment.requireContext(), type);
        fragment.startActivityForResult(chooserIntent(chooserTitle), REQ_SOURCE_CHOOSER);
    }

    public static void openGallery(Activity activity, int type) {
        storeType(activity, type);
        activity.startActivityForResult(galleryIntent(), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    public static void openGallery(Fragment fragment, int type) {
        storeType(fragment.requireContext(), type);
        fragment.startActivityForResult(galleryIntent(), REQ_PICK_PICTURE_FROM_GALLERY);
    }

    /** Handles only the request codes of this class; other results are left to the caller. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_SOURCE_CHOOSER && requestCode != REQ_PICK_PICTURE_FROM_GALLERY) {
            return;
        }
        int type = restoreType(activity);
        boolean fromCamera = data == null || (data.getData() == null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap);
        ImageSource source = requestCode == REQ_PICK_PICTURE_FROM_GALLERY || !fromCamera ? ImageSource.GALLERY : ImageSource.CAMERA;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            File file = new File(activity.getCacheDir(), "EasyImage_" + System.currentTimeMillis() + ".jpg");
            if (data != null && data.getData() != null) {
                copy(activity, data.getData(), file);
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            } else {
                throw new IOException("No image in the result");
            }
            callbacks.onImagePicked(file, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static void copy(Context context, Uri uri, File to) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
