// Stand-in for the stand.image.lib image library (served nowhere): a crop screen. It shows the
// picture at getData(); Done writes the largest centred square as JPEG to the "output" Uri and
// returns RESULT_OK with "output" in the result; Cancel and back return RESULT_CANCELED.
package stand.image.lib.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.OutputStream;

import stand.image.lib.imagetasklib.bitmaputils.ToastHelper;
import stand.image.lib.imagetasklib.bitmaputils.UriBitmapLoader;

public class CropImageActivity extends Activity {

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED); // what back and Cancel return; Done replaces it
        try {
            picture = new UriBitmapLoader().loadBitmap(0, getIntent().getData(), this);
        } catch (Exception e) {
            ToastHelper.show(this, "Cannot read the picture");
            finish();
            return;
        }

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(picture);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSquare();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(imageView, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
    }

    private void saveSquare() {
        Uri output = getIntent().getParcelableExtra("output");
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        try {
            OutputStream out = getContentResolver().openOutputStream(output);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra("output", output));
        } catch (Exception e) {
            ToastHelper.show(this, "Cannot save the picture");
        }
        finish();
    }
}
