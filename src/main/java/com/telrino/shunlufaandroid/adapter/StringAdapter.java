/*
 * Lists strings in a RecyclerView, each row with a delete icon. Tapping the icon reports the row
 * view, the icon, the row's current position and the icon's id through ListItemClickHelp. The
 * adapter never removes anything itself: the callback's owner must change the list and notify the
 * adapter.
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
import com.telrino.shunlufaandroid.utils.ListItemClickHelp;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ClassName: StringAdapter
 * Function: 字符串列表（已选配送点），每行带删除按钮，删除通过clickCallback回调
 */
public class StringAdapter extends RecyclerView.Adapter<StringAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<String> stringList;
    /**
     * Must be non-null; delete taps call it unchecked.
     */
    private ListItemClickHelp clickCallback;

    public StringAdapter(Context context, List<String> stringList, ListItemClickHelp clickCallback) {
        this.mInflater = LayoutInflater.from(context);
        this.stringList = stringList;
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return stringList == null ? 0 : stringList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_string, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.item_string_tv.setText(stringList.get(position));
        holder.item_string_delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it matches the list after earlier deletions;
                // it can be -1 if the row is being removed.
                clickCallback.onClick(holder.itemView, v, holder.getAdapterPosition(), R.id.item_string_delete_iv);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item_string_tv)
        TextView item_string_tv;
        @ViewInject(R.id.item_string_delete_iv)
        ImageView item_string_delete_iv;

        public ViewHolder(View view) {
            super(view);
            // Scales the row's sizes to the screen.
            AutoUtils.autoSize(view);
        }
    }
}
