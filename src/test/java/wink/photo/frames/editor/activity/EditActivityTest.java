/*
 * Robolectric tests for EditActivity, the screen that combines a frame with a picked or captured
 * photo, edits the photo with effects and touch gestures, and passes the framed result on. Photos
 * arrive through the options dialog: gallery or camera, each behind a runtime permission request
 * (codes 200 and 100), then CropImageActivity, whose result is handed back with receiveResult.
 * ImageUtils.thumbnailCache holds the cropped photo and ImageUtils.frameCache the framed picture
 * given to FinalActivity; both are static and reset before every test. The helpers start, option,
 * photo and pickAndCrop must run in that order, because each step reads the activity started by
 * the step before it.
 */
package wink.photo.frames.editor.activity;

import static android.Manifest.permission.*;
import static android.app.Activity.*;
import static android.view.MotionEvent.*;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import stand.image.lib.cropimage.CropImageActivity;
import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The gallery path's two permissions; the grant arrays passed to onRequestPermissionsResult
     * follow this order.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Static caches outlive an activity within the same test JVM, so both are cleared to keep
        // one test's photo or frame out of the next.
        ImageUtils.thumbnailCache = null;
        ImageUtils.frameCache = null;
        // Creates the parent folder of the crop output path so the crop screen has a folder to
        // write its result into.
        new File(AppConfig.CROP_IMAGE_PATH).getParentFile().mkdirs();
    }

    @Test
    public void showsTheDecryptedFrameOfTheIntent() throws Exception {
        // Copies love frame 1 from the test server into the frames folder as love1.png and then
        // stops the server, so the activity can only get the frame from that file on disk.
        HttpServer server = TestSupport.startServer();
        new File(AppConfig.FOLDER_PATH).mkdirs();
        try (InputStream in = new URL(AppConfig.getImageBaseUrl() + "love" + AppConfig.FRAMES_FOLDER + "1.png").openStream()) {
            Files.copy(in, new File(AppConfig.FOLDER_PATH, "love1.png").toPath(), REPLACE_EXISTING);
        }
        server.stop(0);
        Drawable frame = ((ImageView) start("love1.png").findViewById(R.id.img_bg)).getDrawable();
        // The shown bitmap must equal, pixel for pixel, the source PNG under
        // stubs/frame-server/data.
        assertTrue(BitmapFactory.decodeFile("stubs/frame-server/data/love/1.png").sameAs(((BitmapDrawable) frame).getBitmap()));
        // Without a frame name extra, no background drawable is set.
        assertNull(((ImageView) start(null).findViewById(R.id.img_bg)).getDrawable());
    }

    @Test
    public void galleryPicksAndCropsACentredSquare() throws Exception {
        EditActivity edit = start(null);
        ShadowActivity shadow = shadowOf(edit);
        option(edit, R.id.btn_galleryDL);
        assertEquals(200, shadow.getLastRequestedPermission().requestCode);
        // Clears earlier started activities so that a denial can be shown to start nothing.
        shadow.clearNextStartedActivities();
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so this grants read and denies
        // write; a single denial is enough to start no pick.
        edit.onRequestPermissionsResult(200, STORAGE, new int[] {0, -1});
        assertNull(shadow.getNextStartedActivity());

        // Grants in the shadow application as well, so permission checks agree with the
        // all-granted result that follows.
        shadowOf(edit.getApplication()).grantPermissions(STORAGE);
        edit.onRequestPermissionsResult(200, STORAGE, new int[] {0, 0});
        pickAndCrop(edit);
        Bitmap shown = shown(edit);
        assertSame(ImageUtils.thumbnailCache, shown);
        // The 40x20 pick becomes a 20x20 square: a centred crop drops 10 columns on each side.
        assertEquals("20x20", shown.getWidth() + "x" + shown.getHeight());
        // The red borders cover x below 10 and from 30 on, so a centred square spans x 10 to 29,
        // where the red channel equals x and stays under 100; a crop that kept a red border would
        // fail this.
        assertTrue(Color.red(shown.getPixel(0, 0)) < 100);
    }

    @Test
    public void cameraCropsOrDiscardsTheCapture() {
        EditActivity edit = start(null);
        ShadowActivity shadow = shadowOf(edit);
        String[] all = {CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        option(edit, R.id.btn_cameraDL);
        assertEquals(100, shadow.getLastRequestedPermission().requestCode);
        shadow.clearNextStartedActivities();
        shadowOf(edit.getApplication()).grantPermissions(all);
        edit.onRequestPermissionsResult(100, all, new int[] {0, 0, 0});
        // All permissions are granted but the device reports no camera, so only the toast appears.
        assertEquals("Sorry! Your device doesn't support Camera.", ShadowToast.getTextOfLatestToast());

        shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Runs the capture twice: RESULT_OK must lead to the crop screen for the same Uri, and
        // RESULT_CANCELED must delete that Uri through the content resolver.
        for (int result : new int[] {RESULT_OK, RESULT_CANCELED}) {
            option(edit, R.id.btn_cameraDL);
            Intent capture = shadow.getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The Uri the camera was asked to write into; both outcomes are checked against it.
            Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadow.receiveResult(capture, result, null);
            Intent crop = shadow.getNextStartedActivity();
            if (result == RESULT_OK) {
                assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
                assertEquals(photo, crop.getData());
            } else {
                assertEquals(photo, shadowOf(edit.getContentResolver()).getDeletedUris().get(0));
            }
        }
    }

    @Test
    public void dragMovesTwoFingersZoomAndRotate() throws Exception {
        // photo() loads the cropped 20x20 pick into img_main before any touch.
        ImageView photo = photo(start(null)).findViewById(R.id.img_main);
        touch(photo, ACTION_DOWN, 10, 10);
        // A one-finger drag from (10,10) to (40,50) moves the image by (30,40), so its origin maps
        // to (30,40).
        touch(photo, ACTION_MOVE, 40, 50);
        float[] origin = {0, 0};
        photo.getImageMatrix().mapPoints(origin);
        assertArrayEquals(new float[] {30, 40}, origin, 0.01f);
        // The second gesture starts with pointers at (100,100) and (200,100), 100 apart along x;
        // moving the second to (100,300) makes them 200 apart along y, so scale 2 and a 90 degree
        // turn map the unit vector (1,0) to (0,2).
        touch(photo, ACTION_DOWN, 100, 100);
        touch(photo, ACTION_POINTER_2_DOWN, 100, 100, 200, 100);
        touch(photo, ACTION_MOVE, 100, 100, 100, 300);
        float[] unit = {1, 0};
        photo.getImageMatrix().mapVectors(unit);
        assertArrayEquals(new float[] {0, 2}, unit, 0.01f);
    }

    @Test
    public void effectsEachGiveTheirOwnPicture() throws Exception {
        EditActivity edit = start(null);
        View effects = edit.findViewById(R.id.btn_effectEDIT);
        View colours = edit.findViewById(R.id.lay_coloreffectEDIT);
        View tints = edit.findViewById(R.id.lay_tinteffectEDIT);
        effects.performClick();
        // Opening effects without a photo only shows the toast.
        assertEquals("Please Choose Image", ShadowToast.getTextOfLatestToast());
        photo(edit);
        effects.performClick();
        assertTrue(colours.isShown());

        Bitmap original = ImageUtils.thumbnailCache;
        List<Bitmap> seen = new ArrayList<>(Arrays.asList(original));
        // Walks the row holding the undo button from index 1 onward; every effect button except
        // tint must give a picture unlike the original and unlike each earlier effect.
        ViewGroup row = (ViewGroup) edit.findViewById(R.id.llEffectUndo).getParent();
        for (int i = 1; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getId() != R.id.btnTintEffect) {
                row.getChildAt(i).performClick();
                for (Bitmap picture : seen) {
                    assertFalse(picture.sameAs(shown(edit)));
                }
                seen.add(shown(edit));
            }
        }
        // The original plus 14 effect pictures gives 15.
        assertEquals(15, seen.size());
        // Pressing the first effect again after all others reproduces its first picture, so each
        // effect is applied to the original rather than stacked on the last result.
        row.getChildAt(1).performClick();
        assertTrue(seen.get(1).sameAs(shown(edit)));

        edit.findViewById(R.id.btnTintEffect).performClick();
        assertTrue(tints.isShown() && !colours.isShown());
        ((ViewGroup) edit.findViewById(R.id.llTintBack).getParent()).getChildAt(1).performClick();
        int o = original.getPixel(0, 0);
        // The first tint averages each channel with pure red: a pixel (10,200,2) would become
        // (132,100,1), since (10+255)/2 is 132 in integer division.
        assertEquals(Color.rgb((Color.red(o) + 255) / 2, Color.green(o) / 2, Color.blue(o) / 2), shown(edit).getPixel(0, 0));
        edit.findViewById(R.id.llTintBack).performClick();
        assertTrue(colours.isShown() && !tints.isShown());
        edit.findViewById(R.id.llEffectUndo).performClick();
        // Undo restores the very same original bitmap object, not a copy of it.
        assertSame(original, shown(edit));
        // A second click on the effects button hides the colour panel again.
        effects.performClick();
        assertFalse(colours.isShown());
    }

    @Test
    public void confirmKeepsTheFramedPhotoForFinal() throws Exception {
        EditActivity edit = photo(start(null));
        // Declining leaves no activity started and frameCache still null.
        confirm(edit, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertNull(ImageUtils.frameCache);

        confirm(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(FinalActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        View box = edit.findViewById(R.id.rel_img);
        // Accepting stores a bitmap the size of the rel_img box in frameCache and starts
        // FinalActivity.
        assertEquals(box.getWidth(), ImageUtils.frameCache.getWidth());
        assertEquals(box.getHeight(), ImageUtils.frameCache.getHeight());
        edit.findViewById(R.id.btn_backEDIT).performClick();
        assertTrue(edit.isFinishing());
    }

    private static EditActivity start(String frame) {
        // A null intent means the activity gets no frame name at all.
        Intent intent = frame == null ? null : new Intent().putExtra(AppConfig.KEY_FRAME_NAME, frame);
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    private static void option(EditActivity edit, int button) {
        edit.findViewById(R.id.btn_optionsEDIT).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Idles the main looper so work posted by the dialog button runs before the caller checks its
     * effects.
     */
    private static void confirm(EditActivity edit, int button) {
        edit.findViewById(R.id.btn_confirmEDIT).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditActivity photo(EditActivity edit) throws Exception {
        // Permissions are granted before the option is chosen, so the gallery option goes straight
        // to the pick intent here.
        shadowOf(edit.getApplication()).grantPermissions(STORAGE);
        option(edit, R.id.btn_galleryDL);
        pickAndCrop(edit);
        return edit;
    }

    /** The gallery gives a 40x20 picture, red at the sides; the crop screen's Done is pressed. */
    private static void pickAndCrop(EditActivity edit) throws Exception {
        ShadowActivity shadow = shadowOf(edit);
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        int[] px = new int[40 * 20];
        for (int i = 0; i < px.length; i++) {
            int x = i % 40;
            // Left and right 10 columns are pure red; in between, red is x, green 200 and blue
            // i/4.
            px[i] = x < 10 || x >= 30 ? Color.RED : Color.rgb(x, 200, i / 4);
        }
        File picture = File.createTempFile("pick", ".png", edit.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(px, 40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivity();
        // The crop request must name CROP_IMAGE_PATH as its output.
        assertEquals(Uri.fromFile(new File(AppConfig.CROP_IMAGE_PATH)), crop.getParcelableExtra("output"));
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done is the second child of the second child of the crop layout's root.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
        // Returns the crop screen's own result code and intent to the editor as though the system
        // delivered them.
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Builds one MotionEvent from x, y pairs; pointer ids come from {0, 1}, so at most two
     * pointers are supported, and with one pair only id 0 is used.
     */
    private static void touch(View view, int action, float... xy) {
        PointerCoords[] at = new PointerCoords[xy.length / 2];
        for (int i = 0; i < at.length; i++) {
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.length, new int[] {0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The bitmap currently shown in img_main, the photo after any effect.
     */
    private static Bitmap shown(EditActivity edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_main)).getDrawable()).getBitmap();
    }
}
