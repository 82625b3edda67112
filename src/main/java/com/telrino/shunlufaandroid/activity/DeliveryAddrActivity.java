/*
 * Lets the user choose a delivery or pickup address by typing text that drives AMap POI keyword
 * searches and showing the hits in a RecyclerView. The caller passes IsSendKey to choose the
 * field's hint and may pass ShowAddrKey to prefill the field. Each edit of the field starts a new
 * asynchronous search, and onPoiSearched refills the shared poiItemList. Picking a hit or pressing
 * OK puts the address into resultIntent, returns it with RESULT_OK and closes the screen.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.PoiSearchAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_delivery_addr)
public class DeliveryAddrActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{
    /**
     * Created in initDelivery; the item click listener and the OK button both write to it, so it
     * must exist before either can fire.
     */
    private Intent resultIntent;
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    /**
     * Used as the page number of each query; this code leaves it at 0, so only the first page of
     * up to 50 hits is requested.
     */
    private int currentPage = 0;
    private LinearLayoutManager linearLayoutManager;
    private PoiSearchAdapter poiSearchAdapter;
    private List<PoiItem> poiItemList;
    @ViewInject(R.id.activity_delivery_addr_rv)
    private RecyclerView activity_delivery_addr_rv;
    @ViewInject(R.id.activity_delivery_addr_et)
    private EditText activity_delivery_addr_et;

    /**
     * Read from the launching intent, defaulting to true (send mode) when absent, and copied into
     * the result so the caller knows which address came back.
     */
    public static final String IsSendKey = "DeliveryAddrActivity.IsSendKey";
    public static final String DetailAddrKey = "DeliveryAddrActivity.DetailAddrKey";
    /**
     * Read as input to prefill the field and written back as the short display text; DetailAddrKey
     * is only written.
     */
    public static final String ShowAddrKey = "DeliveryAddrActivity.ShowAddrKey";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        linearLayoutManager  = new LinearLayoutManager(DeliveryAddrActivity.this,LinearLayoutManager.VERTICAL,false);
        activity_delivery_addr_rv.setLayoutManager(linearLayoutManager);
        initDelivery();
    }
    @Event({R.id.activity_delivery_addr_cancel_tv,R.id.activity_delivery_addr_ok_tv})
    private void btnClick(View view){
        switch (view.getId()){
            case R.id.activity_delivery_addr_cancel_tv:
                this.finish();
                break;
            case R.id.activity_delivery_addr_ok_tv:
                // A typed address has no POI parts, so the same raw text fills both the detail and
                // display keys.
                resultIntent.putExtra(DetailAddrKey,activity_delivery_addr_et.getText().toString());
                resultIntent.putExtra(ShowAddrKey,activity_delivery_addr_et.getText().toString());
                setResult(RESULT_OK, resultIntent);
                this.finish();
                break;

        }
    }
    private void initDelivery() {
        // Send mode gets the shipping-address hint; receive mode gets the receiving-address hint.
        if (getIntent().getBooleanExtra(IsSendKey,true)){
            activity_delivery_addr_et.setHint("请输入发货地址");
        }else {
            activity_delivery_addr_et.setHint("请输入收货地址");
        }
        resultIntent = new Intent();
        resultIntent.putExtra(IsSendKey,getIntent().getBooleanExtra(IsSendKey,true));
        poiItemList = new ArrayList<PoiItem>();
        // The adapter gets the list here; onPoiSearched later clears and refills it, then calls
        // notifyDataSetChanged.
        poiSearchAdapter = new PoiSearchAdapter(DeliveryAddrActivity.this,poiItemList);
        activity_delivery_addr_rv.setAdapter(poiSearchAdapter);
        poiSearchAdapter.setOnItemClickLitener(new PoiSearchAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Detail text joins province, city and district with no separators, then a space
                // and the POI title, for example "ProvinceCityDistrict Title"; the display key
                // gets only the title.
                resultIntent.putExtra(DetailAddrKey,poiItemList.get(position).getProvinceName() + poiItemList.get(position).getCityName() + poiItemList.get(position).getAdName()+" "+poiItemList.get(position).getTitle());
                resultIntent.putExtra(ShowAddrKey,poiItemList.get(position).getTitle());
                setResult(RESULT_OK, resultIntent);
                DeliveryAddrActivity.this.finish();
            }
        });
        activity_delivery_addr_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh asynchronous search; onPoiSearched shows only the
                // reply to the newest query.
                query = new PoiSearch.Query(s.toString(), "", "广西");
                query.setPageSize(50);
                query.setPageNum(currentPage);
                poiSearch = new PoiSearch(DeliveryAddrActivity.this, query);
                poiSearch.setOnPoiSearchListener(DeliveryAddrActivity.this);
                poiSearch.searchPOIAsyn();
            }
        });
        // Set after the watcher is registered, so a prefilled address runs a search right away and
        // the list starts filled.
        activity_delivery_addr_et.setText(getIntent().getStringExtra(ShowAddrKey));
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int code) {
        // 1000 is the AMap success code. A reply to an older query than the current one is
        // dropped, so the list always matches the text in the field.
        if (code == 1000 && poiResult.getQuery() == query) {
                poiItemList.clear();
                poiItemList.addAll(poiResult.getPois());
                poiSearchAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Single-item searches aren't started here, so this callback does nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }
}
