/*
 * Shows the picture-and-text details of the goods whose id is in GoodsDetailActivity's intent. The
 * request starts as soon as the view is created, and a successful answer fills a vertical
 * RecyclerView through GoodsDetailAdapter. The radio group is set to its first button on the first
 * resume only.
 */
package com.telrino.shunlufaandroid.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.activity.GoodsDetailActivity;
import com.telrino.shunlufaandroid.adapter.GoodsDetailAdapter;
import com.telrino.shunlufaandroid.entity.GoodDetailWeb;
import com.telrino.shunlufaandroid.entity.ResponseObject;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_goods_detail)
public class GoodsDetailFragment extends BaseFragment {

    @ViewInject(R.id.frag_goods_detail_rg)
    private RadioGroup frag_goods_detail_rg;
    @ViewInject(R.id.frag_goods_detail_rv)
    private RecyclerView frag_goods_detail_rv;
    @ViewInject(R.id.frag_goods_detail_specification_rv)
    private RecyclerView frag_goods_detail_specification_rv;
    @ViewInject(R.id.frag_goods_detail_customer_service_rv)
    private TextView frag_goods_detail_customer_service_rv;
    /**
     * Set on the first onResume, so the first button is not checked again on later resumes and the
     * user's choice stays.
     */
    private boolean isInit = false;
    private boolean isSpecificationInit = false;
    private boolean isCustomerServiceInit = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGoodDetailWeb();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInit) {
            frag_goods_detail_rg.check(R.id.frag_goods_detail_rb01);
            isInit = true;
        }
    }

    /**
     * xUtils binds this to the group's check-change listener. Every id falls to the default
     * branch, so checking a button does nothing here.
     */
    @Event(value = R.id.frag_goods_detail_rg, type = RadioGroup.OnCheckedChangeListener.class)
    private void radioGroupChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                break;
        }
    }

    private void initGoodDetailWeb() {
        // The goods id comes straight from the host activity's intent, so the activity must have
        // been started with a GoodsDetailActivity.GoodId extra.
        RequestParams params = new RequestParams("https://mall.example/app/api2.php/home/" +
                "imgtxt?goodsid=" +
                getActivity().getIntent().getStringExtra(GoodsDetailActivity.GoodId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                Log.d("x.http()", "GoodsDetailFragment.initGoodDetailWeb.onError:" + ex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                Log.d("x.http()", "GoodsDetailFragment.initGoodDetailWeb.onSuccess:" + result);
                Gson gson = new GsonBuilder().create();
                // A nonzero code leaves the list without an adapter and shows the user nothing; a
                // failed request is only logged.
                ResponseObject<List<GoodDetailWeb>> obj = gson.fromJson(result,
                        new TypeToken<ResponseObject<List<GoodDetailWeb>>>() {
                        }.getType());
                if (obj.getCode() == 0) {
                    // The layout manager and adapter are set on each successful reply, replacing
                    // any earlier list.
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    frag_goods_detail_rv.setLayoutManager(linearLayoutManager);
                    GoodsDetailAdapter adapter = new GoodsDetailAdapter(getActivity(), obj.getResult());
                    frag_goods_detail_rv.setAdapter(adapter);
                }
            }
        });
    }
}
