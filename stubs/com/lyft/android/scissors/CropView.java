/*
 * Stand-in for com.lyft.android.scissors.CropView (no registry serves the library). Written from
 * the app's calls on top of ImageView: it shows a bitmap that a drag pans and a pinch zooms under
 * a centred viewport of the given width/height ratio (the area outside is dimmed), and
 * extensions().crop()...into(file) writes the part of the bitmap inside the viewport to the file.
 */
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CropView extends ImageView {

    private Bitmap bitmap;
    private float viewportRatio = 1f;
    private final Matrix matrix = new Matrix();
    private final Paint dim = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean fitted;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        dim.setColor(0x99000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepViewportCovered();
                return true;
            }
        });
    }

    public void setViewportRatio(float ratio) {
        viewportRatio = ratio > 0 ? ratio : 1f;
        fitted = false;
        invalidate();
    }

    public float getViewportRatio() {
        return viewportRatio;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        fitted = false;
        super.setImageBitmap(bm);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** The viewport: the largest rectangle of the ratio centred in the view. */
    public RectF getViewport() {
        float w = getWidth(), h = getHeight();
        float vw = w, vh = w / viewportRatio;
        if (vh > h) {
            vh = h;
            vw = h * viewportRatio;
        }
        return new RectF((w - vw) / 2f, (h - vh) / 2f, (w + vw) / 2f, (h + vh) / 2f);
    }

    private void fit() {
        if (fitted || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF viewport = getViewport();
        float scale = Math.max(viewport.width() / bitmap.getWidth(), viewport.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewport.centerX() - bitmap.getWidth() * scale / 2f, viewport.centerY() - bitmap.getHeight() * scale / 2f);
        setImageMatrix(matrix);
        fitted = true;
    }

    /** Keeps the image at least as large as the viewport and covering it. */
    private void keepViewportCovered() {
        if (bitmap == null) {
            return;
        }
        RectF viewport = getViewport();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float minScale = Math.max(viewport.width() / image.width(), viewport.height() / image.height());
        if (minScale > 1f) {
            matrix.postScale(minScale, minScale, viewport.centerX(), viewport.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        float dx = 0, dy = 0;
        if (image.left > viewport.left) dx = viewport.left - image.left;
        if (image.right < viewport.right) dx = viewport.right - image.right;
        if (image.top > viewport.top) dy = viewport.top - image.top;
        if (image.bottom < viewport.bottom) dy = viewport.bottom - image.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fit();
        super.onDraw(canvas);
        RectF v = getViewport();
        canvas.drawRect(0, 0, getWidth(), v.top, dim);
        canvas.drawRect(0, v.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, v.top, v.left, v.bottom, dim);
        canvas.drawRect(v.right, v.top, getWidth(), v.bottom, dim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepViewportCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        return true;
    }

    /** The part of the bitmap under the viewport, or null when no bitmap is set. */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        fit();
        RectF viewport = getViewport();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF src = new RectF(viewport);
        inverse.mapRect(src);
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        if (right <= left || bottom <= top) {
            return Bitmap.createBitmap(bitmap);
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    public Extensions extensions() {
        return new Extensions(this);
    }

    public static class Extensions {
        private final CropView cropView;

        Extensions(CropView cropView) {
            this.cropView = cropView;
        }

        public CropRequest crop() {
            return new CropRequest(cropView);
        }
    }

    public static class CropRequest {
        private final CropView cropView;
        private int quality = 100;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        CropRequest(CropView cropView) {
            this.cropView = cropView;
        }

        public CropRequest quality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Crops now and writes the result; the future holds any write failure. */
        public Future<Void> into(final File file) {
            final Bitmap cropped = cropView.crop();
            FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (cropped == null) {
                        throw new IllegalStateException("No image to crop");
                    }
                    try (OutputStream out = new FileOutputStream(file)) {
                        cropped.compress(format, quality, out);
                    }
                    return null;
                }
            });
            // Runs the write at once on the calling thread, so the returned future is already done
            // when `into()` returns. The Scissors library instead hands the write to a background
            // executor. Any failure, including the missing-image case above, only surfaces when
            // `get()` is called on the future.
            task.run();
            return task;
        }
    }
}
