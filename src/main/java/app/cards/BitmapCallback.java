/*
 * Declares one callback that delivers a loaded Bitmap together with an int id.
 */
package app.cards;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap, int id);
}
