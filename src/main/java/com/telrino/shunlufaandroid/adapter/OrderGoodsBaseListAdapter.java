/*
 * Lists the goods of one order in a RecyclerView over the caller's GoodsInfo items. Rows are
 * inflated and injected in onCreateViewHolder and scaled in the holder's constructor.
 * onBindViewHolder shows a rounded image, the name, the chosen style, the promotion price and the
 * quantity. A row click is passed to an optional listener with the row index.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单里的商品：每行图片、名称、规格、单价和数量，点击报告行号。
 */
public class OrderGoodsBaseListAdapter extends RecyclerView.Adapter<OrderGoodsBaseListAdapter.ViewHolder> {

    private List<GoodsInfo> goodsInfoList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Null until setOnItemClickLitener is called; clicks are dropped until then.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * The list is kept by reference, so changes made by the caller need a notify call to show.
     */
    public OrderGoodsBaseListAdapter(Context context, List<GoodsInfo> goodsInfoList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodsInfoList = goodsInfoList;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return goodsInfoList == null ? 0 : goodsInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_order_goods, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // xUtils fills the five @ViewInject fields; without it they would stay null.
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GoodsInfo goodsInfo = goodsInfoList.get(position);
        // Image path is appended to this adapter's own base URL; corners rounded by radius 10,
        // FIT_XY scaling, loading and error drawables as placeholders.
        x.image().bind(holder.item_order_goods_pic_iv, "https://m.shop-host.example/app1/" + goodsInfo.getGoods_pic(),
                new ImageOptions.Builder().setRadius(10).setLoadingDrawableId(R.drawable.icon_pic_loading)
                        .setFailureDrawableId(R.drawable.icon_pic_error)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build());
        holder.item_order_goods_name_tv.setText(goodsInfo.getGoods_name());
        holder.item_order_goods_style_tv.setText(goodsInfo.getStyle());
        // Unit price is shown raw after ¥, e.g. "9.9" becomes "¥9.9".
        holder.item_order_goods_price_tv.setText("¥" + goodsInfo.getPromote_price());
        // Quantity is prefixed with "× ", e.g. count "2" shows "× 2".
        holder.item_order_goods_count_tv.setText("× " + goodsInfo.getCount());
        // Rebinding replaces the listener, which carries the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time so a listener set after binding still receives clicks.
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_order_goods_pic_iv)
        ImageView item_order_goods_pic_iv;
        @ViewInject(R.id.item_order_goods_name_tv)
        TextView item_order_goods_name_tv;
        @ViewInject(R.id.item_order_goods_style_tv)
        TextView item_order_goods_style_tv;
        @ViewInject(R.id.item_order_goods_price_tv)
        TextView item_order_goods_price_tv;
        @ViewInject(R.id.item_order_goods_count_tv)
        TextView item_order_goods_count_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    /**
     * Gets the tapped row view and its index in the goods list.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
