/*
 * Base class whose onCreateView lets xUtils inflate the subclass's @ContentView layout, fill its
 * @ViewInject fields and wire its @Event methods; subclasses must carry @ContentView.
 */
package com.telrino.shunlufaandroid.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

/**
 * 所有使用xUtils注解的Fragment的基类：布局由@ContentView给出。
 */
public class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The returned view is the inflated layout, already injected, so subclasses can use their
        // fields from onViewCreated on.
        return x.view().inject(this, inflater, container);
    }
}
