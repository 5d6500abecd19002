/*
 * Turns a horizontal drag from the left edge into one of two gesture states, drawing a bulge and
 * icon that follow the finger. onTouchEvent takes all settings from the SwipeListener on
 * ACTION_DOWN. On each ACTION_MOVE it picks the state and sizes the bulge through updateCurve. On
 * release it reports the result and sets phase so the next onDraw clears the path and calls
 * onSwipeEnd. mPath, mPaint and listener are only assigned in setListener, so it must run before
 * any touch or draw.
 */
package com.ixledor.fullscreengestures.cusview;

import static java.lang.Math.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edge view on the left side of the screen that detects swipe gestures from
 * the left edge and draws a curved bulge as visual feedback.
 */
public final class BgLeftView extends View {
    // Gesture states; 0 means no gesture
    private final int leftSwipeState;
    private final int leftHoldState;
    /**
     * Current gesture: 0 none, 1 swipe, 2 hold; onDraw uses it to pick the icon and the release
     * uses it to pick the reported name.
     */
    private int state;
    /**
     * lastState and lastOffset hold the last updateCurve input so an unchanged move skips
     * rebuilding the path; the release zeroes them so the next touch starts fresh.
     */
    private int lastState;
    private float lastOffset;
    private float lastY;
    /**
     * Last action handled (ACTION_DOWN, ACTION_MOVE or ACTION_UP): ACTION_DOWN gates onSwipeBegin
     * and ACTION_UP makes onDraw clear the bulge.
     */
    private int phase;
    private long downTime;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private int touchSlop;
    private boolean swipeEnabled;
    private float edgeRatio;
    private float swipeThreshold;
    private float iconOffset;
    private float curveRadius;
    private Path mPath;
    private Paint mPaint;
    private SwipeListener listener;
    public Map<Integer, View> viewsById = new LinkedHashMap();

    public BgLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftSwipeState = 1;
        leftHoldState = 2;
    }

    private final void updateCurve(float centerY, float offset, int state) {
        if (lastOffset == offset && lastState == state) return;

        mPath.reset();
        // With offset 0 the path stays empty and no redraw is requested.
        if (offset > 0) {
            // The curve spans 6 × curveRadius around centerY; the middle quad's control sits at x
            // = offset between endpoints at offset / 2, so the tip reaches 0.75 × offset. Offset
            // 180, radius 20 and centerY 500 give a tip at x = 135 and a curve from y = 440 to
            // 560.
            mPath.moveTo(0, centerY - 3 * curveRadius);
            mPath.quadTo(0, centerY - 2 * curveRadius, offset / 2, centerY - curveRadius);
            mPath.quadTo(offset, centerY, offset / 2, centerY + curveRadius);
            mPath.quadTo(0, centerY + 2 * curveRadius, 0, centerY + 3 * curveRadius);
            invalidate();
        }

        lastOffset = offset;
        lastState = state;
        lastY = centerY;
    }

    public final void setListener(SwipeListener listener) {
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.listener = listener;
    }

    public final int getState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        Bitmap icon;
        // After release the path is reset and drawn empty; later draws find it empty and skip
        // onSwipeEnd, so it fires once per release that left a bulge.
        if (phase == MotionEvent.ACTION_UP) {
            if (!mPath.isEmpty()) {
                mPath.reset();
                canvas.drawPath(mPath, mPaint);
                listener.onSwipeEnd(0);
            }
        } else {
            canvas.drawPath(mPath, mPaint);
            if (state != 0) {

                if (state == 1) {
                    icon = listener.getIcon(0);
                } else {
                    icon = listener.getIcon(1);
                }
                // x is iconOffset divided by display density; y centres the bitmap on lastY, the
                // height where the touch began.
                canvas.drawBitmap(icon,
                        iconOffset / getResources().getDisplayMetrics().density,
                        lastY - icon.getHeight() / 2, null);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (!swipeEnabled) {
                        break;
                    }
                    moveX = event.getRawX();
                    moveY = event.getRawY();
                    float moveDx = downX - moveX;
                    float moveDy = downY - moveY;
                    // A move counts past touchSlop, when horizontal travel beats a quarter of the
                    // vertical (dx 100, dy 300 passes as 100 > 75), and only rightward, since
                    // moveDx = downX − moveX is then negative.
                    if (abs(moveDx) > touchSlop
                            && abs(moveDx) > abs(moveDy) / 4
                            && moveDx < 0) {
                        // Hold wins over swipe. It needs travel of at least screen width times
                        // edgeRatio (1080 * 0.3 = 324 px) and a configured type-1 gesture. Swipe
                        // needs swipeThreshold and a type-0 gesture.
                        setState(
                                abs(moveDx) >= ScreenUtil.INSTANCE.getScreenWidth(getContext()) * edgeRatio
                                        && listener.countGestures(1) > 0
                                        ? leftHoldState
                                        : abs(moveDx) >= swipeThreshold
                                        && listener.countGestures(0) > 0
                                        ? leftSwipeState
                                        : 0);
                        // phase becomes ACTION_MOVE below, so onSwipeBegin runs only on the first
                        // accepted move of a touch.
                        if (phase == MotionEvent.ACTION_DOWN) {
                            listener.onSwipeBegin(0);
                        }
                        // The bulge grows with the finger but stops at swipeThreshold.
                        updateCurve(downY, (abs(moveDx) >= swipeThreshold)
                                ? swipeThreshold : abs(moveDx), getState());
                        phase = event.getAction();
                    } else {
                        // Clears the state only; the bulge keeps its last shape.
                        setState(0);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    phase = event.getAction();
                    setState(0);
                    downTime = System.currentTimeMillis();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Settings are read once per touch, so listener changes apply from the next
                    // ACTION_DOWN. With neither type configured, moves and release are ignored.
                    swipeEnabled = listener.countGestures(0) > 0
                            || listener.countGestures(1) > 0;
                    edgeRatio = listener.getLongSwipeRatio();
                    // Swipe counts at 90 % of the listener's value, e.g. 200 becomes 180, which
                    // also caps the bulge offset.
                    swipeThreshold = listener.getSwipeThreshold() * 0.9f;
                    mPaint.setColor(listener.getColor());
                    iconOffset = listener.getIconOffset();
                    curveRadius = listener.getCornerRadius();
                    touchSlop = getResources().getDimensionPixelSize(R.dimen.bar_size_standard) / 3;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swipeEnabled) {
                        // An empty name is reported when the release comes with no state set.
                        listener.reportGesture(getState() == leftSwipeState
                                ? "LEFT_SWIPE"
                                : getState() == leftHoldState ? "LEFT_HOLD" : "");
                        lastState = 0;
                        lastOffset = 0;
                        phase = MotionEvent.ACTION_UP;
                        invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    public final void setState(int state) {
        this.state = state;
    }
}
