/*
 * Renders shop orders: each row shows a state label or a completion badge, at most one action
 * button, the goods and the amount paid. onBindViewHolder picks the row's look from the numeric
 * order state. It then shows either a single picture and name for one item or a nested horizontal
 * ImageAdapter list for any other count. Apart from the completion badge, views are only hidden
 * here, never made visible again, so holders bound with goods are kept out of recycling. The pay
 * button reports through the ListItemClickHelp given at construction, while row taps and long
 * presses go to the optional listeners.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.MallOrder;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MallOrderAdapter extends RecyclerView.Adapter<MallOrderAdapter.ViewHolder> {

    private List<MallOrder> mallOrderList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Must be non-null whenever a state-0 order is bound, because the pay button calls it without
     * a null check.
     */
    private ListItemClickHelp clickCallback;

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemLongClickLitener mOnItemLongClickLitener;

    /**
     * Stores the listener. The returned false is constant and says nothing about whether a
     * listener was set.
     */
    public boolean setOnItemLongClickLitener(OnItemLongClickLitener mOnItemLongClickLitener) {
        this.mOnItemLongClickLitener = mOnItemLongClickLitener;
        return false;
    }

    public MallOrderAdapter(Context context, List<MallOrder> mallOrderList, ListItemClickHelp clickCallback) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.mallOrderList = mallOrderList;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never indexes into it.
        if (mallOrderList == null) {
            return 0;
        } else {
            return mallOrderList.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mall_order_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        x.view().inject(viewHolder, view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Orders whose goods list is null are left exactly as inflated, with no text, no listeners
        // and recycling still enabled.
        if (mallOrderList.get(position).getGoods() != null) {
            // Needed because the switch below only hides views. If a holder were reused, views
            // hidden for one state would stay hidden for the next, e.g. after state 1 hides btn_1,
            // a state-0 order would set the pay text on an invisible button.
            holder.setIsRecyclable(false);

            // order_state must be a numeric string. A non-number makes parseInt throw
            // NumberFormatException, and values outside 0 to 4 match no case, so the state label
            // and buttons stay as inflated.
            switch (Integer.parseInt(mallOrderList.get(position).getOrder_state())) {
                // Awaiting payment: only btn_1 stays visible, relabelled as the pay action. Its
                // click passes the row view, position and button id to clickCallback.
                case 0:
                    holder.item_mall_order_list_order_state_tv.setText("待付款");
                    holder.item_mall_order_list_delete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_order_complete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_2_tv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_1_tv.setText("去支付");
                    holder.item_mall_order_list_btn_1_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickCallback.onClick(v, holder.itemView, position, holder.item_mall_order_list_btn_1_tv.getId());
                        }
                    });
                    break;
                // States 1, 2 and 4 differ only in their label text; each hides the delete icon,
                // the completion badge and both buttons.
                case 1:
                    holder.item_mall_order_list_order_state_tv.setText("待发货");
                    holder.item_mall_order_list_delete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_order_complete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_2_tv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_1_tv.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.item_mall_order_list_order_state_tv.setText("已发货");
                    holder.item_mall_order_list_delete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_order_complete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_2_tv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_1_tv.setVisibility(View.GONE);
                    break;
                // A completed order replaces the text label with the completion image, the only
                // view this method makes visible.
                case 3:
                    holder.item_mall_order_list_order_state_tv.setVisibility(View.GONE);
                    holder.item_mall_order_list_order_complete_iv.setVisibility(View.VISIBLE);
                    holder.item_mall_order_list_delete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_1_tv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_2_tv.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.item_mall_order_list_order_state_tv.setText("已退货");
                    holder.item_mall_order_list_delete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_order_complete_iv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_2_tv.setVisibility(View.GONE);
                    holder.item_mall_order_list_btn_1_tv.setVisibility(View.GONE);
                    break;
            }

            // The delivery block is hidden whatever the state, so its detail and time fields are
            // never shown from here.
            holder.item_mall_order_list_delivery_ll.setVisibility(View.GONE);

            // Exactly one item shows its picture and a name made of the goods name followed
            // directly by the style, with no separator: name "Tea" and style "500g" give
            // "Tea500g".
            if (mallOrderList.get(position).getGoods().size() == 1) {
                holder.item_mall_order_list_goods_list_rv.setVisibility(View.GONE);
                x.image().bind(holder.item_mall_order_list_goods_pic_iv, "https://m.shop-host.example/app1/" +
                        mallOrderList.get(position).getGoods().get(0).getGoods_pic(), new ImageOptions.Builder().setRadius(10).
                        setLoadingDrawableId(R.drawable.icon_pic_loading).setFailureDrawableId(R.drawable.icon_pic_error).
                        setImageScaleType(ImageView.ScaleType.FIT_XY).build());
                holder.item_mall_order_list_goods_name_tv.setText(mallOrderList.get(position).getGoods().get(0).getGoods_name() +
                        mallOrderList.get(position).getGoods().get(0).getStyle());
            } else {
                holder.item_mall_order_list_goods_pic_iv.setVisibility(View.GONE);
                holder.item_mall_order_list_goods_name_tv.setVisibility(View.GONE);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

                ImageAdapter imageAdapter = new ImageAdapter(context, mallOrderList.get(position).getGoods());

                holder.item_mall_order_list_goods_list_rv.setLayoutManager(linearLayoutManager);
                holder.item_mall_order_list_goods_list_rv.setAdapter(imageAdapter);
            }

            // order_money is appended as given, with no number formatting, after the paid-amount
            // label and currency sign.
            holder.item_mall_order_list_real_payment_tv.setText("实付款: ¥" + mallOrderList.get(position).getOrder_money());

            // Checked at bind time, so a listener set later only reaches rows bound afterwards.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });
            }

            // The handler returns true, so the long press is consumed and no click follows on
            // release. The listener's own boolean result is ignored.
            if (mOnItemLongClickLitener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        mOnItemLongClickLitener.onItemLongClick(holder.itemView, position);
                        return true;
                    }
                });
            }
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.item_mall_order_list_shop_name_tv)
        TextView item_mall_order_list_shop_name_tv;
        @ViewInject(R.id.item_mall_order_list_order_state_tv)
        TextView item_mall_order_list_order_state_tv;
        @ViewInject(R.id.item_mall_order_list_goods_list_rv)
        RecyclerView item_mall_order_list_goods_list_rv;
        @ViewInject(R.id.item_mall_order_list_goods_pic_iv)
        ImageView item_mall_order_list_goods_pic_iv;
        @ViewInject(R.id.item_mall_order_list_goods_name_tv)
        TextView item_mall_order_list_goods_name_tv;
        @ViewInject(R.id.item_mall_order_list_real_payment_tv)
        TextView item_mall_order_list_real_payment_tv;
        @ViewInject(R.id.item_mall_order_list_delete_iv)
        ImageView item_mall_order_list_delete_iv;
        @ViewInject(R.id.item_mall_order_list_delivery_ll)
        View item_mall_order_list_delivery_ll;
        @ViewInject(R.id.item_mall_order_list_delivery_detail_tv)
        TextView item_mall_order_list_delivery_detail_tv;
        @ViewInject(R.id.item_mall_order_list_delivery_time_tv)
        TextView item_mall_order_list_delivery_time_tv;
        @ViewInject(R.id.item_mall_order_list_order_complete_iv)
        ImageView item_mall_order_list_order_complete_iv;
        @ViewInject(R.id.item_mall_order_list_btn_2_tv)
        TextView item_mall_order_list_btn_2_tv;
        @ViewInject(R.id.item_mall_order_list_btn_1_tv)
        TextView item_mall_order_list_btn_1_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            // Sizing runs once when the holder is created.
            AutoUtils.autoSize(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickLitener {
        /**
         * The row handler in this adapter does not use the returned value.
         */
        boolean onItemLongClick(View view, int position);
    }
}
