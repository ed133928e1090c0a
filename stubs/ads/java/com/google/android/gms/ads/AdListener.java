// Stand-in for the Google Mobile Ads SDK: ad callbacks. No ad service is rebuilt; see AdView.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
