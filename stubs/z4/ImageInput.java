/*
 * Stand-in for ML Kit's InputImage: the image to be recognized (the stand-in recognizer reads the
 * window's accessibility nodes, so the bitmap itself is not kept).
 */
package z4;

import android.graphics.Bitmap;

public final class ImageInput {
    public static ImageInput fromBitmap(Bitmap bitmap) {
        return new ImageInput();
    }
}
