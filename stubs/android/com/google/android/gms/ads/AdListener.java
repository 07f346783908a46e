// Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides. The stand-in ads
// never load, so neither callback is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
