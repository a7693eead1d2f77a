/*
 * Stand-in for ML Kit's InputImage: the image to be recognized (the stand-in recognizer reads the
 * window's accessibility nodes, so the bitmap itself is not kept).
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public final class InputImage {
    public static InputImage fromBitmap(Bitmap bitmap) {
        return new InputImage();
    }
}
