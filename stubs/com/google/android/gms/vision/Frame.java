package com.google.android.gms.vision;

import android.graphics.Bitmap;

/** Stand-in for Google Play Services Vision's frame (not served by any registry): one bitmap. */
public class Frame {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
