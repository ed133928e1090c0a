/*
 * Robolectric tests for FinalActivity, which shows ImageUtils.frameCache, overlays text chosen on
 * AddtextActivity and saves the result to the app folder. setUp puts a 40x30 bitmap into that
 * static cache and clears the static ImageUtils.textPatterns before building the activity, so
 * nothing leaks in from other tests. Text round trips go through openTextScreen, which starts
 * AddtextActivity with the exact intent FinalActivity requested, and returnFrom, which hands that
 * screen's result back. AddtextActivityTest's pick, font and assertPattern helpers are reused for
 * choosing and checking fonts and patterns.
 */
package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.ColorPalette;
import wink.photo.frames.editor.utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {
    private FinalActivity activity;

    @Before
    public void setUp() {
        ImageUtils.textPatterns.clear();
        // Must be set before the activity is built; showsTheFramedPicture expects this very object
        // to be displayed.
        ImageUtils.frameCache = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
    }

    private AddtextActivity openTextScreen() {
        activity.findViewById(R.id.btn_addtextFINAL).performClick();
        // The text screen must be started for a result, otherwise no IntentForResult is recorded.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddtextActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddtextActivity.class, started.intent).setup().get();
    }

    private void returnFrom(AddtextActivity text) {
        // Uses the text screen's own intent as the request, so Robolectric pairs the result with
        // the pending startActivityForResult.
        shadowOf(activity).receiveResult(text.getIntent(), shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
    }

    @Test
    public void showsTheFramedPicture() {
        ImageView image = activity.findViewById(R.id.img_final);
        assertSame(ImageUtils.frameCache, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void showsTheTextScreensResultAndIgnoresCancel() {
        TextView overlay = activity.findViewById(R.id.txt_final);
        AddtextActivity text = openTextScreen();
        ((TextView) text.findViewById(R.id.edt_addtext)).setText("Hello");
        text.findViewById(R.id.btn_donetext).performClick();
        returnFrom(text);
        assertEquals("Hello", overlay.getText().toString());
        // The default text colour has nonzero alpha, so the text is visible.
        assertNotEquals(0, Color.alpha(overlay.getCurrentTextColor()));

        text = openTextScreen();
        // Choosing font 3 and pattern 9 must carry both onto the overlay.
        AddtextActivityTest.pick(text, "Yo", 3, 1, 9);
        returnFrom(text);
        assertEquals("Yo", overlay.getText().toString());
        assertEquals(AddtextActivityTest.font(activity, 3), overlay.getTypeface());
        AddtextActivityTest.assertPattern(activity, 9, overlay);

        text = openTextScreen();
        // Pattern -1 means none: colour 2 applies and the shader is cleared, removing the earlier
        // pattern.
        AddtextActivityTest.pick(text, "Hi", 2, 2, -1);
        returnFrom(text);
        assertEquals("Hi", overlay.getText().toString());
        assertEquals((int) ColorPalette.getColors().get(2), overlay.getCurrentTextColor());
        assertEquals(AddtextActivityTest.font(activity, 2), overlay.getTypeface());
        assertNull(overlay.getPaint().getShader());

        text = openTextScreen();
        ((TextView) text.findViewById(R.id.edt_addtext)).setText("No");
        // Back on the text screen cancels, so the overlay keeps "Hi" and colour 2.
        text.findViewById(R.id.llBackBtnAddtext).performClick();
        returnFrom(text);
        assertEquals("Hi", overlay.getText().toString());
        assertEquals((int) ColorPalette.getColors().get(2), overlay.getCurrentTextColor());
    }

    @Test
    public void saveWritesAFileIntoTheAppFolderEachTime() {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.APP_NAME);
        // The folder does not exist until the first save; two saves must make two files rather
        // than one overwritten file.
        assertFalse(folder.exists());
        activity.findViewById(R.id.btn_saveFINAL).performClick();
        activity.findViewById(R.id.btn_saveFINAL).performClick();
        File[] files = folder.listFiles();
        assertEquals(2, files.length);
        // The saved image takes the width of the rel_final layout.
        assertEquals(activity.findViewById(R.id.rel_final).getWidth(), BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        // The saved file is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[1].getAbsolutePath()));
        assertEquals("Saved in " + AppConfig.APP_NAME, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishes() {
        activity.findViewById(R.id.btn_backFINAL).performClick();
        assertTrue(activity.isFinishing());
    }
}
