// Stand-in for the Google Mobile Ads SDK's AdListener: n() = ad loaded; both callbacks do nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void n() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
