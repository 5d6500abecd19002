// Stand-in for the Google Mobile Ads SDK's AdLoader: serves one plain native ad (headline = ad unit id).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private static final String TAG = "AdsStandIn";

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /**
     * The real SDK requests an ad over the network. This stub ignores the request and, on the next
     * main-looper turn, either fails with code 3 while the AdRequest switch is set or delivers a
     * native ad headlined with the ad unit id.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = AdRequest.isFailingLoads();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                Log.i(TAG, "load failed: " + adUnitId);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No ad (stand-in)"));
                }
                return;
            }
            Log.i(TAG, "native ad loaded: " + adUnitId);
            if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd(adUnitId));
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeListener, adListener);
        }
    }
}
