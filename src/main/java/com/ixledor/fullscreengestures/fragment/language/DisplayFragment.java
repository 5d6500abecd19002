/*
 * Screen for the gesture area's sizes and colors, with each value stored through ScreenUtil. Two
 * seek bars set bottom width and peak height, and two rows open a dialog chain for background and
 * icon colors. Every change follows the same path: persist the value, refresh the matching label
 * or preview swatch, then broadcast the config action so the change is announced. After wiring and
 * restoring the controls, the fragment fires the view model's sub page opened and ready events.
 * Views come from a per-view cache that onDestroyView clears.
 */
package com.ixledor.fullscreengestures.fragment.language;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import c.b.a.c_2;
import c.b.a.k.b_2;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.cusview.StepSeekBarListener;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DisplayFragment extends BaseFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_display;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SeekBar) findCachedViewById(ViewIds.bottomWidthSeekBar)).setOnSeekBarChangeListener(new StepSeekBarListener(20) {
            @Override
            public void onStepChanged(SeekBar seekBar, int stepProgress) {
                super.onStepChanged(seekBar, stepProgress);
                ScreenUtil.INSTANCE.saveInt(getContext(), "BOTTOM_WIDTH", stepProgress);
                ((TextView) findCachedViewById(ViewIds.bottomWidthText)).setText(getSizeLabel(stepProgress));
                ScreenUtil.INSTANCE.sendBroadcastAction(getContext(), "com.ixledor.fullscreengestures.config");
            }
        });

        ((SeekBar) findCachedViewById(ViewIds.peakHeightSeekBar)).setOnSeekBarChangeListener(new StepSeekBarListener(20) {
            @Override
            public void onStepChanged(SeekBar seekBar, int stepProgress) {
                super.onStepChanged(seekBar, stepProgress);
                ScreenUtil.INSTANCE.saveInt(getContext(), "PEAK_HEIGHT", stepProgress);
                ((TextView) findCachedViewById(ViewIds.peakHeightText)).setText(getSizeLabel(stepProgress));
                ScreenUtil.INSTANCE.sendBroadcastAction(getContext(), "com.ixledor.fullscreengestures.config");
            }
        });

        // Stored sizes default to 20, which getSizeLabel shows as normal.
        int peakHeight = ScreenUtil.INSTANCE.getInt(getContext(), "PEAK_HEIGHT", 20);
        ((TextView) findCachedViewById(ViewIds.peakHeightText)).setText(getSizeLabel(peakHeight));
        ((SeekBar) findCachedViewById(ViewIds.peakHeightSeekBar)).setProgress(peakHeight);

        int bottomWidth = ScreenUtil.INSTANCE.getInt(getContext(), "BOTTOM_WIDTH", 20);
        ((SeekBar) findCachedViewById(ViewIds.bottomWidthSeekBar)).setProgress(bottomWidth);
        ((TextView) findCachedViewById(ViewIds.bottomWidthText)).setText(getSizeLabel(bottomWidth));

        findCachedViewById(ViewIds.bgColorRow).setOnClickListener(this::onBgColorRowClick);
        findCachedViewById(ViewIds.iconColorRow).setOnClickListener(this::onIconColorRowClick);

        // The previews show the stored colors and fall back to the white and black color resources
        // when none is saved.
        findCachedViewById(ViewIds.iconColorPreview).setBackgroundColor(ScreenUtil.INSTANCE.getInt(getContext(), "ICON_COLOR", ContextCompat.getColor(getContext(), R.color.white)));
        findCachedViewById(ViewIds.bgColorPreview).setBackgroundColor(ScreenUtil.INSTANCE.getInt(getContext(), "BG_COLOR", ContextCompat.getColor(getContext(), R.color.black)));

        getMainViewModel().getSubPageOpenedEvent().call();
        getMainViewModel().getSubPageReadyEvent().call();
    }

    /**
     * Only two values get their own label: 20 is normal and 40 is large. Every other value, such
     * as 0 or 30, falls through to small.
     */
    private String getSizeLabel(int progress) {
        switch (progress) {
            case 20:
                return getString(R.string.normal);
            case 40:
                return getString(R.string.large);
            default:
                return getString(R.string.small);
        }
    }

    private void onBgColorRowClick(View view) {
        showBgColorPicker();
    }

    private void showBgColorPicker() {

        // The chain is seeded with the stored BG_COLOR, or black when unset, and is given
        // onBgColorPicked as the handler for the OK label.
        b_2.l(getContext())
                .g(ScreenUtil.INSTANCE.getInt(getContext(), "BG_COLOR", ContextCompat.getColor(getContext(), R.color.black)))
                .k(c_2.c_3.FLOWER)
                .c(12)
                .i(this::onBgColorPreview)
                .j(getString(R.string.ok), this::onBgColorPicked)
                .b()
                .show();
    }

    private void onBgColorPreview(int selectedColor) {
    }

    /**
     * Persists the chosen color, repaints the background preview swatch and broadcasts the same
     * config action the size bars send.
     */
    private void onBgColorPicked(DialogInterface d, int selectedColor, Integer[] allColors) {
        ScreenUtil.INSTANCE.saveInt(getContext(), "BG_COLOR", selectedColor);
        findCachedViewById(ViewIds.bgColorPreview).setBackgroundColor(selectedColor);
        ScreenUtil.INSTANCE.sendBroadcastAction(getContext(), "com.ixledor.fullscreengestures.config");
    }

    private void onIconColorRowClick(View view) {
        showIconColorPicker();
    }

    private void showIconColorPicker() {

        // Same chain as the background one, but seeded from ICON_COLOR, which is white when unset.
        b_2.l(getContext())
                .g(ScreenUtil.INSTANCE.getInt(getContext(), "ICON_COLOR", ContextCompat.getColor(getContext(), R.color.white)))
                .k(c_2.c_3.FLOWER)
                .c(12)
                .i(this::onIconColorPreview)
                .j(getString(R.string.ok), this::onIconColorPicked)
                .b()
                .show();
    }

    private void onIconColorPreview(int selectedColor) {
    }

    /**
     * Mirrors onBgColorPicked for ICON_COLOR and the icon preview.
     */
    private void onIconColorPicked(DialogInterface d, int selectedColor, Integer[] allColors) {
        ScreenUtil.INSTANCE.saveInt(getContext(), "ICON_COLOR", selectedColor);
        findCachedViewById(ViewIds.iconColorPreview).setBackgroundColor(selectedColor);
        ScreenUtil.INSTANCE.sendBroadcastAction(getContext(), "com.ixledor.fullscreengestures.config");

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
     * Returns the cached child, or finds it in the root view and caches only a found view. It
     * returns null when the view is not created or the id is missing.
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
