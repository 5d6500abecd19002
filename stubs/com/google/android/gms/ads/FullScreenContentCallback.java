// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback: b() = dismissed, e() = showed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void b() {
    }

    public void e() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
