/*
 * Lists Village names in a RecyclerView for picking a city on the main screen, and colors the
 * selected row red. The selection is a single stored index that each row compares against when it
 * is bound. A tap on a row reports its position to the optional OnItemClickLitener, which can then
 * store a new index.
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
import com.telrino.shunlufaandroid.entity.Village;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ClassName: CityStringAdapter
 * Function: 字符串Adapter,主界面城市选择
 */
public class CityStringAdapter extends RecyclerView.Adapter<CityStringAdapter.ViewHolder> {

    //将该类转换为一个View
    private LayoutInflater mInflater;
    private Context context;
    //集合
    private List<Village> stringList;

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * -1 selects no row, since adapter positions start at 0.
     */
    private int selectedPosition = -1;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    //构造
    public CityStringAdapter(Context context, List<Village> stringList) {
        this.context = context;
        //使用将对象转换为一个View
        this.mInflater = LayoutInflater.from(context);
        this.stringList = stringList;
    }

    @Override
    public int getItemCount() {
        return stringList == null ? 0 : stringList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定View
        View view = mInflater.inflate(R.layout.item_city_string, parent, false);
        //一个ViewHolder的时候(一个item)
        final ViewHolder viewHolder = new ViewHolder(view);
        //获取定义的相关控件
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; rows pick it up at their next bind, so the caller refreshes the list
     * after changing it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // This holder is never recycled, so the red color given to the selected row is not carried
        // into a row reused for another city.
        viewHolder.setIsRecyclable(false);
        //获取到城市名称
        viewHolder.item_string_tv.setText(stringList.get(position).getName());
        //如果现在就是选中的状态
        if(selectedPosition == position){
            viewHolder.item_string_tv.setTextColor(Color.RED);
        }

        //列表点击监听
        if(mOnItemClickLitener != null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        //字符
        @ViewInject(R.id.item_string_tv)
        TextView item_string_tv;

        public ViewHolder(View view) {
            super(view);
            AutoUtils.autoSize(view);
        }
    }

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }
}
