/*
 * Shows a product list as a RecyclerView over the caller's GoodsInfo items. Rows are inflated and
 * injected in onCreateViewHolder and scaled in the holder's constructor. onBindViewHolder fills a
 * rounded image, the name, the subtitle, the promotion price and the regular price struck through.
 * Each row's click goes to an optional listener registered with setOnItemClickLitener.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.graphics.Paint;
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
 * 商品列表：每行图片、名称、简介、现价和划线原价，点击报告行号。
 */
public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {

    private List<GoodsInfo> goodsInfoList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Keeps the caller's list by reference; call a notify method after changing it.
     */
    public GoodsListAdapter(Context context, List<GoodsInfo> goodsInfoList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodsInfoList = goodsInfoList;
    }

    @Override
    public int getItemCount() {
        // A null list means zero rows.
        return goodsInfoList == null ? 0 : goodsInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Fills the holder's five @ViewInject fields; without this step binding would hit null
        // views.
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GoodsInfo goodsInfo = goodsInfoList.get(position);
        // setRadius(10) rounds the image corners; placeholder and error drawables cover loading
        // and failure, and FIT_XY stretches to the view size.
        x.image().bind(holder.item_goods_list_pic_iv, "https://m.shop.example/img/" + goodsInfo.getGoods_pic(),
                new ImageOptions.Builder().setRadius(10).setLoadingDrawableId(R.drawable.icon_pic_loading)
                        .setFailureDrawableId(R.drawable.icon_pic_error)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build());
        holder.item_goods_list_name_tv.setText(goodsInfo.getGoods_name());
        holder.item_goods_list_nameexp_tv.setText(goodsInfo.getGoods_nameexp());
        // Prices are the ¥ sign plus the raw string with no formatting, e.g. promote price "12.50"
        // becomes "¥12.50".
        holder.item_goods_list_price_tv.setText("¥" + goodsInfo.getPromote_price());
        holder.item_goods_list_old_price_tv.setText("¥" + goodsInfo.getGoodsprice());
        // OR-ing the flag keeps the view's existing paint flags and adds strikethrough; the flag
        // is set again on every bind.
        holder.item_goods_list_old_price_tv.setPaintFlags(holder.item_goods_list_old_price_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // A new listener is attached on every bind; it reports the position passed to this bind
        // together with the whole row view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set after rows are bound, so it is checked at click time
                // rather than at bind time.
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_goods_list_pic_iv)
        ImageView item_goods_list_pic_iv;
        @ViewInject(R.id.item_goods_list_name_tv)
        TextView item_goods_list_name_tv;
        @ViewInject(R.id.item_goods_list_nameexp_tv)
        TextView item_goods_list_nameexp_tv;
        @ViewInject(R.id.item_goods_list_price_tv)
        TextView item_goods_list_price_tv;
        @ViewInject(R.id.item_goods_list_old_price_tv)
        TextView item_goods_list_old_price_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }

    /**
     * Receives the clicked row view and its row index in the adapter's list.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
