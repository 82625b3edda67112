/*
 * Reads optional weight and value lists from one Bundle and builds a three-column grid of goods
 * types plus two radio groups. It pre-selects whatever type, weight and value arrived in the
 * Intent under the same keys it returns. Radio ids encode list positions, so the OK handler can
 * map checked buttons back to list entries. Validation stops at the first missing choice with a
 * toast, and only a complete choice produces a result.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.GoodsTypesAdapter;
import com.telrino.shunlufaandroid.entity.GoodsValue;
import com.telrino.shunlufaandroid.entity.GoodsWeight;
import com.telrino.shunlufaandroid.entity.ResponseObject;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 快件信息：选择物品类型、重量（带运费）和价值（带保价费），以RESULT_OK返回GoodsType、Goodsweight、
 * Freight、GoodsValue、Insure，其中Freight和Insure是数字字符串。重量和价值列表由DeliveryActivity
 * 放在同一个Bundle里传入，请求未返回时为null，此时没有可选项。
 */
@ContentView(R.layout.activity_delivery_goods_info)
public class DeliveryGoodsInfoActivity extends BaseActivity {

    /**
     * The same five keys carry the current selection in the incoming Intent and the chosen values
     * in the result.
     */
    private static final String GoodsType = "com.telrino.shunlufaandroid.activity.GoodsType";
    private static final String Goodsweight = "com.telrino.shunlufaandroid.activity.Goodsweight";
    private static final String Freight = "com.telrino.shunlufaandroid.activity.Freight";
    private static final String GoodsValue = "com.telrino.shunlufaandroid.activity.GoodsValue";
    private static final String Insure = "com.telrino.shunlufaandroid.activity.Insure";

    @ViewInject(R.id.include_title_bar_title_tv)
    private TextView include_title_bar_title_tv;
    @ViewInject(R.id.activity_delivery_goods_info_type_rv)
    private RecyclerView activity_delivery_goods_info_type_rv;
    @ViewInject(R.id.activity_delivery_goods_info_weight_rg)
    private RadioGroup activity_delivery_goods_info_weight_rg;
    @ViewInject(R.id.activity_delivery_goods_info_value_rg)
    private RadioGroup activity_delivery_goods_info_value_rg;

    private String[] goodsTypes;
    private GoodsTypesAdapter goodsTypesAdapter;
    /**
     * These start empty, so the loops below add no radios when the Bundle or its results are
     * missing.
     */
    private List<GoodsWeight> goodsWeightList = new ArrayList<>();
    private List<GoodsValue> goodsValueList = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        include_title_bar_title_tv.setText("快件信息");
        Intent intent = getIntent();
        // Both serialized responses sit in one Bundle stored under the weight-list key. Inside it,
        // each list is read by its own key.
        Bundle bundle = intent.getBundleExtra(DeliveryActivity.GoodsWeightList);
        if (bundle != null) {
            ResponseObject<List<GoodsWeight>> weightObj = (ResponseObject<List<GoodsWeight>>) bundle.getSerializable(DeliveryActivity.GoodsWeightList);
            ResponseObject<List<GoodsValue>> valueObj = (ResponseObject<List<GoodsValue>>) bundle.getSerializable(DeliveryActivity.GoodsValueList);
            if (weightObj != null && weightObj.getResult() != null) {
                goodsWeightList = weightObj.getResult();
            }
            if (valueObj != null && valueObj.getResult() != null) {
                goodsValueList = valueObj.getResult();
            }
        }
        //列出选项，选中当前已选的值
        goodsTypes = getResources().getStringArray(R.array.activity_delivery_goods_info_types);
        goodsTypesAdapter = new GoodsTypesAdapter(this, goodsTypes);
        // indexOf returns -1 when the incoming type is missing or not in the array, which leaves
        // no type selected.
        goodsTypesAdapter.setSelectedPosition(Arrays.asList(goodsTypes).indexOf(intent.getStringExtra(GoodsType)));
        goodsTypesAdapter.setOnItemClickLitener(new GoodsTypesAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter tracks the selection, and the grid is redrawn on each tap.
                goodsTypesAdapter.setSelectedPosition(position);
                goodsTypesAdapter.notifyDataSetChanged();
            }
        });
        activity_delivery_goods_info_type_rv.setLayoutManager(new GridLayoutManager(this, 3));
        activity_delivery_goods_info_type_rv.setAdapter(goodsTypesAdapter);
        // Each label shows the weight, a full-width space, and the freight in yuan. A button
        // starts checked when its weight equals the incoming Goodsweight extra.
        for (GoodsWeight weight : goodsWeightList) {
            addRadio(activity_delivery_goods_info_weight_rg, weight.getGoods_weight() + "　运费" + weight.getFreight() + "元",
                    weight.getGoods_weight().equals(intent.getStringExtra(Goodsweight)));
        }
        for (GoodsValue value : goodsValueList) {
            addRadio(activity_delivery_goods_info_value_rg, value.getGoods_value() + "元　保价费" + value.getInsure() + "元",
                    value.getGoods_value().equals(intent.getStringExtra(GoodsValue)));
        }
    }

    /**
     * 单选项的id是它在组里的位置加1。
     */
    private void addRadio(RadioGroup group, String text, boolean checked) {
        RadioButton radio = new RadioButton(this);
        // Ids match list indexes only because each group is filled in its list's order. The first
        // button added to an empty group gets id 1, which maps to index 0.
        radio.setId(group.getChildCount() + 1);
        radio.setText(text);
        group.addView(radio);
        // The button must be in the group before check can find it by id.
        if (checked) {
            group.check(radio.getId());
        }
    }

    @Event({R.id.include_title_bar_back_iv, R.id.activity_delivery_goods_info_ok_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_bar_back_iv:
                finish();
                break;
            case R.id.activity_delivery_goods_info_ok_tv:
                int type = goodsTypesAdapter.getSelectedPosition();
                // With nothing checked the group reports -1, so the index becomes -2 and fails the
                // check below. With the second button checked, the id is 2 and the index is 1.
                int weight = activity_delivery_goods_info_weight_rg.getCheckedRadioButtonId() - 1;
                int value = activity_delivery_goods_info_value_rg.getCheckedRadioButtonId() - 1;
                // The first missing choice is reported: type, then weight, then value.
                if (type < 0) {
                    Utils.showShort(this, "请选择物品类型");
                } else if (weight < 0) {
                    Utils.showShort(this, "请选择物品重量");
                } else if (value < 0) {
                    Utils.showShort(this, "请选择物品价值");
                } else {
                    Intent data = new Intent();
                    // The type is returned as its display string. Weight, freight, value and
                    // insurance fee come from the chosen list entries.
                    data.putExtra(GoodsType, goodsTypes[type]);
                    data.putExtra(Goodsweight, goodsWeightList.get(weight).getGoods_weight());
                    data.putExtra(Freight, goodsWeightList.get(weight).getFreight());
                    data.putExtra(GoodsValue, goodsValueList.get(value).getGoods_value());
                    data.putExtra(Insure, goodsValueList.get(value).getInsure());
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
