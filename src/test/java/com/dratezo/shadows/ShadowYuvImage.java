/*
 * Only NV21 images are converted; for any other format compressToJpeg returns false and writes
 * nothing. The rectangle is given in image coordinates, while the bitmap built from it is
 * rect-sized, so its pixel (0, 0) is the image's (rect.left, rect.top).
 */
package com.dratezo.shadows;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/** Robolectric's native graphics cannot compress a YuvImage: turns the NV21 rectangle into a bitmap and compresses that. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        if (image.getYuvFormat() != ImageFormat.NV21) {
            return false;
        }
        byte[] yuv = image.getYuvData();
        int width = image.getWidth();
        int frame = width * image.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                // Each 2x2 block shares one V, U byte pair after the luma plane; y / 2 picks the
                // chroma row and x & ~1 rounds x down to even, so pixels 4 and 5 of a row read the
                // same pair. Rows are read at a stride of the image width.
                int uv = frame + (y / 2) * width + (x & ~1);
                float luma = yuv[y * width + x] & 0xff;
                float v = (yuv[uv] & 0xff) - 128;
                float u = (yuv[uv + 1] & 0xff) - 128;
                // Example: luma 100, V byte 148 (v = 20) and U byte 128 give r 128, g 86, b 100;
                // with both chroma bytes at 128 the pixel stays gray at its luma.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        // Rounds, then limits to 0..255: 300.4 gives 255, -3.2 gives 0, 127.5 gives 128.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
