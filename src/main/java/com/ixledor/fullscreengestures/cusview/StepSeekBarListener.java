/*
 * Snaps user-driven SeekBar progress to multiples of step and calls the overridable onStepChanged
 * hook once per new multiple.
 */
package com.ixledor.fullscreengestures.cusview;

import android.widget.SeekBar;

public class StepSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final int step;
    private int lastStep;

    public StepSeekBarListener(int step) {
        this.step = step;
        this.lastStep = -1;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Round the progress to the nearest multiple of step
            int direction = step / 2;
            // Integer division rounds half up, e.g. step 10 turns 14 into 10 and 15 into 20; step
            // must not be 0. setProgress re-enters with fromUser false, which the check above
            // ignores.
            int snapped = ((progress + direction) / step) * step;
            seekBar.setProgress(snapped);
            if (lastStep != snapped) {
                onStepChanged(seekBar, snapped);
                lastStep = snapped;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onStepChanged(SeekBar seekBar, int value) {

    }
}
