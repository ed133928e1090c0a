/*
 * Shows the user's favorite frames in a two-row, horizontally scrolling grid and adds banner and
 * interstitial ads. onCreate reads every entry from FavoriteStore into a list of Title items,
 * which the inner adapter binds: a frame whose file exists under AppConfig.FOLDER_PATH is
 * decrypted and shown locally, and any other frame shows a remote thumbnail and a download button.
 * Tapping an image opens EditActivity for a downloaded frame, or starts DownloadFrameTask for one
 * that is not downloaded. The shared skipEditorLaunch flag tells the task whether to open the
 * editor once the file is saved. The adapter, progressDialog and pausableAdView are shared between
 * the lifecycle callbacks, the adapter and the task.
 */
package wink.photo.frames.editor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import stand.image.lib.imagetasklib.bitmaputils.ToastHelper;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.database.FavoriteEntry;
import wink.photo.frames.editor.database.FavoriteStore;
import wink.photo.frames.editor.network.Title;
import wink.photo.frames.editor.utils.AdManager;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.EncryptedBitmapLoader;
import wink.photo.frames.editor.utils.ImageUtils;

public class FavoriteFrameActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features have to be requested before setContentView, or Android throws when the
        // feature is requested.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Make the app fullscreen
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_favoriteframe);
        // This AdManager is used here only for isNetworkAvailable, checked before each download
        // starts.
        connectionChecker = new AdManager(this);

        // Set up views and adapters
        findViews();
        bannerAdView = (AdView) findViewById(R.id.adsview);
        hostActivity = this;
        adRequest = new AdRequest.Builder().build();
        // setupAds reads bannerAdView, hostActivity and adRequest, so all three must be assigned
        // before this call.
        setupAds();
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteFrameActivity.this.onBackPressed();
            }
        });
        frameDatabase = new FavoriteStore(getApplicationContext());

        // Each favorite's frame key becomes one Title, and that key is also the local file name
        // under FOLDER_PATH.
        favoriteFrames = frameDatabase.getAllFavorites();

        frameItems = new ArrayList<>();

        try {
            if (!favoriteFrames.isEmpty()) {
                for (int i = 0; i < favoriteFrames.size(); i++) {
                    Title title = new Title();
                    title.setTitle(favoriteFrames.get(i).getFrameKey());
                    frameItems.add(title);
                }
            } else {
                // An empty store hides the grid and shows the "no favorite" text, but the adapter
                // below is still created whenever the recycler view exists, so onResume and
                // onDownloadFinished have an adapter to notify.
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }

            if (recyclerView != null) {
                recyclerView.setHasFixedSize(true);
                // Two rows, scrolling horizontally
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2,
                        GridLayoutManager.HORIZONTAL, false));
                adapter = new FavoriteFrameAdapter(getApplicationContext(),
                        frameItems);
                recyclerView.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.fav_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview_favorite);
        emptyText = (TextView) findViewById(R.id.txt_nofavorite);

    }

    // Setup ads

    Activity hostActivity;
    AdRequest adRequest;
    InterstitialAd interstitialAd;

    /**
     * When isAdVisible is false this returns at once, so interstitialAd stays null and
     * pausableAdView is never set.
     */
    private void setupAds() {

        if (!getResources().getBoolean(R.bool.isAdVisible))
            return;


        // Setup BannerView
        bannerAdView.loadAd(adRequest);
        // Setting pausableAdView only after ads are enabled means onPause, onResume and onDestroy
        // skip the banner calls when ads are off.
        pausableAdView = bannerAdView;
        // The banner is made visible only after a successful load, and it is hidden again if
        // loading fails.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                bannerAdView.setVisibility(View.GONE);
            }
        });

        // Setup interstitial ad, shown when leaving the screen
        interstitialAd = new InterstitialAd(hostActivity);
        interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The toolbar's back arrow also ends up here, so both ways of leaving try the interstitial
        // before finishing.
        showInterstitialAd();
        this.finish();
    }

    public void showInterstitialAd() {
        // The flag is checked first, and the short-circuit keeps isLoaded from being called on the
        // null interstitialAd that exists when ads are off.
        if (!getResources().getBoolean(R.bool.isAdVisible) || !interstitialAd.isLoaded())
            return;

        interstitialAd.show();
    }

    private AdView pausableAdView;

    @Override
    public void onPause() {
        if (pausableAdView != null) {
            pausableAdView.pause();
        }
        // The banner is paused before super.onPause, and in onResume it is resumed after
        // super.onResume, so the ad is active only while the activity is resumed.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pausableAdView != null) {
            pausableAdView.resume();
        }
        // Rebinding every row on return re-reads the files and the store, so frames downloaded or
        // changed while the editor was open show their current state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        if (pausableAdView != null) {
            pausableAdView.destroy();
        }
        super.onDestroy();
    }

    private RecyclerView.Adapter adapter;

    /**
     * Binds the frameItems list to row_framefav rows and handles the image, download and favorite
     * clicks for each row.
     */
    public class FavoriteFrameAdapter extends RecyclerView.Adapter {

        // Hold reference to context and data
        private ArrayList<Title> frames;
        /**
         * This is the application context passed from onCreate, used for Glide loads.
         */
        Context context;
        /**
         * The animation is reloaded on each button click before it is started on the clicked
         * button.
         */
        Animation zoomAnimation;

        public FavoriteFrameAdapter(Context context,
                                    ArrayList<Title> items) {
            this.frames = items;
            this.context = context;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup p, int vt) {
            return inflateViewHolder(p, vt);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int p) {
            bindFrame((FrameViewHolder) h, p);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public FrameViewHolder inflateViewHolder(ViewGroup p, int vt) {

            // attachToRoot is false because RecyclerView adds the row itself.
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.row_framefav, p, false);
            return new FrameViewHolder(v);
        }

        // Bind data to views
        public void bindFrame(final FrameViewHolder holder, int position) {
            // The key is used as is for the local file and the store lookup, and is split by
            // ImageUtils into a folder part and a file part to build remote URLs.
            String imgName = frames.get(position).getTitle();
            File myFile = new File(AppConfig.FOLDER_PATH + imgName);


            // The favorite button shows the delete selector while the key is still in the store.
            if (frameDatabase.isFavorite(imgName))
                holder.favoriteButton.setImageResource(R.drawable.btn_deleteselector);

            if (myFile.exists()) {

                Bitmap bitmap;
                try {
                    // Downloaded frames are kept encrypted, so they are decoded through
                    // EncryptedBitmapLoader rather than a plain bitmap decode.
                    bitmap = EncryptedBitmapLoader.loadEncryptedBitmap(getApplicationContext(), myFile.toString());
                    holder.frameImage.setImageBitmap(bitmap);
                } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
                    e.printStackTrace();
                }


                // The download button is shown only for frames that have no local file.
                holder.downloadButton.setVisibility(View.GONE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                String thumbImg = ImageUtils.getAfterUnderscore(imgName);
                String folderName = ImageUtils.stripUnderscoreSuffix(imgName);
                // The thumbnail URL is base URL + folder part + THUMBS_FOLDER + file part, while
                // downloads below use FRAMES_FOLDER in the same position.
                String url = AppConfig.getImageBaseUrl() + folderName + AppConfig.THUMBS_FOLDER + thumbImg;

                // Glide shows img_priview until the remote thumbnail arrives.
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.img_priview)
                        .into(holder.frameImage);
            }

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                    holder.downloadButton.startAnimation(zoomAnimation);
                    // True here means the task only saves the file, and onDownloadFinished returns
                    // before opening the editor. The flag belongs to the activity, so the value
                    // set by the last click applies to whichever task finishes next.
                    skipEditorLaunch = true;

                    // The position is read when the click happens, not when the row is bound,
                    // because removals shift rows after binding.
                    String imgName = frames.get(holder.getAdapterPosition()).getTitle();
                    String frameName = ImageUtils.getAfterUnderscore(imgName);
                    String folderName = ImageUtils.stripUnderscoreSuffix(imgName);
                    File f = new File(AppConfig.FOLDER_PATH + imgName);
                    skipEditorLaunch = true;

                    if (!f.exists()) {
                        // Frame has not been downloaded. Download it now.
                        String url = AppConfig.getImageBaseUrl() + folderName + AppConfig.FRAMES_FOLDER + frameName;
                        // Without a network nothing starts and no dialog appears, so the click has
                        // no visible effect beyond the animation.
                        if (connectionChecker.isNetworkAvailable())
                            new DownloadFrameTask().execute(url, imgName);
                    }
                }
            });

            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String imageName = frames.get(holder.getAdapterPosition()).getTitle();
                    String frameName = ImageUtils.getAfterUnderscore(imageName);
                    String folderName = ImageUtils.stripUnderscoreSuffix(imageName);
                    File f = new File(AppConfig.FOLDER_PATH + imageName);

                    // A downloaded frame opens the editor straight away, keyed by KEY_FRAME_NAME.
                    // Otherwise it is downloaded first, and the editor opens afterwards.
                    if (f.exists()) {
                        // Launch the editor with the selected frame
                        Intent i = new Intent(getApplicationContext(), EditActivity.class);
                        i.putExtra(AppConfig.KEY_FRAME_NAME, imageName);
                        startActivity(i);
                    } else {
                        // Frame has not been downloaded. Download it now.
                        skipEditorLaunch = false;
                        // skipEditorLaunch was just cleared, so this download opens the editor
                        // once the file is saved.
                        String url = AppConfig.getImageBaseUrl() + folderName + AppConfig.FRAMES_FOLDER + frameName;
                        if (connectionChecker.isNetworkAvailable())
                            new DownloadFrameTask().execute(url, imageName);
                    }
                }
            });

            holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                    holder.favoriteButton.startAnimation(zoomAnimation);

                    String imageName = frames.get(holder.getAdapterPosition()).getTitle();

                    // The row is removed only if the key is still in the store, so a repeated tap
                    // on a row already removed from the store does nothing.
                    if (frameDatabase.isFavorite(imageName)) {
                        frameDatabase.removeFavorite(imageName);
                        // The store entry is deleted first, then the row, so the list and the
                        // store stay in step.
                        removeFrame(holder.getAdapterPosition());
                    }
                }
            });


        }


        public class FrameViewHolder extends RecyclerView.ViewHolder {
            public ImageView frameImage;
            public ImageView downloadButton;
            public ImageView favoriteButton;

            public FrameViewHolder(View itemView) {
                super(itemView);
                frameImage = (ImageView) itemView.findViewById(R.id.imgFAV);
                downloadButton = (ImageView) itemView.findViewById(R.id.btn_downloadFAV);
                favoriteButton = (ImageView) itemView.findViewById(R.id.btn_addfavoriteFAV);
            }
        }

        // Remove from view and notify adapter
        public void removeFrame(int position) {
            // frames is the same list object as the activity's frameItems, so the removal changes
            // both. notifyItemRemoved animates the row out and notifyItemRangeChanged rebinds the
            // rows from that position onward.
            frames.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, frames.size());
        }

    }

    /**
     * A new dialog is created for each task in onPreExecute and dismissed in onDownloadFinished.
     */
    ProgressDialog progressDialog;

    /**
     * Set by the adapter's click handlers and read by DownloadFrameTask when a download ends: true
     * means download only, false means also open the editor.
     */
    boolean skipEditorLaunch = false;

    /**
     * Takes two parameters, the frame URL and the local file name, saves the file under
     * FOLDER_PATH, and returns that name, or null on failure.
     */
    public class DownloadFrameTask extends AsyncTask<String, String, String> {

        /**
         * Filled from the second task parameter in downloadFile, and later passed to the editor as
         * the frame name.
         */
        private String currentFileName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Launch the progress dialog
            progressDialog = new ProgressDialog(FavoriteFrameActivity.this);
            progressDialog.setMessage("Downloading Frame...");
            // The bar runs 0 to 100 and cannot be cancelled, so the user stays on the dialog until
            // the task ends.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return downloadFile(params);
        }

        protected String downloadFile(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // sUrl[0] is the remote frame URL and sUrl[1] is the name the file is saved under.
                URL url = new URL(sUrl[0]); // Define the image URL to download the image
                currentFileName = sUrl[1];
                URLConnection connection = url.openConnection(); // Open a connection
                connection.connect(); // Connect to the URL

                // This connection is used only to read the content length that scales the
                // progress.
                int fileLength = connection.getContentLength(); // Get the URL resource length

                // Get the image stream for the URL. Buffers the bytes from the image stream
                input = new BufferedInputStream(url.openStream(), 8192);
                File folder = new File(AppConfig.FOLDER_PATH);
                // mkdir creates only the last directory of FOLDER_PATH, not any missing parent
                // directories.
                if (!folder.exists())
                    folder.mkdir();

                // Create the output file for the downloaded frame
                output = new FileOutputStream(AppConfig.FOLDER_PATH + currentFileName);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count; // Store how many bytes have been read already
                    // Publish the progress to show on screen
                    publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count); // Write the image content into the file
                }

                // The streams are closed here only on success, and the catch block below closes
                // them on failure.
                output.flush(); // Flush the new image bytes to the file
                output.close(); // Close the image stream output
                input.close(); // Close the image stream input
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download closes both streams and deletes its partial file, which would
                // otherwise count as downloaded.
                try {
                    if (output != null) {
                        output.close();
                        // The partial file is deleted only if the output stream was opened, since
                        // no file exists before that point.
                        new File(AppConfig.FOLDER_PATH + currentFileName).delete();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return null;
            }

            // The file name on success, null on failure.
            return currentFileName;
        }

        protected void updateProgress(String... progress) {
            // The value arrives as the string published in downloadFile, so it is parsed back to
            // an int for the bar.
            progressDialog.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }


        @Override
        protected void onPostExecute(String result) {
            onDownloadFinished(result);
        }

        protected void onDownloadFinished(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Rebinding lets the saved frame's row find its file, hide its download button and
            // show the local image.
            adapter.notifyDataSetChanged();

            // A failed download shows the error instead of opening the editor.
            if (result == null) {
                ToastHelper.showToast(getApplicationContext(), R.string.err_somting_wrong);
                return;
            }
            // The download-button path stops here with the file saved, and only the image-tap path
            // goes on to the editor.
            if (skipEditorLaunch) return;

            // Launch the editor with the selected frame
            Intent i = new Intent(getApplicationContext(), EditActivity.class);
            // The editor gets the same key used for the store entry and the local file, under
            // KEY_FRAME_NAME.
            i.putExtra(AppConfig.KEY_FRAME_NAME, currentFileName);

            startActivity(i);
        }
    }

    // Toolbar of the favorites screen
    Toolbar toolbar;

    RecyclerView recyclerView;

    /**
     * Created in onCreate from the application context, and queried and updated by the adapter on
     * every bind and favorite click.
     */
    FavoriteStore frameDatabase;
    List<FavoriteEntry> favoriteFrames;

    AdView bannerAdView;
    /**
     * This list is passed to the adapter by reference, so removeFrame edits it directly.
     */
    ArrayList<Title> frameItems;
    TextView emptyText;
    /**
     * Used to check for a network connection before each download.
     */
    AdManager connectionChecker;

}
