/*
 * Shows a grid of the files in the APP_NAME folder under external storage and opens the viewer
 * when a cell is tapped. onResume lists the folder into files, shows or hides the empty-state
 * text, and sets a new CreationAdapter, which reads files for its count and its cells. The click
 * listener sends every path, the tapped position and the count to CreationViewActivity. Because
 * files is replaced on every resume, the adapter and the listener always work from the latest
 * listing.
 */
package wink.photo.frames.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;

/**
 * Grid of the pictures saved in the APP_NAME folder; a tap opens CreationViewActivity.
 */
public class CreationActivity extends AppCompatActivity {
    GridView gridView;
    TextView emptyText;
    /**
     * Starts as an empty array, so the click listener never sees null before the first onResume
     * fills it.
     */
    File[] files = new File[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        gridView = (GridView) findViewById(R.id.grid_creation);
        emptyText = (TextView) findViewById(R.id.txt_nocreation);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The viewer lists the folder again, so the paths go in listFiles() order.
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }
                Intent intent = new Intent(getApplicationContext(), CreationViewActivity.class);
                // The cells come from the same files array, so the position indexes paths
                // directly; tapping the third cell sends 2.
                intent.putExtra("position", position);
                intent.putExtra("filepath", paths);
                intent.putExtra("size", files.length);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listed again on every resume, so a picture deleted in the viewer is gone here too.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + AppConfig.APP_NAME);
        File[] listed = folder.listFiles();
        // listFiles() gives null when the folder is missing or can't be read; an empty array keeps
        // getCount() at 0 and brings up the empty text.
        files = listed == null ? new File[0] : listed;
        emptyText.setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
        // A new adapter replaces the old one rather than notifying it, so the grid is rebuilt from
        // the new array.
        gridView.setAdapter(new CreationAdapter());
    }

    private class CreationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Object getItem(int position) {
            return files[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its setup; only a newly made cell gets the full-width,
            // 300-pixel-high, centre-cropped layout.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(CreationActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Glide loads the file into the cell and replaces whatever picture the recycled view
            // showed before.
            Glide.with(CreationActivity.this).load(files[position]).into(imageView);
            return imageView;
        }
    }
}
