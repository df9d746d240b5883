package co.garrivio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for chat thumbnails.
 */
public class ImageUtil {

    /**
     * Longer side, in pixels, of an image thumbnail.
     */
    private static final int THUMBNAIL_MAX_DIMENSION = 200;
    /**
     * JPEG quality of an image thumbnail, the same as video thumbnails are sent with.
     */
    private static final int THUMBNAIL_QUALITY = 20;

    /**
     * The bitmap as JPEG bytes at the given quality (0 to 100).
     */
    public static byte[] getCompressedBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Decodes the image file, scales it so its longer side is at most 200 px and returns it as
     * Base64 JPEG text. Returns null when the file cannot be decoded.
     */
    public static String getBaseEncoded_ThumbnailImage(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        // decode at a power-of-two reduction first, so a large photo is never loaded whole
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= THUMBNAIL_MAX_DIMENSION) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longerSide = Math.max(width, height);
        if (longerSide > THUMBNAIL_MAX_DIMENSION) {
            float scale = (float) THUMBNAIL_MAX_DIMENSION / longerSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        return Base64.encodeToString(getCompressedBytes(bitmap, THUMBNAIL_QUALITY), Base64.DEFAULT);
    }
}
