/*
 * Stand-in for ML Kit's InputImage: the bitmap to be recognized.
 */
package z4;

import android.graphics.Bitmap;

public final class ImageInput {
    public final Bitmap bitmap;

    private ImageInput(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageInput fromBitmap(Bitmap bitmap) {
        return new ImageInput(bitmap);
    }
}
