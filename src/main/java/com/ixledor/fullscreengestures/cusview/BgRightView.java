/*
 * Detects a leftward drag from the right edge and mirrors the left-edge handling. A snapshot of
 * SwipeListener settings is taken on ACTION_DOWN, each move chooses the state and sizes the bulge
 * through updateCurve, and the release reports RIGHT_SWIPE, RIGHT_HOLD or an empty name. onDraw
 * then clears the bulge and calls onSwipeEnd(1). setListener creates the path and paint, so it
 * must precede any touch or draw.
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
 * Edge view on the right side of the screen that detects swipe gestures from
 * the right edge and draws a curved bulge as visual feedback.
 */
public final class BgRightView extends View {
    // Gesture states; 0 means no gesture
    private final int rightSwipeState;
    private final int rightHoldState;
    /**
     * 0 none, 1 swipe, 2 hold; selects icon 2 or 3 in onDraw and the name reported on release.
     */
    private int state;
    private int lastState;
    private float lastOffset;
    private float lastY;
    private int phase;
    private float downX;
    private float downY;
    private float moveX;
    private float moveY;
    private int touchSlop;
    private boolean swipeEnabled;
    /**
     * Set on ACTION_DOWN when a type-3 gesture is configured; besides distance it is the only hold
     * condition.
     */
    private boolean holdAllowed;
    private float edgeRatio;
    private float swipeThreshold;
    private float iconOffset;
    private float curveRadius;
    private Path mPath;
    private Paint mPaint;
    private SwipeListener listener;
    public Map<Integer, View> viewsById = new LinkedHashMap();

    public BgRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightSwipeState = 1;
        rightHoldState = 2;
    }

    private final void updateCurve(float centerY, float offset, int state) {
        if (lastOffset == offset && lastState == state) return;

        mPath.reset();
        if (offset > 0) {
            // Anchors the curve at the screen's right edge and opens it leftward: it runs from
            // centerY + 3r up to centerY − 3r and its tip lies at x − 0.75 × offset, e.g. width
            // 1080 and offset 180 put the tip at 945.
            float x = ScreenUtil.INSTANCE.getScreenWidth(getContext());
            mPath.moveTo(x, 3 * curveRadius + centerY);
            mPath.quadTo(x, 2 * curveRadius + centerY, x - offset / 2, curveRadius + centerY);
            mPath.quadTo(x - offset, centerY, x - offset / 2, centerY - curveRadius);
            mPath.quadTo(x, centerY - 2 * curveRadius, x, centerY - 3 * curveRadius);
        }

        lastOffset = offset;
        lastState = state;
        lastY = centerY;
        // Redraws after every rebuild, also when offset 0 leaves the path empty.
        invalidate();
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
        // On release the bulge is cleared and onSwipeEnd(1) fires once, because later draws find
        // the path empty.
        if (phase == MotionEvent.ACTION_UP) {
            if (!mPath.isEmpty()) {
                mPath.reset();
                canvas.drawPath(mPath, mPaint);
                listener.onSwipeEnd(1);
            }
        } else {
            canvas.drawPath(mPath, mPaint);
            if (state != 0) {

                if (state == 1) {
                    icon = listener.getIcon(2);
                } else {
                    icon = listener.getIcon(3);
                }

                // The icon sits iconOffset pixels in from the right screen edge, centred on lastY,
                // and is drawn with the bulge's paint.
                float iconX = ScreenUtil.INSTANCE.getScreenWidth(getContext()) - iconOffset;
                float iconY = lastY - icon.getHeight() / 2;

                canvas.drawBitmap(icon, iconX, iconY, mPaint);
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
                    // vertical, and only leftward, where moveDx = downX − moveX is positive; downX
                    // 1070 and moveX 900 give 170.
                    if (abs(moveDx) > touchSlop
                            && abs(moveDx) > abs(moveDy) / 4
                            && moveDx > 0) {
                        // Hold needs width * edgeRatio and a type-3 gesture. Swipe needs
                        // swipeThreshold and a type-2 gesture.
                        setState(
                                abs(moveDx) >= ScreenUtil.INSTANCE.getScreenWidth(getContext()) * edgeRatio
                                        && holdAllowed
                                        ? rightHoldState : abs(moveDx) >= swipeThreshold
                                        && listener.countGestures(2) > 0
                                        ? rightSwipeState : 0);
                        // True only for the first accepted move, since phase is set to ACTION_MOVE
                        // just after.
                        if (phase == MotionEvent.ACTION_DOWN) {
                            listener.onSwipeBegin(1);
                        }
                        // Bulge offset follows the finger up to swipeThreshold.
                        updateCurve(downY, (abs(moveDx) >= swipeThreshold)
                                ? swipeThreshold : abs(moveDx), getState());
                        phase = event.getAction();
                    } else {
                        // Clears the state only; the bulge keeps its last shape.
                        setState(0);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    holdAllowed = listener.countGestures(3) > 0;
                    // With no type-2 or type-3 gesture configured, moves and release are ignored
                    // for this touch.
                    swipeEnabled = listener.countGestures(2) > 0 || holdAllowed;
                    phase = event.getAction();
                    setState(0);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    touchSlop = getResources().getDimensionPixelSize(R.dimen.bar_size_standard) / 3;
                    mPaint.setColor(listener.getColor());
                    // The hold distance ratio for this side comes from getHoldRatio.
                    edgeRatio = listener.getHoldRatio();
                    // Swipe threshold is 90 % of the listener's value, e.g. 200 gives 180.
                    swipeThreshold = listener.getSwipeThreshold() * 0.9f;
                    iconOffset = listener.getIconOffset();
                    curveRadius = listener.getCornerRadius();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swipeEnabled) {
                        listener.reportGesture(getState() == rightSwipeState
                                ? "RIGHT_SWIPE"
                                : getState() == rightHoldState ? "RIGHT_HOLD" : "");
                        // Zeroing these makes the next gesture's first updateCurve call rebuild
                        // the path.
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
