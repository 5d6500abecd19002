// Stand-in for the Google Mobile Ads SDK's AdManagerInterstitialAd: loads and "shows" a plain interstitial.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerInterstitialAd {
    private static final String TAG = "AdsStandIn";

    private final String adUnitId;
    private FullScreenContentCallback contentCallback;

    private AdManagerInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
            AdManagerInterstitialAdLoadCallback callback) {
        final boolean fail = AdRequest.isFailingLoads();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                Log.i(TAG, "load failed: " + adUnitId);
                callback.onAdFailedToLoad(new LoadAdError(3, "No ad (stand-in)"));
            } else {
                Log.i(TAG, "interstitial loaded: " + adUnitId);
                callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    /**
     * The real SDK displays the ad and reports dismissal when the user closes it. Here nothing is
     * displayed: the showed callback runs at once and dismissal is posted to the next main-looper
     * turn.
     */
    public void show(Activity activity) {
        Log.i(TAG, "interstitial shown: " + adUnitId);
        final FullScreenContentCallback callback = contentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
        }
    }
}
