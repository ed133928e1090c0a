// Stand-in for the stand.image.lib image library (served nowhere): removes an unwanted picture.
package stand.image.lib.imagetasklib.bitmaputils;

import android.content.Context;
import android.net.Uri;

public final class ImageFileHelper {

    private ImageFileHelper() {
    }

    /** Deletes the media-store entry at uri; a null uri is ignored. */
    public static void discardImage(Context context, Uri uri) {
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
