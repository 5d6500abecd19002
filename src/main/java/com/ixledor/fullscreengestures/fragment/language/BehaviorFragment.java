/*
 * Settings screen for vibration length and the keyboard pause flag, with every value read and
 * written through ScreenUtil under string keys. onActivityCreated wires the seek bar and the pause
 * row, fills them from stored values, and then tells the shared view model that the sub page is
 * opened and ready. Child views are found through findCachedViewById. Its cache is cleared in
 * onDestroyView, so a recreated view never gets children from the old hierarchy.
 */
package com.ixledor.fullscreengestures.fragment.language;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.cusview.StepSeekBarListener;
import com.ixledor.fullscreengestures.cusview.SwitchButton;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BehaviorFragment extends BaseFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_behavior;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SeekBar) findCachedViewById(ViewIds.vibrationSeekBar)).setOnSeekBarChangeListener(new StepSeekBarListener(10) {
            @Override
            public void onStepChanged(SeekBar seekBar, int stepProgress) {
                super.onStepChanged(seekBar, stepProgress);

                ((TextView) findCachedViewById(ViewIds.vibrationText)).setText(stepProgress + " ms");
                ScreenUtil.INSTANCE.saveInt(getContext(), "VIBRATION", stepProgress);
                ScreenUtil.INSTANCE.vibrate(getContext(), stepProgress);
            }
        });

        // With nothing stored, the bar and label start at 20 ms.
        int vibrationValue = ScreenUtil.INSTANCE.getInt(getContext(), "VIBRATION", 20);
        ((SeekBar) findCachedViewById(ViewIds.vibrationSeekBar)).setProgress(vibrationValue);
        ((TextView) findCachedViewById(ViewIds.vibrationText)).setText(vibrationValue + " ms");

        ((SwitchButton) findCachedViewById(ViewIds.pauseKeyboardSwitch)).setChecked(ScreenUtil.INSTANCE.getBoolean(getContext(), "PAUSE_KEYBOARD", false));
        findCachedViewById(ViewIds.pauseKeyboardRow).setOnClickListener(this::onPauseKeyboardClick);

        getMainViewModel().getSubPageOpenedEvent().call();
        getMainViewModel().getSubPageReadyEvent().call();
    }

    private void onPauseKeyboardClick(View view) {
        // The stored flag, not the switch, decides the new state. It is read, inverted, shown on
        // the switch and written back, and then the keyboard action is broadcast to announce the
        // change.
        boolean paused = ScreenUtil.INSTANCE.getBoolean(getContext(), "PAUSE_KEYBOARD", false);

        ((SwitchButton) findCachedViewById(ViewIds.pauseKeyboardSwitch)).setChecked(!paused);
        ScreenUtil.INSTANCE.saveBoolean(getContext(), "PAUSE_KEYBOARD", !paused);
        ScreenUtil.INSTANCE.sendBroadcastAction(getContext(), "com.ixledor.fullscreengestures.keyboard");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setupContent();
    }

    @Override
    public void setupContent() {
        viewCache.clear();
    }

    /**
     * Returns the cached child, or looks it up in the root view and caches only a found view. It
     * returns null before the view exists, after it is destroyed, or for an id absent from the
     * layout.
     */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);

        if (view == null) {
            View v = getView();

            if (v == null) {
                return null;
            }

            view = v.findViewById(id);

            if (view != null) {
                viewCache.put(id, view);
            } else {
                return null;
            }
        }

        return view;
    }

}
