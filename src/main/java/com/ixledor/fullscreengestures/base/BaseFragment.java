package com.ixledor.fullscreengestures.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.ixledor.fullscreengestures.MainViewModel;
import com.ixledor.fullscreengestures.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base fragment for application
 */
public abstract class BaseFragment extends Fragment {
    public MainViewModel mainViewModel;
    public CompositeDisposable compositeDisposable;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void onDestroy() {
        // Relies on onCreate having set compositeDisposable first; before that the getter returns null.
        getCompositeDisposable().clear();
        super.onDestroy();
    }

    /**
     * Maps a fragment tag to its screen title. Any tag not listed gives null, and onActivityCreated still posts
     * that null as the title.
     */
    private String tagToTitle(String tag) {
        int resId;
        switch (tag) {
            case "HOME_TAG_ROOT":
                resId = R.string.app_name;
                break;
            case "LEFT_TAG":
                resId = R.string.left_edge;
                break;
            case "RIGHT_TAG":
                resId = R.string.right_edge;
                break;
            case "BOTTOM_TAG":
                resId = R.string.bottom_edge;
                break;
            case "DISPLAY_TAG":
                resId = R.string.display;
                break;
            case "BEHAVIOR_TAG":
                resId = R.string.behavior;
                break;
            case "GESTURES_TAG":
                resId = R.string.actions;
                break;
            case "LANGUAGE_TAG":
                resId = R.string.language;
                break;
            case "ABOUT_TAG":
                resId = R.string.about;
                break;
            default:
                return null;
        }
        return getString(resId);
    }

    private boolean isRootTag(String tag) {
        return tag.contains("ROOT");
    }

    public final MainViewModel getMainViewModel() {
        return mainViewModel;
    }

    public final void setMainViewModel(MainViewModel mainViewModel) {
        this.mainViewModel = mainViewModel;
    }

    public final CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public final void setCompositeDisposable(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Throws NullPointerException when getActivity() returns null.
        Objects.requireNonNull(activity);
        setMainViewModel(ViewModelProviders.of(activity).get(MainViewModel.class));
        String tag = getTag();
        // A null tag, or a page nested in another fragment, leaves both title and back-button
        // flag untouched. Otherwise the back button shows for every tag that isRootTag rejects.
        if (tag != null && getParentFragment() == null) {
            getMainViewModel().getTitle().setValue(tagToTitle(tag));
            getMainViewModel().getSubPageMode().setValue(!isRootTag(tag));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setCompositeDisposable(new CompositeDisposable());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // framework adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // setupContent runs on every onDestroyView call, after the superclass handling.
        setupContent();
    }

    public void setupContent() {
    }

    public abstract int getLayoutId();
}
