/*
 * Advances a SwitchButton's animation state when an animation ends, reading and writing it only
 * through SwitchButton's static accessors.
 */
package com.ixledor.fullscreengestures.cusview;

import android.animation.Animator;

public final class SwitchAnimatorListener implements Animator.AnimatorListener {
    final SwitchButton switchButton;

    SwitchAnimatorListener(SwitchButton button) {
        switchButton = button;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        int animateState = SwitchButton.getAnimateState(this.switchButton);
        // Ending while already dragging changes nothing.
        if (animateState != SwitchButton.getStateDragging(this.switchButton)) {
            // A pending drag becomes dragging, with line colour 0 and radius set to the button
            // radius before a redraw.
            if (animateState == SwitchButton.getStatePendingDrag(this.switchButton)) {
                SwitchButton.setAnimateState(this.switchButton, SwitchButton.getStateDragging(this.switchButton));
                SwitchButton.getSwitchListener(this.switchButton).setCheckedLineColor(0);
                SwitchButton.getSwitchListener(this.switchButton).setRadius(SwitchButton.getButtonRadius(this.switchButton));
                this.switchButton.postInvalidate();
                return;
            }
            // Pending reset returns to none and redraws without broadcasting; pending settle and
            // switch also broadcast.
            if (animateState != SwitchButton.getStatePendingReset(this.switchButton)) {
                if (animateState != SwitchButton.getStatePendingSettle(this.switchButton)) {
                    // Any state other than the five compared here returns without change.
                    if (animateState != SwitchButton.getStateSwitch(this.switchButton)) {
                        SwitchButton.getStateNone(this.switchButton);
                        return;
                    }
                    // Only the switch state flips the checked value before going back to none.
                    SwitchButton.setCheckedState(this.switchButton, !SwitchButton.isCheckedState(this.switchButton));
                }
                SwitchButton.setAnimateState(this.switchButton, SwitchButton.getStateNone(this.switchButton));
                this.switchButton.postInvalidate();
                // The broadcast runs after the state is none and the checked value is final.
                SwitchButton.broadcastEvent(this.switchButton);
                return;
            }
            SwitchButton.setAnimateState(this.switchButton, SwitchButton.getStateNone(this.switchButton));
            this.switchButton.postInvalidate();
        }
    }
}
