// Stand-in for the Google Mobile Ads SDK's VideoController: a() = has video content, always false here.
package com.google.android.gms.ads;

public class VideoController {
    public boolean a() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        // No video is ever served, so the callbacks are never called.
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Video ended. */
        public void a() {
        }
    }
}
