package com.ixledor.fullscreengestures.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.z;

import b.j.a.d_2;
import b.j.a.e_2;

import com.ixledor.fullscreengestures.MainViewModel;
import com.ixledor.fullscreengestures.R;

import e.b.g.a_2;

import g.m.c_2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Base fragment for application
 */
public abstract class BaseFragment extends d_2 {
    public MainViewModel mainViewModel;
    public a_2 compositeDisposable;

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void A0() {
        // Relies on d0 having set compositeDisposable first; before that the getter returns null.
        getCompositeDisposable().e();
        super.A0();
    }

    /**
     * Maps a fragment tag to its screen title. Any tag not listed gives null, and X still posts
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
        return I(resId);
    }

    private boolean isRootTag(String tag) {
        return c_2.d(tag, "ROOT", false, 2, null);
    }

    public final MainViewModel getMainViewModel() {
        return mainViewModel;
    }

    public final void setMainViewModel(MainViewModel mainViewModel) {
        this.mainViewModel = mainViewModel;
    }

    public final a_2 getCompositeDisposable() {
        return compositeDisposable;
    }

    public final void setCompositeDisposable(a_2 compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    public void X(Bundle savedInstanceState) {
        super.X(savedInstanceState);
        e_2 activity = i();
        // Throws NullPointerException when i() returns null.
        Objects.requireNonNull(activity);
        androidx.lifecycle.x viewModel = z.b(activity).a(MainViewModel.class);
        setMainViewModel((MainViewModel) viewModel);
        String tag = J();
        // A null tag leaves both title and back-button flag untouched. Otherwise the back button
        // shows for every tag that isRootTag rejects.
        if (tag != null) {
            getMainViewModel().getTitle().j(tagToTitle(tag));
            getMainViewModel().getShowBackButton().j(!isRootTag(tag));
        }
    }

    @Override
    public void d0(Bundle savedInstanceState) {
        super.d0(savedInstanceState);
        f1(true);
        setCompositeDisposable(new a_2());
    }

    @Override
    public View h0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // framework adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void k0() {
        super.k0();
        // setupContent runs on every k0 call, after the superclass handling.
        setupContent();
    }

    public abstract void setupContent();

    public abstract int getLayoutId();
}
