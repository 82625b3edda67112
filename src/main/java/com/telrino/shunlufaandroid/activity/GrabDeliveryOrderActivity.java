/*
 * Shows the delivery orders available to the logged-in user and lets them claim one. initMateOrder
 * fetches the list using the user id from preferences. The first non-null result becomes the
 * adapter's list, and later results refill it in place. The adapter reports a claim tap through
 * the ListItemClickHelp onClick callback with a position, and grabDeliveryOrder turns that
 * position into the order's log id. After any server reply the list is reloaded. isRefresh records
 * whether a pull started the current load, so only such loads clear the refresh spinner.
 */
package com.telrino.shunlufaandroid.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.GrabDeliveryOrderAdapter;
import com.telrino.shunlufaandroid.entity.DeliveryOrder;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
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

/**
 * 抢单
 */
@ContentView(R.layout.activity_grab_delivery_order)
public class GrabDeliveryOrderActivity extends BaseActivity implements ListItemClickHelp {

	@ViewInject(R.id.include_title_bar_title_tv)
	private TextView include_title_bar_title_tv;
	@ViewInject(R.id.activity_grab_delivery_order_rv)
	private RecyclerView activity_grab_delivery_order_rv;
	@ViewInject(R.id.activity_grab_delivery_order_srl)
	private SwipeRefreshLayout activity_grab_delivery_order_srl;

	/**
	 * Starts as an empty list. The first successful load replaces it with the server's list; later
	 * loads clear and refill that list, so the adapter's reference stays valid.
	 */
	private List<DeliveryOrder> deliveryOrderList;
	private LinearLayoutManager linearLayoutManager;
	private GrabDeliveryOrderAdapter grabDeliveryOrderAdapter;

	private String userId = "";
	/**
	 * Set only by pull-to-refresh and cleared in onFinished together with the spinner.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		include_title_bar_title_tv.setText("抢单");
		linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
		// Read once in onCreate; an empty string is sent as-is as normalid in both requests.
		userId = PreferenceUtils.getStringPreference(this, "KEY_USER_ID", "");
		deliveryOrderList = new ArrayList<>();
		// The first load runs with isRefresh false, so its onFinished leaves the spinner alone.
		initMateOrder();

		activity_grab_delivery_order_srl.setColorSchemeResources(R.color.main_blue_light, R.color.main_blue_dark);
		activity_grab_delivery_order_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				initMateOrder();
			}
		});
	}

	@Event({R.id.include_title_bar_back_iv})
	private void btnClick(View view) {
		switch (view.getId()) {
			case R.id.include_title_bar_back_iv:// 返回
				finish();
				break;
		}
	}

	/**
	 * Called back by the adapter; only position is used, and it must index deliveryOrderList.
	 */
	@Override
	public void onClick(View parentV, View v, int position, int values) {// 抢单
		grabDeliveryOrder(position);
	}

	/**
	 * 获取抢单列表
	 */
	private void initMateOrder() {
		RequestParams params = new RequestParams("https://m.mall.example/app/api2.php/order/mateorder?normalid=" + userId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.showLog("x.http()", "GrabDeliveryOrderActivity.initMateOrder.onSuccess: " + result);
				ResponseObject<List<DeliveryOrder>> responseObject = new GsonBuilder().create().fromJson(result, new
						TypeToken<ResponseObject<List<DeliveryOrder>>>() {
				}.getType());
				if (responseObject.getCode() == 0) {
					// A null result on success leaves the current list and adapter untouched.
					if (responseObject.getResult() != null) {
						if (grabDeliveryOrderAdapter == null) {
							deliveryOrderList = responseObject.getResult();
							grabDeliveryOrderAdapter = new GrabDeliveryOrderAdapter(GrabDeliveryOrderActivity.this,
									deliveryOrderList, GrabDeliveryOrderActivity.this);
							activity_grab_delivery_order_rv.setLayoutManager(linearLayoutManager);
							activity_grab_delivery_order_rv.setAdapter(grabDeliveryOrderAdapter);
						} else {
							deliveryOrderList.clear();
							deliveryOrderList.addAll(responseObject.getResult());
							grabDeliveryOrderAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Utils.showShort(GrabDeliveryOrderActivity.this, "加载失败，请稍后重试");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Only a pull-started load stops the spinner. A reload triggered by
				// grabDeliveryOrder finds isRefresh false unless a pull is also in progress.
				if (isRefresh) {
					activity_grab_delivery_order_srl.setRefreshing(false);
					isRefresh = false;
				}
			}
		});
	}

	private void grabDeliveryOrder(int position) {
		// Sends the log id of the order at the tapped position, taken from the list the adapter
		// displays.
		RequestParams params = new RequestParams("https://m.mall.example/app/api2.php/order/graborder?normalid=" + userId + "&logid" + "" +
				"" + "=" + deliveryOrderList.get(position).getLog_id());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Utils.showLog("x.http()", "GrabDeliveryOrderActivity.grabDeliveryOrder.onSuccess: " + result);
				ResponseObject responseObject = new GsonBuilder().create().fromJson(result, new
						TypeToken<ResponseObject>() {
				}.getType());
				// The server message is shown whatever the response code, and the list is then
				// reloaded so it reflects the server's state.
				Toast.makeText(GrabDeliveryOrderActivity.this, responseObject.getMsg(), Toast.LENGTH_SHORT).show();
				initMateOrder();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On a network error only a toast is shown; the list is not reloaded.
				Utils.showShort(GrabDeliveryOrderActivity.this, "抢单失败，请稍后重试");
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
