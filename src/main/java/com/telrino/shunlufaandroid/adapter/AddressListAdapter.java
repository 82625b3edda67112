/*
 * Shows a list of Address entries in a RecyclerView, one row per address with name, phone, region
 * and detailed address. Rows are inflated from item_address_info, and xUtils injection fills their
 * ViewHolder fields. Taps on the edit, delete and set-default controls all go to the single
 * ListItemClickHelp callback given to the constructor, which tells them apart by the id of the
 * tapped view. A tap on the whole row goes to the optional OnItemClickLitener, which must be set
 * before rows are bound because binding reads it.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.Address;
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ClassName: AddressListAdapter
 * Function: 选择地址Adapter
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.ViewHolder> {

    //将该类转换为一个View
    private LayoutInflater mInflater;
    private Context context;
    //集合
    private List<Address> addressList;
    /**
     * Must be non-null, since every bound row calls it when one of its controls is tapped.
     */
    private ListItemClickHelp clickCallback;

    /**
     * Optional whole-row listener; while it is null, bound rows get no row click handler.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickListener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    //构造
    public AddressListAdapter(Context context, List<Address> goodsInfoList,
                              ListItemClickHelp callback) {
        this.context = context;
        //使用将对象转换为一个View
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so the caller's later changes show once the
        // adapter is notified.
        this.addressList = goodsInfoList;
        this.clickCallback = callback;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return addressList == null ? 0 : addressList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定View
        View view = mInflater.inflate(R.layout.item_address_info, parent, false);
        //一个ViewHolder的时候(一个item)
        final ViewHolder viewHolder = new ViewHolder(view);
        //获取定义的相关控件
        x.view().inject(viewHolder, view);
        // The holder comes back with its @ViewInject fields already filled by x.view().inject;
        // binding relies on them being set.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //获取到联系人姓名
        holder.item_address_info_name_tv.setText(addressList.get(position).getName());
        //获取到电话号码
        holder.item_address_info_cell_tv.setText(addressList.get(position).getPhone());
        //获取到省市区
        holder.item_address_info_pro_tv.setText(addressList.get(position).getCity_name());
        //获取到详细地址
        holder.item_address_info_addr_detail_tv.setText(addressList.get(position).getAddress());

        //给修改Button添加点击事件
        holder.item_address_info_editor_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息回调
                clickCallback.onClick(v, holder.itemView, position,
                        holder.item_address_info_editor_tv.getId());
            }
        });

        //给删除Button添加点击事件
        holder.item_address_info_delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息回调
                clickCallback.onClick(v, holder.itemView, position,
                        holder.item_address_info_delete_tv.getId());
            }
        });

        //给设置默认地址Button添加点击事件
        if (addressList.get(position).getState().equals("0")) {
            holder.item_address_info_is_default_cb.setChecked(true);
            holder.item_address_info_is_default_cb.setEnabled(false);
        } else {
            holder.item_address_info_is_default_cb.setChecked(false);
            holder.item_address_info_is_default_cb.setEnabled(true);
            holder.item_address_info_is_default_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //消息回调
                    clickCallback.onClick(v, holder.itemView, position,
                            holder.item_address_info_is_default_cb.getId());
                }
            });
        }

        // The row handler is attached only if a listener was already set at this bind; a listener
        // set later reaches only rows bound afterwards.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //联系人姓名
        @ViewInject(R.id.item_address_info_name_tv)
        TextView item_address_info_name_tv;
        //联系人电话
        @ViewInject(R.id.item_address_info_cell_tv)
        TextView item_address_info_cell_tv;
        //配送地址
        @ViewInject(R.id.item_address_info_pro_tv)
        TextView item_address_info_pro_tv;
        //详细地址
        @ViewInject(R.id.item_address_info_addr_detail_tv)
        TextView item_address_info_addr_detail_tv;

        //设为默认
        @ViewInject(R.id.item_address_info_is_default_cb)
        CheckBox item_address_info_is_default_cb;

        //修改
        @ViewInject(R.id.item_address_info_editor_tv)
        TextView item_address_info_editor_tv;
        //删除
        @ViewInject(R.id.item_address_info_delete_tv)
        TextView item_address_info_delete_tv;

        public ViewHolder(View view) {
            super(view);
            // Lets AutoUtils adjust the item's view sizes for the current screen.
            AutoUtils.autoSize(view);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
