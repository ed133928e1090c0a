/*
 * Drives MainActivity under Robolectric against a local HTTP server from TestSupport. It checks
 * the start screen, the category tabs, locked tabs and the rating dialog, frame downloads and the
 * editor launch, favourites, the offline view and error toasts. Most tests begin with
 * startWithServer, which sets the shared AppConfig.SERVER_BASE_URL, empties the frames folder and
 * runs the main looper until the first load settles. The helpers lay out grids by hand and read
 * the activity's private frame list, so assertions see what the screen holds after each click.
 */
package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.database.FavoriteStore;
import wink.photo.frames.editor.network.FrameVariant;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.PrefsHelper;
import wink.photo.frames.editor.utils.SwatchPalette;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The server the current test talks to; a test that swaps servers overwrites it, so tearDown
     * stops the latest one.
     */
    private HttpServer server;
    private MainActivity activity;
    /**
     * Kept so a test can drive later lifecycle steps, as pause().resume() does; tests that call
     * setup().get() directly leave it null.
     */
    private ActivityController<MainActivity> controller;

    /**
     * JUnit makes a new instance for each test, so a null server means this test started none;
     * stop(0) ends it with no delay before the next test.
     */
    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private MainActivity startWithServer() throws Exception {
        // The server and its URL come first, so whatever request the activity makes while starting
        // goes to this server.
        server = TestSupport.startServer();
        // setup() takes the activity through create, start, resume and visible, so its first load
        // begins inside this call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The wait ends on whichever state comes first: the frames button disabled, or an adapter
        // set on the trending grid; the tests that follow with a working server expect the
        // adapter.
        TestSupport.waitUntil(() -> !activity.findViewById(R.id.btn_frameMAIN).isEnabled()
                || ((RecyclerView) activity.findViewById(R.id.recycleview_trending)).getAdapter() != null);
        return activity;
    }

    private RecyclerView grid(int id) {
        return activity.findViewById(id);
    }

    /**
     * Robolectric runs no real layout pass, so the grid is measured and laid out at 1000 by 1000
     * pixels by hand; without it no view holder is bound and findViewHolderForAdapterPosition
     * gives null, and positions outside that area still do.
     */
    private View row(int gridId, int position) throws Exception {
        RecyclerView grid = grid(gridId);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private LinearLayout tabStrip() {
        // The scroll view holds one LinearLayout of tabs, read in pairs: child 2*i is the tab of
        // category i and child 2*i+1 the mark whose visibility the locked-tab test checks.
        return (LinearLayout) ((ViewGroup) activity.findViewById(R.id.hscrollview_framecatagory)).getChildAt(0);
    }

    private String firstFrameAlias() {
        // frameItems is private, so it is read by reflection; the unchecked cast expects a List of
        // FrameVariant, and an empty list throws at get(0).
        List<FrameVariant> items = ReflectionHelpers.getField(activity, "frameItems");
        return items.get(0).getAlias();
    }

    /**
     * Sets what getActiveNetworkInfo returns through the Robolectric shadow: a connected Wi-Fi
     * network, or null for no network at all.
     */
    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void startsInTrendingModeWithoutServer() throws Exception {
        // No server is started in this test, so the activity gets no answer from this URL.
        AppConfig.SERVER_BASE_URL = "http://localhost:9/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is always true gives posted work one 20 ms turn of the main looper,
        // then returns.
        TestSupport.waitUntil(() -> true);
        assertTrue(activity.trendingMode);
        assertNull(grid(R.id.recycleview_trending).getAdapter());
        assertTrue(activity.findViewById(R.id.btn_frameMAIN).hasOnClickListeners());
    }

    @Test
    public void startShowsOneTabAndOneTrendingThumbnailPerCategory() throws Exception {
        startWithServer();
        // With the server's data, 12 categories each give one trending thumbnail, and the strip
        // holds two children per category, hence 24.
        assertEquals(12, grid(R.id.recycleview_trending).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid(R.id.recycleview_trending).getVisibility());
        assertEquals(24, tabStrip().getChildCount());
        // Child 2 * 6 is the tab of category index 6.
        TextView tab = (TextView) tabStrip().getChildAt(2 * 6);
        assertEquals("GARDEN", tab.getText().toString());
        // The expected colour is swatch 6 % 5 = 1, so tab colours are checked as cycling through
        // the palette by index.
        int color = new SwatchPalette().getSwatches().get(6 % 5).getColor();
        assertEquals(color, ((android.graphics.drawable.ColorDrawable) tab.getBackground()).getColor());
    }

    @Test
    public void framesTabShowsFirstCategoryThenTheTappedOne() throws Exception {
        startWithServer();
        // The frames button leaves trending mode and shows the tab strip and frame grid for the
        // first category, whose alias is baby and which holds 5 frames.
        activity.findViewById(R.id.btn_frameMAIN).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hscrollview_framecatagory).getVisibility());
        assertEquals(View.VISIBLE, grid(R.id.recycleview_frame).getVisibility());
        assertEquals(5, grid(R.id.recycleview_frame).getAdapter().getItemCount());
        assertEquals("baby", firstFrameAlias());
        // Tapping the tab of index 7 replaces the frame list with that category's frames, alias
        // love.
        tabStrip().getChildAt(2 * 7).performClick();
        assertEquals("love", firstFrameAlias());
    }

    @Test
    public void lockedTabAsksForRatingThenUnlocks() throws Exception {
        startWithServer();
        activity.findViewById(R.id.btn_frameMAIN).performClick();
        // The mark at 2*i+1 is hidden for index 9 and shown for index 10, which is locked while no
        // rating has been given.
        assertEquals(View.GONE, tabStrip().getChildAt(2 * 9 + 1).getVisibility());
        assertEquals(View.VISIBLE, tabStrip().getChildAt(2 * 10 + 1).getVisibility());

        tabStrip().getChildAt(2 * 10).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog, leaves rateus_status false and keeps the frames of the first
        // category.
        dialog.findViewById(R.id.btn_rateno).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PrefsHelper.getBoolean(activity, "rateus_status", false));
        assertEquals("baby", firstFrameAlias());

        tabStrip().getChildAt(2 * 10).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Yes closes the dialog, stores rateus_status as true and starts a view intent on the
        // app's store page.
        dialog.findViewById(R.id.btn_rateyes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PrefsHelper.getBoolean(activity, "rateus_status", false));
        assertEquals("market://details?id=wink.photo.frames.editor",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With the flag set, the same tab opens at once and shows its frames, alias travel.
        tabStrip().getChildAt(2 * 10).performClick();
        assertEquals("travel", firstFrameAlias());
        // After a pause and resume the mark on index 10 is hidden, since rateus_status is now
        // true.
        controller.pause().resume();
        assertEquals(View.GONE, tabStrip().getChildAt(2 * 10 + 1).getVisibility());
    }

    @Test
    public void downloadIconSavesFrameAndRowThenShowsIt() throws Exception {
        startWithServer();
        final RecyclerView trending = grid(R.id.recycleview_trending);
        // Lays out the grid so its rows and thumbnails exist before the wait below reads them.
        row(R.id.recycleview_trending, 0);
        // Every thumbnail is in before the download, so no late one lands on a rebound row.
        TestSupport.waitUntil(() -> {
            for (int i = 0; i < trending.getChildCount(); i++) {
                // A thumbnail counts as loaded once its image view holds a TransitionDrawable;
                // only rows attached by the 1000 px layout are checked.
                if (!(((ImageView) trending.getChildAt(i).findViewById(R.id.img_frameMAIN)).getDrawable() instanceof TransitionDrawable)) {
                    return false;
                }
            }
            return true;
        });
        row(R.id.recycleview_trending, 0).findViewById(R.id.btn_download).performClick();
        final File folder = new File(AppConfig.FOLDER_PATH);
        // The download is done when the frames folder, emptied by startServer, holds one file and
        // the latest dialog has closed.
        TestSupport.waitUntil(() -> folder.list() != null && folder.list().length == 1 && ShadowDialog.getLatestDialog().isShowing() == false);
        // The file name is the alias, an underscore and a frame number from 1 to 4.
        assertTrue(folder.list()[0].matches("baby_[1-4]\\.png"));
        View trendingRow = row(R.id.recycleview_trending, 0);
        assertEquals(View.GONE, trendingRow.findViewById(R.id.btn_download).getVisibility());
        // A BitmapDrawable in place of the TransitionDrawable, with the download icon gone, shows
        // the row now displays the saved frame.
        assertTrue(((ImageView) trendingRow.findViewById(R.id.img_frameMAIN)).getDrawable() instanceof BitmapDrawable);
        // A download alone opens no editor.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_frameMAIN).performClick();
        // Grid position 1 is frame number 2, so its file is baby_2.png.
        row(R.id.recycleview_frame, 1).findViewById(R.id.btn_download).performClick();
        TestSupport.waitUntil(() -> new File(folder, "baby_2.png").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, row(R.id.recycleview_frame, 1).findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void tapOnFrameDownloadsThenOpensEditor() throws Exception {
        startWithServer();
        activity.findViewById(R.id.btn_frameMAIN).performClick();
        // Position 2 is baby_3.png; the first tap has to download, so the editor intent only
        // appears after the wait.
        row(R.id.recycleview_frame, 2).findViewById(R.id.img_frameMAIN).performClick();
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("baby_3.png", intent.getStringExtra(AppConfig.KEY_FRAME_NAME));
        assertTrue(new File(AppConfig.FOLDER_PATH + "baby_3.png").exists());

        // No wait this time: the file is already on disk, and the intent is expected at once with
        // the same name.
        row(R.id.recycleview_frame, 2).findViewById(R.id.img_frameMAIN).performClick();
        assertEquals("baby_3.png", shadowOf(activity).getNextStartedActivity().getStringExtra(AppConfig.KEY_FRAME_NAME));
    }

    @Test
    public void cutOffDownloadShowsErrorLeavesNoFileAndOpensNoEditor() throws Exception {
        startWithServer();
        activity.findViewById(R.id.btn_frameMAIN).performClick();
        // The categories were loaded from the working server; only after that is it replaced, so
        // just the frame download meets the cut answer.
        server.stop(0);
        server = TestSupport.startCuttingServer();
        row(R.id.recycleview_frame, 2).findViewById(R.id.img_frameMAIN).performClick();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new File(AppConfig.FOLDER_PATH + "baby_3.png").exists());
        // A failed download leaves no partial file, starts no editor and shows the generic error
        // toast.
        assertEquals(activity.getString(R.string.err_somting_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteIconTogglesTheStore() throws Exception {
        startWithServer();
        activity.findViewById(R.id.btn_frameMAIN).performClick();
        ImageView like = row(R.id.recycleview_frame, 0).findViewById(R.id.btn_addfavorite);
        // A second FavoriteStore on the same context sees what the like icon wrote.
        FavoriteStore store = new FavoriteStore(activity);
        like.performClick();
        assertTrue(store.isFavorite("baby_1.png"));
        assertEquals(R.drawable.ic_like, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        assertFalse(store.isFavorite("baby_1.png"));
        assertEquals(R.drawable.ic_unlike, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noConnectionViewGivesWayToTheGridOnRetry() throws Exception {
        server = TestSupport.startServer();
        // Only create() runs here, because setConnected needs the activity's ConnectivityManager
        // and must take effect before start and resume, after which the no-connection view is
        // shown.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        setConnected(false);
        controller.start().resume().visible();
        View noConnection = activity.findViewById(R.id.layout_noconnection);
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        setConnected(true);
        // Retry with the network back loads the categories, hides the no-connection view and shows
        // the trending grid.
        activity.findViewById(R.id.btn_retryconncetion).performClick();
        TestSupport.waitUntil(() -> grid(R.id.recycleview_trending).getAdapter() != null);
        assertEquals(View.GONE, noConnection.getVisibility());
        assertEquals(View.VISIBLE, grid(R.id.recycleview_trending).getVisibility());
    }

    @Test
    public void failedAnswerShowsTheErrorToast() throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Every request, the category list included, gets this refusal body with success 0.
            byte[] body = "{\"success\":\"0\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppConfig.SERVER_BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for any toast, then checks that it is the generic error text.
        TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.err_somting_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenStoreCreationsAndFavourites() throws Exception {
        startWithServer();
        // The more-apps button opens AppConfig.DEVELOPER_URL; the creations and favourites buttons
        // start their activities by class name.
        activity.findViewById(R.id.btn_moreappsMAIN).performClick();
        assertEquals(AppConfig.DEVELOPER_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_myframeMAIN).performClick();
        assertEquals(CreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tab_favorite).performClick();
        assertEquals(FavoriteFrameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
