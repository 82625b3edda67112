/*
 * Fragment whose layout comes from the xUtils @ContentView annotation and whose WebView field is
 * filled by @ViewInject; nothing here loads content into it.
 */
package com.telrino.shunlufaandroid.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.telrino.shunlufaandroid.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_comment)
public class CommentFragment extends BaseFragment {

    @ViewInject(R.id.wv)
    private WebView wv;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
