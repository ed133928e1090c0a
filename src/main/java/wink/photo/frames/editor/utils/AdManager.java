/*
 * Gives an activity a download check; canDownload is true exactly when NetworkChecker reports a
 * connected network.
 */
package wink.photo.frames.editor.utils;

import android.app.Activity;

/**
 * Decides whether a frame download can start.
 */
public class AdManager {
    private Activity activity;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    public boolean isNetworkAvailable() {
        return new NetworkChecker(activity).isConnected();
    }

    /**
     * A download can start when the network is there.
     */
    public boolean canDownload() {
        return isNetworkAvailable();
    }
}
