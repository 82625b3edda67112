/*
 * Shows a product's specs, one row per Spec with its name and a LinearLayout of value buttons
 * built during binding. The selected array keeps one chosen value index per row and decides which
 * button is highlighted. Clicking a value first records it, then rebinds that row so the highlight
 * moves, and last reports it through the NestListItemClick callback.
 */
package com.telrino.shunlufaandroid.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrino.shunlufaandroid.R;
import com.telrino.shunlufaandroid.entity.Spec;
import com.telrino.shunlufaandroid.utils.NestListItemClick;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 规格弹窗的列表：每行一个规格名和它的可选值，每行只能选一个值。点一个值时回调
 * onClick(行, 值, 行号, 值序号, R.id.item_spec_name_flow_layout)。specList为null时没有行。
 */
public class SpecNameAdapter extends RecyclerView.Adapter<SpecNameAdapter.ViewHolder> {

    private List<Spec> specList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Must be non-null; it is invoked on every value click without a check.
     */
    private NestListItemClick callback;
    /** 每行选中的值序号，-1为未选 */
    private int[] selected;

    public SpecNameAdapter(Context context, List<Spec> specList, NestListItemClick callback) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.specList = specList;
        this.callback = callback;
        // Sized once from the row count at construction, so the spec list must not grow later or a
        // new row's index would fall outside the array.
        selected = new int[getItemCount()];
        // Every row starts with no selection.
        for (int i = 0; i < selected.length; i++) {
            selected[i] = -1;
        }
    }

    @Override
    public int getItemCount() {
        return specList == null ? 0 : specList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_spec_name, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.item_spec_name_tv.setText(specList.get(position).getSpec_name());
        // A recycled holder still contains the previous row's value views; clearing first stops
        // them from piling up.
        holder.item_spec_name_flow_layout.removeAllViews();
        // A spec whose value list is null gets no buttons.
        int count = specList.get(position).getValue() == null ? 0 : specList.get(position).getValue().size();
        for (int i = 0; i < count; i++) {
            // Final copy of the loop index, captured by the click listener below.
            final int secPosi = i;
            // Inflated without attaching so the TextView is added to the layout only after it is
            // styled.
            TextView valueTv = (TextView) mInflater.inflate(R.layout.item_spec_name_value, holder.item_spec_name_flow_layout, false);
            AutoUtils.autoSize(valueTv);
            valueTv.setText(specList.get(position).getValue().get(i).getSpec_value());
            // The stored index selects one button, e.g. selected[position] = 2 highlights the
            // third value in white on the filled shape, and the rest stay black on the white
            // outlined shape.
            if (selected[position] == i) {
                valueTv.setBackgroundResource(R.drawable.shape_activity_mobile_reg_login_can);
                valueTv.setTextColor(Color.WHITE);
            } else {
                valueTv.setBackgroundResource(R.drawable.shape_black_storke_radius_white_back);
                valueTv.setTextColor(Color.BLACK);
            }
            valueTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chosen value again keeps it selected; nothing clears a row's
                    // selection.
                    selected[position] = secPosi;
                    // Rebinding this row redraws all of its buttons, so the previous choice goes
                    // back to normal style.
                    notifyItemChanged(position);
                    callback.onClick(holder.itemView, v, position, secPosi, R.id.item_spec_name_flow_layout);
                }
            });
            holder.item_spec_name_flow_layout.addView(valueTv);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_spec_name_tv)
        TextView item_spec_name_tv;
        @ViewInject(R.id.item_spec_name_flow_layout)
        LinearLayout item_spec_name_flow_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
        }
    }
}
