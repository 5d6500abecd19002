/*
 * Turns touches on a bottom-edge strip into swipe and hold gestures and draws feedback for them.
 * The press position picks the left, center or right third of the screen width. The listener
 * passed to init supplies colors, thresholds and icons, and says which gesture codes have anything
 * configured. While the finger moves upward, onTouchEvent picks a state, updateCurve rebuilds a
 * bump-shaped path under the press, and onDraw paints it with the matching icon. On lift or cancel
 * the view reports the gesture name, sets lastAction to ACTION_UP and invalidates, so the next
 * onDraw clears the path and calls onSwipeEnd.
 */
package com.ixledor.fullscreengestures.cusview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A view on the bottom edge of the screen that detects swipe and hold gestures
 * started in its left, center or right third.
 */
public final class BgBottomView extends View {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Supplies every setting and receives the begin, end and report calls; only init sets it.
     */
    private SwipeListener listener;

    private Path path;
    private Paint paint;

    /**
     * Raw screen coordinates of the press; downRawX alone decides which third, and so which codes,
     * the gesture uses.
     */
    private float downRawX;
    private float downRawY;
    private float moveRawX;
    private float rawY;

    /**
     * curveHeight and lastState record the last shape so updateCurve can skip a rebuild; zeroing
     * curveHeight on lift forces the next rebuild.
     */
    private float curveHeight;
    private float curveWidth;
    private float anchorX;
    private float anchorY;
    private float iconOffset;

    /**
     * Set on each press from the listener's gesture counts for the touched third; hasGesture gates
     * all move and lift handling.
     */
    private boolean hasGesture;
    private boolean canHold;
    private boolean canSwipe;

    private long downTime;
    /**
     * Holds ACTION_DOWN, ACTION_MOVE or ACTION_UP; onDraw clears the curve only on ACTION_UP, and
     * the first qualifying move is recognised while it is still ACTION_DOWN.
     */
    private int lastState;
    private int lastAction;

    private int state;
    /**
     * stateNone is never assigned, so it stays 0, the value an int field starts with.
     */
    private int stateNone;
    private final int stateSwipe = 1;
    private final int stateHold = 2;
    /**
     * swipeThreshold is in pixels and also caps the curve height; holdThreshold is multiplied by
     * the screen height, so it acts as a fraction of it.
     */
    private float swipeThreshold;
    private float holdThreshold;

    public BgBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void init(SwipeListener bgViewListener) {
        path = new Path();
        // Must run before the first touch or draw: path, paint and listener stay null until then.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        listener = bgViewListener;
    }

    /**
     * Builds a bump six curveWidth wide centered on x1: it rises from the bottom at x1 -
     * 3*curveWidth to half peakHeight at x1 - curveWidth, arcs over a control point peakHeight
     * above the bottom at x1, then falls back symmetrically. With curveWidth 40 and x1 500 it
     * spans 380 to 620.
     */
    private void updateCurve(float x1, float y1, float peakHeight, final int state) {
        // Skips the rebuild and redraw when neither height nor state changed, which is every move
        // once the height is capped at swipeThreshold.
        if (curveHeight == peakHeight && lastState == state) {
            return;
        }

        float screenHeight = getScreenHeight();
        path.reset();
        path.moveTo(x1 - 3 * curveWidth, screenHeight);
        path.quadTo(x1 - 2 * curveWidth, screenHeight, x1 - curveWidth, screenHeight - peakHeight / 2);
        path.quadTo(x1, screenHeight - peakHeight, x1 + curveWidth, screenHeight - peakHeight / 2);
        path.quadTo(x1 + 2 * curveWidth, screenHeight, x1 + 3 * curveWidth, screenHeight);
        anchorX = x1;
        lastState = state;
        curveHeight = peakHeight;
        anchorY = y1;
        invalidate();
    }

    // Action codes: swipe left/center/right = 4/8/6, hold left/center/right = 5/9/7
    private int getAction() {
        // Thirds use integer division: width 1080 gives bounds 360 and 720. A press exactly on
        // a bound counts as the third that starts there.
        int width = ScreenUtil.INSTANCE.getScreenWidth(getContext());
        // Any state other than stateSwipe yields a hold code; onDraw calls this only when the
        // state is swipe or hold.
        if (state == stateSwipe) {
            return downRawX < width / 3 ? 4 :
                    downRawX >= width / 3 && downRawX < width / 3 * 2 ? 8 :
                            6;
        } else {
            return downRawX < width / 3 ? 5 :
                    downRawX >= width / 3 && downRawX < width / 3 * 2 ? 9 :
                            7;
        }
    }

    private String getActionName() {
        int width = ScreenUtil.INSTANCE.getScreenWidth(getContext());
        if (state == stateSwipe) {
            return downRawX < width / 3 ? "BOTTOM_LEFT_SWIPE" :
                    downRawX >= width / 3 && downRawX < width / 3 * 2 ? "BOTTOM_CENTER_SWIPE" :
                            "BOTTOM_RIGHT_SWIPE";
        } else {
            return downRawX < width / 3 ? "BOTTOM_LEFT_HOLD" :
                    downRawX >= width / 3 && downRawX < width / 3 * 2 ? "BOTTOM_CENTER_HOLD" :
                            "BOTTOM_RIGHT_HOLD";
        }
    }

    /**
     * When the press lies below the height ScreenUtil.getScreenHeight reports, the curve base and
     * icon move down to getRealScreenHeight instead.
     */
    private float getScreenHeight() {
        if (anchorY > ScreenUtil.INSTANCE.getScreenHeight(getContext())) {
            return ScreenUtil.INSTANCE.getRealScreenHeight(getContext());
        } else {
            return ScreenUtil.INSTANCE.getScreenHeight(getContext());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // After a lift the path is reset and drawn empty; because the path is then empty,
        // onSwipeEnd(2) fires once per gesture.
        if (lastAction == MotionEvent.ACTION_UP) {
            if (!path.isEmpty()) {
                path.reset();
                canvas.drawPath(path, paint);
                listener.onSwipeEnd(2);
            }
        } else {
            canvas.drawPath(path, paint);
            if (state != stateNone) {
                // The icon is centered on anchorX using its integer half-width, with its top
                // iconOffset pixels above the bottom.
                Bitmap bitmap = listener.getIcon(getAction());
                canvas.drawBitmap(bitmap, anchorX - bitmap.getWidth()/2, getScreenHeight() - iconOffset, null);
            }
        }

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press resets the state and rereads color, thresholds, icon offset and
                    // curve width from the listener, so changed settings apply from the next
                    // touch.
                    state = stateNone;
                    downTime = System.currentTimeMillis();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    paint.setColor(listener.getColor());
                    lastAction = event.getAction();
                    holdThreshold = listener.getMinSwipeDistance();
                    swipeThreshold = listener.getSwipeThreshold();
                    iconOffset = listener.getIconOffset();
                    curveWidth = listener.getCornerRadius();
                    int width = ScreenUtil.INSTANCE.getScreenWidth(getContext());
                    // Tracking starts only when the touched third has a swipe or hold gesture
                    // configured. Hold, or swipe, is allowed only when that third's hold, or swipe,
                    // code has at least one.
                    hasGesture = downRawX < width / 3 ? listener.countGestures(4) > 0 || listener.countGestures(5) > 0 :
                            downRawX >= width / 3 && downRawX < width / 3 * 2 ? listener.countGestures(8) > 0 || listener.countGestures(9) > 0 :
                                    listener.countGestures(6) > 0 || listener.countGestures(7) > 0;
                    canHold = downRawX < width / 3 ? listener.countGestures(5) > 0 :
                            downRawX >= width / 3 && downRawX < width / 3 * 2 ? listener.countGestures(9) > 0 :
                                    listener.countGestures(7) > 0;
                    canSwipe = downRawX < width / 3 ? listener.countGestures(4) > 0 :
                            downRawX >= width / 3 && downRawX < width / 3 * 2 ? listener.countGestures(8) > 0 :
                                    listener.countGestures(6) > 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (hasGesture) {
                        moveRawX = event.getRawX();
                        rawY = event.getRawY();
                        float deltaX = moveRawX - downRawX;
                        float deltaY = rawY - downRawY;
                        // A move counts only when upward and steep enough: dx 100 with dy -30
                        // passes since 30 > 20, dy -15 fails. A failing move drops the state to
                        // none but leaves the drawn curve as it was.
                        if (Math.abs(deltaY) > Math.abs(deltaX) / 5 && deltaY < 0) {
                            // onSwipeBegin fires on the first qualifying move only, because
                            // lastAction becomes ACTION_MOVE below.
                            if (lastAction == MotionEvent.ACTION_DOWN) {
                                listener.onSwipeBegin(2);
                            }
                            // Hold wins when both apply. With screen height 2000, holdThreshold
                            // 0.1 and swipeThreshold 150: dy -100 gives none, -160 swipe if
                            // canSwipe, -220 hold if canHold, otherwise swipe if canSwipe.
                            state = Math.abs(deltaY) >= ScreenUtil.INSTANCE.getScreenHeight(getContext()) * holdThreshold && canHold ? stateHold : Math.abs(deltaY) >= swipeThreshold && canSwipe ? stateSwipe : stateNone;
                            // The curve grows with the finger up to swipeThreshold and then stays
                            // at that height.
                            updateCurve(downRawX, downRawY, Math.abs(deltaY) >= swipeThreshold ? swipeThreshold : Math.abs(deltaY), getState());
                            lastAction = event.getAction();
                        } else {
                            state = stateNone;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (hasGesture) {
                        // When neither swipe nor hold was reached, reportGesture receives this
                        // empty string.
                        String actionCode = "";
                        if (getState() == stateSwipe) {
                            width = ScreenUtil.INSTANCE.getScreenWidth(getContext());
                            actionCode = downRawX < width / 3 ? "BOTTOM_LEFT_SWIPE" :
                                    downRawX >= width / 3 && downRawX < width / 3 * 2 ? "BOTTOM_CENTER_SWIPE" :
                                            "BOTTOM_RIGHT_SWIPE";
                        } else if (getState() == stateHold) {
                            width = ScreenUtil.INSTANCE.getScreenWidth(getContext());
                            actionCode = downRawX < width / 3 ? "BOTTOM_LEFT_HOLD" :
                                    downRawX >= width / 3 && downRawX < width / 3 * 2 ? "BOTTOM_CENTER_HOLD" :
                                            "BOTTOM_RIGHT_HOLD";
                        }
                        listener.reportGesture(actionCode);
                        state = stateNone;
                        // Zeroing curveHeight makes the next updateCurve rebuild even at the same
                        // height; ACTION_UP plus invalidate makes onDraw clear the path.
                        curveHeight = 0;
                        lastAction = MotionEvent.ACTION_UP;
                        invalidate();
                    }
                    break;
            }

            return super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public final int getState() {
        return state;
    }

    public final void setState(int value) {
        state = value;
    }
}
