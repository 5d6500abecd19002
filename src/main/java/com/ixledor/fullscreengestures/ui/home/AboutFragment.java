/*
 * About screen that shows the version and turns five rows into actions. Four rows call ScreenUtil
 * helpers (developer page, share, feedback email, privacy policy). The navigation row instead
 * raises the view model's accessibility request event. After wiring, it fires the sub page opened
 * and ready events, and the view cache is cleared when the view is destroyed.
 */
package com.ixledor.fullscreengestures.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AboutFragment extends BaseFragment {


    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) findCachedViewById(ViewIds.versionText)).setText(getString(R.string.version) + ": 1.5.2");
        findCachedViewById(ViewIds.navigationRow).setOnClickListener(this::openNavigationPage);
        findCachedViewById(ViewIds.rateRow).setOnClickListener(this::openRateLink);
        findCachedViewById(ViewIds.shareRow).setOnClickListener(this::openShareLink);
        findCachedViewById(ViewIds.feedbackRow).setOnClickListener(this::openFeedbackEmail);
        findCachedViewById(ViewIds.privacyPolicyRow).setOnClickListener(this::openPrivacyPolicy);

        getMainViewModel().getSubPageOpenedEvent().call();
        getMainViewModel().getSubPageReadyEvent().call();
    }

    private  void openNavigationPage(View view) {
        // This row does not start anything itself; it raises the accessibility request event on
        // the shared view model.
        getMainViewModel().getAccessibilityRequestEvent().call();
    }

    private void openRateLink(View view) {
        ScreenUtil.INSTANCE.openDeveloperPage(getContext());
    }

    private  void openShareLink(View view) {
        ScreenUtil.INSTANCE.shareApp(getContext());
    }

    private  void openFeedbackEmail(View view) {
        ScreenUtil.INSTANCE.sendFeedbackEmail(getContext());
    }

    private void openPrivacyPolicy(View view) {
        ScreenUtil.INSTANCE.openPrivacyPolicy(getContext());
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
     * returns null before the view exists or after it is destroyed.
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
