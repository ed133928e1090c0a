/*
 * Robolectric tests of AddtextActivity. They check that typing updates the preview and the style
 * spinner sets its typeface. They check that the colour and pattern strips style the preview and
 * shut each other out. They also check that Done returns every choice in the result intent and
 * Back cancels. The helpers compare against the same FONT_FILES, pattern and colour tables that
 * FinalActivity reads, so these tests also pin the extras that pass between the two screens.
 */
package wink.photo.frames.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.ColorPalette;
import wink.photo.frames.editor.utils.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class AddtextActivityTest {
    private AddtextActivity activity;
    private TextView preview;

    @Before
    public void setUp() {
        // The pattern list is static and outlives a single test, so each test empties it before
        // the activity is built.
        ImageUtils.textPatterns.clear();
        activity = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        preview = activity.findViewById(R.id.txt_previewtext);
    }

    static Typeface font(Activity activity, int pos) {
        // Builds the expected typeface from the same asset path that FinalActivity uses.
        return Typeface.createFromAsset(activity.getAssets(), "style/" + ImageUtils.FONT_FILES[pos]);
    }

    static void assertPattern(Activity activity, int pos, TextView text) {
        // Reads the shader's private bitmap field and compares only its top-left pixel with a
        // fresh decode of the pattern at pos.
        Bitmap shown = ReflectionHelpers.getField(text.getPaint().getShader(), "mBitmap");
        Bitmap pattern = BitmapFactory.decodeResource(activity.getResources(),
                ImageUtils.textPatterns.get(pos).getResourceId());
        assertEquals(pattern.getPixel(0, 0), shown.getPixel(0, 0));
    }

    static void pick(AddtextActivity activity, String text, int style, int colour, int pattern) {
        ((EditText) activity.findViewById(R.id.edt_addtext)).setText(text);
        ((Spinner) activity.findViewById(R.id.spn_textStyle)).setSelection(style);
        // A spinner selection reaches its listener through the main looper, so idling the looper
        // applies the style before the colour and pattern clicks.
        shadowOf(Looper.getMainLooper()).idle();
        // Each strip holds one container whose children are the tiles, so a tile's index is its
        // position in the palette or pattern list.
        ViewGroup colours = activity.findViewById(R.id.hscrollview_color);
        ViewGroup patterns = activity.findViewById(R.id.hscrollview_pattern);
        ((ViewGroup) colours.getChildAt(0)).getChildAt(colour).performClick();
        // A negative pattern index skips the pattern click and leaves only the colour.
        if (pattern >= 0) {
            ((ViewGroup) patterns.getChildAt(0)).getChildAt(pattern).performClick();
        }
        activity.findViewById(R.id.btn_donetext).performClick();
    }

    @Test
    public void previewFollowsInputHintAndStyle() {
        EditText input = activity.findViewById(R.id.edt_addtext);
        input.setText("Hello");
        assertEquals("Hello", preview.getText().toString());
        input.setText("");
        // With the input cleared, the preview shows the hint instead of an empty string.
        assertEquals("Enter your text", preview.getText().toString());
        ((Spinner) activity.findViewById(R.id.spn_textStyle)).setSelection(2);
        // The selection has to be idled through before the typeface can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Spinner position 2 has to load FONT_FILES[2].
        assertEquals(font(activity, 2), preview.getTypeface());
    }

    @Test
    public void colourAndPatternStripsStyleThePreview() {
        View colourButton = activity.findViewById(R.id.btn_setcolortext);
        ViewGroup colours = activity.findViewById(R.id.hscrollview_color);
        ViewGroup patterns = activity.findViewById(R.id.hscrollview_pattern);
        activity.findViewById(R.id.btn_setpatterntext).performClick();
        assertEquals(View.VISIBLE, patterns.getVisibility());
        ViewGroup tiles = (ViewGroup) patterns.getChildAt(0);
        // The test fixes the number of pattern tiles at 52.
        assertEquals(52, tiles.getChildCount());
        tiles.getChildAt(7).performClick();
        // Tapping tile 7 has to set a shader built from pattern 7.
        assertPattern(activity, 7, preview);

        colourButton.performClick();
        assertEquals(View.VISIBLE, colours.getVisibility());
        // Opening the colour strip hides the pattern strip.
        assertEquals(View.GONE, patterns.getVisibility());
        ((ViewGroup) colours.getChildAt(0)).getChildAt(2).performClick();
        // Tile 2 gives the text the palette colour at position 2.
        assertEquals((int) ColorPalette.getColors().get(2), preview.getCurrentTextColor());
        // Picking a colour removes the pattern shader, so a colour and a pattern never apply
        // together.
        assertNull(preview.getPaint().getShader());
        colourButton.performClick();
        // A second tap on the colour button closes its strip, and the pattern strip stays closed.
        assertEquals(View.GONE, colours.getVisibility());
        assertEquals(View.GONE, patterns.getVisibility());
        activity.findViewById(R.id.btn_donetext).performClick();
        // The default of true makes the check fail if the extra is missing, so the activity has to
        // write false explicitly.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("TEXT_PATTERN_ENABLED", true));
    }

    @Test
    public void doneReturnsTheChoicesAndBackCancels() {
        // Colour 3 is picked before pattern 5, and the result still carries both, with the pattern
        // marked as enabled.
        pick(activity, "Hi", 1, 3, 5);
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hi", data.getStringExtra("TEXT"));
        assertEquals((int) ColorPalette.getColors().get(3), data.getIntExtra("TEXT_COLOR", 0));
        assertEquals(1, data.getIntExtra("TEXT_TYPEFACE_POS", -1));
        // The default of -1 makes these checks fail if an extra is missing.
        assertEquals(5, data.getIntExtra("TEXT_PATTERN_POS", -1));
        assertTrue(data.getBooleanExtra("TEXT_PATTERN_ENABLED", false));
        // Done finishes the activity as well as setting the result.
        assertTrue(activity.isFinishing());

        // A fresh activity, so the Back check starts with no earlier result.
        AddtextActivity second = Robolectric.buildActivity(AddtextActivity.class).setup().get();
        second.findViewById(R.id.llBackBtnAddtext).performClick();
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        // With RESULT_CANCELED and no intent, FinalActivity's onActivityResult returns before it
        // styles anything.
        assertNull(shadowOf(second).getResultIntent());
    }
}
