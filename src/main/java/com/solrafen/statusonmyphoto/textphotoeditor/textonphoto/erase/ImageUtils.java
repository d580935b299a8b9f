/*
 * Loads image files as bitmaps whose longer side is capped at a size given in dp, with their EXIF
 * rotation applied, and rescales bitmaps to a target box. loadBitmap converts 480 dp to pixels.
 * decodeScaled then reads only the bounds, picks an integer sample size with computeSampleSize,
 * decodes, and merges a downscale from computeScaledOptions with the rotation from
 * readExifRotation into one matrix. If this path throws, the image is read through MediaStore
 * instead.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.erase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;

public class ImageUtils {

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. A missing tag, an unreadable
     * file or an unparsable value gives 0, and so does any other orientation value, since it falls
     * to the default case.
     */
    private static int readExifRotation(String path) {
        try {
            final ExifInterface exif = new ExifInterface(path);
            final String orientation = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            int rotation;
            if (TextUtils.isEmpty(orientation)) {
                rotation = 0;
            } else {
                switch (Integer.parseInt(orientation)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        rotation = 0;
                        break;
                }
            }
            return rotation;
        } catch (final Exception e) {
            return 0;
        }
    }

    @Nullable
    public static Bitmap loadBitmap(String path, Context context) {
        Bitmap decodeScaled = null;
        try {
            // At density 3.0, 480 dp becomes 1440 px.
            decodeScaled = decodeScaled(path, dpToPx(context, 480));
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when decoding by file path throws, for example when decodeFile returns null
            // and getWidth then fails. The path is parsed as a Uri and read at full size, with no
            // scaling or rotation. If this also fails, null is returned.
            try {
                decodeScaled = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(path));
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        return decodeScaled;
    }

    private static Bitmap decodeScaled(String path, int maxDim)
            throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        sampleOptions.inSampleSize = computeSampleSize(options.outWidth, options.outHeight,
                maxDim);
        Bitmap bitmap = BitmapFactory.decodeFile(path, sampleOptions);
        final Matrix m = new Matrix();
        // Sampling can only divide by an integer, so a remaining scale brings the longer side to
        // exactly maxDim. For example, 4000x3000 sampled by 2 gives 2000x1500, and a factor of
        // 1440/2000 = 0.72 then yields 1440x1080.
        if (bitmap.getWidth() > maxDim || bitmap.getHeight() > maxDim) {
            final BitmapFactory.Options scaledOptions = computeScaledOptions(bitmap.getWidth(), bitmap.getHeight(),
                    maxDim);
            m.postScale(
                    scaledOptions.outWidth / (float) bitmap.getWidth(),
                    scaledOptions.outHeight / (float) bitmap.getHeight());
        }
        // The rotation is appended after the scale, so the scale is worked out from the unrotated
        // width and height.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.DONUT) {
            final int rotation = readExifRotation(path);
            if (rotation != 0) {
                m.postRotate(rotation);
            }
        }

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                m, true);
        return bitmap;
    }

    /**
     * Returns, in outWidth and outHeight, the size at which the longer side equals minLongerSize,
     * rounded to the nearest pixel; a square uses its width. It can enlarge as well as shrink,
     * although decodeScaled calls it only for oversized bitmaps.
     */
    private static BitmapFactory.Options computeScaledOptions(int width, int height,
                                                              int minLongerSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        final float factor;
        if (width > height) {
            factor = minLongerSize / (float) width;
        } else if (height > width) {
            factor = minLongerSize / (float) height;
        } else {
            factor = minLongerSize / (float) width;
        }
        options.outWidth = (int) (width * factor + 0.5f);
        options.outHeight = (int) (height * factor + 0.5f);
        return options;
    }

    /**
     * Finds the largest i with i * longestSizeWanted not above the longer side, and never returns
     * less than 1. For example, 4000 and 1440 give 2, because 3 * 1440 = 4320 exceeds 4000; an
     * image smaller than the wanted size gives 1.
     */
    private static int computeSampleSize(int width, int height,
                                         int longestSizeWanted) {
        final int maxSize = Math.max(width, height);
        int sampleSize = Integer.MAX_VALUE;
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            if (i * longestSizeWanted > maxSize) {
                sampleSize = i - 1;
                break;
            }
        }
        return sampleSize > 0 ? sampleSize : 1;
    }

    /**
     * When the bitmap is larger than the box in one direction, it is fitted while keeping its
     * aspect ratio: 2000x1000 into 1000x800 gives a scaled height of 500, so 1000x500. When it
     * already fits, it is scaled to the wanted width if widthRatio exceeds 0.75, to the wanted
     * height if heightRatio exceeds 1.5, and to the wanted width otherwise, which can enlarge it.
     * Scaling is unfiltered and the sizes are truncated.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth,
                                     int wantedHeight) {
        float fHeight = wantedHeight;
        float fWidth = wantedWidth;
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();
        final float widthRatio = bitmapWidth / bitmapHeight;
        final float heightRatio = bitmapHeight / bitmapWidth;
        if (bitmapWidth > fWidth) {
            float scaledHeight = fWidth * heightRatio;
            if (scaledHeight > fHeight) {
                fWidth = fHeight * widthRatio;
            } else {
                fHeight = scaledHeight;
            }
        } else if (bitmapHeight > fHeight) {
            float scaledWidth = fHeight * widthRatio;
            if (scaledWidth > fWidth) {
                fHeight = fWidth * heightRatio;
            } else {
                fWidth = scaledWidth;
            }
        } else if (widthRatio > 0.75f) {
            fHeight = fWidth * heightRatio;
        } else if (heightRatio > 1.5f) {
            fWidth = fHeight * widthRatio;
        } else {
            fHeight = fWidth * heightRatio;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) fWidth, (int) fHeight,
                false);
    }

    /**
     * Uses the system-wide display density, not the context's own resources, and truncates the
     * product.
     */
    public static int dpToPx(Context context, int dp) {
        final float density = context.getResources().getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
