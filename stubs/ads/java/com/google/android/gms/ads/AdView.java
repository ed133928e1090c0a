// Stand-in for the Google Mobile Ads SDK: a banner view that never fills. A load reports
// onAdFailedToLoad(3) (no fill) later on the main looper, to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Does nothing in this stub; the SDK's AdView pauses the ad's extra processing here.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
