/*
 * Each server starter runs on a free port and writes its address into the shared
 * AppConfig.SERVER_BASE_URL, so it must run before the activity makes its requests, and the last
 * one started wins. waitUntil alternates looper turns and real sleeps, so results from background
 * threads get posted and then run before a test asserts.
 */
package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import frameserver.FrameServer;
import wink.photo.frames.editor.utils.AppConfig;

/** Starts the frames server stand-in for a test and waits for the app's background work. */
final class TestSupport {
    static HttpServer startServer() throws Exception {
        // Port 0 picks a free port; the data folder path is relative to the working directory of
        // the test run.
        HttpServer server = FrameServer.start(0, new File("stubs/frame-server/data"));
        AppConfig.SERVER_BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        // The folder above FOLDER_PATH exists on a device; a test's storage may be new.
        File folder = new File(AppConfig.FOLDER_PATH);
        folder.getParentFile().mkdirs();
        // Deletes frames left by earlier tests so each test starts with an empty folder; listFiles
        // gives null while the folder doesn't exist, which the loop's check allows, and delete
        // fails on a non-empty sub-folder.
        File[] frames = folder.listFiles();
        for (int i = 0; frames != null && i < frames.length; i++) {
            frames[i].delete();
        }
        return server;
    }

    /** Points the app at a server that cuts every answer off after its first bytes. */
    static HttpServer startCuttingServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Length 0 announces a chunked body; the handler writes 10 bytes and then throws
            // before ending it, so the client sees the answer stop short.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("cut off");
        });
        server.start();
        AppConfig.SERVER_BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor advances Robolectric's clock 20 ms and runs main-looper tasks due by then,
            // such as results posted from background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            // The deadline is checked only after the condition, so a condition that holds is
            // accepted even at the last moment.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Background threads for network and file work run outside the looper, so a real sleep
            // gives them time before the next turn.
            Thread.sleep(20);
        }
    }
}
