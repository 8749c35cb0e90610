/*
 * Lets the user flip and rotate a photo and then returns the edited copy. onCreate decodes the
 * photoData byte extra and shows it under the namePhoto title. Each edit reads the bitmap
 * currently shown, builds a transformed copy with a Matrix and displays it, so edits accumulate.
 * okClick re-encodes the current bitmap as JPEG and returns it with RESULT_OK; cancelClick returns
 * RESULT_CANCELED with no data.
 */
package com.ik.flightherolib.info.flights;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.io.ByteArrayOutputStream;

public class ImageManipulationActivity extends BaseFragmentActivity {

    // Data
    public LocaleController localeController;
    public String photoName;

    // Views
    public ImageView imageView;

    public void cancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Mirrors top to bottom: scaling y by -1 reflects the image and the translation by its height
     * moves it back into place, so a 100x50 image keeps its size and row 0 ends up as row 49.
     */
    public void flipX(View view) {
        Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        matrix.postTranslate(0, bmp.getHeight());
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        imageView.setImageBitmap(result);
    }

    /**
     * Mirrors left to right, with the width translation playing the same role as the height
     * translation in flipX.
     */
    public void flipY(View view) {
        Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bmp.getWidth(), 0);
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        imageView.setImageBitmap(result);
    }

    public void okClick(View view) {
        Bitmap tempBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG is lossy, so every pass through this activity loses some detail, even at quality
        // 90.
        tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        Intent imIntent = new Intent(this, FlightTicketsPhotosFragment.class);
        // The same extra keys as the incoming intent are used, so the caller reads the result the
        // way it wrote the request.
        imIntent.putExtra("photoData", baos.toByteArray());
        imIntent.putExtra("namePhoto", photoName);
        setResult(RESULT_OK, imIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localeController = new LocaleController(this);
        setContentView(R.layout.activity_image_manipulation);

        Intent intent = getIntent();
        // The caller must supply photoData; without it byteArray is null and byteArray.length
        // throws a NullPointerException.
        byte[] byteArray = intent.getByteArrayExtra("photoData");
        photoName = intent.getStringExtra("namePhoto");
        this.setTitle(photoName);
        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        imageView = (ImageView) findViewById(R.id.image_manipulation_iv);
        imageView.setImageBitmap(bmp);
        imageView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPrepareToolBar(Toolbar toolBar) {
        super.onPrepareToolBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The back action finishes without calling setResult, so the caller receives
                // RESULT_CANCELED.
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        localeController.onResume();
    }

    public void rotateCcw(View view) {
        Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // A quarter turn swaps the dimensions, and createBitmap sizes the output to the rotated
        // bounds, so 400x300 becomes 300x400.
        matrix.setRotate(-90.0f);
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        imageView.setImageBitmap(result);
    }

    public void rotateCw(View view) {
        Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Matrix matrix = new Matrix();
        // This is the clockwise counterpart of rotateCcw, and it swaps width and height the same
        // way.
        matrix.setRotate(90.0f);
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        imageView.setImageBitmap(result);
    }
}
