/*
 * Callbacks the edge views use to read colour, sizes and thresholds, count configured gestures by
 * type, fetch icons, and report gesture start, end and result.
 */
package com.ixledor.fullscreengestures.cusview;

import android.graphics.Bitmap;

public interface SwipeListener {
    float getCornerRadius();
    int getColor();
    float getSwipeThreshold();
    float getHoldRatio();
    int countGestures(int type);
    void reportGesture(String event);
    float getLongSwipeRatio();
    void onSwipeBegin(int side);
    void onSwipeEnd(int side);
    Bitmap getIcon(int side);
    float getIconOffset();
    float getMinSwipeDistance();
}
