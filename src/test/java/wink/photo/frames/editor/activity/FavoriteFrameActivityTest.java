/*
 * Robolectric tests for the favourites screen: favourites are written through FavoriteStore before
 * the activity is built, then rows of its RecyclerView are laid out and clicked. Keys have the
 * form alias_n, such as "love_2.png", and a frame counts as on disk when FOLDER_PATH holds a file
 * of that name; other rows show a download button and a thumbnail from the server. A TestSupport
 * server runs during every test and the frames folder is emptied first, so downloads come from
 * that server and no file carries over between tests. One test swaps in the server from
 * startCuttingServer to check the error path, and another checks MainActivity's like button
 * through the same store.
 */
package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.database.FavoriteEntry;
import wink.photo.frames.editor.database.FavoriteStore;
import wink.photo.frames.editor.utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFrameActivityTest {
    /**
     * Started in setUp and stopped in tearDown; a test that replaces the server must assign the
     * replacement here so tearDown stops it.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        File folder = new File(AppConfig.FOLDER_PATH);
        folder.mkdirs();
        for (File f : folder.listFiles()) f.delete();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Adds each key as a favourite with its index as position, closes the store, and only then
     * builds the activity, which reads the stored entries.
     */
    private FavoriteFrameActivity start(String... keys) {
        FavoriteStore store = new FavoriteStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < keys.length; i++) {
            FavoriteEntry entry = new FavoriteEntry();
            entry.setFrameKey(keys[i]);
            entry.setPosition(String.valueOf(i));
            store.add(entry);
        }
        store.close();
        return Robolectric.buildActivity(FavoriteFrameActivity.class).setup().get();
    }

    /**
     * A RecyclerView binds view holders only after measure and layout, so the grid is laid out at
     * 480x800 on each call; a position that is not laid out has no holder.
     */
    private static View row(RecyclerView grid, int i, int id) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private static View row(FavoriteFrameActivity a, int i, int id) {
        return row((RecyclerView) a.findViewById(R.id.recycleview_favorite), i, id);
    }

    /**
     * Saves frame n of alias from the server as alias_n, so ("baby", "1.png") becomes baby_1.png,
     * the name the activity looks for; the copy does not replace an existing file.
     */
    private static void save(String alias, String n) throws Exception {
        try (InputStream in = new URL(AppConfig.getImageBaseUrl() + alias + AppConfig.FRAMES_FOLDER + n).openStream()) {
            Files.copy(in, new File(AppConfig.FOLDER_PATH + alias + "_" + n).toPath());
        }
    }

    /**
     * True only if the view shows a bitmap identical to the source file for that alias and number
     * under stubs/frame-server/data.
     */
    private static boolean showsFrame(View image, String alias, String n) throws Exception {
        return ((ImageView) image).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeStream(new FileInputStream("stubs/frame-server/data/" + alias + "/" + n)));
    }

    @Test
    public void listsFavouritesInOrderOrShowsEmptyText() {
        // With no favourites the list is hidden and the empty text shown.
        FavoriteFrameActivity empty = start();
        assertEquals(View.GONE, empty.findViewById(R.id.recycleview_favorite).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_nofavorite).getVisibility());

        FavoriteFrameActivity a = start("love_2.png", "baby_1.png");
        RecyclerView grid = a.findViewById(R.id.recycleview_favorite);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Items appear in the order the keys were stored.
        assertEquals("love_2.png", a.frameItems.get(0).getTitle());
        assertEquals("baby_1.png", a.frameItems.get(1).getTitle());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txt_nofavorite).getVisibility());
    }

    @Test
    public void rowShowsServerThumbnailOrFrameOnDisk() throws Exception {
        save("baby", "1.png");
        FavoriteFrameActivity a = start("baby_1.png", "love_2.png");
        // The frame on disk hides the download button and shows the saved file itself.
        assertEquals(View.GONE, row(a, 0, R.id.btn_downloadFAV).getVisibility());
        assertTrue(showsFrame(row(a, 0, R.id.imgFAV), "baby", "1.png"));

        // love_2.png is not on disk, so its row offers a download and loads a thumbnail.
        assertEquals(View.VISIBLE, row(a, 1, R.id.btn_downloadFAV).getVisibility());
        final ImageView thumb = (ImageView) row(a, 1, R.id.imgFAV);
        // Glide's result replaces the placeholder BitmapDrawable; a failed load leaves it
        TestSupport.waitUntil(() -> !(thumb.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void downloadButtonSavesFrameWithoutOpeningEditor() throws Exception {
        final FavoriteFrameActivity a = start("love_2.png");
        // Downloading only saves the file and hides the button; no editor is started.
        row(a, 0, R.id.btn_downloadFAV).performClick();
        TestSupport.waitUntil(() -> row(a, 0, R.id.btn_downloadFAV).getVisibility() == View.GONE);
        assertTrue(new File(AppConfig.FOLDER_PATH + "love_2.png").exists());
        assertTrue(showsFrame(row(a, 0, R.id.imgFAV), "love", "2.png"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pictureTapOpensEditorDownloadingFirst() throws Exception {
        final FavoriteFrameActivity a = start("baby_1.png", "love_2.png");
        // Downloads baby_1.png first, so only the second row is still missing its file.
        row(a, 0, R.id.btn_downloadFAV).performClick();
        TestSupport.waitUntil(() -> row(a, 0, R.id.btn_downloadFAV).getVisibility() == View.GONE);

        // Tapping a row whose file is missing downloads it first and then starts EditActivity with
        // that key, so the start has to be waited for.
        row(a, 1, R.id.imgFAV).performClick();
        TestSupport.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("love_2.png", edit.getStringExtra(AppConfig.KEY_FRAME_NAME));
        assertTrue(new File(AppConfig.FOLDER_PATH + "love_2.png").exists());

        // A row already on disk opens the editor at once, without waiting.
        row(a, 0, R.id.imgFAV).performClick();
        assertEquals("baby_1.png", shadowOf(a).getNextStartedActivity().getStringExtra(AppConfig.KEY_FRAME_NAME));
    }

    @Test
    public void cutOffDownloadShowsErrorLeavesNoFileAndOpensNoEditor() throws Exception {
        server.stop(0);
        // The field is updated so tearDown stops the replacement.
        server = TestSupport.startCuttingServer();
        final FavoriteFrameActivity a = start("love_2.png");
        row(a, 0, R.id.imgFAV).performClick();
        // Once the progress dialog closes, the failed download has started no editor, left no
        // partial file and shown the error toast.
        TestSupport.waitUntil(() -> !a.progressDialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(AppConfig.FOLDER_PATH + "love_2.png").exists());
        assertEquals(a.getString(R.string.err_somting_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesFavouriteAndHomeShowsUnliked() throws Exception {
        // Likes the first trending frame on home, then stops home so it can be restarted later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView trending = home.get().findViewById(R.id.recycleview_trending);
        TestSupport.waitUntil(() -> trending.getAdapter() != null);
        row(trending, 0, R.id.btn_addfavorite).performClick();
        home.pause().stop();

        FavoriteFrameActivity a = start("love_2.png");
        // Row 0 is the frame liked on home, stored before love_2.png; unliking it leaves one row
        // and removes only that key.
        String key = a.frameItems.get(0).getTitle();
        row(a, 0, R.id.btn_addfavoriteFAV).performClick();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recycleview_favorite)).getAdapter().getItemCount());
        assertFalse(new FavoriteStore(a).isFavorite(key));
        assertTrue(new FavoriteStore(a).isFavorite("love_2.png"));

        // After restarting, home must show the unlike icon, reading the store again rather than
        // keeping its old state.
        home.restart().resume();
        ImageView like = (ImageView) row(trending, 0, R.id.btn_addfavorite);
        assertEquals(R.drawable.ic_unlike, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backArrowAndBackFinish() {
        FavoriteFrameActivity a = start();
        Toolbar toolbar = a.findViewById(R.id.fav_toolbar);
        // The toolbar's navigation arrow is an ImageButton child; clicking each ImageButton must
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());

        FavoriteFrameActivity b = start();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }
}
