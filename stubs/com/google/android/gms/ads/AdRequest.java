// Stand-in for the Google Mobile Ads SDK's AdRequest. Holds the test switch that makes loads fail.
package com.google.android.gms.ads;

public class AdRequest {
    private static boolean failLoads;

    protected AdRequest() {
    }

    /** Test switch: while set, every ad load answers onAdFailedToLoad. */
    public static void failLoads(boolean fail) {
        failLoads = fail;
    }

    public static boolean isFailingLoads() {
        return failLoads;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
