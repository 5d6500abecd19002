/*
 * Draws the mirrored fixed bulge for the right edge: the path is built once in the constructor
 * from two dimension resources, centred on y = 0, and onDraw shifts it to the view's vertical
 * middle.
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
 * Draws a static curved handle shape on the right edge, vertically centered.
 */
public final class WcRightView extends View {
    private Path mPath;
    private Paint mPaint;
    public Map<Integer, View> viewsById = new LinkedHashMap();

    public WcRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildPath();
    }

    private void buildPath() {
        // Same sizing as the left handle: total height 6 × 1.2 × display_bottom_width, e.g. 10 px
        // spans y from −36 to 36.
        float bottomHandleWidth = getContext().getResources().getDimension(R.dimen.display_bottom_width) * 1.2f;
        float peakHandleHeight = getContext().getResources().getDimension(R.dimen.display_peak_height);

        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // top right
        mPath.moveTo(peakHandleHeight, -3 * bottomHandleWidth);

        // Start curve drawing from top to bottom
        mPath.quadTo(peakHandleHeight, -2 * bottomHandleWidth, peakHandleHeight / 2, -bottomHandleWidth);
        // Ends sit at x = peakHandleHeight and this quad's control at x = 0 pulls its tip to
        // peakHandleHeight / 4, so the bulge opens toward smaller x.
        mPath.quadTo(0, 0, peakHandleHeight / 2, bottomHandleWidth);
        mPath.quadTo(peakHandleHeight, 2 * bottomHandleWidth, peakHandleHeight, 3 * bottomHandleWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Move the origin to the vertical center
        canvas.translate(0, getMeasuredHeight() / 2f);
        canvas.drawPath(mPath, mPaint);
    }
}
