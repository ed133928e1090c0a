/*
 * Screen where the user types a caption, picks a font from a spinner and fills the letters with
 * either a solid color or a tiled bitmap pattern, with a preview that updates live. Listeners
 * record the choices in shared fields: textColor, typefacePos, patternPos and patternEnabled. The
 * done button sends these back to the caller as Intent extras. onCreate must find the views before
 * anything touches them, and it must fill the static pattern list before building the pattern
 * strip from it. A banner and an interstitial ad load only when a boolean resource enables them.
 */
package wink.photo.frames.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import wink.photo.frames.editor.R;
import wink.photo.frames.editor.StickUtils.PatternSticker;
import wink.photo.frames.editor.utils.ColorPalette;
import wink.photo.frames.editor.utils.ImageUtils;

/**
 * Holds the user's choices in fields that the listeners write and onClick reads when the screen is
 * finished.
 */
public class AddtextActivity extends AppCompatActivity implements View.OnClickListener{

    TextView colorButton, patternButton;
    /**
     * Stays at the int default 0 until a color swatch is tapped, and it is returned as-is even if
     * no color was ever chosen.
     */
    public int textColor;
    /**
     * Index shared by ImageUtils.STYLE_NAMES (spinner labels) and ImageUtils.FONT_FILES (asset
     * files), so both arrays must stay aligned.
     */
    public int typefacePos;
    /**
     * Keeps the last tapped pattern index even after a color tap clears patternEnabled, so the
     * caller should read it only when the flag is true.
     */
    public int patternPos;
    ImageView backButton, doneButton;
    EditText textInput;
    Spinner styleSpinner;
    TextView previewText;
    HorizontalScrollView colorScroll, patternScroll;
    /**
     * True after a pattern tap and false again after a color tap; it tells the caller whether to
     * apply the pattern or the solid color.
     */
    boolean patternEnabled = false;
    AdView adView;
    Activity activity;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    private AdView bannerAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so this and the fullscreen
        // flag come before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtext);
        // Every later step uses the view fields, so they are looked up here first.
        initViews();
        adView = (AdView) findViewById(R.id.adsview);
        activity = this;
        adRequest = new AdRequest.Builder().build();
        // Depends on adView and adRequest having been assigned on the two lines above.
        setupAds();

        // Fills the static pattern list, and setupPatternList builds one thumbnail per entry in
        // that list, so this call must come first.
        addPatterns();
        setupPatternList();
        setupColorList();
        // The input starts empty, so the preview starts by showing the hint.
        updatePreview(textInput.getHint().toString());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, ImageUtils.STYLE_NAMES);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(adapter);


        // Each selection loads the font from assets under "style/"; for example, position 2 loads
        // "style/" + FONT_FILES[2] and records typefacePos = 2.
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                previewText.setTypeface(Typeface.createFromAsset(getAssets(),"style/"+ImageUtils.FONT_FILES[i]));
                typefacePos=i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The preview is refreshed on every edit, not only when editing ends.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // s is the whole current text, not just the changed span, so it can go straight to
                // the preview.
                String text = s.toString();
                updatePreview(text);

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * An empty string falls back to the hint, so if nothing is typed the preview shows the hint,
     * and the done button returns that hint as TEXT.
     */
    private void updatePreview(String text) {
        if (!text.equals(""))
        {
            previewText.setText(text);
        }
        else {
            String hint = textInput.getHint().toString();
            previewText.setText(hint);
        }

    }

    /**
     * Builds a horizontal row of 100x100 thumbnails, one per pattern. A tap decodes the full-size
     * resource and uses it as a repeating shader on the preview's paint. Any exception is only
     * printed, which leaves the strip empty.
     */
    private void setupPatternList() {

        try {

            if (!ImageUtils.textPatterns.isEmpty())
            {
                LinearLayout linearLayout = new LinearLayout(AddtextActivity.this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i=0;i<ImageUtils.textPatterns.size();i++)
                {
                    final ImageView imageView = new ImageView(AddtextActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The thumbnail is decoded through decodeSampledResource with a 90x90 request,
                    // which keeps the strip's bitmaps small; the tap handler decodes the full
                    // image instead.
                    imageView.setImageBitmap(ImageUtils.decodeSampledResource(getResources(), ImageUtils.textPatterns.get(i).getResourceId(), 90, 90));
                    linearLayout.addView(imageView);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
                    imageView.setLayoutParams(params);

                    // The anonymous listener can only capture a final local, so the loop index is
                    // copied.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updatePreview(textInput.getText().toString());
                            // load the pattern image as a bitmap
                            Bitmap foregroundImage = BitmapFactory.decodeResource(getResources(),
                                    ImageUtils.textPatterns.get(index).getResourceId());
                            // REPEAT on both axes tiles the bitmap so that it covers glyphs of any
                            // size; while a shader is set, the paint draws it in place of the text
                            // color.
                            BitmapShader imageShader = new BitmapShader(foregroundImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                            previewText.getPaint().setShader(imageShader);
                            // The index into textPatterns is what goes back to the caller, so
                            // the caller must read the same list in the same order.
                            patternPos=index;
                            patternEnabled=true;


                        }
                    });
                }

                // A HorizontalScrollView accepts only one direct child, which is why the
                // thumbnails are wrapped in a single LinearLayout.
                patternScroll.addView(linearLayout);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        doneButton = (ImageView) findViewById(R.id.btn_donetext);
        colorButton = (TextView) findViewById(R.id.btn_setcolortext);
        patternButton = (TextView) findViewById(R.id.btn_setpatterntext);
        textInput = (EditText) findViewById(R.id.edt_addtext);
        styleSpinner = (Spinner) findViewById(R.id.spn_textStyle);
        previewText = (TextView) findViewById(R.id.txt_previewtext);
        patternScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_pattern);
        backButton = (ImageView) findViewById(R.id.llBackBtnAddtext);

        colorScroll = (HorizontalScrollView) findViewById(R.id.hscrollview_color);

        // Each button sends its clicks to the onClick switch below, which tells them apart by view
        // id.
        colorButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_donetext:
                // The caller has to read these exact extra keys.
                Intent intent = new Intent();
                // Reads the preview rather than the EditText, so the hint is returned when the
                // field is empty.
                intent.putExtra("TEXT", previewText.getText().toString());
                intent.putExtra("TEXT_COLOR", textColor);
                intent.putExtra("TEXT_TYPEFACE_POS", typefacePos);
                intent.putExtra("TEXT_PATTERN_POS", patternPos);
                intent.putExtra("TEXT_PATTERN_ENABLED",patternEnabled);
                // RESULT_OK is set only here; the back path finishes without setting a result, so
                // the caller receives the default RESULT_CANCELED.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_setcolortext:
                // The two strips act as exclusive panels: opening one hides the other, and tapping
                // the same button again hides both.
                if (colorScroll.getVisibility() == View.GONE) {
                    colorScroll.setVisibility(View.VISIBLE);
                    patternScroll.setVisibility(View.GONE);
                } else {
                    colorScroll.setVisibility(View.GONE);
                    patternScroll.setVisibility(View.GONE);
                }

                break;
            case R.id.btn_setpatterntext:
                // Same toggle as the color case, with the roles of the two strips swapped.
                if (patternScroll.getVisibility() == View.GONE) {
                    patternScroll.setVisibility(View.VISIBLE);
                    colorScroll.setVisibility(View.GONE);
                } else {
                    patternScroll.setVisibility(View.GONE);
                    colorScroll.setVisibility(View.GONE);

                }
                break;
            case R.id.llBackBtnAddtext:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        showInterstitial();
        finish();
    }
    /**
     * Builds an 80x80 swatch for each palette color. The tag carries the color int so the shared
     * click logic does not need the loop index. An empty palette or an exception leaves the strip
     * empty.
     */
    private void setupColorList() {


        try {

            if (!ColorPalette.getColors().isEmpty()) {
                LinearLayout linearLayout = new LinearLayout(AddtextActivity.this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < ColorPalette.getColors().size(); i++) {
                    ImageView imageView = new ImageView(AddtextActivity.this);
                    // The view id is set to the loop index, and the tag carries the palette color
                    // that the click handler reads.
                    imageView.setId(i);
                    imageView.setTag(ColorPalette.getColors().get(i));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageResource(R.drawable.color);
                    // MULTIPLY tints the base drawable: a white pixel takes on the palette color
                    // exactly, while darker pixels stay darker.
                    imageView.setColorFilter(new PorterDuffColorFilter(ColorPalette.getColors().get(i), PorterDuff.Mode.MULTIPLY));
                    linearLayout.addView(imageView);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
                    imageView.setLayoutParams(params);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The tag holds the Integer boxed by setTag above, and the cast
                            // unboxes it.
                            int textcolor = (int) view.getTag();
                            applyColor(textcolor);

                        }
                    });

                }

                colorScroll.addView(linearLayout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a pattern is active, the shader has to be removed first, because a paint with a shader
     * ignores the text color's RGB and the swatch would otherwise look like it does nothing.
     */
    private void applyColor(int color) {


        if (patternEnabled)
        {
            previewText.getPaint().setShader(null);
            previewText.setTextColor(color);
            this.textColor  = color;
            patternEnabled=false;

        }
        else {
            previewText.setTextColor(color);
            this.textColor  = color;

        }
    }

    private void addPatterns() {

        // textPatterns is a static list that outlives this activity. It is filled only when
        // empty, so reopening the screen does not add the patterns twice. The order of these calls
        // fixes the pattern indices.
        if (ImageUtils.textPatterns.isEmpty())
        {
            // Insertion order fixes the indices: pattern1 is index 0 and pattern52 is index 51,
            // and patternPos refers to these positions.
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern1));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern2));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern3));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern4));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern5));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern6));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern7));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern8));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern9));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern10));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern11));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern12));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern13));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern14));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern15));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern16));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern17));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern18));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern19));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern20));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern21));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern22));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern23));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern24));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern25));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern26));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern27));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern28));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern29));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern30));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern31));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern32));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern33));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern34));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern35));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern36));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern37));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern38));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern39));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern40));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern41));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern42));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern43));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern44));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern45));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern46));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern47));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern48));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern49));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern50));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern51));
            ImageUtils.textPatterns.add(new PatternSticker(R.drawable.pattern52));

        }
    }




    /**
     * Runs only when the isAdVisible resource is true. The banner stays hidden if loading fails
     * and is shown once an ad loads. The interstitial is created and asked to load once here,
     * using the same AdRequest.
     */
    private void setupAds() {

        if (getResources().getBoolean(R.bool.isAdVisible)) {


            adView.loadAd(adRequest);
            //show ad
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });


            //// interstial ad ///


            interstitialAd = new InterstitialAd(activity);
            // The interstitial ad unit ID comes from a string resource.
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


    /**
     * Checks the same isAdVisible flag as setupAds, so interstitialAd has been created whenever
     * isLoaded is called. If the ad has not finished loading, nothing is shown and the caller
     * carries on.
     */
    public void showInterstitial() {


        if (getResources().getBoolean(R.bool.isAdVisible)) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }


    }

}
