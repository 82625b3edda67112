/*
 * Lists goods names, one per row, taken from each GoodsInfo's goods name. Tapping a row hands the
 * row view and its position to the listener set through setOnItemClickLitener. The caller then
 * looks up the matching GoodsInfo in its own list.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.ViewHolder> {

    private List<GoodsInfo> goodsInfoList;
    private LayoutInflater mInflater;
    private Context context;

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public HotSearchAdapter(Context context, List<GoodsInfo> goodsInfoList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodsInfoList = goodsInfoList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never indexes into it.
        if (goodsInfoList == null) {
            return 0;
        } else {
            return goodsInfoList.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_hot_search_string, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Must run before returning, because onBindViewHolder reads the @ViewInject text field
        // this step fills.
        x.view().inject(viewHolder, view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Only the name is shown; the rest of the GoodsInfo is left to whoever handles the click.
        viewHolder.item_hot_search_string_tv.setText(goodsInfoList.get(position).getGoods_name());

        // Checked at bind time, so rows bound before the listener is set stay unclickable until
        // they are rebound.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_hot_search_string_tv)
        TextView item_hot_search_string_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            // Sizing runs once per created holder.
            AutoUtils.autoSize(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
