/*
 * Shows GoodsInfo products in a RecyclerView on the category screen, each row with a picture,
 * description, current price and struck-through original price. Rows come from item_category_good,
 * and xUtils injection fills their views. Pictures load through the xUtils image loader. A tap on
 * a row goes to the optional OnItemClickLitener with the position the row was bound at.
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
 * ClassName: CategoryGoodsAdapter
 * Function: 分类界面的商品Adapter
 */
public class CategoryGoodsAdapter extends RecyclerView.Adapter<CategoryGoodsAdapter.ViewHolder> {

    //将该类转换为一个View
    private LayoutInflater mInflater;
    private Context context;
    //集合
    private List<GoodsInfo> goodsInfoList;

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Call this before rows are bound, since binding attaches a row click handler only when a
     * listener is already set.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    //构造
    public CategoryGoodsAdapter(Context context, List<GoodsInfo> goodsInfoList) {
        this.context = context;
        //使用将对象转换为一个View
        this.mInflater = LayoutInflater.from(context);
        this.goodsInfoList = goodsInfoList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return goodsInfoList == null ? 0 : goodsInfoList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定View
        View view = mInflater.inflate(R.layout.item_category_good, parent, false);
        //一个ViewHolder的时候(一个item)
        final ViewHolder viewHolder = new ViewHolder(view);
        //获取定义的相关控件
        x.view().inject(viewHolder, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //获取到图片
        x.image().bind(holder.item_category_good_pic_one,
                "https://m.shop.example/img/"+ goodsInfoList.get(position).getGoods_pic(),
                new ImageOptions.Builder().setRadius(10).setLoadingDrawableId(R.drawable.icon_pic_loading)
                        .setUseMemCache(true).setFailureDrawableId(R.drawable.icon_pic_error)
                        .setImageScaleType(ImageView.ScaleType.FIT_XY).build());
        //获取到内容
        holder.item_category_good_content_one.setText(goodsInfoList.get(position).getGoods_nameexp());
        //获取到现价
        holder.item_category_good_now_price_one.setText("¥"+goodsInfoList.get(position).getPromote_price());
        //获取到原价
        holder.item_category_good_old_price_one.setText("¥"+goodsInfoList.get(position).getGoodsprice());

        //给原价设置添加中划线
        holder.item_category_good_old_price_one.setPaintFlags(holder.item_category_good_old_price_one.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        if(mOnItemClickLitener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        //图片
        @ViewInject(R.id.item_category_good_pic_one)
        ImageView item_category_good_pic_one;
        //描述
        @ViewInject(R.id.item_category_good_content_one)
        TextView item_category_good_content_one;
        //现价
        @ViewInject(R.id.item_category_good_now_price_one)
        TextView item_category_good_now_price_one;
        //原价
        @ViewInject(R.id.item_category_good_old_price_one)
        TextView item_category_good_old_price_one;
        public ViewHolder(View view) {
            super(view);
            // Lets AutoUtils adjust the item's view sizes for the current screen.
            AutoUtils.autoSize(view);
        }
    }

    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }
}
