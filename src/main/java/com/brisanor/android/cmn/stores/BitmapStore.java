package com.brisanor.android.cmn.stores;

import android.graphics.Bitmap;

/**
 * Process-wide helper for bitmap work shared by the reader's views.
 */
public class BitmapStore {

    private static BitmapStore instance;

    protected BitmapStore() {
    }

    public static BitmapStore getInstance() {
        if (instance == null) {
            instance = new BitmapStore();
        }
        return instance;
    }

    /**
     * Scales src to fit inside width x height, keeping its aspect ratio. An edge smaller than
     * minSize is taken as minSize, so a view that is not measured yet (0 x 0) still gets a usable
     * bitmap. The result is always a new bitmap, so the caller may recycle src. May throw
     * OutOfMemoryError.
     */
    public Bitmap resizeBitmap(Bitmap src, int width, int height, int minSize) {
        int targetWidth = Math.max(width, minSize);
        int targetHeight = Math.max(height, minSize);

        // For example, 400x300 into 1080x1920 gives a scale of 2.7 and 1080x810.
        float scale = Math.min(targetWidth / (float) src.getWidth(), targetHeight / (float) src.getHeight());
        int newWidth = Math.max(1, Math.round(src.getWidth() * scale));
        int newHeight = Math.max(1, Math.round(src.getHeight() * scale));

        if (newWidth == src.getWidth() && newHeight == src.getHeight()) {
            // createScaledBitmap would hand back src itself.
            return src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
