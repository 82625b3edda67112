/*
 * Lists place search results (PoiItem) in a RecyclerView, one row per result with its title and an
 * address line. Rows are inflated into the activity_delivery_addr_item layout and injected by
 * xUtils. Clicks are forwarded to an optional listener with the row's position read at click time.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.telrino.shunlufaandroid.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地址搜索结果：每行显示地点名称和省市区，点击把行号交给监听器。
 */
public class PoiSearchAdapter extends RecyclerView.Adapter<PoiSearchAdapter.ViewHolder> {

    /**
     * Must be non-null before the adapter is attached, because getItemCount calls size() on it
     * directly.
     */
    private List<PoiItem> poiItemList;
    private LayoutInflater mInflater;

    /**
     * Optional; clicks are ignored while it is null.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public PoiSearchAdapter(Context context, List<PoiItem> poiItemList) {
        mInflater = LayoutInflater.from(context);
        this.poiItemList = poiItemList;
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list.
        return poiItemList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.activity_delivery_addr_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Fills the title and address TextViews; without it binding fails on null fields.
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        PoiItem item = poiItemList.get(position);
        viewHolder.activity_delivery_addr_item_title_tv.setText(item.getTitle());
        // Province, city and district names are joined with no separator, e.g. "A" + "B" + "C"
        // gives "ABC".
        viewHolder.activity_delivery_addr_item_addr_tv.setText(item.getProvinceName() + item.getCityName() + item.getAdName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // getAdapterPosition is read when the click happens, so it reflects moves
                    // since binding; it can be RecyclerView.NO_POSITION (-1) if the row was just
                    // removed.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.activity_delivery_addr_item_title_tv)
        TextView activity_delivery_addr_item_title_tv;
        @ViewInject(R.id.activity_delivery_addr_item_addr_tv)
        TextView activity_delivery_addr_item_addr_tv;

        public ViewHolder(View itemView) {
            // This holder does no AutoUtils scaling.
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
