// Stand-in for the Google Mobile Ads SDK's VideoOptions: options are accepted and ignored.
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean value) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
