/*
 * Shows the message page and switches it between a login prompt and a pull-to-refresh list,
 * depending on whether a user id is stored in preferences. The id is read again in onStart, so
 * coming back from LoginActivity with a stored id hides the prompt and enables pulling. The
 * prompt's button opens LoginActivity.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.frag_message)
public class MessageFragment extends BaseFragment {

    /**
     * Empty means no id was found under KEY_USER_ID. The value is read again on every start rather
     * than kept from creation.
     */
    private String userId = "";
    private boolean isRefresh = false;

    @ViewInject(R.id.frag_message_list_srl)
    private SwipeRefreshLayout frag_message_list_srl;
    @ViewInject(R.id.frag_message_list_rv)
    private RecyclerView frag_message_list_rv;
    @ViewInject(R.id.frag_message_have_no_contact_rl)
    private View frag_message_have_no_contact_rl;
    @ViewInject(R.id.frag_message_rl)
    private View frag_message_rl;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These two colours alternate in the refresh spinner.
        frag_message_list_srl.setColorSchemeResources(R.color.main_blue_light, R.color.main_blue_dark);

        frag_message_list_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
        if (userId.equals("")) {
            frag_message_rl.setVisibility(View.VISIBLE);
            // Disabling the layout also blocks the pull gesture, so no refresh can begin while the
            // prompt is shown.
            frag_message_list_srl.setEnabled(false);
        } else {
            frag_message_rl.setVisibility(View.GONE);
            frag_message_list_srl.setEnabled(true);
        }
    }

    /**
     * Only the login button is bound, so the switch has a single case.
     */
    @Event(R.id.frag_message_login_tv)
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.frag_message_login_tv:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;

        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // getView is null before the view is created and after it is destroyed. Otherwise the root
        // view's visibility follows the menu visibility set by the host, so a fragment whose menu
        // is hidden is hidden as well.
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
