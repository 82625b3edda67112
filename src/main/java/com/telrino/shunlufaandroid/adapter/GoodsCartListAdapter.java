/*
 * Binds a list of GoodsInfo to cart rows inflated from item_goods_cart, filling their views
 * through xUtils injection. Each bind loads the picture from a fixed base URL plus the item's
 * relative path, sets the texts and the check box, and attaches new listeners for that position.
 * Widget taps go to the ListItemClickHelp given at construction. Row taps and long presses go to
 * optional listeners set later.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.GoodsInfo;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 购物车列表：state为"0"的商品勾选。勾选框、减号、数量和加号的点击通过callback报告，which为控件id；
 * 整行的点击和长按通过各自的监听。
 */
public class GoodsCartListAdapter extends RecyclerView.Adapter<GoodsCartListAdapter.ViewHolder> {

    private List<GoodsInfo> goodsInfoList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Called on every widget tap without a null check, so it must not be null.
     */
    private ListItemClickHelp callback;

    private OnItemClickLitener mOnItemClickLitener;
    private OnItemLongClickLitener mOnItemLongClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setOnItemLongClickLitener(OnItemLongClickLitener mOnItemLongClickLitener) {
        this.mOnItemLongClickLitener = mOnItemLongClickLitener;
    }

    public GoodsCartListAdapter(Context context, List<GoodsInfo> goodsInfoList, ListItemClickHelp callback) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodsInfoList = goodsInfoList;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return goodsInfoList == null ? 0 : goodsInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_cart, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Injection fills the holder's annotated fields after construction, so they are still null
        // inside the ViewHolder constructor.
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GoodsInfo goodsInfo = goodsInfoList.get(position);
        // Loads with rounded corners of radius 10, a loading placeholder and an error image,
        // stretched to fill the view.
        x.image().bind(holder.item_goods_cart_pic_iv, "https://api.cartshop.example/slf1/" + goodsInfo.getGoods_pic(),
                new ImageOptions.Builder().setRadius(10).setLoadingDrawableId(R.drawable.icon_pic_loading)
                        .setFailureDrawableId(R.drawable.icon_pic_error)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build());
        holder.item_goods_cart_name_tv.setText(goodsInfo.getGoods_name());
        holder.item_goods_cart_style_tv.setText(goodsInfo.getStyle());
        holder.item_goods_cart_price_tv.setText("¥" + goodsInfo.getPromote_price());
        holder.item_goods_cart_count_tv.setText(goodsInfo.getCount());
        // Calling equals on the literal makes a null state simply leave the box unchecked.
        holder.item_goods_cart_choose_cb.setChecked("0".equals(goodsInfo.getState()));

        // One listener serves all four widgets. The tapped widget's id tells the callback which
        // one it was, and the row view and bound position are passed with it.
        View.OnClickListener widgetClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(holder.itemView, v, position, v.getId());
            }
        };
        holder.item_goods_cart_choose_cb.setOnClickListener(widgetClick);
        holder.item_goods_cart_move_tv.setOnClickListener(widgetClick);
        holder.item_goods_cart_count_tv.setOnClickListener(widgetClick);
        holder.item_goods_cart_add_tv.setOnClickListener(widgetClick);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps are ignored while no listener is set.
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, so the long press is not consumed.
                return mOnItemLongClickLitener != null && mOnItemLongClickLitener.onItemLongClick(holder.itemView, position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_goods_cart_choose_cb)
        CheckBox item_goods_cart_choose_cb;
        @ViewInject(R.id.item_goods_cart_pic_iv)
        ImageView item_goods_cart_pic_iv;
        @ViewInject(R.id.item_goods_cart_name_tv)
        TextView item_goods_cart_name_tv;
        @ViewInject(R.id.item_goods_cart_style_tv)
        TextView item_goods_cart_style_tv;
        @ViewInject(R.id.item_goods_cart_price_tv)
        TextView item_goods_cart_price_tv;
        @ViewInject(R.id.item_goods_cart_move_tv)
        TextView item_goods_cart_move_tv;
        @ViewInject(R.id.item_goods_cart_count_tv)
        TextView item_goods_cart_count_tv;
        @ViewInject(R.id.item_goods_cart_add_tv)
        TextView item_goods_cart_add_tv;

        public ViewHolder(View itemView) {
            super(itemView);
            // Scales the row's dimensions with AutoUtils as the holder is created.
            AutoUtils.autoSize(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickLitener {
        boolean onItemLongClick(View view, int position);
    }
}
