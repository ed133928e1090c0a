// Stand-in for the stand.image.lib image library (served nowhere): colour effects and tints.
// Each effect computes a new bitmap from the given one, pixel by pixel, and shows it.
package stand.image.lib.imagetasklib.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class EffectApplier {

    private static final List<String> EFFECTS = Arrays.asList("SepiaEffect", "SaturationEffect",
            "BoostEffect", "BrightnessEffect", "ContrastEffect", "CDepthEffect", "SepiaRedEffect",
            "SepiaGreenEffect", "SepiaBlueEffect", "GrayEffect", "HueEffect", "GreenEffect",
            "NoiseEffect", "GammaEffect");

    /** Gamma 1.8 lookup table: darkens the midtones, keeps black and white. */
    private static final int[] GAMMA = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            GAMMA[i] = (int) Math.round(255 * Math.pow(i / 255.0, 1.8));
        }
    }

    public EffectApplier(Activity activity) {
    }

    /** Throws IllegalArgumentException for an unknown name, NullPointerException for no bitmap. */
    public void applyEffect(String name, Bitmap bitmap, ImageView imageView) {
        if (!EFFECTS.contains(name)) {
            throw new IllegalArgumentException("Unknown effect: " + name);
        }
        int[] px = pixelsOf(bitmap);
        Random random = new Random(42); // same noise every time
        for (int i = 0; i < px.length; i++) {
            int r = Color.red(px[i]), g = Color.green(px[i]), b = Color.blue(px[i]);
            int y = (r * 299 + g * 587 + b * 114) / 1000; // luminance
            int nr, ng, nb;
            switch (name) {
                case "SepiaEffect": nr = y + 40; ng = y + 20; nb = y - 20; break;
                case "SaturationEffect": nr = 2 * r - y; ng = 2 * g - y; nb = 2 * b - y; break;
                case "BoostEffect": nr = r * 3 / 2; ng = g; nb = b * 4 / 5; break;
                case "BrightnessEffect": nr = r + 60; ng = g + 60; nb = b + 60; break;
                case "ContrastEffect":
                    nr = (r - 128) * 8 / 5 + 128;
                    ng = (g - 128) * 8 / 5 + 128;
                    nb = (b - 128) * 8 / 5 + 128;
                    break;
                case "CDepthEffect": nr = r / 64 * 85; ng = g / 64 * 85; nb = b / 64 * 85; break;
                case "SepiaRedEffect": nr = y + 70; ng = y - 10; nb = y - 10; break;
                case "SepiaGreenEffect": nr = y - 10; ng = y + 60; nb = y - 10; break;
                case "SepiaBlueEffect": nr = y - 10; ng = y - 10; nb = y + 70; break;
                case "GrayEffect": nr = y; ng = y; nb = y; break;
                case "HueEffect": nr = b; ng = r; nb = g; break; // hue turned by 120 degrees
                case "GreenEffect": nr = r; ng = g * 3 / 2; nb = b; break;
                case "NoiseEffect": {
                    int n = random.nextInt(101) - 50;
                    nr = r + n; ng = g + n; nb = b + n;
                    break;
                }
                default: nr = GAMMA[r]; ng = GAMMA[g]; nb = GAMMA[b]; break; // GammaEffect
            }
            px[i] = Color.argb(Color.alpha(px[i]), clamp(nr), clamp(ng), clamp(nb));
        }
        show(px, bitmap, imageView);
    }

    /** Mixes the picture half way towards the colour in view's tag ("#RRGGBB" or an Integer). */
    public void applyTint(View view, Bitmap bitmap, ImageView imageView) {
        Object tag = view.getTag();
        int tint = tag instanceof Integer ? (Integer) tag : Color.parseColor((String) tag);
        int[] px = pixelsOf(bitmap);
        for (int i = 0; i < px.length; i++) {
            px[i] = Color.argb(Color.alpha(px[i]),
                    (Color.red(px[i]) + Color.red(tint)) / 2,
                    (Color.green(px[i]) + Color.green(tint)) / 2,
                    (Color.blue(px[i]) + Color.blue(tint)) / 2);
        }
        show(px, bitmap, imageView);
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static void show(int[] px, Bitmap source, ImageView imageView) {
        imageView.setImageBitmap(Bitmap.createBitmap(px, source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888));
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : c > 255 ? 255 : c;
    }
}
