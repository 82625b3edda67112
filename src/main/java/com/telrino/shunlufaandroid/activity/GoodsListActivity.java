/*
 * Lists goods from one of five endpoints, picked by the int CategoryID intent extra (1–5), and
 * sets the title to match. initSwipeRefresh binds the chosen URL into the pull-to-refresh listener
 * and also loads it once at once. Each load posts to that URL and parses a list of GoodsInfo. The
 * first successful response builds the adapter around the returned list; later responses refill
 * that same list in place, so the adapter and the item-click handler keep sharing one object.
 * Tapping an item opens GoodsDetailActivity with that item's goods id.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.GoodsListAdapter;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品列表
 */
@ContentView(R.layout.activity_goods_list)
public class GoodsListActivity extends BaseActivity {

	/**
	 * The list owned by the adapter. Refreshes clear and refill it rather than replace it, so the
	 * adapter and the click listener keep reading the current data.
	 */
	private List<GoodsInfo> goodsInfoList;
	private GoodsListAdapter goodsListAdapter;
	private Intent intent;
	private LinearLayoutManager linearLayoutManager;

	@ViewInject(R.id.goods_list_location_tv)
	private TextView goods_list_location_tv;
	@ViewInject(R.id.goods_list_category_tv)
	private TextView goods_list_category_tv;
	@ViewInject(R.id.goods_list_orderby_tv)
	private TextView goods_list_orderby_tv;
	@ViewInject(R.id.activity_goods_list_tv)
	private TextView activity_goods_list_tv;
	@ViewInject(R.id.goods_list_rv)
	private RecyclerView goods_list_rv;
	@ViewInject(R.id.goods_list_srl)
	private SwipeRefreshLayout goods_list_srl;

	/**
	 * Intent extra key; values 1 to 5 select the endpoint and title in onCreate.
	 */
	public static final String CategoryID = "com.maf.easybuymobile.categoryId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);

		intent = getIntent();
		// Any other value, including the -1 default, matches no case: no title is set, no refresh
		// listener is attached and no request is made.
		int categoryId = intent.getIntExtra(CategoryID, -1);
		switch (categoryId) {
			case 1:// 今日推荐
				activity_goods_list_tv.setText("今日推荐");
				initSwipeRefresh("https://m.mall.example/app/api2.php/home/todaylist");
				break;
			case 2:// 在线商城
				activity_goods_list_tv.setText("在线商城");
				initSwipeRefresh("https://m.mall.example/app/api2.php/home/storelist");
				break;
			case 3:// 一村一品
				activity_goods_list_tv.setText("一村一品");
				initSwipeRefresh("https://m.mall.example/app/api2.php/home/onegoods");
				break;
			case 4:// 私人订制
				activity_goods_list_tv.setText("私人订制");
				initSwipeRefresh("https://m.mall.example/app/api2.php/home/privateset");
				break;
			case 5:// 搜索
				activity_goods_list_tv.setText("搜索");
				initSwipeRefresh("https://m.mall.example/app/api2.php/shoporder/shopsearch");
				break;
		}

	}

	/**
	 * url is final so the listener can capture it; every pull reloads the same endpoint that the
	 * first load used.
	 */
	private void initSwipeRefresh(final String url) {
		goods_list_srl.setColorSchemeResources(R.color.main_blue_light, R.color.main_blue_dark);
		goods_list_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initGoodsList(url);
			}
		});
		initGoodsList(url);
	}

	/**
	 * 网络请求得到商品列表
	 */
	private void initGoodsList(String uri) {
		RequestParams params = new RequestParams(uri);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.d("x.http()", "GoodsListActivity.initGoodsList.onSuccess: " + result);
				ResponseObject<List<GoodsInfo>> responseObject = new GsonBuilder().create().fromJson(result, new
						TypeToken<ResponseObject<List<GoodsInfo>>>() {
				}.getType());
				if (responseObject.getCode() == 0) {// 成功
					// A null adapter marks the first successful load. The layout manager, adapter
					// and click listener are set up only once, here.
					if (goodsListAdapter == null) {
						goodsInfoList = responseObject.getResult();
						goodsListAdapter = new GoodsListAdapter(GoodsListActivity.this, goodsInfoList);
						goods_list_rv.setLayoutManager(linearLayoutManager);
						goods_list_rv.setAdapter(goodsListAdapter);
						goodsListAdapter.setOnItemClickLitener(new GoodsListAdapter.OnItemClickLitener() {
							@Override
							public void onItemClick(View view, int position) {
								Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
								// position indexes goodsInfoList, the same list the adapter
								// displays.
								intent.putExtra(GoodsDetailActivity.GoodId, goodsInfoList.get(position).getGoods_id
										());
								startActivity(intent);
							}
						});
					} else {
						// Refilled in place so the adapter's reference stays valid; a non-zero
						// response code leaves the list as it was.
						goodsInfoList.clear();
						goodsInfoList.addAll(responseObject.getResult());
						goodsListAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.showShort(GoodsListActivity.this, "加载失败，请稍后重试");
				Log.d("x.http()", "GoodsListActivity.initGoodsList.onError: " + ex.getMessage());
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Runs once the request ends, after success or error, so the refresh spinner stops
				// either way.
				goods_list_srl.setRefreshing(false);
			}
		});
	}

	/**
	 * 顶部标题栏点击事件
	 */
	@Event({R.id.goods_list_back_iv, R.id.goods_list_location_tv, R.id.goods_list_category_tv, R.id
			.goods_list_orderby_tv, R.id.goods_list_search_iv})
	private void btnClick(View view) {
		// Only back and search are handled; clicks on the location, category and order-by views
		// match no case and do nothing.
		switch (view.getId()) {
			case R.id.goods_list_back_iv:// 返回首页
				finish();
				break;
			case R.id.goods_list_search_iv:// 搜索
				startActivity(new Intent(this, SearchActivity.class));
				break;
		}
	}
}
