/*
 * Shows goods from the local OrderDB in a three-column grid, starting with the hot list. One list
 * instance is shared with HotSearchAdapter for the whole screen. The search button clears it,
 * refills it from loadHotGoods or loadGoods, and notifies the adapter. Item taps look up the goods
 * id at the tapped position in that same list, so they always follow its current contents.
 */
package com.telrino.shunlufaandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.adapter.HotSearchAdapter;
import com.telrino.shunlufaandroid.db.OrderDB;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 商品搜索：在本地缓存的商品名称（OrderDB表Mall，启动页写入）中查找。先列出热门商品，
 * 输入关键字后列出名称含关键字的商品，点击打开商品详情。
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {

    @ViewInject(R.id.activity_search_et)
    private EditText activity_search_et;
    @ViewInject(R.id.activity_search_title_tv)
    private TextView activity_search_title_tv;
    @ViewInject(R.id.activity_search_rv)
    private RecyclerView activity_search_rv;

    private OrderDB db;
    /**
     * The adapter holds this list by reference, so it must be changed in place rather than
     * replaced.
     */
    private List<GoodsInfo> goodsInfoList = new ArrayList<>();
    private HotSearchAdapter hotSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = OrderDB.getInstance(this);
        goodsInfoList.addAll(db.loadHotGoods());
        hotSearchAdapter = new HotSearchAdapter(this, goodsInfoList);
        // 监听在绑定行时读取，所以在setAdapter之前设置
        hotSearchAdapter.setOnItemClickLitener(new HotSearchAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
                intent.putExtra(GoodsDetailActivity.GoodId, goodsInfoList.get(position).getGoods_id());
                startActivity(intent);
            }
        });
        activity_search_rv.setLayoutManager(new GridLayoutManager(this, 3));
        activity_search_rv.setAdapter(hotSearchAdapter);
    }

    @Event({R.id.activity_search_back_iv, R.id.activity_search_tv})
    private void btnClick(View view) {
        switch (view.getId()) {
            case R.id.activity_search_back_iv:
                finish();
                break;
            case R.id.activity_search_tv:// 搜索，关键字为空时回到热门商品
                String key = activity_search_et.getText().toString().trim();
                // Clearing before refilling means a search with no matches leaves the grid empty,
                // alongside the toast.
                goodsInfoList.clear();
                if (key.equals("")) {
                    activity_search_title_tv.setText("热门搜索");
                    goodsInfoList.addAll(db.loadHotGoods());
                } else {
                    activity_search_title_tv.setText("搜索结果");
                    goodsInfoList.addAll(db.loadGoods(key));
                    if (goodsInfoList.size() == 0) {
                        Utils.showShort(this, "没有找到相关商品");
                    }
                }
                // Redraws the whole grid after either branch, since the list contents were
                // replaced entirely.
                hotSearchAdapter.notifyDataSetChanged();
                break;
        }
    }
}
