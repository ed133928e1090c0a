/*
 * Shows a catalog of photo frames loaded from a server and lets the user download, favorite and
 * open them in the editor. On each resume, LoadFramesTask posts the access key, fills `categories`
 * from the JSON reply, builds the tab row through showCategoryTabs, and fills frameItems with the
 * first category's thumbnail URLs before showCurrentGrid draws one grid. trendingMode picks which
 * grid is shown: FrameAdapter over trendingItems (one random thumbnail per category) or
 * FrameVariantAdapter over frameItems (every thumbnail of the selected category). Tapping a tile
 * opens EditActivity when the frame file already sits in AppConfig.FOLDER_PATH; otherwise it
 * starts DownloadTask. DownloadTask writes the file, refreshes the visible grid and, unless
 * downloadOnly is set, opens the editor. Tabs from lockThreshold onward stay locked until the
 * "rateus_status" preference is saved by the rate dialog.
 */
package wink.photo.frames.editor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import com.bumptech.glide.Glide;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stand.image.lib.imagetasklib.bitmaputils.ToastHelper;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.database.FavoriteEntry;
import wink.photo.frames.editor.database.FavoriteStore;
import wink.photo.frames.editor.network.CategoryInfo;
import wink.photo.frames.editor.network.FrameInfo;
import wink.photo.frames.editor.network.FrameVariant;
import wink.photo.frames.editor.network.HttpRequester;
import wink.photo.frames.editor.utils.AdManager;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.EncryptedBitmapLoader;
import wink.photo.frames.editor.utils.FontLoader;
import wink.photo.frames.editor.utils.ImageUtils;
import wink.photo.frames.editor.utils.NetworkChecker;
import wink.photo.frames.editor.utils.PrefsHelper;
import wink.photo.frames.editor.utils.Swatch;
import wink.photo.frames.editor.utils.SwatchPalette;

/**
 * Implements OnClickListener so that bindViews can register the activity itself on its six
 * buttons, with onClick telling them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Raw body of the latest category request, written by LoadFramesTask.doInBackground on its
     * worker thread and returned from there to onPostExecute.
     */
    String responseJson = "";
    NetworkChecker networkChecker;
    /**
     * Shared by every tile and every DownloadTask: download icons set it true, tile taps set it
     * false, and DownloadTask.onPostExecute reads it when the task finishes. The value at finish
     * time, set by the most recent tap, decides whether the editor opens.
     */
    boolean downloadOnly = false;
    private RecyclerView frameRecycler;
    private RecyclerView trendingRecycler;
    private RecyclerView.Adapter frameAdapter;
    private RecyclerView.Adapter trendingAdapter;
    HorizontalScrollView categoryScroll;
    ImageView moreAppsButton;
    ImageView trendingButton;
    ImageView frameButton;
    ImageView myFramesButton;
    ImageView favoriteButton;
    ImageView retryButton;
    TextView trendingTitle;
    LinearLayout noConnectionView;
    /**
     * Chooses the grid drawn by showCurrentGrid and the adapter that DownloadTask refreshes;
     * onCreate sets it true, so the trending grid is the first view.
     */
    boolean trendingMode;
    /**
     * Set only when the user accepts the rate dialog while connected; after that onResume rebuilds
     * the tabs so the lock stars disappear.
     */
    boolean ratedApp;
    FavoriteStore favoriteStore;
    AdManager adManager;
    /**
     * Tab indexes at or above this value are locked, which means the 11th tab onward. Example:
     * with 12 categories, indexes 10 and 11 show a star and open the rate dialog until
     * "rateus_status" is true.
     */
    int lockThreshold = 10;
    /**
     * Colors that the tabs and their stars cycle through; showCategoryTabs picks entry i % size
     * for tab i.
     */
    public List<Swatch> colorPalette = new SwatchPalette().getSwatches();
    /**
     * Thumbnails of the selected category, numbered 1 to count. FrameVariantAdapter holds this
     * same list object, so the tab listeners clear and refill it and call notifyDataSetChanged
     * instead of building a new adapter.
     */
    private ArrayList<FrameVariant> frameItems;
    /**
     * Rebuilt on every showTrendingGrid call, with one entry per category.
     */
    private ArrayList<CategoryInfo> trendingItems;
    /**
     * Categories parsed from the server. An empty list means nothing has loaded yet;
     * loadCategories, showCurrentGrid and the tab listeners all test for this.
     */
    private ArrayList<FrameInfo> categories;

    /**
     * Sets up the window and the views but loads nothing. The first fetch starts in onResume,
     * which runs right after this on a fresh launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window features must be requested before setContentView adds content, or the
        // framework throws; the fullscreen flag hides the status bar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // findViewById only works once setContentView has inflated activity_main, so this call
        // must follow it.
        bindViews();

        networkChecker = new NetworkChecker(this);
        adManager = new AdManager(this);
        favoriteStore = new FavoriteStore(getApplicationContext());

        categories = new ArrayList<>();
        frameItems = new ArrayList<>();
        trendingItems = new ArrayList<>();

        categories.clear();
        frameItems.clear();
        trendingItems.clear();
        trendingMode = true;
    }

    /**
     * Runs from onResume and from the retry button. Offline, it shows the no-connection panel.
     * Online, it starts a fetch only while nothing has been loaded, so later resumes reuse the
     * categories already parsed.
     */
    private void loadCategories() {
        try {
            if (networkChecker.isConnected()) {
                // The fetch runs only while categories is empty. A resume while the first fetch
                // still runs starts a second one; LoadFramesTask clears the list before it appends,
                // so the tabs are not added twice.
                if (categories.isEmpty()) {
                    new LoadFramesTask().execute();
                }
            } else {
                showNoConnection();
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failure leaves the screen as it was.
            e.printStackTrace();
        }
    }

    /**
     * Draws a grid only when categories have loaded and the device is connected; otherwise it
     * falls back to the no-connection panel, even if data is already loaded. The two recyclers are
     * toggled before the chosen grid builds its adapter.
     */
    private void showCurrentGrid() {
        try {
            if (!categories.isEmpty() && networkChecker.isConnected()) {
                noConnectionView.setVisibility(View.GONE);
                if (trendingMode) {
                    trendingRecycler.setVisibility(View.VISIBLE);
                    frameRecycler.setVisibility(View.GONE);
                    showTrendingGrid();
                } else {
                    trendingRecycler.setVisibility(View.GONE);
                    frameRecycler.setVisibility(View.VISIBLE);
                    showFrameGrid();
                }
            } else {
                showNoConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both grids, the tab row and the trending title. The retry button inside this panel
     * calls loadCategories, and the grid methods make the tab row or title visible again.
     */
    private void showNoConnection() {
        frameRecycler.setVisibility(View.GONE);
        trendingRecycler.setVisibility(View.GONE);
        noConnectionView.setVisibility(View.VISIBLE);
        categoryScroll.setVisibility(View.GONE);
        trendingTitle.setVisibility(View.GONE);
    }

    /**
     * Every id comes from activity_main; the activity itself handles each button, so new buttons
     * also need a case in onClick.
     */
    private void bindViews() {
        frameRecycler = (RecyclerView) findViewById(R.id.recycleview_frame);
        trendingRecycler = (RecyclerView) findViewById(R.id.recycleview_trending);
        categoryScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_framecatagory);

        moreAppsButton = (ImageView) findViewById(R.id.btn_moreappsMAIN);
        trendingButton = (ImageView) findViewById(R.id.btn_trendingMAIN);
        frameButton = (ImageView) findViewById(R.id.btn_frameMAIN);
        myFramesButton = (ImageView) findViewById(R.id.btn_myframeMAIN);
        favoriteButton = (ImageView) findViewById(R.id.tab_favorite);
        trendingTitle = (TextView) findViewById(R.id.txt_trendingview);
        noConnectionView = (LinearLayout) findViewById(R.id.layout_noconnection);
        retryButton = (ImageView) findViewById(R.id.btn_retryconncetion);

        myFramesButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        trendingButton.setOnClickListener(this);
        frameButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch by view id; ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_myframeMAIN:
                startActivity(new Intent(getApplicationContext(), CreationActivity.class));
                break;
            case R.id.btn_moreappsMAIN:
                // The bounce plays on every tap, but the link opens only when connected; offline
                // the tap does nothing more.
                Animation bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoombutton);
                moreAppsButton.startAnimation(bounceAnimation);
                try {
                    if (networkChecker.isConnected()) {
                        // ACTION_VIEW on the developer URL. If no app can handle it, the exception
                        // lands in the surrounding catch and is only printed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.DEVELOPER_URL));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_trendingMAIN:
                // Selecting trending sets the mode, gives the two buttons their selected and plain
                // backgrounds, and redraws through showCurrentGrid, which also rechecks the
                // connection.
                trendingMode = true;
                trendingButton.setBackgroundColor(Color.parseColor("#fecad3"));
                frameButton.setBackgroundColor(Color.parseColor("#ffffff"));
                showCurrentGrid();
                break;
            case R.id.btn_frameMAIN:
                // Mirror of the trending case; the frame grid shows whatever frameItems holds,
                // which is the last tab picked or the first category.
                trendingMode = false;
                trendingButton.setBackgroundColor(Color.parseColor("#ffffff"));
                frameButton.setBackgroundColor(Color.parseColor("#aedbff"));
                showCurrentGrid();
                break;
            case R.id.tab_favorite:
                startActivity(new Intent(getApplicationContext(), FavoriteFrameActivity.class));
                break;
            case R.id.btn_retryconncetion:
                // Repeats the connection check and, while nothing has loaded yet, the category
                // fetch.
                loadCategories();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh trendingItems list on each call. Each category gets one preview URL: image
     * base + alias + THUMBS_FOLDER + ImageUtils.randomIndex() + PNG_EXTENSION. For alias "love"
     * and a random index of 3, that is base + "love" + THUMBS_FOLDER + "3" + PNG_EXTENSION, so the
     * shown thumbnail can change between calls.
     */
    private void showTrendingGrid() {
        try {
            if (!this.categories.isEmpty()) {
                trendingItems.clear();
                categoryScroll.setVisibility(View.GONE);
                trendingTitle.setVisibility(View.VISIBLE);

                for (int i = 0; i < this.categories.size(); i++) {
                    final String folderName = categories.get(i).getAlias();
                    final String imageName = AppConfig.getImageBaseUrl() + folderName
                            + AppConfig.THUMBS_FOLDER + ImageUtils.randomIndex()
                            + AppConfig.PNG_EXTENSION;

                    // The third value is derived from the URL by ImageUtils.getFileName, and
                    // FrameAdapter uses it as the frame's file name.
                    trendingItems.add(new CategoryInfo(imageName, folderName, ImageUtils.getFileName(imageName)));
                }

                // A new layout manager and adapter are set on every call, so the grid always
                // reflects the list just rebuilt.
                if (trendingRecycler != null) {
                    trendingRecycler.setHasFixedSize(true);
                    // Horizontal, so the two spans become two rows that scroll sideways.
                    trendingRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
                    // The adapter holds trendingItems itself, and DownloadTask refreshes it
                    // through trendingAdapter.
                    trendingAdapter = new FrameAdapter(getApplicationContext(), trendingItems);
                    trendingRecycler.setAdapter(trendingAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds no items itself; it shows what LoadFramesTask or the last tab tap put into
     * frameItems, and it reveals the tab row the trending view hides.
     */
    private void showFrameGrid() {
        try {
            if (!categories.isEmpty()) {
                categoryScroll.setVisibility(View.VISIBLE);
                trendingTitle.setVisibility(View.GONE);
                if (frameRecycler != null) {
                    frameRecycler.setHasFixedSize(true);
                    frameRecycler.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));
                    // The adapter wraps the shared frameItems list, so the later tab taps that
                    // refill it only need frameAdapter.notifyDataSetChanged.
                    frameAdapter = new FrameVariantAdapter(getApplicationContext(), frameItems);
                    frameRecycler.setAdapter(frameAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tab row from scratch. removeAllViews runs first so that repeated calls, from
     * LoadFramesTask and from onResume after rating, do not stack rows. Each category adds a text
     * tab and then a star image in the same palette color, and an empty list only shows an error
     * toast.
     */
    private void showCategoryTabs(final ArrayList<FrameInfo> catagories) {
        try {
            if (!catagories.isEmpty()) {
                categoryScroll.removeAllViews();
                LinearLayout scrollLayout = new LinearLayout(this);
                // The tabs sit in one row inside categoryScroll.
                scrollLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int i = 0; i < catagories.size(); i++) {
                    TextView tab = new TextView(this);
                    scrollLayout.addView(tab);

                    tab.setText(catagories.get(i).getName().toUpperCase());
                    tab.setTextColor(Color.WHITE);
                    tab.setTextSize(13.0F);
                    tab.setTypeface(FontLoader.loadRalewayFont(getApplicationContext()));
                    tab.setPadding(30, 20, 30, 20);
                    // Wraps around the palette: with 5 colors, tab 7 gets color 7 % 5 = 2.
                    int k = i % this.colorPalette.size();
                    tab.setBackgroundColor(this.colorPalette.get(k).getColor());
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    tab.setLayoutParams(param);

                    ImageView starImage = new ImageView(this);
                    starImage.setImageResource(R.drawable.star);

                    LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    starImage.setLayoutParams(param1);

                    starImage.setBackgroundColor(this.colorPalette.get(k).getColor());
                    starImage.setPadding(5, 16, 20, 15);
                    // Hidden by default; it appears only for locked indexes while the app has not
                    // been rated.
                    starImage.setVisibility(View.GONE);
                    scrollLayout.addView(starImage);
                    if (i >= lockThreshold) {
                        if (PrefsHelper.getBoolean(getApplicationContext(), "rateus_status", false)) {
                            starImage.setVisibility(View.GONE);
                        } else {
                            starImage.setVisibility(View.VISIBLE);
                        }
                    }
                    // A final copy of the loop index that the listener below can capture.
                    final int position = i;
                    tab.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The list and the connection are checked again at tap time, because
                            // the tap can come long after the tabs were built.
                            if (!catagories.isEmpty() && networkChecker.isConnected()) {
                                // A locked tab loads only once the rating preference is saved;
                                // otherwise the rate dialog opens and frameItems stays unchanged.
                                if (position >= lockThreshold) {
                                    if (PrefsHelper.getBoolean(getApplicationContext(), "rateus_status", false)) {
                                        // Returns the grid to its start so the new category shows
                                        // from its first tile.
                                        frameRecycler.scrollToPosition(0);
                                        final String folderName = catagories.get(position).getAlias();
                                        String count = catagories.get(position).getCount();
                                        frameItems.clear();
                                        // The count is a string from the server, parsed in the
                                        // loop condition; frames run from 1 to count inclusive, so
                                        // count "4" yields thumbnails 1, 2, 3 and 4.
                                        for (int j = 1; j <= Integer.parseInt(count); j++) {
                                            final String imageName = AppConfig.getImageBaseUrl() + folderName
                                                    + AppConfig.THUMBS_FOLDER + j + AppConfig.PNG_EXTENSION;

                                            frameItems.add(new FrameVariant(imageName, folderName));
                                        }
                                        // The list object is the same one the adapter holds, so a
                                        // change notice is enough to redraw it.
                                        frameAdapter.notifyDataSetChanged();
                                    } else {
                                        showRateDialog();
                                    }

                                } else {
                                    // Unlocked tabs take the same loading path without checking
                                    // the preference.
                                    frameRecycler.scrollToPosition(0);
                                    final String folderName = catagories.get(position).getAlias();
                                    String count = catagories.get(position).getCount();
                                    frameItems.clear();
                                    for (int j = 1; j <= Integer.parseInt(count); j++) {

                                        final String imageName = AppConfig.getImageBaseUrl() + folderName
                                                + AppConfig.THUMBS_FOLDER + j + AppConfig.PNG_EXTENSION;
                                        frameItems.add(new FrameVariant(imageName, folderName));
                                    }


                                    frameAdapter.notifyDataSetChanged();
                                }

                            } else {
                                // If the tap arrives offline, the grid is swapped for the
                                // no-connection panel.
                                showNoConnection();
                            }
                        }
                    });
                }
                // The row is added once, after all tabs and stars are in it.
                categoryScroll.addView(scrollLayout);
            } else {
                ToastHelper.showToast(getApplicationContext(), R.string.err_somting_wrong);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on first start and on every return from the editor, favorites, creations or the store.
     * It starts loading if needed and redraws the visible grid, because each row reads the disk
     * and FavoriteStore again when it is bound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            loadCategories();
            // Only the visible recycler is refreshed; a null adapter means that grid has not been
            // drawn yet.
            if (frameRecycler.getVisibility() == View.VISIBLE) {
                if (frameAdapter != null) {
                    frameAdapter.notifyDataSetChanged();
                }
            } else if (trendingRecycler.getVisibility() == View.VISIBLE) {
                if (trendingAdapter != null) {
                    trendingAdapter.notifyDataSetChanged();
                }
            }

            // ratedApp stays true once set, so every later resume rebuilds the tab row as well.
            if (ratedApp) {
                showCategoryTabs(this.categories);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rating prompt as a full-width dialog pinned to the bottom of the screen; it can
     * be cancelled by back or by an outside touch.
     */
    private void showRateDialog() {
        try {
            final Dialog ratedDialog = new Dialog(MainActivity.this, R.style.CustomtransparentDialog);
            ratedDialog.setContentView(R.layout.custom_dialograteus);
            ratedDialog.setCancelable(true);
            ratedDialog.setCanceledOnTouchOutside(true);

            // The window's current attributes are copied first so that only width, height and
            // gravity change.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(ratedDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            ratedDialog.getWindow().setAttributes(lp);

            ImageView btnRatethisApp = (ImageView) ratedDialog.findViewById(R.id.btn_rateyes);
            ImageView btnNoThanks = (ImageView) ratedDialog.findViewById(R.id.btn_rateno);

            btnRatethisApp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting counts only when connected; an offline tap saves nothing and
                    // leaves the dialog open.
                    if (networkChecker.isConnected()) {
                        ratedApp = true;
                        // Persisting the flag unlocks the tabs on later launches too; ratedApp
                        // makes the next onResume hide the stars.
                        PrefsHelper.saveBoolean(getApplicationContext(), "rateus_status", true);
                        try {
                            // The market scheme is tried first; when no app handles it,
                            // ActivityNotFoundException falls back to the web page of the same
                            // listing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "wink.photo.frames.editor"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + "wink.photo.frames.editor"));
                            startActivity(intent);
                        }

                        // Dismissed only after the store was launched, so the dialog closes with
                        // the accepted rating.
                        ratedDialog.dismiss();
                    }
                }
            });

            btnNoThanks.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratedDialog.dismiss();
                }
            });

            ratedDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter for the trending grid, one tile per category. It reads the activity's favoriteStore,
     * adManager and downloadOnly, and its listeners start DownloadTask or EditActivity just as the
     * frame grid's do.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        Animation zoomAnim;
        /**
         * Holds the most recent bitmap decoded from disk and is overwritten on each bind of a
         * downloaded frame.
         */
        Bitmap frameBitmap;
        Context context;

        /**
         * The same list object as trendingItems.
         */
        private ArrayList<CategoryInfo> frames;

        public FrameAdapter(Context context, ArrayList<CategoryInfo> frames) {
            this.frames = frames;
            this.context = context;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            bindFrame(holder, position);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }


        /**
         * Each row has the frame image, a download icon and a favorite icon, all from row_frame.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder {

            public ImageView frameImage;
            public ImageView downloadIcon;
            public ImageView favoriteIcon;

            public FrameViewHolder(View itemView) {
                super(itemView);

                frameImage = (ImageView) itemView.findViewById(R.id.img_frameMAIN);
                downloadIcon = (ImageView) itemView.findViewById(R.id.btn_download);
                favoriteIcon = (ImageView) itemView.findViewById(R.id.btn_addfavorite);
            }
        }

        public FrameViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame, parent, false);
            return new FrameViewHolder(view);
        }

        public void bindFrame(final FrameViewHolder holder, int position) {
            // getAlias() gives the folder and getName() the file name. getPreviewUrl() is loaded
            // below when the file is not on disk.
            String frameFolderName = frames.get(holder.getAdapterPosition()).getAlias();
            // The key is built the same way here and in each listener below.
            String frameFileName = frames.get(holder.getAdapterPosition()).getName();
            // This "folder_file" key serves both as the file name under FOLDER_PATH and as the
            // favorite key. Example: alias "love" with name "x.png" gives "love_x.png".
            String cacheFileName = frameFolderName + "_" + frameFileName;

            File targetFile = new File(AppConfig.FOLDER_PATH + cacheFileName);

            // The heart shows the state stored in FavoriteStore when the row is bound, so changes
            // made elsewhere appear on the next refresh.
            if (favoriteStore.isFavorite(cacheFileName)) {
                holder.favoriteIcon.setImageResource(R.drawable.ic_like);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.ic_unlike);
            }

            // A file on disk counts as downloaded. It is decoded through EncryptedBitmapLoader and
            // the download icon is hidden. Otherwise the remote preview loads with Glide behind a
            // placeholder.
            if (targetFile.exists()) {
                try {
                    holder.downloadIcon.setVisibility(View.GONE);
                    frameBitmap = EncryptedBitmapLoader.loadEncryptedBitmap(getApplicationContext(), targetFile.toString());
                    holder.frameImage.setImageBitmap(frameBitmap);
                } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
                    e.printStackTrace();
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                String previewUrl = frames.get(holder.getAdapterPosition()).getPreviewUrl();

                Glide.with(this.context).load(previewUrl).placeholder(R.drawable.img_priview).into(holder.frameImage);
            }

            // Listeners are created on every bind and read holder.getAdapterPosition() at click
            // time rather than the bound position, so they follow the row's current item.
            holder.downloadIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                        holder.downloadIcon.startAnimation(zoomAnim);

                        String folderName = frames.get(holder.getAdapterPosition()).getAlias();
                        String imageFileName = frames.get(holder.getAdapterPosition()).getName();
                        String localFileName = folderName + "_" + imageFileName;

                        File downloadedFile = new File(AppConfig.FOLDER_PATH + localFileName);
                        // Set before the existence check, so it becomes true even when the file is
                        // already present and no task starts.
                        downloadOnly = true;
                        if (!downloadedFile.exists()) {
                            // The full frame lives under FRAMES_FOLDER, while the previews come
                            // from THUMBS_FOLDER.
                            String imageUrl = AppConfig.getImageBaseUrl() + folderName
                                    + AppConfig.FRAMES_FOLDER + imageFileName;
                            // adManager.canDownload decides whether a task starts at all; when it
                            // returns false the tap does nothing more.
                            if (adManager.canDownload()) {
                                new DownloadTask().execute(imageUrl, localFileName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.frameImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String folderName = frames.get(holder.getAdapterPosition()).getAlias();
                        String imageFileName = frames.get(holder.getAdapterPosition()).getName();
                        String localFileName = folderName + "_" + imageFileName;

                        File downloadedFile = new File(AppConfig.FOLDER_PATH + localFileName);

                        if (downloadedFile.exists()) {
                            // Direct edit, no download check needed
                            Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                            // The editor gets only the file name; it is expected to resolve it
                            // against the frame folder.
                            intent.putExtra(AppConfig.KEY_FRAME_NAME, localFileName);
                            startActivity(intent);
                        } else {
                            // Cleared so that DownloadTask.onPostExecute opens the editor once the
                            // file is written.
                            downloadOnly = false;
                            String imageUrl = AppConfig.getImageBaseUrl() + folderName
                                    + AppConfig.FRAMES_FOLDER + imageFileName;
                            if (adManager.canDownload()) {
                                new DownloadTask().execute(imageUrl, localFileName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Toggles the favorite using FavoriteStore's state at click time, then swaps the heart
            // icon to match.
            holder.favoriteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                        holder.favoriteIcon.startAnimation(zoomAnim);
                        String folderName = frames.get(holder.getAdapterPosition()).getAlias();
                        String imageFileName = frames.get(holder.getAdapterPosition()).getName();
                        String cacheFileName = folderName + "_" + imageFileName;
                        // The stored position is holder.getAdapterPosition() as it is, without the +1 that
                        // FrameVariantAdapter adds.
                        String countStr = String.valueOf(holder.getAdapterPosition());

                        if (favoriteStore.isFavorite(cacheFileName)) {
                            favoriteStore.removeFavorite(cacheFileName);
                            holder.favoriteIcon.setImageResource(R.drawable.ic_unlike);
                        } else {
                            // A new entry stores the position string and the same "folder_file"
                            // key that isFavorite looks up.
                            FavoriteEntry fav = new FavoriteEntry();

                            fav.setPosition(countStr);
                            fav.setFrameKey(cacheFileName);
                            favoriteStore.add(fav);
                            holder.favoriteIcon.setImageResource(R.drawable.ic_like);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Adapter for the frame grid over frameItems. File names come from the tile's position plus
     * one, not from the item's URL, because frames are numbered from 1 in every category.
     */
    public class FrameVariantAdapter extends RecyclerView.Adapter<FrameVariantAdapter.VariantViewHolder> {

        Animation zoomAnim;
        Bitmap frameBitmap;
        Context context;

        /**
         * The same list object as frameItems, refilled in place by the tab listeners and by
         * LoadFramesTask.
         */
        private ArrayList<FrameVariant> variants;

        public FrameVariantAdapter(Context context, ArrayList<FrameVariant> variants) {
            this.variants = variants;
            this.context = context;
        }

        @Override
        public VariantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VariantViewHolder holder, int position) {
            bindVariant(holder, position);
        }

        @Override
        public int getItemCount() {
            return variants.size();
        }


        public class VariantViewHolder extends RecyclerView.ViewHolder {

            public ImageView frameImage;
            public ImageView downloadIcon;
            public ImageView favoriteIcon;

            public VariantViewHolder(View itemView) {
                super(itemView);

                frameImage = (ImageView) itemView.findViewById(R.id.img_frameMAIN);
                downloadIcon = (ImageView) itemView.findViewById(R.id.btn_download);
                favoriteIcon = (ImageView) itemView.findViewById(R.id.btn_addfavorite);
            }
        }

        public VariantViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_frame, parent, false);
            return new VariantViewHolder(view);
        }

        public void bindVariant(final VariantViewHolder holder, int position) {
            // Position 0 is frame 1, so the number is the adapter position plus one.
            String countStr = String.valueOf(holder.getAdapterPosition() + 1);
            final String folderName = variants.get(holder.getAdapterPosition()).getAlias();
            // Example: the third tile (position 2) of alias "love" maps to "love_3" +
            // PNG_EXTENSION, which is both its file name and its favorite key.
            final String imageFileName = folderName + "_" + countStr + AppConfig.PNG_EXTENSION;

            File targetFile = new File(AppConfig.FOLDER_PATH + imageFileName);

            if (targetFile.exists()) {
                try {
                    holder.downloadIcon.setVisibility(View.GONE);
                    frameBitmap = EncryptedBitmapLoader.loadEncryptedBitmap(getApplicationContext(), targetFile.toString());
                    holder.frameImage.setImageBitmap(frameBitmap);
                } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException e) {
                    e.printStackTrace();
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                // The thumbnail URL built by the tab listener or by LoadFramesTask.
                String previewUrl = variants.get(holder.getAdapterPosition()).getImageUrl();

                Glide.with(this.context).load(previewUrl).placeholder(R.drawable.img_priview).into(holder.frameImage);
            }

            if (favoriteStore.isFavorite(imageFileName)) {
                holder.favoriteIcon.setImageResource(R.drawable.ic_like);
            } else {
                holder.favoriteIcon.setImageResource(R.drawable.ic_unlike);
            }

            holder.downloadIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                        holder.downloadIcon.startAnimation(zoomAnim);
                        // The number is recomputed at click time from the holder's current
                        // position.
                        String index = String.valueOf(holder.getAdapterPosition() + 1);
                        String localFileName = folderName + "_" + index + AppConfig.PNG_EXTENSION;

                        File downloadedFile = new File(AppConfig.FOLDER_PATH + localFileName);
                        // As in FrameAdapter, this is set before the check, so it is true even
                        // when no task starts.
                        downloadOnly = true;
                        if (!downloadedFile.exists()) {
                            // Mirrors the thumbnail URL with FRAMES_FOLDER in place of
                            // THUMBS_FOLDER: base + alias + FRAMES_FOLDER + number +
                            // PNG_EXTENSION.
                            String imageUrl = AppConfig.getImageBaseUrl() + folderName
                                    + AppConfig.FRAMES_FOLDER + index + AppConfig.PNG_EXTENSION;
                            if (adManager.canDownload()) {
                                new DownloadTask().execute(imageUrl, localFileName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.frameImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String index = String.valueOf(holder.getAdapterPosition() + 1);
                        String localFileName = folderName + "_" + index + AppConfig.PNG_EXTENSION;

                        File downloadedFile = new File(AppConfig.FOLDER_PATH + localFileName);
                        // A downloaded frame opens straight in the editor; otherwise it is fetched
                        // first, and onPostExecute opens the editor.
                        if (downloadedFile.exists()) {
                            Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                            intent.putExtra(AppConfig.KEY_FRAME_NAME, localFileName);
                            startActivity(intent);
                        } else {
                            downloadOnly = false;
                            String imageUrl = AppConfig.getImageBaseUrl() + folderName
                                    + AppConfig.FRAMES_FOLDER + index + AppConfig.PNG_EXTENSION;
                            if (adManager.canDownload()) {
                                new DownloadTask().execute(imageUrl, localFileName);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.favoriteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        zoomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom);
                        holder.favoriteIcon.startAnimation(zoomAnim);
                        // Here the stored position is the 1-based frame number.
                        String countStr = String.valueOf(holder.getAdapterPosition() + 1);
                        String cacheFileName = folderName + "_" + countStr + AppConfig.PNG_EXTENSION;

                        if (favoriteStore.isFavorite(cacheFileName)) {
                            favoriteStore.removeFavorite(cacheFileName);
                            holder.favoriteIcon.setImageResource(R.drawable.ic_unlike);
                        } else {
                            FavoriteEntry fav = new FavoriteEntry();
                            fav.setPosition(countStr);
                            fav.setFrameKey(cacheFileName);

                            favoriteStore.add(fav);
                            holder.favoriteIcon.setImageResource(R.drawable.ic_like);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * AsyncTask: Download a frame image from the server into the frame folder,
     * then open it in the editor unless it was a download only.
     */
    public class DownloadTask extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read on the UI thread in onPostExecute to name the file passed
         * to the editor.
         */
        private String fileName = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A horizontal bar from 0 to 100 that cannot be cancelled, so the user waits until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Downloading Frame...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * Expects two arguments: [0] the full image URL and [1] the local file name under
         * FOLDER_PATH.
         */
        protected String doInBackground(final String... downloadInfo) {
            InputStream inputStream = null;
            OutputStream fileOutput = null;
            try {
                URL downloadUrl = new URL(downloadInfo[0]);
                fileName = downloadInfo[1];

                // Open connection and get content length for progress
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();
                // The reported byte length is the denominator of the progress percentage.
                int totalLength = connection.getContentLength();

                // Read from server as Input stream
                inputStream = new BufferedInputStream(downloadUrl.openStream(), 8192);

                // Create the frame folder if it does not exist
                File directory = new File(AppConfig.FOLDER_PATH);
                if (!directory.exists()) {
                    // mkdir creates only the last folder level, so the parent path has to exist
                    // already.
                    directory.mkdir();
                }

                // Write to local file
                fileOutput = new FileOutputStream(AppConfig.FOLDER_PATH + fileName);

                // Copies the body in 1024-byte chunks, and each chunk publishes a percentage.
                byte dataBuffer[] = new byte[1024];
                long totalBytesRead = 0;
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(dataBuffer)) != -1) {
                    // The running total is a long, so total * 100 cannot overflow int for large
                    // files. Example: a length of 50000 with 25600 bytes read gives 25600 * 100 /
                    // 50000 = 51.
                    totalBytesRead += bytesRead;
                    // Show progress
                    publishProgress("" + (int) (totalBytesRead * 100 / totalLength));

                    fileOutput.write(dataBuffer, 0, bytesRead);
                }
                // Flushed and closed before returning so the file is complete when the grid
                // rebinds and checks it on disk.
                fileOutput.flush();
                fileOutput.close();
                inputStream.close();

            } catch (final Exception e) {
                e.printStackTrace();
                // A failed download closes both streams and deletes its partial file, which would
                // otherwise count as downloaded.
                try {
                    if (fileOutput != null) {
                        fileOutput.close();
                        new File(AppConfig.FOLDER_PATH + fileName).delete();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
                return null;
            }
            // The file name on success, null on failure.
            return fileName;
        }

        // Update progress bar
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and turns the published percentage string back into an int for
            // the bar.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        // After download completes, refresh the grid
        @Override
        protected void onPostExecute(String downloadedName) {
            // Dismissing first keeps the dialog from staying open behind the editor.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Refresh the correct grid
                if (trendingMode) {
                    // Rebinding the grid of the current mode hides the download icon and shows the
                    // decoded local bitmap for the new file.
                    trendingAdapter.notifyDataSetChanged();
                } else {
                    frameAdapter.notifyDataSetChanged();
                }
                // A failed download shows the error instead of opening the editor.
                if (downloadedName == null) {
                    // A failed download shows an error toast instead of opening the editor.
                    ToastHelper.showToast(getApplicationContext(), R.string.err_somting_wrong);
                } else if (!downloadOnly) {
                    // Only open editor if not "download only" mode
                    Intent intent = new Intent(getApplicationContext(), EditActivity.class);
                    // On success the field fileName equals downloadedName.
                    intent.putExtra(AppConfig.KEY_FRAME_NAME, fileName);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * AsyncTask: Fetch frame categories from the server API,
     * parse the JSON response, and display category tabs + frame variants.
     */
    private class LoadFramesTask extends AsyncTask<Void, Void, String> {
        /**
         * Spinner shown from onPreExecute until onPostExecute; it cannot be cancelled, so the
         * screen waits for the reply.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Loading Frames...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(Void... voids) {
            // Make HTTP request to fetch all frame categories
            HttpRequester requester = new HttpRequester();
            // The request carries a single POST pair, ACCESS_KEY=ACCESS_VALUE, sent to
            // AppConfig.getCategoryUrl().
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(AppConfig.ACCESS_KEY, AppConfig.ACCESS_VALUE));
            responseJson = requester.request(AppConfig.getCategoryUrl(), HttpRequester.POST, params);
            Log.e("=====", "========" + responseJson);
            return responseJson;
        }

        @Override
        protected void onPostExecute(String response) {
            // This runs on the UI thread, so it is safe to touch the views and the shared lists
            // here.
            super.onPostExecute(response);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.e("=========", "=========" + response);

            try {
                // The reply must be a JSON object whose SUCCESS_KEY equals "1" (compared ignoring
                // case) and whose DATA_KEY array holds objects with id, name, alias and count
                // strings. A JSONException is only printed, with no toast.
                JSONObject jsonResponse = new JSONObject(response);
                String success = jsonResponse.getString(AppConfig.SUCCESS_KEY);

                if (success.equalsIgnoreCase("1")) {
                    JSONArray categoryArray = jsonResponse.getJSONArray(AppConfig.DATA_KEY);
                    categories.clear();
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject categoryObj = categoryArray.getJSONObject(i);
                        String categoryId = categoryObj.getString(AppConfig.CATEGORY_ID_KEY);
                        String categoryName = categoryObj.getString(AppConfig.CATEGORY_NAME_KEY);
                        String folderAlias = categoryObj.getString(AppConfig.ALIAS_NAME_KEY);
                        // The count stays a string and is parsed only when the thumbnail lists are
                        // built.
                        String photoCount = categoryObj.getString(AppConfig.COUNT_KEY);

                        FrameInfo frameInfo = new FrameInfo();
                        frameInfo.setId(categoryId);
                        frameInfo.setName(categoryName);
                        frameInfo.setAlias(folderAlias);
                        frameInfo.setCount(photoCount);
                        categories.add(frameInfo);
                    }

                    // Show all category tabs
                    showCategoryTabs(categories);

                    // Show first category's frames by default
                    final String firstFolder = categories.get(0).getAlias();
                    // The first category is shown by default: frameItems gets thumbnails 1 to
                    // count, so the frame grid has tiles before any tab is tapped. Count "3"
                    // yields three URLs ending in 1, 2 and 3 + PNG_EXTENSION.
                    String firstCount = categories.get(0).getCount();
                    frameItems.clear();
                    for (int j = 1; j <= Integer.parseInt(firstCount); j++) {
                        final String frameUrl = AppConfig.getImageBaseUrl() + firstFolder
                                + AppConfig.THUMBS_FOLDER + j + AppConfig.PNG_EXTENSION;
                        frameItems.add(new FrameVariant(frameUrl, firstFolder));
                    }
                    // Draws the grid of the current mode, which is the trending grid on first
                    // load.
                    showCurrentGrid();
                } else {
                    // When the server does not report success, the old categories are kept, so an
                    // empty list on first run makes the next resume try again.
                    ToastHelper.showToast(getApplicationContext(), R.string.err_somting_wrong);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
