/*
 * Builds the account page. On each start it reads the stored user id and either resets the page to
 * logged-out defaults or posts the id to the user-info service. A successful reply fills in the
 * avatar, name, balance, points and the courier and driver status rows, and stores both status
 * flags in preferences. Row clicks open the matching activities, and several of them first check
 * for a user id. The settings screen is opened for a result; an OK result puts the status rows and
 * avatar back to their default look.
 */
package com.telrino.shunlufaandroid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.BecomeCourierActivity;
import com.telrino.shunlufaandroid.activity.BecomeDriverActivity;
import com.telrino.shunlufaandroid.activity.CouponActivity;
import com.telrino.shunlufaandroid.activity.DeliveryAreaActivity;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.activity.PersonalActivity;
import com.telrino.shunlufaandroid.activity.SettingsActivity;
import com.telrino.shunlufaandroid.activity.WalletActivity;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.entity.UserInfo;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_my)
public class MyFragment extends BaseFragment {

    @ViewInject(R.id.frag_my_head_iv)
    private ImageView frag_my_head_iv;
    @ViewInject(R.id.frag_my_login_tv)
    private TextView frag_my_login_tv;

    @ViewInject(R.id.frag_my_money_tv)
    private TextView frag_my_money_tv;
    @ViewInject(R.id.frag_my_integral_tv)
    private TextView frag_my_integral_tv;
    @ViewInject(R.id.frag_my_coupon_tv)
    private TextView frag_my_coupon_tv;

    @ViewInject(R.id.frag_my_is_courier_tv)
    private TextView frag_my_is_courier_tv;
    @ViewInject(R.id.frag_my_is_driver_tv)
    private TextView frag_my_is_driver_tv;

    /**
     * Null until the first user-info reply with code 0 arrives; it is only written inside the
     * network callback.
     */
    private UserInfo userInfo;
    private String userId = "";
    /**
     * Reused by each click that needs extras or a result; it holds only the last intent built.
     */
    private Intent mIntent;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again on every start, so a login or logout done in another activity shows up when
        // this page comes back.
        userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
        if (userId.equals("")) {
            frag_my_login_tv.setText("登录/注册");
            frag_my_money_tv.setText("0.00");
            frag_my_integral_tv.setText("0");
            // With no user id the name text is clickable and the avatar is not, so a tap leads to
            // LoginActivity rather than PersonalActivity. The logged-in branch swaps the two.
            frag_my_login_tv.setClickable(true);
            frag_my_head_iv.setClickable(false);
        } else {
            frag_my_login_tv.setClickable(false);
            frag_my_head_iv.setClickable(true);
            // The request is asynchronous, so the view fields are filled later by the callback,
            // not before onStart returns.
            initUserInfo();
        }
    }

    private void initUserInfo() {
        // The user id goes into the query string of a POST request; the reply is read as a plain
        // JSON string.
        RequestParams params = new RequestParams("https://m.parcel-service.example/slf1/api2.php/login/userinfor?normalid=" + userId);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                Utils.showLog("x.http()", "MyFragment.initUserInfo.onSuccess: " + result);
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
                // ResponseObject whose result is a UserInfo instead of a generic map.
                ResponseObject<UserInfo> obj = new GsonBuilder()
                        .create()
                        .fromJson(result, new TypeToken<ResponseObject<UserInfo>>() {
                        }.getType());

                // Only code 0 updates the page. Any other code leaves the values shown before.
                if (obj.getCode() == 0) {
                    userInfo = obj.getResult();
                    // An empty header path keeps the current image. Otherwise the relative path is
                    // joined to the site base and loaded as a circular image.
                    if (!userInfo.getHeader().equals("")) {
                        x.image().bind(frag_my_head_iv, "https://m.parcel-service.example/slf1/" + userInfo.getHeader(), new ImageOptions.Builder().setCircular(true).build());
                    }
                    // A null or empty username falls back to the name saved under KEY_USER_NAME,
                    // which is empty if nothing was saved.
                    frag_my_login_tv.setText((userInfo.getUsername() == null || userInfo.getUsername().equals("")) ? PreferenceUtils.getStringPreference(x.app(), "KEY_USER_NAME", "") : userInfo.getUsername());

                    frag_my_money_tv.setText(userInfo.getUsermoney());
                    frag_my_integral_tv.setText(userInfo.getScore());

                    // The courier flag is a numeric string, with 0 to 3 meaning not applied, under
                    // review, approved and rejected. Only the review state disables the row, and a
                    // value outside 0 to 3 leaves the row as it was.
                    switch (Integer.parseInt(userInfo.getIs_sender())) {
                        case 0:
                            frag_my_is_courier_tv.setText("申请成为快递员");
                            frag_my_is_courier_tv.setClickable(true);
                            break;
                        case 1:
                            frag_my_is_courier_tv.setText("快递员信息正在审核中");
                            frag_my_is_courier_tv.setClickable(false);
                            break;
                        case 2:
                            frag_my_is_courier_tv.setText("恭喜您已经成为快递员，查看/修改配送区域");
                            frag_my_is_courier_tv.setClickable(true);
                            break;
                        case 3:
                            frag_my_is_courier_tv.setText("审核失败 重新申请成为快递员");
                            frag_my_is_courier_tv.setClickable(true);
                            break;
                    }

                    // Uses the same codes as the courier flag, but here the approved state 2 also
                    // disables the row. A click can therefore only reach BecomeDriverActivity for
                    // 0 or 3, or before any reply has set the row.
                    switch (Integer.parseInt(userInfo.getIs_driver())) {
                        case 0:
                            frag_my_is_driver_tv.setText("申请成为司机");
                            frag_my_is_driver_tv.setClickable(true);
                            break;
                        case 1:
                            frag_my_is_driver_tv.setText("司机身份正在审核中");
                            frag_my_is_driver_tv.setClickable(false);
                            break;
                        case 2:
                            frag_my_is_driver_tv.setText("恭喜您已经成为司机");
                            frag_my_is_driver_tv.setClickable(false);
                            break;
                        case 3:
                            frag_my_is_driver_tv.setText("审核失败 重新申请成为司机");
                            frag_my_is_driver_tv.setClickable(true);
                            break;
                    }

                    // Both flags are stored as the raw strings so other screens can read them
                    // without making this request again.
                    // They go through the application, as the fragment may have left its activity.
                    PreferenceUtils.putStringPreference(x.app(), "IS_DRIVER", obj.getResult().getIs_driver());
                    PreferenceUtils.putStringPreference(x.app(), "IS_SENDER", obj.getResult().getIs_sender());
                }

            }

            // Failures, cancellation and completion do nothing, so a failed request leaves the
            // page showing whatever it showed before.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * These ids must match the ones handled in the switch below. A switch case
     * whose id is missing here never receives clicks, so keep this list in step with the layout.
     */
    @Event({R.id.frag_my_head_iv, R.id.frag_my_login_tv, R.id.frag_my_money_ll, R.id.frag_my_integral_tv, R.id.frag_my_coupon_ll, R.id.frag_my_is_courier_tv, R.id.frag_my_is_driver_tv, R.id.frag_my_setting_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            // Reachable only while a user id is stored, because onStart makes the avatar clickable
            // only in that case.
            case R.id.frag_my_head_iv:
                startActivity(new Intent(getActivity(), PersonalActivity.class));
                break;
            case R.id.frag_my_login_tv:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;

            case R.id.frag_my_money_ll:
                // The balance row's clickable state is never changed here, so it checks the user
                // id itself and shows a toast when none is stored.
                if(userId.equals("")){
                    Utils.showShort(getActivity(), "您还未登陆，请登录！");
                }else
                {
                    mIntent =new Intent(getActivity(),WalletActivity.class);
                    // The wallet receives the balance text currently on screen, taken from the
                    // last user-info reply, not a newly fetched value.
                    mIntent.putExtra("MYCHANGE",frag_my_money_tv.getText().toString());
                    startActivity(mIntent);
                }
                break;

            case R.id.frag_my_coupon_ll:
                startActivity(new Intent(getActivity(), CouponActivity.class));
                break;

            case R.id.frag_my_is_courier_tv:
                if(userId.equals("")){
                    Utils.showShort(getActivity(), "您还未登陆，请登录！");
                }else {
                    // userInfo stays null until the user info request has succeeded
                    if(userInfo != null && "2".equals(userInfo.getIs_sender())){
                        mIntent = new Intent(getActivity(), DeliveryAreaActivity.class);
                        startActivity(mIntent);
                    }else {
                        mIntent = new Intent(getActivity(), BecomeCourierActivity.class);
                        startActivity(mIntent);
                    }
                }
                break;
            case R.id.frag_my_is_driver_tv:
                if(userId.equals("")){
                    Utils.showShort(getActivity(), "您还未登陆，请登录！");
                }else {
                    mIntent = new Intent(getActivity(), BecomeDriverActivity.class);
                    startActivity(mIntent);
                }
                break;

            case R.id.frag_my_setting_tv:
                mIntent = new Intent(getActivity(), SettingsActivity.class);
                mIntent.putExtra("KEY_USER_ID", userId);
                // Request code 12 is what onActivityResult checks to recognise this screen's
                // result.
                startActivityForResult(mIntent,12);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.showLog("onActivityResult","MyFragment.requestCode: " + requestCode + "-->resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match. The status rows and avatar go back to
        // their defaults, while the name, balance and points text are left unchanged here.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            frag_my_is_courier_tv.setText("申请成为快递员");
            frag_my_is_courier_tv.setClickable(true);
            frag_my_is_driver_tv.setText("申请成为司机");
            frag_my_is_driver_tv.setClickable(true);
            frag_my_head_iv.setImageResource(R.drawable.icon_my_header);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Same visibility rule as the message page: when a view exists, its root follows the menu
        // visibility.
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
