package com.ixledor.fullscreengestures.cusview;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A self-drawn on/off switch. A click slides the knob to the other side; when the slide ends,
 * SwitchAnimatorListener flips the checked state and notifies the OnClickSwitchListener.
 */
public final class SwitchButton extends View {

    public interface OnClickSwitchListener {
        void onSwitchClick();
    }

    /**
     * Drawing state shared with SwitchAnimatorListener: the knob radius, the knob position
     * (0 = left, 1 = right) and a line colour that only the drag path, never entered here, sets.
     */
    public static final class SwitchListener {
        private int checkedLineColor;
        private float radius;
        private float fraction;

        public void setCheckedLineColor(int color) {
            checkedLineColor = color;
        }

        public void setRadius(float value) {
            radius = value;
        }
    }

    // Animation states. Only NONE and SWITCH are used here; the drag states exist because
    // SwitchAnimatorListener handles them.
    private static final int STATE_NONE = 0;
    private static final int STATE_SWITCH = 1;
    private static final int STATE_PENDING_DRAG = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_PENDING_RESET = 4;
    private static final int STATE_PENDING_SETTLE = 5;

    private static final long SWITCH_DURATION = 300;
    private static final int COLOR_CHECKED = 0xFF4CAF50;
    private static final int COLOR_UNCHECKED = 0xFFBDBDBD;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private final SwitchListener switchListener = new SwitchListener();
    private final float density;

    private boolean checked;
    private int animateState = STATE_NONE;
    private float buttonRadius;
    private ValueAnimator animator;
    private OnClickSwitchListener onClickSwitchListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        knobPaint.setColor(Color.WHITE);
    }

    /** Only a switch with a listener takes taps; without one, a tap goes to the row around it. */
    public void setOnClickSwitchListener(OnClickSwitchListener listener) {
        onClickSwitchListener = listener;
        setClickable(true);
    }

    /**
     * Sets the state without notifying. A running slide is dropped first: with the state already
     * back to none, its end callback changes nothing.
     */
    public void setChecked(boolean value) {
        if (animator != null && animator.isRunning()) {
            animateState = STATE_NONE;
            animator.cancel();
        }
        animateState = STATE_NONE;
        checked = value;
        switchListener.fraction = value ? 1f : 0f;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Clicks during a running slide, or on a disabled switch, are ignored.
        if (isEnabled() && animateState == STATE_NONE) {
            startSwitch();
        }
        return true;
    }

    private void startSwitch() {
        animateState = STATE_SWITCH;
        float from = checked ? 1f : 0f;
        animator = ValueAnimator.ofFloat(from, 1f - from);
        animator.setDuration(SWITCH_DURATION);
        animator.addUpdateListener(animation -> {
            switchListener.fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new SwitchAnimatorListener(this));
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 48dp x 28dp for wrap_content.
        int width = resolveSize(Math.round(48 * density), widthMeasureSpec);
        int height = resolveSize(Math.round(28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The knob sits 3dp inside the track's rounded ends.
        buttonRadius = Math.max(0f, Math.min(w, h) / 2f - 3 * density);
        switchListener.setRadius(buttonRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float half = Math.min(w, h) / 2f;
        // While sliding the knob follows the animator; otherwise it rests on the checked side.
        float fraction = animateState == STATE_SWITCH ? switchListener.fraction : (checked ? 1f : 0f);

        trackPaint.setColor((int) argbEvaluator.evaluate(fraction, COLOR_UNCHECKED, COLOR_CHECKED));
        trackRect.set(0, 0, w, h);
        canvas.drawRoundRect(trackRect, half, half, trackPaint);

        float cx = half + (w - 2 * half) * fraction;
        canvas.drawCircle(cx, h / 2f, switchListener.radius, knobPaint);
    }

    // Static accessors used by SwitchAnimatorListener.

    public static int getAnimateState(SwitchButton button) {
        return button.animateState;
    }

    public static void setAnimateState(SwitchButton button, int state) {
        button.animateState = state;
    }

    public static int getStateNone(SwitchButton button) {
        return STATE_NONE;
    }

    public static int getStateSwitch(SwitchButton button) {
        return STATE_SWITCH;
    }

    public static int getStatePendingDrag(SwitchButton button) {
        return STATE_PENDING_DRAG;
    }

    public static int getStateDragging(SwitchButton button) {
        return STATE_DRAGGING;
    }

    public static int getStatePendingReset(SwitchButton button) {
        return STATE_PENDING_RESET;
    }

    public static int getStatePendingSettle(SwitchButton button) {
        return STATE_PENDING_SETTLE;
    }

    public static SwitchListener getSwitchListener(SwitchButton button) {
        return button.switchListener;
    }

    public static float getButtonRadius(SwitchButton button) {
        return button.buttonRadius;
    }

    public static boolean isCheckedState(SwitchButton button) {
        return button.checked;
    }

    public static void setCheckedState(SwitchButton button, boolean value) {
        button.checked = value;
        button.switchListener.fraction = value ? 1f : 0f;
    }

    public static void broadcastEvent(SwitchButton button) {
        if (button.onClickSwitchListener != null) {
            button.onClickSwitchListener.onSwitchClick();
        }
    }
}
