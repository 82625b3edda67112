/*
 * Builds a shop home screen. On creation it sets up a pull-down gesture that fades the top bar,
 * then sends two independent POST requests: one fills a cycling banner pager with ad images and
 * the other fills four two-column product grids. Both responses are Gson-parsed into a
 * ResponseObject and are used only when its code is 0. Taps on a "more" label reuse one Intent to
 * open GoodsListActivity with a category id from 1 to 4, and taps on a grid item reuse a second
 * Intent to open GoodsDetailActivity with that item's goods id. Both Intents are built at the end
 * of onCreate, before any tap can reach them.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.alvenix.cycleviewpager.lib.ADInfo;
import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ImageFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.CategoryGoodsAdapter;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mall)
public class MallActivity extends BaseActivity {

    @ViewInject(R.id.top_bar)
    private View top_bar;
    /**
     * Image views handed to the banner pager, including the two wrap pages added in initAdv; each
     * successful ad load appends to this list and nothing clears it.
     */
    private List<ImageView> views = new ArrayList<>();
    /**
     * Ad records from the banner response, replaced as a whole on success; their order is the
     * order of the real banner pages.
     */
    private List<ADInfo> adInfos = new ArrayList<>();

    @ViewInject(R.id.activity_mall_recommend_rv)
    private RecyclerView activity_mall_recommend_rv;
    @ViewInject(R.id.activity_mall_online_mall_rv)
    private RecyclerView activity_mall_online_mall_rv;
    @ViewInject(R.id.activity_mall_one_viliage_rv)
    private RecyclerView activity_mall_one_viliage_rv;
    @ViewInject(R.id.activity_mall_private_custom_rv)
    private RecyclerView activity_mall_private_custom_rv;
    @ViewInject(R.id.activity_mall_top_bar_background)
    private View activity_mall_top_bar_background;
    @ViewInject(R.id.activity_mall_ref_sv)
    private PullToRefreshScrollView activity_mall_ref_sv;



    /**
     * Goods lists for the four sections, taken by index 0 to 3 from the home-page response; the
     * item click listeners read from these same lists, so a clicked position maps to the goods
     * shown there.
     */
    private List<GoodsInfo> goodsInfoList1;
    private List<GoodsInfo> goodsInfoList2;
    private List<GoodsInfo> goodsInfoList3;
    private List<GoodsInfo> goodsInfoList4;

    /**
     * Created only on the first successful home-page response; a non-null categoryGoodsAdapter1
     * marks the grids as already set up.
     */
    private CategoryGoodsAdapter categoryGoodsAdapter1;
    private CategoryGoodsAdapter categoryGoodsAdapter2;
    private CategoryGoodsAdapter categoryGoodsAdapter3;
    private CategoryGoodsAdapter categoryGoodsAdapter4;

    /**
     * One two-column vertical grid manager per section, because a RecyclerView needs a layout
     * manager of its own and the four grids cannot share one.
     */
    private GridLayoutManager gridLayoutManager1;
    private GridLayoutManager gridLayoutManager2;
    private GridLayoutManager gridLayoutManager3;
    private GridLayoutManager gridLayoutManager4;

    /**
     * Fade-out and fade-in for top_bar during pull gestures; they are built in initPullToRef after
     * the listeners that start them are registered, which works because those listeners run only
     * on later pull events.
     */
    private Animation hideAnimation;
    private Animation appearAnimation;
    private CycleViewPager cycleViewPager;

    /**
     * Reused for every tap; putExtra with the same key replaces the earlier value, so each launch
     * carries only the latest category id or goods id.
     */
    private Intent goodsListIntent;
    private Intent goodsDetailIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull-to-refresh setup runs first so the gesture handlers and animations exist before the
        // user can scroll.
        initPullToRef();
        initAdv();
        // The grid managers are created before the home-page response can arrive, because its
        // success callback attaches them to the RecyclerViews.
        gridLayoutManager1 = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager2 = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager3 = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager4 = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        initCategoryGoods();
        goodsListIntent = new Intent(this, GoodsListActivity.class);
        goodsDetailIntent = new Intent(this,GoodsDetailActivity.class);
    }

    /**
     * xUtils registers this handler for eight view ids. The "more" labels map recommend to 1,
     * online mall to 2, one viliage to 3 and private custom to 4. The two scroll views and the
     * top-bar background have no case, so a tap on them does nothing.
     */
    @Event(value = {R.id.activity_mall_back_iv,
            R.id.activity_mall_sv,
            R.id.activity_mall_ref_sv,
            R.id.activity_mall_top_bar_background,
            R.id.activity_mall_one_viliage_more_tv,
            R.id.activity_mall_online_mall_more_tv,
            R.id.activity_mall_private_custom_more_tv,
            R.id.activity_mall_recommend_more_tv},
            type = View.OnClickListener.class)
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.activity_mall_recommend_more_tv:
                goodsListIntent.putExtra(GoodsListActivity.CategoryID,1);
                startActivity(goodsListIntent);
                break;
            case R.id.activity_mall_online_mall_more_tv:
                goodsListIntent.putExtra(GoodsListActivity.CategoryID, 2);
                startActivity(goodsListIntent);
                break;
            case R.id.activity_mall_one_viliage_more_tv:
                goodsListIntent.putExtra(GoodsListActivity.CategoryID,3);
                startActivity(goodsListIntent);
                break;
            case R.id.activity_mall_private_custom_more_tv:
                goodsListIntent.putExtra(GoodsListActivity.CategoryID,4);
                startActivity(goodsListIntent);
                break;
            case R.id.activity_mall_back_iv:
                finish();
                break;
            case R.id.activity_mall_sv:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }



    private void initCategoryGoods() {
        // Posts with no parameters; the response is read as a list of four goods lists in section
        // order.
        final RequestParams requestParams = new RequestParams("https://m.mall-host.example/slf1/api2.php/home/homepage");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "MallFragment.initCategoryGoods.onSuccess: " + result);
                ResponseObject<List<List<GoodsInfo>>> obj = null;
                Gson gson = new GsonBuilder().create();
                obj = gson.fromJson(result, new TypeToken<ResponseObject<List<List<GoodsInfo>>>>() {
                }.getType());
                // A code of 0 means success; other codes are dropped with no message, while
                // network errors show a toast in onError.
                if (obj.getCode() == 0) {
                    // This guard makes the grid setup happen once per activity; a later successful
                    // response leaves the lists and grids as they are.
                    if (categoryGoodsAdapter1 == null) {
                        // Index 0 feeds the recommend grid, 1 online mall, 2 one viliage and 3
                        // private custom, matching the category ids 1 to 4 that the "more" labels
                        // send.
                        goodsInfoList1 = obj.getResult().get(0);
                        goodsInfoList2 = obj.getResult().get(1);
                        goodsInfoList3 = obj.getResult().get(2);
                        goodsInfoList4 = obj.getResult().get(3);

                        categoryGoodsAdapter1 = new CategoryGoodsAdapter(MallActivity.this, goodsInfoList1);
                        categoryGoodsAdapter2 = new CategoryGoodsAdapter(MallActivity.this, goodsInfoList2);
                        categoryGoodsAdapter3 = new CategoryGoodsAdapter(MallActivity.this, goodsInfoList3);
                        categoryGoodsAdapter4 = new CategoryGoodsAdapter(MallActivity.this, goodsInfoList4);

                        activity_mall_recommend_rv.setLayoutManager(gridLayoutManager1);
                        activity_mall_online_mall_rv.setLayoutManager(gridLayoutManager2);
                        activity_mall_one_viliage_rv.setLayoutManager(gridLayoutManager3);
                        activity_mall_private_custom_rv.setLayoutManager(gridLayoutManager4);

                        activity_mall_recommend_rv.setAdapter(categoryGoodsAdapter1);
                        activity_mall_online_mall_rv.setAdapter(categoryGoodsAdapter2);
                        activity_mall_one_viliage_rv.setAdapter(categoryGoodsAdapter3);
                        activity_mall_private_custom_rv.setAdapter(categoryGoodsAdapter4);

                        categoryGoodsAdapter1.setOnItemClickLitener(new CategoryGoodsAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The position reported by the adapter indexes goodsInfoList1, the
                                // same list this adapter displays; the other three listeners
                                // follow the same pattern with their own lists.
                                goodsDetailIntent.putExtra(GoodsDetailActivity.GoodId,goodsInfoList1.get(position).getGoods_id());
                                startActivity(goodsDetailIntent);
                            }
                        });
                        categoryGoodsAdapter2.setOnItemClickLitener(new CategoryGoodsAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                goodsDetailIntent.putExtra(GoodsDetailActivity.GoodId,goodsInfoList2.get(position).getGoods_id());
                                startActivity(goodsDetailIntent);
                            }
                        });
                        categoryGoodsAdapter3.setOnItemClickLitener(new CategoryGoodsAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                goodsDetailIntent.putExtra(GoodsDetailActivity.GoodId,goodsInfoList3.get(position).getGoods_id());
                                startActivity(goodsDetailIntent);
                            }
                        });
                        categoryGoodsAdapter4.setOnItemClickLitener(new CategoryGoodsAdapter.OnItemClickLitener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                goodsDetailIntent.putExtra(GoodsDetailActivity.GoodId,goodsInfoList4.get(position).getGoods_id());
                                startActivity(goodsDetailIntent);
                            }
                        });
                    }


                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse failures end here with a short toast; no retry is scheduled.
                Utils.showShort(MallActivity.this, "加载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private void initPullToRef() {
        // Only a pull down from the top starts a refresh.
        activity_mall_ref_sv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        activity_mall_ref_sv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Ends the refresh at once without reloading anything, which returns the view to
                // its reset state and brings the top bar back through the RESET branch below.
                activity_mall_ref_sv.onRefreshComplete();
            }
        });
        activity_mall_ref_sv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // While the user drags, the top bar fades out; when the view returns to rest, it
                // fades back in.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    Log.e("PullToRefresh", "State-->" + state);
                    top_bar.startAnimation(hideAnimation);
                }
                if (state == PullToRefreshBase.State.RESET) {
                    Log.e("PullToRefresh", "State-->" + state);
                    top_bar.startAnimation(appearAnimation);
                }
            }
        });

        // An alpha of 1 is opaque and 0 is transparent; each fade lasts 500 ms.
        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(500);
        appearAnimation = new AlphaAnimation(0, 1);
        appearAnimation.setDuration(500);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("PullToRefresh", "AnimationEnd-->");
                // An animation without fillAfter snaps the view back when it ends, so alpha is set
                // to 0 here to keep the bar hidden.
                top_bar.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        appearAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A view's alpha multiplies its animation's alpha, so the bar is made opaque
                // first; otherwise the fade-in would stay invisible after the hide left alpha at
                // 0.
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

    private void initAdv() {
        // The pager is a framework fragment found in the layout by id through getFragmentManager,
        // not through the support fragment manager.
        cycleViewPager = (CycleViewPager) getFragmentManager()
                .findFragmentById(R.id.activity_mall_fragment_cycle_viewpager_content);
        RequestParams params = new RequestParams("https://m.mall-host.example/slf1/api2.php/index/shopadv");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "MallActivity.initAdv.onSuccess" + result);
                ResponseObject<List<ADInfo>> obj = null;
                Gson gson = new GsonBuilder().create();
                obj = gson.fromJson(result, new TypeToken<ResponseObject<List<ADInfo>>>() {
                }.getType());
                if (obj.getCode() == 0) {
                    adInfos = obj.getResult();
                    // wrap the pages with the last and first image so the pager can cycle
                    views.add(ImageFactory.getImageView(MallActivity.this, adInfos.get(adInfos.size() - 1).getPicurl()));
                    for (int i = 0; i < adInfos.size(); i++) {
                        views.add(ImageFactory.getImageView(MallActivity.this, adInfos.get(i).getPicurl()));
                    }
                    views.add(ImageFactory.getImageView(MallActivity.this, adInfos.get(0).getPicurl()));
                    // Cycle mode is turned on before setData, which receives both the padded views
                    // and the unpadded adInfos.
                    cycleViewPager.setCycle(true);
                    cycleViewPager.setData(views, adInfos, new CycleViewPager.ImageCycleViewListener() {
                        @Override
                        public void onImageClick(ADInfo info, int postion, View imageView) {
                            // In cycle mode the reported position counts the leading wrap page, so
                            // subtracting 1 gives an index into adInfos; in the example above,
                            // page 1 (A) becomes 0.
                            if (cycleViewPager.isCycle()) {
                                postion = postion - 1;
                            }
                        }
                    });
                    // setWheel turns on automatic paging, and setTime gives its interval as 2000
                    // ms.
                    cycleViewPager.setWheel(true);
                    cycleViewPager.setTime(2000);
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
}
