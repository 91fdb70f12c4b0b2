// Local stand-in for the SimpleCropView library: only the members this app calls.
// It is not the library itself. Fixed frame: the largest centred square of the image.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private int overlayColor = 0xAA000000;
    private int frameColor = 0xFFFFFFFF;
    private int handleColor = 0xFFFFFFFF;
    private int guideColor = 0xAAFFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF img = new RectF();
    private final RectF frame = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Image rect as displayed, in view coordinates.
        img.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(img);
        img.offset(getPaddingLeft(), getPaddingTop());
        // The frame is always the largest centred square of the image and cannot be moved or
        // resized in this stub, unlike the SimpleCropView library, where the user drags the frame
        // and its handles.
        float side = Math.min(img.width(), img.height());
        float l = img.centerX() - side / 2, t = img.centerY() - side / 2;
        frame.set(l, t, l + side, t + side);

        // Overlay outside the frame (within the image).
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawRect(img.left, img.top, img.right, frame.top, paint);
        canvas.drawRect(img.left, frame.bottom, img.right, img.bottom, paint);
        canvas.drawRect(img.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, img.right, frame.bottom, paint);

        float dp = getResources().getDisplayMetrics().density;
        // Guide lines at thirds.
        paint.setColor(guideColor);
        paint.setStrokeWidth(dp);
        for (int i = 1; i <= 2; i++) {
            float x = frame.left + side * i / 3, y = frame.top + side * i / 3;
            canvas.drawLine(x, frame.top, x, frame.bottom, paint);
            canvas.drawLine(frame.left, y, frame.right, y, paint);
        }
        // Frame outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(frameColor);
        paint.setStrokeWidth(2 * dp);
        canvas.drawRect(frame, paint);
        // Square handles at the corners.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(handleColor);
        float h = 5 * dp;
        float[] xs = {frame.left, frame.right}, ys = {frame.top, frame.bottom};
        for (float x : xs) {
            for (float y : ys) {
                canvas.drawRect(x - h, y - h, x + h, y + h, paint);
            }
        }
    }

    /** The largest centred square of the bitmap, in its own pixels; null if none. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), hgt = bitmap.getHeight();
        int side = Math.min(w, hgt);
        // This stub always returns that centred square, e.g. a 400x300 bitmap gives the 300x300
        // region starting at x=50, y=0, while the library crops to the frame the user set.
        return Bitmap.createBitmap(bitmap, (w - side) / 2, (hgt - side) / 2, side, side);
    }
}
