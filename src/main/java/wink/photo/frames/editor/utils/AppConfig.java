/*
 * Gathers the constants shared across the app: builders for server addresses, the POST access
 * parameter, the JSON keys of the category API, the URL parts of frame images, the frame file key
 * and the storage paths. SERVER_BASE_URL is the only field that is not final. getCategoryUrl and
 * getImageBaseUrl read it on every call, so changing it affects every later request.
 */
package wink.photo.frames.editor.utils;

import android.os.Environment;

import java.io.File;

/**
 * Constants of the app: server addresses, JSON keys, folders and the key of the frame files.
 */
public class AppConfig {
    /**
     * Base URL of the frames server. It points at this machine; a test may point it elsewhere.
     */
    public static String SERVER_BASE_URL = "http://localhost:8080/";

    // POST parameter that the category API checks
    public static final String ACCESS_KEY = "access_key";
    public static final String ACCESS_VALUE = "wink_frames_access";

    // JSON keys of the category API
    public static final String SUCCESS_KEY = "success";
    public static final String DATA_KEY = "data";
    public static final String CATEGORY_ID_KEY = "id";
    public static final String CATEGORY_NAME_KEY = "name";
    public static final String ALIAS_NAME_KEY = "alias";
    public static final String COUNT_KEY = "count";

    // Image URLs are getImageBaseUrl() + alias + folder + number + PNG_EXTENSION
    public static final String THUMBS_FOLDER = "/thumbs/";
    public static final String FRAMES_FOLDER = "/frames/";
    /**
     * For alias cats and number 3, a thumbnail URL is getImageBaseUrl() + cats/thumbs/3.png.
     */
    public static final String PNG_EXTENSION = ".png";

    public static final String KEY_FRAME_NAME = "frame_name";

    // AES key of the frame files that the server sends and DownloadTask saves unchanged
    public static final String FRAME_KEY = "WinkFramesKey016";

    // Downloaded frames
    public static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + File.separator + "WinkFrames" + File.separator;
    // Crop output, appended to the external storage directory
    public static final String HIDDEN_FOLDER = File.separator + ".WinkFramesTemp";
    /**
     * HIDDEN_FOLDER's leading separator joins it to the storage root, and the dot at the start of
     * its name keeps the folder out of normal listings.
     */
    public static final String CROP_IMAGE_PATH = Environment.getExternalStorageDirectory() + HIDDEN_FOLDER + File.separator + "crop.jpg";
    // Folder under external storage of the finished pictures
    public static final String APP_NAME = "Wink Photo Frames";

    public static final String SHARE_TEXT = "Made with Wink Photo Frames: https://play.google.com/store/apps/details?id=wink.photo.frames.editor";
    public static final String DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=Wink+Photo+Frames";

    public static String getCategoryUrl() {
        // Built on every call, so it always follows the current SERVER_BASE_URL.
        return SERVER_BASE_URL + "api/categories";
    }

    public static String getImageBaseUrl() {
        // Ends with a slash, so an alias is added straight after it.
        return SERVER_BASE_URL + "images/";
    }
}
