/*
 * Builds a framed photo from a frame image and a user photo. The frame's path comes from an intent
 * extra, and the frame is loaded through EncryptedBitmapLoader into the background view. The photo
 * travels from the options dialog through a permission request to the camera or gallery, then
 * through the crop screen, and ends in setEditedImage. There it is stored in the static
 * ImageUtils.thumbnailCache, which the effect buttons, undo and the effect-panel check all read.
 * Touch gestures move, scale and rotate the photo through a shared Matrix. Confirming draws the
 * whole container into ImageUtils.frameCache and opens FinalActivity, while banner and
 * interstitial ads follow the resource flag isAdVisible.
 */
package wink.photo.frames.editor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import stand.image.lib.cropimage.CropImageActivity;
import stand.image.lib.imagetasklib.effects.EffectApplier;
import stand.image.lib.imagetasklib.bitmaputils.ToastHelper;
import stand.image.lib.imagetasklib.bitmaputils.ImageFileHelper;
import stand.image.lib.imagetasklib.bitmaputils.UriBitmapLoader;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.utils.AppConfig;
import wink.photo.frames.editor.utils.EncryptedBitmapLoader;
import wink.photo.frames.editor.utils.ImageUtils;

public class EditActivity extends RuntimePermissionsActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so the three
     * values must stay distinct from each other.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CROP = 2;
    ImageView mainImage;
    ImageView backgroundImage;
    ImageView backButton;
    ImageView confirmButton;
    ImageView optionsButton;
    ImageView effectButton;
    LinearLayout colorEffectLayout;
    LinearLayout tintEffectLayout;
    EffectApplier effectApplier;

    /**
     * Starts empty but becomes null when the launching intent lacks the frame-name extra, which is
     * why onCreate checks for null rather than empty.
     */
    String imagePath = "";
    RelativeLayout imageContainer;

    Dialog optionsDialog;

    Activity activity;

    AdView bannerAdView;
    AdRequest adRequest;
    /**
     * Set only when ads are enabled, so the lifecycle callbacks below null-check it before
     * pausing, resuming or destroying.
     */
    private AdView adView;

    /**
     * matrix is the live transform shown on mainImage; savedMatrix is a snapshot taken when a
     * gesture starts, and each move rebuilds matrix from it so deltas do not pile up across
     * events.
     */
    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();

    private PointF startPoint = new PointF();
    /**
     * 0 means no gesture, 1 means a one-finger drag and 2 means a two-finger pinch/rotate; onTouch
     * reads and sets it across separate events.
     */
    private int touchMode = 0;
    private float startDistance = 1f;
    private PointF midPoint = new PointF();
    /**
     * Null until a second finger first goes down; after that, a non-null value lets ACTION_MOVE
     * apply rotation.
     */
    private float[] lastEvent = null;
    private float startAngle = 0f;
    private float rotationAngle = 0f;

    InterstitialAd interstitialAd;

    /**
     * Holds the MediaStore row the camera writes into between openCamera and onActivityResult;
     * after cropping it is replaced by the crop output file URI.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Views must be bound before the ad view and background image are used below.
        initViews();

        bannerAdView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        setupAds();

        effectApplier = new EffectApplier(this);

        try {
            Intent intent = getIntent();
            if (intent != null) {
                imagePath = intent.getStringExtra(AppConfig.KEY_FRAME_NAME);
            }
            // If the extra is missing, the background stays empty; the frame file is FOLDER_PATH
            // plus the extra's name, and any read or decryption failure is only logged.
            if (imagePath != null) {
                Bitmap bmp = EncryptedBitmapLoader.loadEncryptedBitmap(getApplicationContext(), AppConfig.FOLDER_PATH + imagePath);
                backgroundImage.setImageBitmap(bmp);
            }
        } catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    private void setupAds() {
        // One boolean resource gates all ad work; when false, interstitialAd stays null, so
        // showInterstitialAd checks the same flag before touching it.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            bannerAdView.loadAd(adRequest);
            adView = bannerAdView;
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failed banner is hidden so it takes no space; a loaded one is made
                    // visible.
                    bannerAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    bannerAdView.setVisibility(View.VISIBLE);
                }
            });

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(getResources().getString(R.string.INTERSTIAL_ID));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    public void showInterstitialAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            // Shows only an already loaded ad; nothing waits for a pending load.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    private void initViews() {
        mainImage = (ImageView) findViewById(R.id.img_main);
        backgroundImage = (ImageView) findViewById(R.id.img_bg);
        backButton = (ImageView) findViewById(R.id.btn_backEDIT);
        confirmButton = (ImageView) findViewById(R.id.btn_confirmEDIT);
        optionsButton = (ImageView) findViewById(R.id.btn_optionsEDIT);
        effectButton = (ImageView) findViewById(R.id.btn_effectEDIT);

        colorEffectLayout = (LinearLayout) findViewById(R.id.lay_coloreffectEDIT);
        tintEffectLayout = (LinearLayout) findViewById(R.id.lay_tinteffectEDIT);
        imageContainer = (RelativeLayout) findViewById(R.id.rel_img);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_backEDIT:
                onBackPressed();
                break;
            case R.id.btn_confirmEDIT:
                showConfirmDialog();
                break;
            case R.id.btn_optionsEDIT:
                showOptionsDialog();
                break;
            case R.id.btn_effectEDIT:
                // The effect panels act on thumbnailCache, so they open only after a photo has
                // been picked; showing the color panel also hides the tint panel so at most one is
                // visible.
                if (ImageUtils.thumbnailCache != null) {
                    if (colorEffectLayout.getVisibility() == View.VISIBLE) {
                        colorEffectLayout.setVisibility(View.GONE);
                    } else {
                        colorEffectLayout.setVisibility(View.VISIBLE);
                        tintEffectLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastHelper.show(getApplicationContext(), "Please Choose Image");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        showInterstitialAd();
    }

    private void showOptionsDialog() {
        // Bottom-anchored, full-width sheet; the layout params are copied from the window first so
        // that only width, height and gravity change.
        optionsDialog = new Dialog(EditActivity.this, R.style.CustomtransparentDialog);
        optionsDialog.setContentView(R.layout.custom_dialogoptions);
        optionsDialog.setCancelable(true);
        optionsDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(optionsDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        optionsDialog.getWindow().setAttributes(lp);
        ImageView cameraOption = (ImageView) optionsDialog.findViewById(R.id.btn_cameraDL);
        ImageView galleryOption = (ImageView) optionsDialog.findViewById(R.id.btn_galleryDL);

        cameraOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither option opens the camera or gallery directly; the base class asks for
                // permission and then calls onPermissionsGranted, which opens the chosen source.
                requestCameraPermission();
                optionsDialog.dismiss();
            }
        });
        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGalleryPermission();
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    /**
     * Draws the view at its current size and children into a new ARGB_8888 bitmap. If the view has
     * not been laid out (width or height 0), createBitmap throws, the exception is logged and null
     * is returned.
     */
    private Bitmap getViewBitmap(View view) {
        Bitmap returnedBitmap = null;
        try {
            returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnedBitmap;
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure to confirm this image ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The composite, including the photo's current matrix, is captured into
                        // the static cache before FinalActivity starts so it is in place when that
                        // screen opens.
                        Intent i = new Intent(EditActivity.this, FinalActivity.class);
                        ImageUtils.frameCache = getViewBitmap(imageContainer);
                        startActivity(i);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


    public void openCamera() {
        try {
            if (hasCamera()) {
                // Inserts an empty MediaStore image row first and hands its URI to the camera as
                // EXTRA_OUTPUT; if the capture is cancelled, onActivityResult discards that row.
                imageUri = createCameraImageUri();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            } else {
                Toast.makeText(EditActivity.this, "Sorry! Your device doesn't support Camera.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public void openGallery() {
        try {
            // Picks from the external images collection; the chosen URI comes back in
            // data.getData() under REQUEST_GALLERY.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    public boolean hasCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a camera or gallery URI and starts CropImageActivity on it, after making sure the
     * hidden folder exists.
     */
    public void cropImage(Uri imageUri) {
        File cropFolder;
        if (Environment.getExternalStorageState().contains(
                Environment.MEDIA_MOUNTED)) {
            cropFolder = new File(Environment.getExternalStorageDirectory() + AppConfig.HIDDEN_FOLDER);
        } else {
            cropFolder = new File(Environment.getExternalStorageDirectory() + AppConfig.HIDDEN_FOLDER);
        }
        // Stays true when the folder already exists; the crop screen launches only if the folder
        // exists or mkdirs succeeds, otherwise nothing happens.
        boolean success = true;
        if (!cropFolder.exists()) {
            success = cropFolder.mkdirs();
        }
        if (success) {
            try {
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.setData(imageUri);
                // The cropped result is written to AppConfig.CROP_IMAGE_PATH, and onActivityResult
                // reads it back through the "output" extra.
                intent.putExtra("output", Uri.fromFile(new File(AppConfig.CROP_IMAGE_PATH)));
                startActivityForResult(intent, REQUEST_CROP);
            } catch (Exception e) {
                ToastHelper.show(getApplicationContext(), R.string.error_img_not_found);
            }
        }
    }

    public void applyCroppedImage(int code) {
        try {
            // Loads from imageUri, which onActivityResult has just set to the crop output; any
            // load failure becomes a toast, and the current photo is left unchanged.
            Bitmap bitmap = new UriBitmapLoader().loadBitmap(code, imageUri, this);
            setEditedImage(bitmap);
        } catch (Exception e) {
            ToastHelper.show(getApplicationContext(), R.string.error_img_not_found);
        }
    }


    /**
     * Title and description are the only columns set; the returned URI identifies the new row that
     * the camera fills.
     */
    private Uri createCameraImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Image");
        values.put(MediaStore.Images.Media.DESCRIPTION, "Camera Image");
        return getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera branch runs for any result code, so a cancelled capture still reaches
        // discardImage and removes the placeholder row.
        if (requestCode == REQUEST_CAMERA) {
            try {
                if (resultCode == RESULT_OK) {
                    cropImage(imageUri);
                } else {
                    ImageFileHelper.discardImage(getApplicationContext(), imageUri);
                }
            } catch (Exception e) {
                ToastHelper.show(getApplicationContext(), R.string.error_img_not_found);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY) {
            try {
                cropImage(data.getData());
            } catch (Exception e) {
                ToastHelper.show(getApplicationContext(), R.string.error_img_not_found);
            }
        } else if (requestCode == REQUEST_CROP) {
            try {
                imageUri = data.getExtras().getParcelable("output");
                applyCroppedImage(requestCode);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public void setEditedImage(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                // Stored in the static cache that effects read from and that undo restores, so
                // each effect starts from this cropped bitmap. A null bitmap leaves the old cache
                // in place.
                ImageUtils.thumbnailCache = bitmap;
                mainImage.setImageBitmap(ImageUtils.thumbnailCache);
            }
            // Attached even for a null bitmap, so gestures keep working on whatever image is
            // already shown.
            mainImage.setOnTouchListener(this);
        } catch (Exception e) {
            ToastHelper.show(getApplicationContext(), R.string.error_img_not_found);
        }
    }

    /**
     * Distance between pointers 0 and 1; for example, (0,0) and (30,40) give sqrt(900+1600) = 50.
     */
    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes into the given point instead of allocating; (0,0) and (30,40) give (15,20).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0. Pointer 0 at (100,0) and pointer 1
     * at (0,0) give 0°, and pointer 0 at (0,100) gives 90°, a 90° turn between the two.
     */
    private float getRotationAngle(MotionEvent event) {
        final double deltaX = (event.getX(0) - event.getX(1));
        final double deltaY = (event.getY(0) - event.getY(1));
        final double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // setImageMatrix has an effect only in MATRIX scale type, so it is forced here before the
        // matrix is applied at the end.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        // The mask strips the pointer index bits, so a second finger's press reads as
        // ACTION_POINTER_DOWN whichever index it has.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A gesture starts from the current transform; the finger's start position is the
                // origin for drag deltas.
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = getFingerSpacing(event);
                // Pinch mode starts only when the fingers are more than 10 px apart, since a
                // smaller start distance would make endDistance/startDistance blow up; otherwise
                // the mode set by ACTION_DOWN stays.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                }
                // Recorded on every second-finger press, even under the 10 px threshold; only its
                // nullness is read, and it turns rotation on for later pinch moves.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startAngle = getRotationAngle(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Drag uses pointer 0's offset from startPoint; moving from (100,100) to
                    // (130,90) translates by (30,-10) from the snapshot.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startPoint.x,
                            event.getY() - startPoint.y);
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float endDistance = getFingerSpacing(event);
                    matrix.set(savedMatrix);
                    if (endDistance > 10f) {
                        // Ratio against the distance at the press; 100 px growing to 150 px gives
                        // scale 1.5 around the fingers' starting midpoint.
                        scale = endDistance / startDistance;
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    if (lastEvent != null) {
                        rotationAngle = getRotationAngle(event);
                        // The angle change since the press is applied around the view's center,
                        // not the finger midpoint; 10° at the press and 40° now rotate by 30°.
                        float r = rotationAngle - startAngle;
                        matrix.postRotate(r, view.getMeasuredWidth() / 2,
                                view.getMeasuredHeight() / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger of several ends the gesture, so the remaining finger does not
                // drag until a new ACTION_DOWN takes a fresh snapshot.
                touchMode = 0;
                break;
        }
        // Applied after every event, including ones that leave matrix unchanged.
        view.setImageMatrix(matrix);
        // Returning true keeps the stream of move and up events coming to this listener.
        return true;
    }

    /**
     * Each effect is passed thumbnailCache, the cropped photo, together with mainImage, to
     * EffectApplier by name. Tint and back buttons only swap which panel is visible, and undo puts
     * the cached bitmap back into mainImage.
     */
    public void applyEffectClick(View v) {
        switch (v.getId()) {
            case R.id.btnSepiaEffect:
                applyEffect(getCurrentBitmap(), "SepiaEffect");
                break;
            case R.id.btnSaturationEffect:
                applyEffect(getCurrentBitmap(), "SaturationEffect");
                break;
            case R.id.btnBoostEffect:
                applyEffect(getCurrentBitmap(), "BoostEffect");
                break;
            case R.id.btnBrightnessEffect:
                applyEffect(getCurrentBitmap(), "BrightnessEffect");
                break;
            case R.id.btnContrastEffect:
                applyEffect(getCurrentBitmap(), "ContrastEffect");
                break;
            case R.id.btnCDepthEffect:
                applyEffect(getCurrentBitmap(), "CDepthEffect");
                break;
            case R.id.btnSepiaRedEffect:
                applyEffect(getCurrentBitmap(), "SepiaRedEffect");
                break;
            case R.id.btnSepiaGreenEffect:
                applyEffect(getCurrentBitmap(), "SepiaGreenEffect");
                break;
            case R.id.btnSepiaBlueEffect:
                applyEffect(getCurrentBitmap(), "SepiaBlueEffect");
                break;
            case R.id.btnGrayEffect:
                applyEffect(getCurrentBitmap(), "GrayEffect");
                break;
            case R.id.btnHueEffect:
                applyEffect(getCurrentBitmap(), "HueEffect");
                break;
            case R.id.btnTintEffect:
                colorEffectLayout.setVisibility(View.GONE);
                tintEffectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btnGreenEffect:
                applyEffect(getCurrentBitmap(), "GreenEffect");
                break;
            case R.id.btnNoiseEffect:
                applyEffect(getCurrentBitmap(), "NoiseEffect");
                break;
            case R.id.btnGammaEffect:
                applyEffect(getCurrentBitmap(), "GammaEffect");
                break;
            case R.id.llTintBack:
                tintEffectLayout.setVisibility(View.GONE);
                colorEffectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.llEffectUndo:
                mainImage.setImageBitmap(ImageUtils.thumbnailCache);
                break;
        }
    }

    /**
     * May be null before a photo is chosen; the effect panel can only be opened when it is not.
     */
    private Bitmap getCurrentBitmap() {
        return ImageUtils.thumbnailCache;
    }

    /**
     * Any exception from the named effect is turned into a toast, so a failed effect leaves the
     * activity running.
     */
    private void applyEffect(Bitmap bitmap, String name) {
        try {
            effectApplier.applyEffect(name, bitmap, mainImage);
        } catch (Exception e) {
            ToastHelper.show(getApplicationContext(), R.string.error_not_applied);
        }
    }

    /**
     * The clicked view is passed through, so EffectApplier chooses the tint from it and applies it
     * to the cached photo.
     */
    public void applyTintEffect(View v) {
        try {
            effectApplier.applyTint(v, getCurrentBitmap(), mainImage);
        } catch (Exception e) {
            ToastHelper.show(getApplicationContext(), R.string.error_not_applied);
        }

    }

    @Override
    public void onPause() {
        // The banner is paused before the superclass pause and resumed after the superclass
        // resume, so it stays inactive while the activity is in the background.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Called by RuntimePermissionsActivity once a request is granted; the code says which
        // source to open, and other codes are ignored.
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                openCamera();
                break;
            case REQUEST_GALLERY_PERMISSION:
                openGallery();
                break;
        }
    }

}
