/*
 * Home screen fragment with an auto-rotating ad banner, a pull-down scroll view that fades the top
 * bar, and a grid of entry views that open other activities. onViewCreated runs initPullToRef and
 * then initAdv. initAdv fetches the ad list and fills the banner pager. The courier and driver
 * entries first read a stored user id and a stored status code, and only status "2" opens the work
 * screen; "1" means under review, "3" means verification failed, and anything else means not yet
 * verified. setMenuVisibility hides the whole view whenever the fragment's menu is hidden.
 */
package com.telrino.shunlufaandroid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.ADInfo;
import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ImageFactory;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.ByCarActivity;
import com.telrino.shunlufaandroid.activity.DeliveryActivity;
import com.telrino.shunlufaandroid.activity.DrivingActivity;
import com.telrino.shunlufaandroid.activity.GoodsListActivity;
import com.telrino.shunlufaandroid.activity.GrabDeliveryOrderActivity;
import com.telrino.shunlufaandroid.activity.LoginActivity;
import com.telrino.shunlufaandroid.activity.MainActivity;
import com.telrino.shunlufaandroid.activity.MallActivity;
import com.telrino.shunlufaandroid.activity.SearchActivity;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_home)
public class HomeFragment extends BaseFragment {
    /**
     * Looked up in initAdv through the activity's fragment manager, not this fragment's child
     * manager.
     */
    private CycleViewPager cycleViewPager;
    /**
     * After a load it holds two more images than adInfos: a copy of the last ad in front and a
     * copy of the first ad at the end.
     */
    private List<ImageView> views = new ArrayList<ImageView>();
    private List<ADInfo> adInfos = new ArrayList<ADInfo>();
    @ViewInject(R.id.top_bar)
    private View top_bar;
    @ViewInject(R.id.top_bar_background)
    private View top_bar_background;
    @ViewInject(R.id.frag_home_ref_sv)
    private PullToRefreshScrollView frag_home_ref_sv;
    @ViewInject(R.id.location_tv)
    private TextView location_tv;
    @ViewInject(R.id.message_tv)
    private TextView message_tv;
    /**
     * Both animations are built inside initPullToRef after the pull listener that uses them is
     * set, which works because pull events only arrive once that method has returned.
     */
    private Animation hideAnimation;
    private Animation appearAnimation;

    /**
     * Reused by several click cases, so its value is simply whatever the last of those clicks set.
     */
    private Intent intent;

    /**
     * These three are read again from preferences on every relevant click, so they never carry
     * stale login or status data into a decision.
     */
    private String userId = "";
    private String isDriver = "";
    private String isSender = "";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pull listener and the animations must exist before the user can pull, so they are
        // set up before the ad request starts.
        initPullToRef();
        initAdv();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * xUtils binds every id listed here to btnClick, and the title and body views of one tile lead
     * to the same screen.
     */
    @Event(value = {R.id.frag_home_send_goods_title_tv,         //寄快递   title
            R.id.frag_home_send_goods_tv,                       //寄快递
            R.id.frag_home_delivery_goods_tv,                   //送快递
            R.id.frag_home_take_bus_title_tv,                   //公交  title
            R.id.frag_home_take_bus_tv,                         //公交
            R.id.frag_home_release_schedule_tv,                 //发布行程
            R.id.frag_home_mall_title_tv,                       //商城  title
            R.id.frag_home_mall_tv,                             //商城
            R.id.frag_home_private_custom_tv,                   //私人定制
            R.id.sv})                                       //搜索
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.frag_home_send_goods_title_tv:    //寄快递     title
                intent = new Intent(getActivity(), DeliveryActivity.class);
                startActivity(intent);
                break;

            case R.id.frag_home_send_goods_tv:   //寄快递
                intent = new Intent(getActivity(), DeliveryActivity.class);
                startActivity(intent);
                break;

            case R.id.frag_home_delivery_goods_tv:   //送快递
                // An empty id is the logged-out case, because "" is also the default when the key
                // is absent.
                userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
                if (!userId.equals("")) {
                    // The default "-1" matches none of the codes, so a missing status falls
                    // through to the "not a courier yet" message.
                    isSender = PreferenceUtils.getStringPreference(getActivity(), "IS_SENDER", "-1");
                    if (isSender.equals("1")) {
                        Utils.showShort(getActivity(), "您的信息正在审核中，请耐心等待");
                    } else if (isSender.equals("2")) {
                        startActivity(new Intent(getActivity(), GrabDeliveryOrderActivity.class));
                    } else if (isSender.equals("3")) {
                        Utils.showShort(getActivity(), "您的认证失败，请重新认证");
                    } else {
                        Utils.showShort(getActivity(), "您还不是快递员，请先通过认证");
                    }
                } else {
                    Utils.showShort(getActivity(), "您还未登录，请登录");
                    // Started for a result with request code 0, the same code the driver branch
                    // uses.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }

                break;

            case R.id.frag_home_take_bus_title_tv:  //公交    title
                intent = new Intent(getActivity(), ByCarActivity.class);
                startActivity(intent);
                break;

            case R.id.frag_home_release_schedule_tv:    //发布行程
                userId = PreferenceUtils.getStringPreference(getActivity(), "KEY_USER_ID", "");
                if (!userId.equals("")) {
                    isDriver = PreferenceUtils.getStringPreference(getActivity(), "IS_DRIVER", "-1");
                    if (isDriver.equals("1")) {
                        Utils.showShort(getActivity(), "您的信息正在审核中，请耐心等待");
                    } else if (isDriver.equals("2")) {
                        startActivity(new Intent(getActivity(), DrivingActivity.class));
                    } else if (isDriver.equals("3")) {
                        Utils.showShort(getActivity(), "您的认证失败，请重新认证");
                    } else {
                        Utils.showShort(getActivity(), "您还不是司机，请先通过认证");
                        // This local intent shadows the field. MainActivity is opened with
                        // KEY_UI_FRAGMENT set to 2 so it starts on that page.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.putExtra("KEY_UI_FRAGMENT", 2);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    Utils.showShort(getActivity(), "您还未登录，请登录");
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 0);
                }
                break;
            case R.id.frag_home_take_bus_tv:    //公交
                intent = new Intent(getActivity(), ByCarActivity.class);
                startActivity(intent);
                break;
            case R.id.frag_home_mall_title_tv:     //商城 title
                startActivity(new Intent(getActivity(), MallActivity.class));
                break;
            case R.id.frag_home_mall_tv:     //商城
                startActivity(new Intent(getActivity(), MallActivity.class));
                break;
            case R.id.frag_home_private_custom_tv:  //私人定制
                Intent it = new Intent(getActivity(), GoodsListActivity.class);
                // GoodsListActivity receives category id 4 under its CategoryID key.
                it.putExtra(GoodsListActivity.CategoryID, 4);
                startActivity(it);
                break;
            case R.id.sv:       //商城--搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    private void initPullToRef() {
        // PULL_FROM_START allows only a pull down from the top, so only the header ever shows.
        frag_home_ref_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        frag_home_ref_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The refresh ends at once without reloading anything, so the header snaps back
                // and the pull listener then sees RESET.
                frag_home_ref_sv.onRefreshComplete();
            }
        });
        frag_home_ref_sv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                // PULL_TO_REFRESH arrives as the pull begins, so the bar fades out while the
                // header is dragged.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    Log.e("PullToRefresh", "State-->" + state);
                    top_bar.startAnimation(hideAnimation);
                }
                // RESET arrives when the header has returned, which brings the bar back.
                if (state == PullToRefreshBase.State.RESET) {
                    Log.e("PullToRefresh", "State-->" + state);
                    top_bar.startAnimation(appearAnimation);
                }
            }
        });
//hideAnimationAnimation效果，参数代表透明度的变化
        hideAnimation = new AlphaAnimation(1, 0);
//持续时间
        hideAnimation.setDuration(500);
//appearAnimationAnimation效果，参数代表透明度的变化
        appearAnimation = new AlphaAnimation(0, 1);
//持续时间
        appearAnimation.setDuration(500);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("PullToRefresh", "AnimationEnd-->");
                // An AlphaAnimation does not change the view's own alpha, so without this the bar
                // would reappear at full opacity when the fade ends.
                top_bar.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The animated alpha is multiplied by the view's alpha, so if the alpha left at 0
                // by the hide listener were not reset to 1 first, the fade-in would stay
                // invisible.
                top_bar.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 初始化广告数据
     */
    private void initAdv() {

        // The pager must sit in the activity layout under this id before a response arrives,
        // because onSuccess calls it without a null check.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        RequestParams entity = new RequestParams("https://m.example/app/api2.php/index/adv");
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "HomeFragment.initAdv.onSuccess" + result);
                ResponseObject<List<ADInfo>> obj = new GsonBuilder().create()
                        .fromJson(result, new TypeToken<ResponseObject<List<ADInfo>>>() {
                        }.getType());
                // The pager is filled only for code 0 and a non-empty list. Any other reply leaves
                // the banner as it was.
                if (obj.getCode() == 0 && obj.getResult() != null && !obj.getResult().isEmpty()) {
                    adInfos = obj.getResult();
                    // A view created again keeps this fragment, so the pictures of an earlier
                    // load go first.
                    views.clear();
                    // For ads A, B and C the list becomes C, A, B, C, A. These five views let the
                    // pager jump from each padded end to the matching real page so it can wrap.
                    views.add(ImageFactory.getImageView(getActivity(), adInfos.get(adInfos.size() - 1).getPicurl()));
                    for (int i = 0; i < adInfos.size(); i++) {
                        views.add(ImageFactory.getImageView(getActivity(), adInfos.get(i).getPicurl()));
                    }
                    views.add(ImageFactory.getImageView(getActivity(), adInfos.get(0).getPicurl()));

                    // Cycle mode is switched on because the view list was padded for wrapping just
                    // above.
                    cycleViewPager.setCycle(true);
                    cycleViewPager.setData(views, adInfos, new CycleViewPager.ImageCycleViewListener() {
                        @Override
                        public void onImageClick(ADInfo info, int postion, View imageView) {
                            // In cycle mode positions include the padded image in front, so
                            // subtracting 1 maps a position to its index in adInfos.
                            if (cycleViewPager.isCycle()) {
                                postion = postion - 1;
                            }
                        }
                    });

                    //设置轮播
                    cycleViewPager.setWheel(true);
                    //设置轮播时间
                    cycleViewPager.setTime(2000);
                    //设置圆点指示图标组居中显示
                    cycleViewPager.setIndicatorCenter();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
