// Stand-in for the Google Mobile Ads SDK's NativeAd: a plain ad whose only text is its headline.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final MediaContent mediaContent = new MediaContent();

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * In this stub, every asset except the headline and media content is null. The real SDK
     * returns what the served ad supplies.
     */
    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
        Log.i("AdsStandIn", "native ad destroyed: " + headline);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
