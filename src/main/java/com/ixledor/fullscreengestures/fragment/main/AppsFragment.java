/*
 * Lets the user pick a launchable app for the gesture preference key taken from the parent
 * fragment's "FRAGMENT_DATA" argument. onCreate makes one adapter over the fragment-owned apps
 * list. onViewCreated attaches that adapter and starts loadApps, which queries the package manager
 * on an io thread and appends the sorted result on the main thread. selectApp saves 100 under the
 * key, plus the package id and label under derived keys, moves the check mark, then fires the
 * action-changed event and a config broadcast. apps lives as long as the fragment and is emptied
 * only in onDestroy.
 */
package com.ixledor.fullscreengestures.fragment.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.adapter.AppAdapter;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.model.AppModel;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class AppsFragment extends BaseFragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    private String prefKey = "";
    /**
     * Holds the running app query. onDestroyView calls clear(), which, unlike dispose(), leaves
     * the container able to accept the next view's load.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The same instance is handed to appAdapter; the fragment only appends to it, clears it, or
     * flips flags on its models.
     */
    private ArrayList<AppModel> apps = new ArrayList<>();
    private AppAdapter appAdapter;

    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(Objects.requireNonNull(getParentFragment()).getArguments());
        prefKey = String.valueOf(arguments.getString("FRAGMENT_DATA"));
        // Built once, before any view exists, and reattached on every onViewCreated, so it always
        // reads the current apps list.
        appAdapter = new AppAdapter(this, apps);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy() so that the next loadApps does not add a second copy of every
        // app.
        apps.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a query still running for this view, so its result never reaches a page that is
        // gone. onViewCreated starts a new one.
        disposables.clear();
        setupContent();
    }

    @Override
    public void setupContent() {
        viewCache.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setLayoutManager(new LinearLayoutManager(getContext()));
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setAdapter(appAdapter);

        loadApps();
    }

    /**
     * A null result from queryLaunchableApps is not a valid RxJava 2 item, so it arrives at the
     * error handler. The failure is logged and the progress bar stays visible, because only the
     * success branch hides it.
     */
    private void loadApps() {
        // Throws if the layout has no progress bar, since requireNonNull rejects a null lookup.
        ProgressBar progressBar = (ProgressBar) findCachedViewById(ViewIds.progressBar);
        Objects.requireNonNull(progressBar).setVisibility(View.VISIBLE);
        // Query the apps asynchronously, then refresh the list or log the failure
        disposables.add(
                Observable.fromCallable(() -> queryLaunchableApps())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                list -> {
                                    // The rows reach `apps` here, on the main thread, appended to
                                    // whatever it already holds and never half-sorted.
                                    apps.addAll(list);
                                    // appAdapter is set in onCreate, which always runs before any
                                    // view is created.
                                    if (appAdapter != null) {
                                        appAdapter.notifyDataSetChanged();
                                    }
                                    // Looked up through the cache again rather than reusing the
                                    // local from above; the null check skips hiding when no view
                                    // is found.
                                    ProgressBar bar = (ProgressBar) findCachedViewById(ViewIds.progressBar);
                                    if (bar != null) {
                                        bar.setVisibility(View.GONE);
                                    }
                                },
                                error -> ScreenUtil.INSTANCE.logMessage(String.valueOf(error.getMessage()))
                        )
        );
    }

    /**
     * Runs off the main thread and leaves `apps` alone. Returns null when any step throws, so
     * nothing is added to `apps` in that case.
     */
    private ArrayList<AppModel> queryLaunchableApps() {
        try {
            // Built locally because this runs off the main thread; only the subscriber on the main
            // thread touches `apps`.
            ArrayList<AppModel> mApps = new ArrayList<>();

            // Get list launcher apps
            PackageManager mPm = Objects.requireNonNull(getContext()).getPackageManager();
            // MAIN plus LAUNCHER matches launcher entry activities, one result per activity, so an
            // app with two such activities appears twice.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Get list activities of the launcher apps
            List<ResolveInfo> resInfoList = mPm.queryIntentActivities(
                    mainIntent,
                    PackageManager.GET_META_DATA
            );

            // Get info of each activity
            for (ResolveInfo resInfo : resInfoList) {
                String label = resInfo.activityInfo.loadLabel(mPm).toString();
                String packageName = resInfo.activityInfo.packageName;

                // Leaves this app's own package out of the list.
                if (Objects.equals(packageName, Objects.requireNonNull(getContext()).getPackageName())) continue;

                // A row starts checked when the string saved under prefKey + "_APP" equals its
                // package name; with prefKey "K", the key read is "K_APP".
                boolean checked = Objects.equals(ScreenUtil.INSTANCE.getString(
                        Objects.requireNonNull(getContext()),
                        prefKey + "_APP",
                        ""
                ), packageName);

                AppModel app = new AppModel(packageName, label, checked);

                mApps.add(app);
            }

            // Sort all activities by name
            Collections.sort(mApps, new AppNameComparator());

            return mApps;

        } catch (Exception ex) {
            // Any exception here, including NullPointerException when the fragment has lost its
            // context mid-query, turns into a null result.
            return null;
        }
    }

    private static final class AppNameComparator implements Comparator<AppModel> {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppModel first, AppModel second) {
            String firstName = Objects.requireNonNull(first).getName();
            return collator.compare(firstName, Objects.requireNonNull(second).getName());
        }
    }

    /**
     * position is the index the adapter captured at bind time, so it must still be valid in `apps`
     * when the row is tapped.
     */
    public final void selectApp(int position) {
        AppModel app = apps.get(position);

        // Clear the previous selection
        for (AppModel item : apps) {
            item.setExisted(false);
        }

        ScreenUtil screenUtil = ScreenUtil.INSTANCE;
        // Writes 100 under prefKey itself, the same entry ActionAdapter writes row positions to,
        // so choosing an app replaces the stored action index.
        screenUtil.saveInt(Objects.requireNonNull(getContext()), prefKey, 100);

        // Save package id
        screenUtil.saveString(Objects.requireNonNull(getContext()), prefKey + "_APP", app.getPackageId());

        // Save app name
        screenUtil.saveString(Objects.requireNonNull(getContext()), prefKey + "_NAME", app.getName());

        // Mark this app as selected
        app.setExisted(true);

        // Throws if called before onCreate has created the adapter.
        Objects.requireNonNull(appAdapter).notifyDataSetChanged();

        // Fired after all three values are saved, so listeners and the broadcast receiver read the
        // new choice.
        getMainViewModel().getActionChangedEvent().call();

        screenUtil.sendBroadcastAction(Objects.requireNonNull(getContext()), "com.ixledor.fullscreengestures.config");
    }
}
