/*
 * A full-screen pager that shows pictures one per page and lets the user share or delete the page
 * on screen. The caller sends a start index, a path array and a size. onCreate lists the app's
 * folder on external storage into the static files array. The pager takes its page count from
 * files but loads each page's image from filePaths, and both arrays are shrunk together when a
 * picture is removed. Deletion may first pass through a confirmation dialog that a saved
 * preference can switch off. A banner ad is loaded only when a resource flag allows it, and it
 * follows the activity's pause, resume and destroy calls.
 */
package wink.photo.frames.editor.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.PrefsHelper;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Page index from the intent; it picks both the first page shown and the entry in files read
     * at setup.
     */
    private static int startPosition;
    /**
     * Paths passed in by the caller; each page fragment gets this array and indexes it by its page
     * number, and removeItem rebuilds it in step with files.
     */
    static String[] filePaths;
    ViewPager viewPager;
    TextView counterLabel;
    ImageView backButton, shareButton, deleteButton;
    ImagePagerAdapter pagerAdapter;
    AdRequest adRequest;
    int fileSize;
    String pageKey = "pageno";
    int restoredPosition;
    String[] fileNames, fileLabels;
    File photoDir;
    Activity activity;
    AdView adsview;
    private AdView bannerAd;
    /**
     * Listing of the app folder; its length drives the page count and the counter, and it is
     * static so the adapter and the delete path share one array.
     */
    static File[] files;


    // Removes the MediaStore entry of the file, first by its canonical path and then by its absolute path
    public static void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            Uri filesUri = MediaStore.Files.getContentUri("external");
            // delete returns the number of rows removed, and the absolute path is tried only when
            // nothing matched and it differs from the canonical path, as when the storage root is
            // reached through a symbolic link.
            if (contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath}) == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(filesUri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        } catch (IOException e1) {
            // getCanonicalPath is what throws here, so on this branch no row is deleted.
            e1.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Window flags are set before setContentView so the layout is first drawn full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creationview);

        // The views must be bound first, because the adapter, the page listener and the ad setup
        // below all use them.
        initViews();
        adsview = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        setupAd();

        Intent intent = getIntent();
        if (intent != null) {
            // The size extra defaults to 0 and is only stored in fileSize; nothing else in this
            // class reads it.
            startPosition = intent.getExtras().getInt("position");
            filePaths = intent.getStringArrayExtra("filepath");
            fileSize = intent.getIntExtra("size", 0);
        }

        try {
            boolean sdPresent = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
            if (!sdPresent) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG)
                        .show();
                // Without storage there are no pictures to page through.
                finish();
                return;
            } else {
                photoDir = new File(Environment.getExternalStorageDirectory()
                        + File.separator + AppConfig.APP_NAME);
            }
            // succ stays true when the folder already exists; otherwise it takes the result of
            // mkdirs.
            boolean succ = true;
            if (!photoDir.exists()) {
                succ = photoDir.mkdirs();
            }
            if (succ && photoDir.isDirectory()) {
                // File.listFiles gives no ordering guarantee, so page order follows whatever order
                // the file system returns.
                files = photoDir.listFiles();
                fileNames = new String[files.length];
                fileLabels = new String[files.length];
                photoDir = files[startPosition].getAbsoluteFile();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // This has its own try block, so a failure here still lets the page listener below be
        // registered.
        try {
            pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // The start page only takes effect once the adapter is set, which is why this follows
            // setAdapter.
            viewPager.setCurrentItem(startPosition);
            updateCounter();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // The counter divides nothing but shows files.length, so it is refreshed only
                    // while at least one file remains.
                    if (files.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            }
        });
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        counterLabel = (TextView) findViewById(R.id.lbl_count);
        backButton = (ImageView) findViewById(R.id.img_backfullgallery);
        shareButton = (ImageView) findViewById(R.id.btn_sharefullgallery);
        deleteButton = (ImageView) findViewById(R.id.btn_deletefullgallery);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            // The current page is saved under pageKey so onRestoreInstanceState can read it back.
            outState.putInt(pageKey, currentPosition);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives 0, the first page.
            restoredPosition = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_backfullgallery:
                this.onBackPressed();
                break;

            case R.id.btn_sharefullgallery:
                shareImage();
                break;

            case R.id.btn_deletefullgallery:
                // The flag is true only after the user ticked "Never ask again" in
                // showDeleteConfirm; its default of false means the first delete always asks.
                if (PrefsHelper.getBoolean(getApplicationContext(), "delete_image_alert", false)) {
                    deleteImage();
                } else
                    showDeleteConfirm();
        }
    }

    private void shareImage() {
        try {
            // The current page index selects the file, so files and the pager must stay the same
            // length.
            File imageFile = files[viewPager.getCurrentItem()].getAbsoluteFile();
            if (imageFile.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.SHARE_TEXT);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFile));
                try {
                    startActivity(Intent.createChooser(shareIntent, "Share photo"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                // A missing file shows a toast and closes the whole viewer.
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                finish();

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void deleteImage() {
        try {
            // The picture on screen is removed from MediaStore, then its index is dropped from
            // both arrays; for example, with 3 files on page 1 the arrays shrink to 2 and the
            // counter is redrawn as current item plus one over 2.
            File imgFile = files[viewPager.getCurrentItem()].getAbsoluteFile();

            if (imgFile.exists()) {
                deleteFromMediaStore(getContentResolver(), imgFile);
                // The index is read before removeItem, which shifts every later entry down by one.
                int pos = viewPager.getCurrentItem();
                pagerAdapter.removeItem(pos);
                if (pagerAdapter.getCount() == 0) {
                    // When the last picture is gone there is nothing left to page, so the activity
                    // closes.
                    finish();
                } else {
                    updateCounter();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void updateCounter() {
        // The addition runs left to right as int math before the string join, so item 2 of 5 shows
        // "3/5" and not "21/5".
        String countText = viewPager.getCurrentItem() + 1 + "/" + files.length;
        counterLabel.setText(countText);
    }

    /**
     * Builds a confirm dialog with a "Never ask again" checkbox placed in a vertical layout.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure to delete this image ?");
        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Never ask again");
        checkBox.setPadding(10, 10, 10, 10);
        checkBox.setGravity(Gravity.START);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins and setPadding above are in raw pixels, so their size varies with
        // screen density.
        linearParams.leftMargin = 35;
        linearParams.topMargin = 10;
        linear.addView(checkBox, linearParams);
        builder.setView(linear);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (checkBox.isChecked()) {
                            // The preference is saved before deleteImage, so later taps on delete
                            // skip this dialog.
                            PrefsHelper.saveBoolean(getApplicationContext(), "delete_image_alert", true);
                        }

                        deleteImage();
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Gives the page count from files and builds each page from filePaths.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return files.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built fresh with its index and the whole current path array.
            return ImagePageFragment.newInstance(position, filePaths);
        }

        /**
         * Copies every entry except index into new arrays in their original order; for example,
         * [a, b, c] with index 1 gives [a, c], and an index out of range keeps all entries.
         */
        public void removeItem(int index) {
            List<File> fList = new ArrayList<>();
            List<String> path = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (index != i) {
                    fList.add(files[i]);
                    path.add(filePaths[i]);
                }
            }
            files = fList.toArray(new File[fList.size()]);
            filePaths = path.toArray(new String[path.size()]);
            // Together with getItemPosition this rebuilds every page, so fragments pick up the
            // shortened array and the new indices.
            notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page makes the pager drop and recreate all pages
            // on notifyDataSetChanged; otherwise the removed picture's page could stay on screen.
            return POSITION_NONE;
        }
    }

    /**
     * Shows one picture; its index and path array live in the arguments bundle, so a fragment
     * recreated by the FragmentManager still finds them.
     */
    public static class ImagePageFragment extends Fragment {
        public static final String ARG_PAGE_KEY = "ARG_PAGE";
        public static final String FILE_PATH_KEY = "FILE_PATH";
        String[] filePaths;

        private int pageIndex;

        public static ImagePageFragment newInstance(int page, String[] sdPath) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_KEY, page);
            args.putStringArray(FILE_PATH_KEY, sdPath);
            ImagePageFragment fragment = new ImagePageFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read in onCreate, before onCreateView needs them.
            pageIndex = getArguments().getInt(ARG_PAGE_KEY);
            filePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater
                    .inflate(R.layout.creationview_fragment, container, false);
            ImageView imageView = (ImageView) layout.findViewById(R.id.image_preview);
            try {
                if (filePaths != null) {
                    // Glide loads the path scaled to fit inside the view, and a null array leaves
                    // the image empty.
                    Glide.with(getActivity()).load(filePaths[pageIndex]).fitCenter().into(imageView);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return layout;
        }
    }

    @Override
    public void onPause() {
        // bannerAd stays null unless setupAd ran with ads enabled, so these lifecycle calls only
        // reach a loaded banner.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Runs only when the isAdVisible resource is true, and it sets bannerAd for the lifecycle
     * methods; the listener hides the view when loading fails and shows it once an ad loads.
     */
    private void setupAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            adsview.loadAd(adRequest);
            bannerAd = adsview;
            adsview.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int err) {
                    super.onAdFailedToLoad(err);
                    adsview.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adsview.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
