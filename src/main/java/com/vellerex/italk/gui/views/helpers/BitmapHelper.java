package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap conversions for contact images, map markers and notification icons.
 */
public class BitmapHelper {

    /**
     * Recycles a bitmap that is not recycled yet. Null is ignored.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Measures and lays out a view that is not attached to a window at its wrapped size, then draws
     * it into a bitmap of that size, as map markers are made from inflated layouts.
     */
    public static Bitmap generateBitmapFromView(View view) {
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the image at uri, decoded at the largest power-of-two reduction that still covers the
     * requested size. Null when the uri is null or cannot be read or decoded.
     */
    public static Bitmap getBitmapFromStorageUri(Uri uri, Context context, int requiredHeight, int requiredWidth) {
        if (uri == null || context == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options, requiredHeight, requiredWidth);
        options.inJustDecodeBounds = false;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * For example a 2000 x 1000 image asked at 400 x 200 gives 4, which decodes to 500 x 250. A
     * size of 0 or less asks for the full image.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int requiredHeight, int requiredWidth) {
        int inSampleSize = 1;
        if (requiredHeight <= 0 || requiredWidth <= 0) {
            return inSampleSize;
        }
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= requiredHeight && (halfWidth / inSampleSize) >= requiredWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A circular drawable of the bitmap's centered square. Null for a null bitmap.
     */
    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap squareBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), squareBitmap);
        roundedBitmapDrawable.setCircular(true);
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn into a new bitmap of its
     * intrinsic size (1 x 1 when it has none). Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Any drawable resource, bitmap or vector, drawn through drawableToBitmap.
     */
    public static Bitmap getBitmapFromResId(Resources resources, int resId) {
        return drawableToBitmap(ResourcesCompat.getDrawable(resources, resId, null));
    }

    /**
     * Null for a null or recycled bitmap.
     */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
