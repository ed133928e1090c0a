/*
 * Robolectric tests for the saved-pictures grid (CreationActivity) and the full-screen viewer
 * (CreationViewActivity) it opens. Each test writes JPEG files into the app folder on shadowed
 * external storage, builds the grid, taps a cell and starts a new viewer with the intent that tap
 * produced, so the viewer sees exactly the files the grid listed. The helpers chain in that order:
 * savePictures, then tapCell, then openViewer, after which counter and shownPicture read the
 * viewer's state. CreationViewActivity.files is a static array shared across activity instances;
 * tests read it directly and one test sets it to null.
 */
package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class CreationActivityTest {
    /**
     * The app's picture folder under the shadowed external storage; setUp creates it before each
     * test, and both the grid and the viewer read from it.
     */
    private File folder;

    @Before
    public void setUp() {
        // Storage must read as mounted, otherwise the viewer takes the no-storage path that
        // viewerWithoutStorageSaysSoAndCloses checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), AppConfig.APP_NAME);
        folder.mkdirs();
    }

    /**
     * Writes count JPEGs named frame_0.jpg, frame_1.jpg and so on, each 40 pixels wide and 10
     * pixels taller than the last (10, 20, 30 for a count of 3), so every file has its own aspect
     * ratio for the viewer test to recognise.
     */
    private void savePictures(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 10 + 10 * i, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(new File(folder, "frame_" + i + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        }
    }

    /**
     * Builds a fresh grid so it lists the folder as it is at this moment, clicks the cell at
     * position and returns the intent the click started, or null if none was started.
     */
    private Intent tapCell(int position) {
        CreationActivity grid = Robolectric.buildActivity(CreationActivity.class).setup().get();
        GridView gridView = grid.findViewById(R.id.grid_creation);
        // The child view at that index is passed, and position is used as both the adapter
        // position and the row id.
        gridView.performItemClick(gridView.getChildAt(position), position, position);
        return shadowOf(grid).getNextStartedActivity();
    }

    /**
     * Pictures are saved before tapCell builds the grid; saving afterwards would leave the grid,
     * and so the intent, without them.
     */
    private CreationViewActivity openViewer(int count, int position) throws Exception {
        savePictures(count);
        return Robolectric.buildActivity(CreationViewActivity.class, tapCell(position)).setup().get();
    }

    /**
     * The counter reads "current/total" with current counting from 1, so position 1 of 3 shows
     * "2/3".
     */
    private String counter(CreationViewActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.lbl_count)).getText().toString();
    }

    @Test
    public void gridListsFolderAndTapOpensViewer() throws Exception {
        ActivityController<CreationActivity> controller = Robolectric.buildActivity(CreationActivity.class).setup();
        GridView gridView = controller.get().findViewById(R.id.grid_creation);
        View empty = controller.get().findViewById(R.id.txt_nocreation);
        // The first build happens before any file exists, so the adapter is empty and the empty
        // label is visible.
        assertEquals(0, gridView.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        savePictures(3);
        // Pausing and resuming the same controller must make the grid reread the folder, since no
        // new activity is built here.
        controller.pause().resume();
        assertEquals(3, gridView.getAdapter().getCount());
        assertEquals(View.GONE, empty.getVisibility());

        Intent intent = tapCell(2);
        // The expected paths follow listFiles order, and the filepath extra has to match them
        // element by element.
        File[] files = folder.listFiles();
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        assertEquals(CreationViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("position", -1));
        assertArrayEquals(paths, intent.getStringArrayExtra("filepath"));
        assertEquals(3, intent.getIntExtra("size", 0));
    }

    /**
     * Returns the drawable of the page whose left edge equals the pager's scroll offset, which is
     * the page currently on screen; returns null while no page lines up, for example before the
     * image page has been added.
     */
    private Drawable shownPicture(CreationViewActivity viewer) {
        ViewPager pager = viewer.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((ImageView) page.findViewById(R.id.image_preview)).getDrawable();
            }
        }
        return null;
    }

    @Test
    public void viewerOpensOnTappedPictureAndCounterFollowsPage() throws Exception {
        final CreationViewActivity viewer = openViewer(3, 1);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        assertEquals(3, viewer.viewPager.getAdapter().getCount());
        assertEquals("2/3", counter(viewer));
        // The picture may appear after setup returns, so the check goes through
        // TestSupport.waitUntil before reading the drawable.
        TestSupport.waitUntil(() -> shownPicture(viewer) != null);
        Drawable shown = shownPicture(viewer);
        Bitmap second = BitmapFactory.decodeFile(folder.listFiles()[1].getPath());
        // Compares aspect ratios by cross-multiplying, so a scaled drawable still matches: frame_1
        // is 40x20, and a drawable of 80x40 gives 20 * 80 = 40 * 40.
        assertEquals(second.getHeight() * shown.getIntrinsicWidth(), second.getWidth() * shown.getIntrinsicHeight());

        // Changing the page in code must update the counter without any further click.
        viewer.viewPager.setCurrentItem(2);
        assertEquals("3/3", counter(viewer));
    }

    @Test
    public void shareSendsCurrentPictureThroughChooser() throws Exception {
        CreationViewActivity viewer = openViewer(2, 1);
        viewer.findViewById(R.id.btn_sharefullgallery).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file://" + CreationViewActivity.files[1].getAbsolutePath()),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(AppConfig.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Content provider registered under the "media" authority for the delete test; delete always
     * reports one row removed and every other call returns null or 0, so the viewer's resolver
     * call has something to reach.
     */
    public static class MediaStub extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 1; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Returns the latest dialog, which is still an earlier one if this click showed none; the
     * never-ask check relies on that.
     */
    private AlertDialog clickDelete(CreationViewActivity viewer) {
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteAsksThenRemovesPageUntilViewerCloses() throws Exception {
        // Registered before the viewer starts so the viewer's content resolver finds the stub.
        Robolectric.setupContentProvider(MediaStub.class, "media");
        CreationViewActivity viewer = openViewer(3, 1);
        // Taken before any deletion, because deleting changes the static array; the resolver's
        // delete selection argument is compared with this path.
        String second = CreationViewActivity.files[1].getCanonicalPath();
        AlertDialog dialog = clickDelete(viewer);
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Cancelling and then idling the main looper leaves the counter at "2/3" and sends no
        // delete to the resolver.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", counter(viewer));
        assertEquals(0, shadowOf(viewer.getContentResolver()).getDeleteStatements().size());

        dialog = clickDelete(viewer);
        ViewGroup custom = dialog.findViewById(R.id.custom);
        // The checkbox is the first child of the first child of the dialog's custom container.
        CheckBox never = (CheckBox) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals("Never ask again", never.getText().toString());
        never.setChecked(true);
        // Confirming removes the current page, so the total drops from 3 to 2 and the counter
        // reads "2/2".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", counter(viewer));
        assertEquals(2, viewer.viewPager.getAdapter().getCount());
        assertEquals(second, shadowOf(viewer.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs()[0]);

        // With never-ask checked, no new dialog appears and the picture is deleted at once,
        // leaving "1/1" with the viewer still open.
        assertSame(dialog, clickDelete(viewer));
        assertEquals("1/1", counter(viewer));
        assertFalse(viewer.isFinishing());
        // Deleting the last remaining picture closes the viewer.
        clickDelete(viewer);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerWithoutStorageSaysSoAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Clears the static list left by earlier tests, so this viewer has nothing but the
        // intent's position to work with.
        CreationViewActivity.files = null;
        CreationViewActivity viewer = Robolectric.buildActivity(CreationViewActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        assertTrue(viewer.isFinishing());
        assertEquals("No SDCARD Found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishesViewer() throws Exception {
        CreationViewActivity viewer = openViewer(1, 0);
        viewer.findViewById(R.id.img_backfullgallery).performClick();
        assertTrue(viewer.isFinishing());
    }
}
