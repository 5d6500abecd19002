/*
 * Draws a fixed bulge on the left edge: the path is built once in the constructor from two
 * dimension resources, centred on y = 0, and onDraw shifts it to the view's vertical middle.
 */
package com.ixledor.fullscreengestures.cusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixledor.fullscreengestures.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Draws a static curved handle shape on the left edge, vertically centered.
 */
public final class WcLeftView extends View {
    private Path mPath;
    private Paint mPaint;
    public Map<Integer, View> viewsById = new LinkedHashMap<>();

    public WcLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildPath();
    }

    private void buildPath() {
        // The 1.2 factor makes the shape span 6 × 1.2 × display_bottom_width, e.g. 10 px gives y
        // from −36 to 36.
        float bottomHandleWidth = getContext().getResources().getDimension(R.dimen.display_bottom_width) * 1.2f;
        float peakHandleHeight = getContext().getResources().getDimension(R.dimen.display_peak_height);
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath.moveTo(0, -3 * bottomHandleWidth);

        // Start curve drawing
        mPath.quadTo(0, -2 * bottomHandleWidth, peakHandleHeight / 2, -bottomHandleWidth);
        // With the control at x = peakHandleHeight and ends at half of it, the tip reaches 0.75 ×
        // peakHandleHeight from x = 0.
        mPath.quadTo(peakHandleHeight, 0, peakHandleHeight / 2, bottomHandleWidth);
        mPath.quadTo(0, 2 * bottomHandleWidth, 0, 3 * bottomHandleWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(0, getMeasuredHeight() / 2f);
        canvas.drawPath(mPath, mPaint);
    }
}
