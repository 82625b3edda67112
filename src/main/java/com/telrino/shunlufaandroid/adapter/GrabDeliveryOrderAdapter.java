/*
 * Binds delivery orders to rows that show the send and receive cities, a pickup-time label
 * followed by the order's take time, both addresses and a note. Each row has two click paths. The
 * grab button reports through the ListItemClickHelp callback passed to the constructor, sending
 * the clicked view, the row view, the position and the button's id. A tap elsewhere on the row
 * goes to the optional OnItemClickLitener. Holders are inflated from one layout, their @ViewInject
 * fields are filled, and AutoUtils sizes them once at creation.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.DeliveryOrder;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GrabDeliveryOrderAdapter extends RecyclerView.Adapter<GrabDeliveryOrderAdapter.ViewHolder> {

    private List<DeliveryOrder> deliveryOrderList;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Must be supplied whenever rows are bound, since the grab button handler calls it without a
     * null check.
     */
    private ListItemClickHelp clickCallback;

    /**
     * Optional; only rows bound while it is non-null get a row-level click handler.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickListener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public GrabDeliveryOrderAdapter(Context context, List<DeliveryOrder> deliveryOrderList,
                                    ListItemClickHelp clickCallback) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.deliveryOrderList = deliveryOrderList;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding never indexes into it.
        if (deliveryOrderList == null) {
            return 0;
        } else {
            return deliveryOrderList.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_grab_delivery_order, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Must happen before the holder is returned, because every bind reads the @ViewInject
        // fields this step fills.
        x.view().inject(viewHolder, view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each field is read straight from the order at this position. String concatenation in the
        // take-time line turns a null take time into the text "null", while the other setters
        // receive the value as is.
        holder.item_grab_delivery_order_send_city_tv.setText(deliveryOrderList.get(position).getSend_cityname());
        holder.item_grab_delivery_order_receive_city_tv.setText(deliveryOrderList.get(position).getReceive_cityname());
        holder.item_grab_delivery_order_take_time_tv.setText("取货时间：" + deliveryOrderList.get(position).getTake_time());
        holder.item_grab_delivery_order_send_addr_tv.setText(deliveryOrderList.get(position).getSend_address());
        holder.item_grab_delivery_order_receive_addr_tv.setText(deliveryOrderList.get(position).getReceive_address());
        holder.item_grab_delivery_order_note_tv.setText(deliveryOrderList.get(position).getNote());

        // The handler is replaced on every bind, so a reused holder reports its current position.
        // Passing the button's id lets one shared callback tell this button apart from any other
        // clickable view it handles.
        holder.item_grab_delivery_order_grab_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCallback.onClick(v, holder.itemView, position, holder.item_grab_delivery_order_grab_tv.getId());
            }
        });

        // Checked at bind time, so a listener set after rows are bound only reaches rows bound
        // afterwards.
        if(mOnItemClickLitener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.item_grab_delivery_order_send_city_tv)
        TextView item_grab_delivery_order_send_city_tv;
        @ViewInject(R.id.item_grab_delivery_order_receive_city_tv)
        TextView item_grab_delivery_order_receive_city_tv;
        @ViewInject(R.id.item_grab_delivery_order_take_time_tv)
        TextView item_grab_delivery_order_take_time_tv;
        @ViewInject(R.id.item_grab_delivery_order_send_addr_tv)
        TextView item_grab_delivery_order_send_addr_tv;
        @ViewInject(R.id.item_grab_delivery_order_receive_addr_tv)
        TextView item_grab_delivery_order_receive_addr_tv;
        @ViewInject(R.id.item_grab_delivery_order_note_tv)
        TextView item_grab_delivery_order_note_tv;
        @ViewInject(R.id.item_grab_delivery_order_grab_tv)
        TextView item_grab_delivery_order_grab_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            // Sizing is applied once when the holder is created, not per bind.
            AutoUtils.autoSize(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
