/*
 * Welcome screen that guides the user through enabling the accessibility service and the overlay
 * permission. The two permission rows start the matching request, and onResume refreshes the done
 * or next icons each time the screen returns. The guide text moves on to HOME_TAG_ROOT only after
 * setup is complete; otherwise it shows a message. Once layout has run, two edge views repeat a
 * slide-in animation. Views come from a cache that onDestroyView clears.
 */
package com.ixledor.fullscreengestures.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.util.GestureEvent;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WelcomeFragment extends BaseFragment {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * Held on the fragment instance, so it outlives view recreation. Only the first
     * onActivityCreated hides the host through getVisibleState.
     */
    private boolean isFirstLaunch = true;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_welcome;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isFirstLaunch)
            getMainViewModel().getVisibleState().setValue(false);

        isFirstLaunch = false;

        findCachedViewById(ViewIds.accessibilityRow).setOnClickListener(this::onAccessibilityClick);
        findCachedViewById(ViewIds.overlayRow).setOnClickListener(this::onOverlayPermissionClick);
        findCachedViewById(ViewIds.guideText).setOnClickListener(this::onGuideClick);
        // Posting waits until after layout, when getWidth returns measured widths rather than
        // zero.
        findCachedViewById(ViewIds.wcLeftView).post(this::onLayoutReady);
    }


    @Override
    public void setupContent() {
        viewCache.clear();
    }

    private void onAccessibilityClick(View view) {
        // Does nothing once the service is enabled; otherwise it asks the host through the view
        // model's request event.
        if (ScreenUtil.INSTANCE.isAccessibilityServiceEnabled(getContext())) return;

        getMainViewModel().getAccessibilityRequestEvent().call();
    }

    public void onOverlayPermissionClick(View view) {
        if (ScreenUtil.INSTANCE.canDrawOverlays(getContext())) return;

        // Targets this app in the overlay settings screen with a package: URI built from its
        // package name. The call returns early if the permission is already granted.
        Uri uri = Uri.parse("package:" + getContext().getPackageName());
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri));
    }

    private void onGuideClick(View view) {
        // Navigates to HOME_TAG_ROOT only when no permission setup is needed; otherwise it posts
        // the guide_activate text as a message.
        if (!ScreenUtil.INSTANCE.needsPermissionSetup(getContext())) {
            getMainViewModel().getNavigateEvent().setValue(new GestureEvent("HOME_TAG_ROOT", null));
        }
        else {
            getMainViewModel().getMessage().setValue(getString(R.string.guide_activate));
        }
    }

    private void onLayoutReady() {
        startArrowAnimations();
    }

    // Slides both edge views in from outside the screen, repeating
    private void startArrowAnimations() {
        // Both views must be found. Each animation starts one view width off its own edge and
        // slides to its resting place over 1000 ms. For example, a 48 px wide left view starts at
        // x -48, and fill after holds the end position.
        if (findCachedViewById(ViewIds.wcLeftView) != null && findCachedViewById(ViewIds.wcRightView) != null) {
            TranslateAnimation leftAnimation = new TranslateAnimation(-findCachedViewById(ViewIds.wcLeftView).getWidth(), 0, 0, 0);
            leftAnimation.setDuration(1000);
            leftAnimation.setFillAfter(true);
            leftAnimation.setRepeatCount(Integer.MAX_VALUE);

            TranslateAnimation rightAnimation = new TranslateAnimation(findCachedViewById(ViewIds.wcRightView).getWidth(), 0, 0, 0);
            rightAnimation.setDuration(1000);
            rightAnimation.setFillAfter(true);
            rightAnimation.setRepeatCount(Integer.MAX_VALUE);

            findCachedViewById(ViewIds.wcLeftView).startAnimation(leftAnimation);
            findCachedViewById(ViewIds.wcRightView).startAnimation(rightAnimation);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setupContent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked in onResume so the icons reflect permissions granted in system settings while
        // the screen was away: done when granted, next otherwise.
        if (ScreenUtil.INSTANCE.isAccessibilityServiceEnabled(getContext()))
            ((ImageView) findCachedViewById(ViewIds.accessibilityIcon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done, null));
        else
            ((ImageView) findCachedViewById(ViewIds.accessibilityIcon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_next_per, null));

        if (ScreenUtil.INSTANCE.canDrawOverlays(getContext()))
            ((ImageView) findCachedViewById(ViewIds.overlayIcon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_done, null));
        else
            ((ImageView) findCachedViewById(ViewIds.overlayIcon)).setImageDrawable(getResources().getDrawable(R.drawable.ic_next_per, null));
    }

    /**
     * Returns the cached child, or looks it up in the root view and caches only a found view. It
     * returns null while no view exists or for an absent id.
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
