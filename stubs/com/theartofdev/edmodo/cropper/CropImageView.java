// Stand-in for the image cropping view (com.theartofdev.edmodo.cropper), which is not served.
// A small working view: it loads a picture off the main thread, turns it by right angles, marks
// the centred square and crops the shown picture to that square.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    /** Longest side a picture is decoded to; larger pictures are downsampled. */
    private static final int MAX_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint();
    private final RectF frame = new RectF();
    private Bitmap original;
    private Bitmap shown;
    private int degrees;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding ignores the picture's EXIF orientation, which the library applies when
                // it loads a picture.
                final Bitmap bitmap = decode(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A picture that fails to load leaves null here and is only logged, while
                        // the library reports load errors through its
                        // OnSetImageUriCompleteListener.
                        original = bitmap;
                        degrees = 0;
                        show(bitmap);
                    }
                });
            }
        }).start();
    }

    public void rotateImage(int degrees) {
        if (original == null) return;
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
        Matrix matrix = new Matrix();
        matrix.postRotate(this.degrees);
        show(Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true));
    }

    /**
     * This always crops to the centred square of the shown picture, while the library crops to the
     * crop window, which the user can move and resize.
     */
    public void getCroppedImageAsync() {
        final Bitmap source = shown;
        if (source == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int side = Math.min(source.getWidth(), source.getHeight());
                final Bitmap cropped = Bitmap.createBitmap(source,
                        (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onCropImageComplete(CropImageView.this, new CropResult(cropped));
                    }
                });
            }
        }).start();
    }

    private void show(Bitmap bitmap) {
        shown = bitmap;
        setImageBitmap(bitmap);
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e("CropImageView", "Cannot load " + uri, e);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) return;
        // The square that getCroppedImageAsync keeps, drawn where the picture is shown.
        frame.set(getDrawable().getBounds());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        float half = Math.min(frame.width(), frame.height()) / 2;
        canvas.drawRect(frame.centerX() - half, frame.centerY() - half,
                frame.centerX() + half, frame.centerY() + half, framePaint);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
