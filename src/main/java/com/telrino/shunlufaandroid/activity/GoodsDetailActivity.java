/*
 * Shows one product across three tabs (商品, 详情, 评论) whose pages come from DetailsFragAdapter, and
 * keeps a cart badge in step with the server. The product id arrives in the GoodId intent extra.
 * The user id is re-read from preferences on every onStart, and the cart is queried when it is
 * present. Adding to the cart runs btnClick → setCount(count + 1) → addGoodsToCart →
 * queryGoodsCount, so count is raised before the request and then overwritten by whatever the
 * server's cart reports. queryGoodsCount also stores the cart total and this product's count in
 * preferences, keyed by GoodsCartActivity.GoodsCount plus the user id (and the goods id).
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.DetailsFragAdapter;
import com.telrino.shunlufaandroid.entity.GoodsCart;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.PreferenceUtils;
import com.telrino.shunlufaandroid.utils.Utils;

import java.net.URLEncoder;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品详情
 */
@ContentView(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends BaseActivity {

	/**
	 * An empty string means not logged in; both onStart and the add-to-cart click test for it.
	 */
	private String userId = "";
	private String goodsId = "";
	private DetailsFragAdapter adapter;
	/**
	 * Holds the server's quantity of this product as set by queryGoodsCount, and is raised by one
	 * just before each add request.
	 */
	private int count = 0;// 本商品在购物车添加数量

	/**
	 * Intent extra key for the product id; GoodsListActivity puts the tapped item's goods id under
	 * it.
	 */
	public static final String GoodId = "com.maf.easybuymobile.goodid";

	@ViewInject(R.id.sliding_tabs)
	private TabLayout sliding_tabs;
	@ViewInject(R.id.goods_detail_vp)
	private ViewPager goods_detail_vp;
	@ViewInject(R.id.goods_detail_shopping_cart_num_tv)
	private TextView goods_detail_shopping_cart_num_tv;
	@ViewInject(R.id.goods_detail_favorite_iv)
	private TextView goods_detail_favorite_iv;// 关注（已关注）
	public static final int StartLoginActivity = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		goodsId = getIntent().getStringExtra(GoodId);

		sliding_tabs.addTab(sliding_tabs.newTab().setText("商品"));
		sliding_tabs.addTab(sliding_tabs.newTab().setText("详情"));
		sliding_tabs.addTab(sliding_tabs.newTab().setText("评论"));
		sliding_tabs.setTabGravity(TabLayout.GRAVITY_FILL);
		// Passes the tab count (three), so pages line up one-to-one with the tabs added above.
		adapter = new DetailsFragAdapter(getSupportFragmentManager(), sliding_tabs.getTabCount());
		goods_detail_vp.setAdapter(adapter);
		// The page listener here and the tab listener below link the two widgets both ways:
		// swiping moves the tab indicator, and tapping a tab moves the pager.
		goods_detail_vp.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(sliding_tabs));
		sliding_tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				goods_detail_vp.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		goodsId = getIntent().getStringExtra(GoodId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Read in onStart rather than onCreate, so that after returning from LoginActivity (opened
		// by the add-to-cart branch) the new id is seen and the badge is loaded.
		userId = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");
		if (!userId.equals("")) {
			queryGoodsCount();
		}
	}

	@Event({R.id.goods_detail_back_iv, R.id.goods_detail_share_iv, R.id.goods_detail_more_iv, R.id
			.goods_detail_shop_store_iv,
			R.id.goods_detail_favorite_iv, R.id.goods_detail_shopping_cart_iv, R.id.goods_detail_join_cart_iv, R.id
			.goods_detail_go_to_buy_tv})
	private void btnClick(View view) {
		switch (view.getId()) {
			case R.id.goods_detail_back_iv:// 返回
				finish();
				break;
			case R.id.goods_detail_share_iv:// 分享
				Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
				break;
			case R.id.goods_detail_more_iv:// 更多
				Toast.makeText(this, "更多", Toast.LENGTH_SHORT).show();
				break;
			case R.id.goods_detail_shop_store_iv:// 店铺
				Toast.makeText(this, "店铺", Toast.LENGTH_SHORT).show();
				break;
			case R.id.goods_detail_favorite_iv:// 关注(已关注)
				Toast.makeText(this, "关注", Toast.LENGTH_SHORT).show();
				break;
			case R.id.goods_detail_shopping_cart_iv:// 购物车
				Intent intent = new Intent(this, GoodsCartActivity.class);
				startActivityForResult(intent, 0);
				break;
			case R.id.goods_detail_join_cart_iv:// 加购物车
				if (userId.equals("")) {// 还未登录，先提示登录
					Utils.showShort(this, "您还未登录，请先登录");
					Intent intent1 = new Intent(this, LoginActivity.class);
					startActivityForResult(intent1, 0);
				} else {
					// The goods page fragment decides whether the current selection can go in the
					// cart; only then is count raised, which also sends the request.
					if (adapter.goodPageFragment.canAddCart()) {// 判断是否可以添加购物车
						setCount(count + 1);
					}
				}
				break;
			case R.id.goods_detail_go_to_buy_tv:// 去购买
				// Buying is handed entirely to the goods page fragment's dialog; this activity
				// sends no request for it.
				adapter.goodPageFragment.showDialog();
				break;
		}
	}

	public int getCount() {
		return count;
	}

	/**
	 * 设置数量并发送相关请求
	 */
	public void setCount(int count) {
		// Stores first, because addGoodsToCart reads the field: with count 2, setCount(3) posts
		// count=3.
		this.count = count;
		addGoodsToCart();
	}

	public void addGoodsToCart() {

		String style = "";
		try {
			// The chosen spec is URL-encoded because it is concatenated into the query string; if
			// encoding throws, style stays empty and the request still goes out.
			style = URLEncoder.encode(adapter.goodPageFragment.getChooseSpec(), "utf-8");
		} catch (Exception e) {

		}

		// The product id is read again from the intent here rather than from goodsId; count is the
		// already-incremented value.
		RequestParams params = new RequestParams("https://m.mall.example/app/api2.php/shoporder/addshopcar?normalid=" + userId +
				"&goodsid=" + getIntent().getStringExtra(GoodsDetailActivity.GoodId) +
				"&count=" + count + "&style=" + style);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.d("x.http()", "GoodsDetailActivity.addGoodsToCart.onSuccess: " + result);
				ResponseObject responseObject = new GsonBuilder().create().fromJson(result, new TypeToken<ResponseObject
						>() {
				}.getType());
				// Code 0 is success. Both this branch and the failure branch re-query, so the
				// badge and count end up matching the server's cart.
				if (responseObject.getCode() == 0) {// 成功
					queryGoodsCount();
				} else {// 失败
					Utils.showShort(GoodsDetailActivity.this, responseObject.getMsg());
					// The count was raised before the request; the server's count replaces it.
					queryGoodsCount();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.showShort(GoodsDetailActivity.this, "加入购物车失败，请稍后重试");
				Log.d("x.http()", "GoodsDetailActivity.addGoodsToCart.onError: " + ex.getMessage());
				// The count was raised before the request; the server's count replaces it.
				queryGoodsCount();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * 查询购物车内相关本件商品数量
	 */
	private void queryGoodsCount() {
		RequestParams params = new RequestParams("https://m.mall.example/app/api2.php/shoporder/shopcar?normalid=" + userId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.showLog("x.http()", "GoodsDetailActivity.queryGoodsCount.onSuccess: " + result);
				ResponseObject<GoodsCart> responseObject = new GsonBuilder().create().fromJson(result, new
						TypeToken<ResponseObject<GoodsCart>>() {
				}.getType());
				if (responseObject.getCode() == 0) {// 成功
					GoodsCart goodsCart = responseObject.getResult();

					// A missing cart or an empty goods list falls to the else branch, which hides
					// the badge and zeroes count.
					if (goodsCart != null && goodsCart.getGoods_list() != null && goodsCart.getGoods_list().size()
							!= 0) {
						List<GoodsInfo> goodsInfoList = goodsCart.getGoods_list();
						int total = 0;
						// Reset before the loop, so count stays 0 when no entry matches goodsId.
						count = 0;// 购物车里没有本商品时为0
						for (int i = 0; i < goodsInfoList.size(); i++) {
							// total sums the counts of all entries, while count takes the matching
							// entry: entries with counts "2" and "5", where the second has this
							// goodsId, give total 7 and count 5.
							total += Integer.parseInt(goodsInfoList.get(i).getCount());
							if (goodsInfoList.get(i).getGoods_id().equals(goodsId)) {
								count = Integer.parseInt(goodsInfoList.get(i).getCount());
							}
						}
						// Preferences are written only for a non-zero total; a zero total just
						// hides the badge and leaves the stored values as they were.
						if (total != 0) {
							PreferenceUtils.putIntPreference(GoodsDetailActivity.this, GoodsCartActivity.GoodsCount
									+ userId, total);
							PreferenceUtils.putIntPreference(GoodsDetailActivity.this, GoodsCartActivity.GoodsCount
									+ userId + goodsId, count);
							// The badge is capped for display: a total of 150 shows "99+", and 42
							// shows "42".
							if (total > 99) {// 超出限定值99
								goods_detail_shopping_cart_num_tv.setText("99+");
							} else {
								goods_detail_shopping_cart_num_tv.setText(String.valueOf(total));
							}
							goods_detail_shopping_cart_num_tv.setVisibility(View.VISIBLE);
						} else {
							goods_detail_shopping_cart_num_tv.setVisibility(View.GONE);
						}
					} else {
						goods_detail_shopping_cart_num_tv.setText("0");
						goods_detail_shopping_cart_num_tv.setVisibility(View.GONE);
						count = 0;
					}
				} else {// 失败
					// A non-zero code shows the server message and leaves the badge and count
					// unchanged.
					Utils.showShort(GoodsDetailActivity.this, responseObject.getMsg());
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Network errors are only logged, so the badge keeps its previous value.
				Utils.showLog("x.http()", "GoodsDetailActivity.queryGoodsCount.onError: " + ex.getMessage());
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
