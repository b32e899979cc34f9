/*
 * Mutable cache entry that pairs a bitmap with its last access time in milliseconds and a
 * priority. The constructor's added time seeds the access time.
 */
package app.ecm.pdfview;

import android.graphics.Bitmap;

public class BitmapCacheValue {
    public Bitmap bitmap;
    public long millisAccessed;
    public long priority;

    public BitmapCacheValue(Bitmap bitmap, long millisAdded, long priority) {
        this.bitmap = bitmap;
        this.millisAccessed = millisAdded;
        this.priority = priority;
    }
}
