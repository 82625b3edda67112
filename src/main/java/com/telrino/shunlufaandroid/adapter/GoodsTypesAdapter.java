/*
 * Shows a fixed array of goods-type labels as a list in which at most one row is drawn as
 * selected. The selected index is kept in selectedPosition and read on every bind. A row whose
 * position matches it gets white text on the highlighted shape, and every other row gets black
 * text on the outlined shape. A click listener, if set, receives the row view and position; the
 * caller decides which selection follows and has the rows redrawn.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.zhy.autolayout.utils.AutoUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodsTypesAdapter extends RecyclerView.Adapter<GoodsTypesAdapter.ViewHolder> {

    private String[] goodsTypes;
    /**
     * -1 matches no position, so every row starts unselected until the caller stores an index.
     */
    private int selectedPosition = -1;
    private LayoutInflater mInflater;
    private Context context;

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public GoodsTypesAdapter(Context context, String[] goodsTypes) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.goodsTypes = goodsTypes;
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so onBindViewHolder never indexes into it.
        return goodsTypes == null ? 0 : goodsTypes.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_goods_types, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        // Must run before the holder is returned, because onBindViewHolder reads the @ViewInject
        // field this step fills.
        x.view().inject(viewHolder, view);

        return viewHolder;
    }

    /**
     * Only stores the index. Rows already on screen keep their old styling until the caller
     * triggers a rebind, e.g. moving from 2 to 5 restyles neither row by itself.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.item_goods_types_tv.setText(goodsTypes[position]);

        // Background and text colour are both set in each branch, so a reused holder never keeps
        // the selected look from an earlier position.
        if (position == selectedPosition) {
            viewHolder.item_goods_types_tv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
            viewHolder.item_goods_types_tv.setTextColor(Color.WHITE);
        } else {
            viewHolder.item_goods_types_tv.setBackgroundResource(R.drawable.shape_black_storke_radius_white_back);
            viewHolder.item_goods_types_tv.setTextColor(Color.BLACK);
        }

        // Checked at bind time, so rows bound before a listener is set stay unclickable until they
        // are rebound.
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
        @ViewInject(R.id.item_goods_types_tv)
        TextView item_goods_types_tv;

        public ViewHolder(View itemView) {
            super(itemView);

            // Applies AutoUtils sizing once per inflated row rather than on each bind.
            AutoUtils.autoSize(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }


}
