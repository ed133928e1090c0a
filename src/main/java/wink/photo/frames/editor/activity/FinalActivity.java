/*
 * Ends the editing flow: it shows the framed bitmap left in ImageUtils.frameCache, opens
 * AddtextActivity for a caption, and writes the finished picture to a JPEG. onActivityResult
 * styles the overlay TextView from the returned extras. It uses the same FONT_FILES and
 * textPatterns tables that the text screen indexes. savePicture draws pictureLayout into a bitmap
 * and stores it in the APP_NAME folder. onCreate reads frameCache only once, so the editor has to
 * fill it before this screen opens.
 */
package wink.photo.frames.editor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import stand.image.lib.imagetasklib.bitmaputils.ToastHelper;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.ImageUtils;

/**
 * Shows the framed picture from the editor, takes a text from AddtextActivity and saves the
 * picture with its text into the APP_NAME folder.
 */
public class FinalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Checked in onActivityResult, so only the text screen's answer changes the overlay.
     */
    private static final int REQUEST_TEXT = 1;
    ImageView finalImage, backButton, addTextButton, saveButton;
    TextView overlayText;
    RelativeLayout pictureLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        finalImage = (ImageView) findViewById(R.id.img_final);
        backButton = (ImageView) findViewById(R.id.btn_backFINAL);
        addTextButton = (ImageView) findViewById(R.id.btn_addtextFINAL);
        saveButton = (ImageView) findViewById(R.id.btn_saveFINAL);
        overlayText = (TextView) findViewById(R.id.txt_final);
        pictureLayout = (RelativeLayout) findViewById(R.id.rel_final);

        backButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Reads the bitmap the editor left in the shared static field.
        finalImage.setImageBitmap(ImageUtils.frameCache);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backFINAL:
                onBackPressed();
                break;
            case R.id.btn_addtextFINAL:
                startActivityForResult(new Intent(this, AddtextActivity.class), REQUEST_TEXT);
                break;
            case R.id.btn_saveFINAL:
                savePicture();
                break;
        }
    }

    /**
     * The typeface and pattern positions index the same tables that AddtextActivity used. A colour
     * of 0 means none was chosen, so the text keeps its own colour.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled text screen, another request code or a missing intent leaves the overlay as
        // it was.
        if (requestCode != REQUEST_TEXT || resultCode != RESULT_OK || data == null) {
            return;
        }
        overlayText.setText(data.getStringExtra("TEXT"));
        // When the extra is missing, the position defaults to 0, which is the first entry of
        // FONT_FILES.
        overlayText.setTypeface(Typeface.createFromAsset(getAssets(),
                "style/" + ImageUtils.FONT_FILES[data.getIntExtra("TEXT_TYPEFACE_POS", 0)]));
        if (data.getBooleanExtra("TEXT_PATTERN_ENABLED", false)) {
            Bitmap pattern = BitmapFactory.decodeResource(getResources(),
                    ImageUtils.textPatterns.get(data.getIntExtra("TEXT_PATTERN_POS", 0)).getResourceId());
            // The repeating BitmapShader tiles the pattern image across the glyphs, so while it is
            // set it draws in place of the text colour.
            overlayText.getPaint().setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            // The shader has to be cleared here, or a pattern from an earlier caption would still
            // cover the new colour.
            overlayText.getPaint().setShader(null);
            if (data.getIntExtra("TEXT_COLOR", 0) != 0) {
                overlayText.setTextColor(data.getIntExtra("TEXT_COLOR", 0));
            }
        }
        // The shader lives on the paint, and the view is not told when it changes, so a redraw is
        // requested here.
        overlayText.invalidate();
    }

    private void savePicture() {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + AppConfig.APP_NAME);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The bitmap takes the layout's current size; if that size is zero, createBitmap
            // throws and the catch shows the error toast.
            Bitmap bitmap = Bitmap.createBitmap(pictureLayout.getWidth(), pictureLayout.getHeight(), Bitmap.Config.ARGB_8888);
            pictureLayout.draw(new Canvas(bitmap));
            // createTempFile always makes a new file with a generated name between the prefix and
            // the suffix, so a save never overwrites an earlier picture.
            File file = File.createTempFile("frame_", ".jpg", folder);
            FileOutputStream output = new FileOutputStream(file);
            // JPEG at quality 95 of 100; the format keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
            output.close();
            // The media scan lets gallery apps see the new file without waiting for a full system
            // rescan.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            ToastHelper.show(getApplicationContext(), "Saved in " + AppConfig.APP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(getApplicationContext(), R.string.error_went_wrong);
        }
    }
}
