package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startsInTrendingModeWithoutServer() throws Exception {
        AppConfig.SERVER_BASE_URL = "http://localhost:9/";
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(500);
        TestSupport.waitUntil(() -> true);
        assertTrue(activity.trendingMode);
        assertNotNull(activity.findViewById(R.id.recycleview_trending));
        assertNotNull(activity.findViewById(R.id.recycleview_frame));
        assertNotNull(activity.findViewById(R.id.btn_frameMAIN));
        assertTrue(activity.findViewById(R.id.btn_myframeMAIN).hasOnClickListeners());
    }

    @Test
    public void startFetchesCategoriesIntoTabsAndTrendingGrid() throws Exception {
        server = TestSupport.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView trending = activity.findViewById(R.id.recycleview_trending);
        TestSupport.waitUntil(() -> trending.getAdapter() != null);
        assertEquals(12, trending.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, trending.getVisibility());
    }
}
