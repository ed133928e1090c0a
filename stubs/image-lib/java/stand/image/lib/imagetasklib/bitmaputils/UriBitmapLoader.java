// Stand-in for the stand.image.lib image library (served nowhere): decodes the picture at a Uri,
// scaled down so that its longer side is at most about MAX_SIDE pixels.
package stand.image.lib.imagetasklib.bitmaputils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class UriBitmapLoader {

    private static final int MAX_SIDE = 1024;

    /** code is the caller's request code; it does not change the result. */
    public Bitmap loadBitmap(int code, Uri uri, Activity activity) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, activity, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, activity, options);
        if (bitmap == null) {
            throw new IOException("Not a picture: " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Uri uri, Activity activity, BitmapFactory.Options options)
            throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
